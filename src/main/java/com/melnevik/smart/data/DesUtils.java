/*
 * Encrypts and decrypts strings with DES under a fixed key in ECB mode. encrypt turns the UTF-8
 * bytes into Base64 without line breaks, and decrypt reverses those steps. With no IV, the same
 * text always encrypts to the same Base64 string.
 */
package com.melnevik.smart.data;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encoding of the camera passwords kept in the local database; the stored text is Base64.
 */
public class DesUtils {
	private static final byte[] KEY = "tCamAcc3".getBytes(StandardCharsets.US_ASCII);
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private final SecretKeySpec mKey = new SecretKeySpec(KEY, "DES");

	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, mKey);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public String decrypt(String encoded) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, mKey);
		// Throws if the text is not Base64 or its decrypted padding is invalid, for example when
		// it was not made by encrypt.
		return new String(cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
