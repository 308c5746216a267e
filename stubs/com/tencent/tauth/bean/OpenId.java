/*
 * Stand-in for Tencent's QQ sign-in SDK: the openid that TencentOpenAPI.openid hands back.
 */
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
