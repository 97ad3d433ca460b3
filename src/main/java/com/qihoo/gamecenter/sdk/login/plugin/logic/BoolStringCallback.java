/*
 * Callback interface that reports a boolean success flag together with a string result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

public interface BoolStringCallback {
    void onResult(boolean success, String result);
}
