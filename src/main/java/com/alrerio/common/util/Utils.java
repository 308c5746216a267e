package com.alrerio.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class Utils {

	/**
	 * Today's date as digits only, e.g. 20121212, so it needs no escaping in a url.
	 */
	public static String getDate() {
		return getSystemTime("yyyyMMdd");
	}

	/**
	 * The current time in the given SimpleDateFormat pattern.
	 */
	public static String getSystemTime(String pattern) {
		// A new SimpleDateFormat each call, so threads share none; it uses the default time zone
		// and locale.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
