/*
 * Callback interface that delivers a result map in one call.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

import java.util.Map;

public interface MapCallback {
    void onResult(Map result);
}
