/*
 * A ResultListener that keeps the last raw result and its parsed JSON. It shows a toast for a
 * non-zero error_code and lets callers read the "content" object as text through getContent
 * afterwards. Parse failures and a missing error_code are reported to ErrorReporter and show no
 * toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkResultHandler implements ResultListener {
    private String networkResult;
    /**
     * Replaced only by a successful parse, so an empty or unparsable later result leaves the JSON
     * from the earlier result in place.
     */
    private JSONObject jsonResult = null;

    /**
     * Returns null, after reporting the exception, when "content" is missing or is not an object.
     */
    private JSONObject getContentObject() {
        JSONObject content = null;
        try {
            content = this.jsonResult.getJSONObject("content");
            return content;
        } catch (JSONException e) {
            ErrorReporter.errorWithThrowable("BaseTaskTermination", "", e);
        }
        return content;
    }

    /**
     * Returns null before any result has been parsed or when there is no content object.
     */
    public final String getContent() {
        if (this.jsonResult != null) {
            JSONObject content = getContentObject();
            if (content != null) {
                LogUtil2.debug("LoginModule.", "BaseTaskTermination", "network content = ", content);
                return content.toString();
            }
        }
        return null;
    }

    /**
     * Public and non-final so that subclasses can change the error handling. A non-zero code needs
     * error_msg as well: without it the exception is reported and no toast is shown.
     */
    public void handleErrorCode(JSONObject jsonObject, Context context) {
        if (jsonObject != null) {
            try {
                int errorCode = jsonObject.getInt("error_code");
                if (errorCode != 0) {
                    String errorMsg = jsonObject.getString("error_msg");
                    LoginUtils.showToastByCode(context, errorCode, errorMsg, false);
                    return;
                }
            } catch (JSONException e) {
                ErrorReporter.errorWithThrowable("BaseTaskTermination", "", e);
            }
        }
    }

    @Override
    public void onResult(String result, Context context) {
        // Stored before parsing, so the raw text is kept even when it is not valid JSON.
        this.networkResult = result;
        if (!TextUtils.isEmpty(this.networkResult)) {
            try {
                this.jsonResult = new JSONObject(this.networkResult);
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("BaseTaskTermination", "", e);
            }
        }
        handleErrorCode(this.jsonResult, context);
        LogUtil2.debug("LoginModule.", "BaseTaskTermination", "networkResult = ", this.networkResult);
        LogUtil2.debug("LoginModule.", "BaseTaskTermination", "json = ", this.jsonResult);
    }
}
