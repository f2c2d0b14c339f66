package com.prilador.sdk.utils;

import java.security.MessageDigest;

/**
 * 字符串的MD5, 32位小写
 */
public class MD5 {

	public static String getMD5(String str) {
		try {
			return MD5FileUtil.toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			// Any failure, including a null input, yields an empty string rather than null.
			return "";
		}
	}
}
