/*
 * Stand-in for the pay service (orders, channels, bound cards, records, risk limits, 360 coin); billing always answers unpaid.
 */
package com.qihoo.gamecenter.sdk.standin;

public final class Pay {
	private Pay() {
	}

	static void register() throws Exception {
	}
}
