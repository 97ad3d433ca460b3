/*
 * Stand-in for the floating icon's service (float config, local-apps upload, stats).
 */
package com.qihoo.gamecenter.sdk.standin;

public final class Suspend {
	private Suspend() {
	}

	static void register() throws Exception {
	}
}
