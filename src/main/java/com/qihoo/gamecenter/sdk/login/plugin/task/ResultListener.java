/*
 * Callback that receives a JSON result string together with a Context.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

public interface ResultListener {

    void onResult(String json, Context context);

}
