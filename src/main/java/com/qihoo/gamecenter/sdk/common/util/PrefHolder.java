/*
 * Wraps the app's default SharedPreferences so PrefUtil can create it once and reuse it.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefHolder {
    SharedPreferences prefs;

    PrefHolder(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
