/*
 * Stand-in for the Parse push SDK (no registry serves a Parse build with PushService.subscribe).
 * It keeps what it was given and does nothing else.
 */
package com.parse;

import android.content.Context;

public class Parse {
	public static Context context;
	public static String applicationId;
	public static String clientKey;

	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.context = context;
		Parse.applicationId = applicationId;
		Parse.clientKey = clientKey;
	}
}
