/*
 * Stand-in for the platform's statistics SDK (com.qihoo.stat): only the members the plug-in calls.
 * The events the plug-in reports are written to the log and their names kept in memory, with the
 * signed-in user's id; nothing is sent, as the SDK is not part of this plug-in.
 */
package com.qihoo.stat;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class QHStatDo {
	private static String qid;
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private QHStatDo() {
	}

	/** The signed-in user whom the following events belong to. */
	public static void set360Qid(String userId, String statKey) {
		qid = userId;
	}

	public static void event(String name, Map<String, String> params) {
		Log.i("QHStatDo", name + " " + params);
		events.add(name);
	}

	public static String getQid() {
		return qid;
	}

	public static List<String> getEvents() {
		return events;
	}
}
