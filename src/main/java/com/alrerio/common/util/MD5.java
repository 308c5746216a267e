/*
 * Returns the MD5 digest of a string's UTF-8 bytes, written as 32 lower-case hex digits.
 */
package com.alrerio.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 校验串
 */
public class MD5 {

	/**
	 * The lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask stops negative bytes from being sign-extended, and %02x pads single
				// digits, so the byte 0x0a gives "0a" and 0xff gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so this is not expected to run.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
