package com.zentero.qcoinpay;

final class HexDecoder {
	private HexDecoder() {
	}

	/**
	 * The bytes the cipher takes for a text the pages give: a typed password or answer, or the
	 * salt followed by one (the salt is text too), as UTF-8.
	 */
	static byte[] decode(String text) throws Exception {
		return text.getBytes("UTF-8");
	}
}
