/*
 * Stand-in for the licensing library's string obfuscator, used for the save data's stored form.
 * It encrypts with AES, keyed from the salt, the package name and the device id, and ties each
 * value to the preference key it is stored under.
 */
package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			char[] secret = (applicationId + ":" + deviceId).toCharArray();
			byte[] material = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(secret, salt, 1024, 384)).getEncoded();
			key = new SecretKeySpec(Arrays.copyOf(material, 32), "AES");
			iv = new IvParameterSpec(Arrays.copyOfRange(material, 32, 48));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Cannot derive the obfuscation key", e);
		}
	}

	public String obfuscate(String original, String storageKey) {
		try {
			// A null value becomes the text "null" here, unlike the library, which returns null.
			byte[] plain = (storageKey + original).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Cannot obfuscate", e);
		}
	}

	/** Throws GeneralSecurityException (or IllegalArgumentException) when the value does not decode. */
	public String unobfuscate(String obfuscated, String storageKey) throws GeneralSecurityException {
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.NO_WRAP));
		String text = new String(plain, StandardCharsets.UTF_8);
		if (!text.startsWith(storageKey)) {
			throw new GeneralSecurityException("Value was stored under another key");
		}
		return text.substring(storageKey.length());
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher;
	}
}
