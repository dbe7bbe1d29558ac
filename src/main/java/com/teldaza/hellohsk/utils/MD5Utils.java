/*
 * Hashes text to MD5 and writes the 16 digest bytes as a 32-character lower-case hex string.
 */
package com.teldaza.hellohsk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/** The lower-case hex MD5 of the UTF-8 text. */
	public static String getMD5(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff and
			// not as a sign-extended int.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
