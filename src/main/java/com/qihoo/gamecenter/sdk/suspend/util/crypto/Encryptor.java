/*
 * Encrypts data with RSA under the embedded server public key, which is decoded from Base64 on
 * each call.
 */
package com.qihoo.gamecenter.sdk.suspend.util.crypto;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.suspend.crypto.RsaEncryptor;
import com.qihoo.gamecenter.sdk.suspend.util.Logger;

/**
 * 用浮标服务器的 RSA 公钥加密(请求的 rkey)
 */
public final class Encryptor {
	private static final String SERVER_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdVriTfYgByfJJPl1MzQvVbdtPYQJBHbSk6EyrsRnieqyOpvbW5YIT/tvzE7LSzbYmPwSo4dRCYsLFuKelGNFMM8zImUsAcN6TbZf6FL9fCRumOZv90xCejLJWqss+1VD4U5+7Y/7fEOztJDtyjK/1+Fdq7t93nqw0CgOQfYDnQQIDAQAB";

	private Encryptor() {
	}

	public static byte[] encrypt(byte[] data) {
		try {
			return new RsaEncryptor(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)).encrypt(data);
		} catch (Exception e) {
			Logger.logException("Encryptor", e);
			return null;
		}
	}
}
