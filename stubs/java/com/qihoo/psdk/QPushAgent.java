/*
 * Stand-in for the push SDK (com.qihoo.psdk): only the member the plug-in calls. No push service is
 * reached.
 */
package com.qihoo.psdk;

public final class QPushAgent {
	private QPushAgent() {
	}

	public static void set360Qid(String userId, String key) {
	}
}
