/*
 * The stand-in's side of the plug-in's secured requests: "k" is the 8-character session key,
 * RSA-encrypted with the pay service's public key (common.crypto.RsaEncryptor), "d" the signed
 * parameters DES-encrypted with that key; the reply is DES-encrypted with it too.
 */
package com.qihoo.gamecenter.sdk.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class Secure {
	/** the private half of the key pair whose public half is in common.crypto.RsaEncryptor */
	private static final String PRIVATE_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgEAAoGBANqTsNCPID6ANtisZEgGZU2Ow9r0Z9VKyE/5uyv8286ndvpCqSmK7rWaO1F7BIvrJvk3zIGxDVx7cPaKYKhNFl7X7D+Ax4pLWaW8+dIUJfCYijugpY2FDd5bfRPf76VStT3yyWgjntRZJsxzl5th4Qsf9IrIPHUxJamzgZ0X0a2FAgMBAAECgYA25ZknCIuEpxcfXEzjehe/Xvf56iCaBWpCC+ripWNfh9fuCwgJkwdZPR9g25DMw4bKWSVX/Wvpqmc4xJB6NMJFIP0Ik4l5VriLIpZ8fJLVNFxCV0eIaTWofDMRtm+a7BdjL09W6qKvC1slBpflQsBsXlP6ZzJ2m88ah5dB8ylxkQJBAPPkBp0Rj5rClOvtp/TMGA2ggHQCZzWEhANynAW5mpPNa/rcixkHdeVlHxeuamxMgrfV3++MltKDFYkPymgBWd8CQQDlbenfQw+m6wWxut5dE0U9EFKKu+okBMEGrN9ZSd3FhrgrxTM8VeV7QAXL8HjlkNBXsMpmg/tDPEROf9vbPy0bAkEAsdyPfih6Y9CXrl8I55uXxwhP5UqDXiIf7Cu+4OX0dumOX8pKnpw0PHC8dha6gfRiOBL/VsFelHMIV4Zug97IXQJBAKlRWp4IMc7v973YuS5bgGe2WhRE5mE6mPHCNvsARoj2CYlT+aH3impRL3X4vGA/ZWKx+E177b0LByYfujOuBi0CQQCRsfB+2iYZf4FhZX8QhYcac8ks73vJ/pEPQlkGf7kxpSZ/tNK36oRiRrXK6ZUUEhEWZ0nz2Bh5FqEZRNhjRkGC";

	/** the session key and the parameters of one request */
	public final String key;
	public final Map<String, String> params;

	private Secure(String key, Map<String, String> params) {
		this.key = key;
		this.params = params;
	}

	public static Secure read(HttpExchange exchange) throws IOException {
		Map<String, String> raw = StandInServer.params(exchange);
		String key = rsaDecrypt(raw.get("k"));
		return new Secure(key, StandInServer.parse(des(raw.get("d"), key, false)));
	}

	public void reply(HttpExchange exchange, JSONObject json) throws IOException {
		StandInServer.reply(exchange, 200, "text/plain", des(json.toString(), key, true));
	}

	/** RSA/PKCS1 in 128-byte blocks of URL-safe Base64 text. */
	public static String rsaDecrypt(String text) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] data = Base64.getUrlDecoder().decode(text);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int off = 0; off < data.length; off += 128) {
				out.write(cipher.doFinal(data, off, 128));
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** DES/CBC/PKCS5 with the key as key and IV, as Base64 text. */
	public static String des(String text, String key, boolean encrypt) {
		if (text == null) {
			return "";
		}
		try {
			byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding", "SunJCE");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES", "SunJCE").generateSecret(new DESKeySpec(keyBytes)),
					new IvParameterSpec(keyBytes));
			if (encrypt) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
