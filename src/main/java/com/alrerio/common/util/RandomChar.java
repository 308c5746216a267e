package com.alrerio.common.util;

import java.util.Random;

/**
 * @explain 生成指定位数的随机字符串
 */

public class RandomChar {

	public static String getChar(int length) {
		int index = 0;
		Random random = new Random();
		String retStr = "";
		while (index < length) {
			int i = random.nextInt(122);
			// Only 65..89 and 98..121 are accepted, since nextInt(122) yields 0..121; each
			// accepted value is cast straight to a char.
			if ((i > 64 && i < 90) || (i > 97 && i < 122)) {
				retStr = retStr + (char) i;
				index++;
			}
		}
		return retStr;
	}
	
	/**
	 * Returns exactly length decimal digits, leading zeros included, e.g. 4 may give "0371"; zero
	 * or negative yields "".
	 */
	public static String getNum(int length) {
		Random random = new Random();
		String retStr = "";
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(10);
			retStr = retStr + number;
		}
		return retStr;
	}
}
