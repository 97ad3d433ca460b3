/*
 * Callback interface that delivers a single string result, such as the server reply text.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

public interface StringCallback {
    void onResult(String result);
}
