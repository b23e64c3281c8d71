package com.welteren.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PwdPolicyUtils {

	/** The MD5 of the UTF-8 text as 32 lowercase hex digits; null if MD5 is unavailable. */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			// A null text throws NullPointerException here; it is not caught.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
