/*
 * Converts bytes to lowercase hex text.
 */
package com.zentero.qcoinpay;

final class HexEncoder {
	private HexEncoder() {
	}

	/** lowercase hex */
	static String encode(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			// The mask drops sign-extended bits: byte 0xAB gives 'a' and then 'b'.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
