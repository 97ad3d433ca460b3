/*
 * Stand-in for the memory cleaner SDK (com.qihoo360.mobilesafe.clearsdkwrapper): only the members
 * the plug-in calls. boot() starts no cleaner.
 */
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.content.Context;

public final class ProcessClearWrapper {
	public ProcessClearWrapper(Context context) {
	}

	public void boot() {
	}
}
