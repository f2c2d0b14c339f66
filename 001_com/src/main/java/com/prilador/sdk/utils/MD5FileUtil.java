package com.prilador.sdk.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的MD5, 32位小写
 */
public class MD5FileUtil {

	public static String getFileMD5String(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(path);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1)
				md.update(buf, 0, n);
		} finally {
			// The stream is closed even when a read fails.
			is.close();
		}
		return toHex(md.digest());
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
