/*
 * Stand-in for the platform's statistics SDK: the events the plug-in reports are written to the
 * log, as the SDK is not part of this plug-in.
 */
package com.qihoo.stat;

import android.util.Log;

import java.util.Map;

public final class QHStatDo {
	private QHStatDo() {
	}

	public static void event(String name, Map<String, String> params) {
		Log.i("QHStatDo", name + " " + params);
	}
}
