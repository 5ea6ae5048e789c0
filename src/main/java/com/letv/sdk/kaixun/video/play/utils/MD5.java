/*
 * Hashes a string to lowercase hexadecimal MD5 text using the JDK MessageDigest.
 */
package com.letv.sdk.kaixun.video.play.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String encode(String source) {

		String result = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			// Hashes the UTF-8 bytes, and a null source throws NullPointerException. An
			// unsupported encoding is logged and yields "", while a missing MD5 algorithm is
			// rethrown unchecked.
			md.update(source.getBytes("utf-8"));
			result = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Bytes are signed, so adding 256 maps them to 0 to 255. For example, -1 becomes 255
			// and prints "ff".
			int value = b;
			if (value < 0)
				value += 256;
			// Pads one-digit values, so 10 gives "0a". Each byte becomes two characters and a
			// digest becomes 32.
			if (value < 16)
				builder.append("0");
			builder.append(Integer.toHexString(value));
		}
		return builder.toString();
	}

}
