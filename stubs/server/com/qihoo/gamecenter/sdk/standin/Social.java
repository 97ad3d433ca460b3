/*
 * Stand-in for the social service (friends, ranks, invitations, recommendations, Weibo binding).
 */
package com.qihoo.gamecenter.sdk.standin;

public final class Social {
	private Social() {
	}

	static void register() throws Exception {
	}
}
