/*
 * Stand-in for Tencent's QQ sign-in SDK (a sign-in service that no registry serves). It has no
 * network of its own: the openid is derived from the access token, the user info names the
 * avatar on the avatar host of stubs/hosts (served by the feed stand-in), and each call answers
 * its Callback from a worker thread, as the SDK does. User info and share answer only for the
 * open id of the access token, as the service does; the shares made are kept in shares.
 */
package com.tencent.tauth;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
	static final String AVATAR_HOST = "http://qzapp.qlogo.example";
	public static final List<Bundle> shares = Collections.synchronizedList(new ArrayList<Bundle>());

	public static void openid(final String token, final Callback callback) {
		answer(callback, token, openIdOf(token), new OpenId(openIdOf(token)));
	}

	public static void userInfo(String token, String appid, String openid, Callback callback) {
		answer(callback, token, openid, new UserInfo("QQ" + openIdOf(token).substring(0, 6),
				avatar(appid, openid, 30), avatar(appid, openid, 50)));
	}

	public static void addShare(String token, String appid, String openid, final Bundle share,
			final Callback callback) {
		answer(new Callback() {
			public void onSuccess(Object obj) {
				shares.add(share);
				callback.onSuccess(obj);
			}

			public void onFail(int ret, String msg) {
				callback.onFail(ret, msg);
			}
		}, token, openid, share.getString("title"));
	}

	static String openIdOf(String token) {
		return String.format("%032X", (long) token.hashCode() & 0xffffffffL);
	}

	private static String avatar(String appid, String openid, int size) {
		return AVATAR_HOST + "/qzapp/avatar_" + size + ".png?appid=" + appid + "&openid=" + openid;
	}

	private static void answer(final Callback callback, final String token, final String openid,
			final Object result) {
		new Thread() {
			@Override
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onFail(-1, "invalid access token");
				} else if (!openIdOf(token).equals(openid)) {
					callback.onFail(-1, "openid does not match the access token");
				} else {
					callback.onSuccess(result);
				}
			}
		}.start();
	}

	/** The user info; it prints as the activities cut it. */
	static class UserInfo {
		final String nickname;
		final String icon30;
		final String icon50;

		UserInfo(String nickname, String icon30, String icon50) {
			this.nickname = nickname;
			this.icon30 = icon30;
			this.icon50 = icon50;
		}

		@Override
		public String toString() {
			return "nickname:" + nickname + "icon_30:" + icon30 + "icon_50:" + icon50;
		}
	}
}
