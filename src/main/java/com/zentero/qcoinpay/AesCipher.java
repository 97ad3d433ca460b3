/*
 * Encrypts byte arrays with AES. The key and IV are the UTF-8 bytes of the given strings, and the
 * transformation string chooses the mode and padding.
 */
package com.zentero.qcoinpay;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher {
	private final Cipher cipher;

	AesCipher(String key, String iv, String transformation) throws Exception {
		cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
	}

	byte[] encrypt(byte[] data) throws Exception {
		return cipher.doFinal(data);
	}
}
