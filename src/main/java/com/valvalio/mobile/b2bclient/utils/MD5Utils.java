/*
 * Hashes a string to the hex MD5 that the login request sends as the password.
 */
package com.valvalio.mobile.b2bclient.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	/**
	 * The 32-character lower-case hex MD5 of the UTF-8 text.
	 */
	public static String stringMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking stops negative bytes from sign-extending, and %02x pads to two digits,
				// so byte 0x0a gives "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
