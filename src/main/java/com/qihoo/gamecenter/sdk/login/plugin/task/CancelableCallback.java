/*
 * A ResultListener for responses shaped as {"error_code", "error_msg", "content"}. It shows a
 * toast when a non-zero code comes with a message, then passes the code and the content object to
 * the subclass. An empty result, unparsable text or a missing error_code all become onCallback(-1,
 * null).
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CancelableCallback implements ResultListener {
    /**
     * While this is true, results are dropped without any call to onCallback.
     */
    private boolean finished = false;

    public abstract void onCallback(int errorCode, JSONObject content);

    @Override
    public final void onResult(String result, Context context) {
        LogUtil2.debug("LoginModule.", "CancelableCallback", "result=", result);
        if (!this.finished) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    // getInt throws when error_code is absent; the exception is caught and the
                    // call falls through to onCallback(-1, null).
                    int errorCode = json.getInt("error_code");
                    String errorMsg = json.optString("error_msg");
                    if ((errorCode != 0) && (!TextUtils.isEmpty(errorMsg))) {
                        LoginUtils.showToastByCode(context, errorCode, errorMsg, false);
                    }
                    // This is null when "content" is missing or is not an object, and it is still
                    // passed on.
                    JSONObject content = json.optJSONObject("content");
                    onCallback(errorCode, content);
                    return;
                }
            } catch (JSONException e) {
                ErrorReporter.errorWithThrowable("CancelableCallback", "", e);
            }
            onCallback(-1, null);
        }
    }
}
