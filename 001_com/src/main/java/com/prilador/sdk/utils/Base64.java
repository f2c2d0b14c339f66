package com.prilador.sdk.utils;

/**
 * Base64编解码, 解码时忽略换行
 */
public class Base64 {

	public static byte[] decode(String str) {
		// The MIME decoder skips line breaks and other characters outside the alphabet.
		return java.util.Base64.getMimeDecoder().decode(str);
	}

	public static String encode(byte[] data) {
		// Encoding uses the basic alphabet and never inserts line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
