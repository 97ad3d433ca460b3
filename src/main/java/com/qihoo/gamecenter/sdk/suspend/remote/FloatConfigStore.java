/*
 * Holds the list of float menu config entries in one lazily created, process-wide instance, plus a
 * static set of activity names.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import com.qihoo.gamecenter.sdk.suspend.config2.FloatConfigEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 当前游戏的浮标菜单配置, 以及菜单调起的 Activity
 */
public final class FloatConfigStore {
	private static FloatConfigStore instance;
	private static final Set<String> activityNames = new HashSet<String>();
	private List<FloatConfigEntity> configList = new ArrayList<FloatConfigEntity>();

	private FloatConfigStore() {
	}

	public static synchronized FloatConfigStore getInstance() {
		if (instance == null) {
			instance = new FloatConfigStore();
		}
		return instance;
	}

	public static void addActivityName(String name) {
		if (name != null) {
			// Null names are skipped, and duplicate names collapse into one entry in the set.
			activityNames.add(name);
		}
	}

	public void setConfigList(List list) {
		// The given raw list replaces the current one as it is, with no copy and no check of its
		// elements.
		configList = list;
	}

	public List<FloatConfigEntity> getConfigList() {
		return configList;
	}
}
