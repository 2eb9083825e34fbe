/*
 * Stand-in for the jstel utility library's EncryptUtil (not served by any registry): the AES
 * commands the TV box accepts and the MD5 names of the image cache, written from their callers.
 */
package org.jstel.utils;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

	/** AES/ECB/PKCS5Padding with the Base64-decoded key; the result is Base64 on one line. */
	public static String AESEncode(String content, String key) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("utf-8")));
	}

	public static String AESDecode(String content, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(content.trim())), "utf-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
		return cipher;
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
