/*
 * Turns a password into Base64 text of AES-encrypted UTF-8 bytes and back, with one fixed key made
 * in the class. Empty input maps to "" both ways, so an unset preference decrypts to "" without
 * using the cipher.
 */
package Utilities;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps stored passwords out of plain sight: AES, then Base64.
 */
public class EncryptionUtils {

	private static final SecretKeySpec key = new SecretKeySpec("Cutter prefs key".getBytes(), "AES");

	public static String encrypt(char[] chars) throws Exception {
		if (chars.length == 0) {
			return "";
		}
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Base64, so that the result can be kept as text in the properties file.
		return Base64.getEncoder().encodeToString(cipher.doFinal(new String(chars).getBytes("UTF-8")));
	}

	public static String decrypt(String str) throws Exception {
		if (str.length() == 0) {
			return "";
		}
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Throws for text not made by encrypt, such as bad Base64.
		return new String(cipher.doFinal(Base64.getDecoder().decode(str)), "UTF-8");
	}
}
