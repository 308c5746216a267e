/*
 * Stand-in for the Parse push SDK's PushService: it records the subscriptions it was given and
 * does nothing else.
 */
package com.parse;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushService {
	public static Map<String, Class<?>> subscriptions = new LinkedHashMap<String, Class<?>>();

	public static void subscribe(Context context, String channel, Class<?> cls) {
		subscriptions.put(channel, cls);
	}
}
