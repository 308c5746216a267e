/*
 * Stand-in for Tencent's QQ sign-in SDK (a sign-in service that no registry serves). Started
 * with the extras client_id, scope, target and callback, it plays the signed-in user's part:
 * it grants a fresh access token by sending the broadcast com.tencent.auth.BROWSER with
 * access_token, expires_in and raw, as the SDK's web page does, then finishes.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class TAuthView extends Activity {
	public static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";
	static final String EXPIRES_IN = "7776000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		Intent answer = new Intent(AUTH_BROADCAST);
		answer.setPackage(getPackageName());
		answer.putExtra("access_token", token);
		answer.putExtra("expires_in", EXPIRES_IN);
		answer.putExtra("raw", request.getStringExtra("callback") + "#access_token=" + token
				+ "&expires_in=" + EXPIRES_IN + "&scope=" + request.getStringExtra("scope"));
		sendBroadcast(answer);
		finish();
	}
}
