package com.jalvebex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a text, as lower-case hex: the signature of the service requests. */
public class MD5Digest
{
	public String md5(String text) throws NoSuchAlgorithmException
	{
		byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash)
		{
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
