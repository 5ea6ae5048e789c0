/*
 * Computes MD5 digests and formats them as 32-character lowercase hex, from three kinds of input:
 * text encoded in a chosen charset, a sorted parameter map prefixed by a secret, or a whole file's
 * bytes. create builds an instance holding an MD5 MessageDigest and the text. toString runs
 * computeDigest and formats the result, and every static hash helper goes through
 * create(text).toString(). hashFile uses create only to obtain a digest object, and formats the
 * result through toHex instead.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用于计算 MD5 的功能
 */
public class MD5Digest {
	public final static String TAG = KasLog.identity("MD5Digest");
	private MessageDigest digest;
	private String text; // 指定的文本字符
	/**
	 * Replaced by create when a charset name is passed, and computeDigest encodes the text with it
	 * before hashing.
	 */
	private Charset charset = Charset.forName("UTF-8"); // 默认使用 UTF-8 作为字符编码

	private MD5Digest(String text) {
		try {
			setDigest(MessageDigest.getInstance("MD5"));
			setText(text);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 计算摘要返回字节数据
	 * 
	 * @return byte[]
	 */
	public byte[] computeDigest() {
		byte[] bbuf = null;
		try {
			// Text is hashed as bytes of the configured charset, and null text throws
			// NullPointerException here.
			bbuf = getText().getBytes(charset.name());
		} catch (UnsupportedEncodingException e) {
			KasLog.info(TAG, e.getMessage());
		}
		return getDigest().digest(bbuf);
	}

	private MessageDigest getDigest() {
		return digest;
	}

	private void setDigest(MessageDigest digest) {
		this.digest = digest;
	}

	/**
	 * Only the first charset argument is used, and Charset.forName throws for a name it does not
	 * know before any hashing happens.
	 */
	public static MD5Digest create(String text, String... charset) {
		MD5Digest digest = new MD5Digest(text);
		// 设置字符编码，不设置采用默认的 UTF-8
		if (charset.length > 0) {
			digest.setCharset(Charset.forName(charset[0]));
		}
		return digest;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		byte[] digestBytes = computeDigest();
		// Signum 1 reads the 16 digest bytes as an unsigned number, so no minus sign appears.
		// toString(16) drops leading zeros, which the loop puts back: a digest starting with byte
		// 0x0a prints as 31 digits and gets one '0' prepended.
		BigInteger val = new BigInteger(1, digestBytes);
		String strord = val.toString(16);
		while (strord.length() < 32) {
			strord = "0" + strord;
		}
		return strord;
	}

	@Override
	public boolean equals(Object object) {
		// True only for a String equal to this text's hex digest, and the digest is recomputed on
		// every call.
		return toString().equals(object);
	}

	/**
	 * 设置指定字符编码
	 * 
	 * @param charset
	 *            文本字符编码
	 */
	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	/**
	 * 获取指定字符的 MD5
	 * 
	 * @param text
	 *            指定的原始字符
	 * @return 原始字符的 MD5
	 */
	public static String hash(String text) {
		return create(text).toString();
	}

	/** hash under the names the request builders call it by */
	public static String md5Hex(String text) {
		return hash(text);
	}

	public static String toMd5(String text) {
		return hash(text);
	}

	public static String getMD5(String text) {
		return hash(text);
	}

	/**
	 * Sig MD5
	 * 
	 * @param params
	 *            sorted parameters
	 * @param secret
	 *            secret put before the parameters
	 * @return String, MD5
	 */
	public static String signParams(TreeMap<String, Object> params,
			String secret) {
		StringBuilder tmp = new StringBuilder();
		// A TreeMap yields keys in ascending order, so {b=2, a=1} with secret s becomes s&a=1&b=2
		// before hashing; a null value leaves an empty right side, as in a=.
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (tmp.length() > 0) {
				tmp.append("&");
			}
			tmp.append(param.getKey());
			tmp.append("=");
			tmp.append(param.getValue() == null ? "" : String.valueOf(param
					.getValue()));
		}
		KasLog.debug(TAG, "sig tmp=" + tmp.toString());
		tmp.insert(0, secret + "&");
		return create(tmp.toString()).toString();
	}

	public static String hashFile(File file) throws IOException {
		FileInputStream is = new FileInputStream(file);
		try {
			FileChannel ch = is.getChannel();
			// Maps the whole file read-only, so the digest reads it without a buffer loop.
			MappedByteBuffer bb = ch.map(FileChannel.MapMode.READ_ONLY, 0, file
					.length());
			// create(null) is used only for its MD5 MessageDigest, and its text is never hashed
			// here.
			MessageDigest md5 = create(null).getDigest();
			md5.update(bb);
			return toHex(md5.digest(), 0, md5.digest().length);
		} finally {
			is.close();
		}
	}
	
	private static String toHex(byte[] bytes, int start, int length) {
		StringBuffer hexValue = new StringBuffer(length * 2);
		int end = start + length;
		for (int i = start; i < end; i++) {
			appendHexByte(bytes[i], hexValue);
		}
		return hexValue.toString();
	}
	private static void appendHexByte(byte value, StringBuffer buffer) {
		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		// The mask keeps the high nibble and the shift turns it into an index from 0 to 15, so a
		// negative byte still maps correctly: -1 is 0xFF, giving 'f' and 'f'.
		char c1 = hexChars[(value & 0xF0) >> 4];
		char c2 = hexChars[value & 0x0F];
		buffer.append(c1);
		buffer.append(c2);
	}
}
