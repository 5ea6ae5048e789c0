package com.jalvebex.utils;

import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of a text under the name the upgrade check uses: the same 32-digit lower-case hex
 * that com.jalvebex.video.sns.MD5Digest computes.
 */
public class MD5Digest
{
	public String md5(String text) throws NoSuchAlgorithmException
	{
		return com.jalvebex.video.sns.MD5Digest.hash(text);
	}
}
