/*
 * Callback interface that delivers an array of string results at once.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

public interface StringArrayCallback {
    void onResult(String[] results);
}
