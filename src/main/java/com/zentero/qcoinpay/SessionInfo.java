package com.zentero.qcoinpay;

/**
 * The 360-coin order session: its token and its key (32 characters: the AES key, then the IV).
 */
final class SessionInfo {
	final String token;
	final String secKey;

	SessionInfo(String token, String secKey) {
		this.token = token;
		this.secKey = secKey;
	}
}
