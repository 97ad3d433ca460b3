package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zentero.framework.MD5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

final class SecurityUtil {
	private SecurityUtil() {
	}

	static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** md5 of the parameters but sign, sorted by key and joined as k=v&..., followed by the key */
	static String sign(Map params, String secKey) {
		ArrayList<String> keys = new ArrayList<String>();
		for (Object key : params.keySet()) {
			if (!"sign".equals(key)) {
				keys.add(String.valueOf(key));
			}
		}
		Collections.sort(keys);
		StringBuilder text = new StringBuilder();
		for (String key : keys) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(key).append('=').append(params.get(key));
		}
		return MD5.getMD5(text.append(secKey).toString());
	}

	/** hex of the AES of the salt and the text, under the session key, as the server stores pay passwords */
	static String encryptSalted(String text, String secKey) throws Exception {
		AesCipher cipher = new AesCipher(secKey.substring(0, 16), secKey.substring(16), "AES/CBC/PKCS5Padding");
		return HexEncoder.encode(cipher.encrypt(HexDecoder.decode("SALT_PLACEHOLDER" + text)));
	}

	static boolean isAllDigits(String text) {
		return text.matches("[0-9]+");
	}

	static boolean isAllLetters(String text) {
		return text.matches("[a-zA-Z]+");
	}

	static boolean isAllSymbols(String text) {
		return text.matches("[^a-zA-Z0-9]+");
	}
}
