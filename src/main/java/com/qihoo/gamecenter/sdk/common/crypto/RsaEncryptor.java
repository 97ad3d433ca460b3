/*
 * Encrypts strings with an embedded RSA public key and returns URL-safe Base64 text. The key is
 * parsed once, when the lazily created singleton is built. If parsing fails, the error is logged,
 * publicKey stays null, and every later encodeUrlSafe call returns null.
 */
package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用支付服务的 RSA 公钥加密(PKCS1, 按 117 字节分块), 结果为 URL 安全的 Base64
 */
public final class RsaEncryptor {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDak7DQjyA+gDbYrGRIBmVNjsPa9GfVSshP+bsr/NvOp3b6Qqkpiu61mjtRewSL6yb5N8yBsQ1ce3D2imCoTRZe1+w/gMeKS1mlvPnSFCXwmIo7oKWNhQ3eW30T3++lUrU98sloI57UWSbMc5ebYeELH/SKyDx1MSWps4GdF9GthQIDAQAB";
	/**
	 * Plaintext is cut into chunks of at most this many bytes, and each chunk is encrypted on its
	 * own. A 300-byte input, for example, becomes chunks of 117, 117 and 66 bytes.
	 */
	private static final int BLOCK = 117;
	private static RsaEncryptor instance;
	private PublicKey publicKey;

	private RsaEncryptor() {
		try {
			publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
		} catch (Exception e) {
			LogUtil2.error("CommonModule.", "RsaEncryptor", e.toString());
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized RsaEncryptor getInstance() {
		if (instance == null) {
			instance = new RsaEncryptor();
		}
		return instance;
	}

	public String encodeUrlSafe(String plain) {
		// Returns null for null input or a missing key, and also for any failure during encryption
		// below.
		if (plain == null || publicKey == null) {
			return null;
		}
		try {
			byte[] data = plain.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The ciphertexts are concatenated in order with no length markers, so the result can
			// only be split at the cipher's fixed output block size.
			for (int off = 0; off < data.length; off += BLOCK) {
				out.write(cipher.doFinal(data, off, Math.min(BLOCK, data.length - off)));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil2.error("CommonModule.", "RsaEncryptor", e.toString());
			return null;
		}
	}
}
