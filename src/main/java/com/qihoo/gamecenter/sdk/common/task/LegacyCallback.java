/*
 * Checks a JSON response for a non-zero error_code and shows its message. It keeps the raw text so
 * subclasses can read the content object through getContent. handleResult runs onFinished first,
 * then stores the text, then does the check. getContent returns something only after handleResult
 * has stored a result, and it parses the text again on each call.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LegacyCallback extends ResultCallback {

    private String networkResult;

    /**
     * Returns null for empty text or text that is not valid JSON.
     */
    private JSONObject parseResult() {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(networkResult)) {
            try {
                jsonObject = new JSONObject(networkResult);
            } catch (JSONException e) {
                LogUtil2.error("CommonModule.", "BaseTaskTermination", e.toString());
            }
        }
        return jsonObject;
    }

    /** 在 handleResult 执行前执行 */
    public void onFinished() {
    }

    protected final void setNetworkResult(String networkResult) {
        this.networkResult = networkResult;
        LogUtil2.debug("CommonModule.", "BaseTaskTermination", "setNetworkResult = ",
                networkResult);
    }

    @Override
    public void handleResult(String result, Context context) {
        onFinished();
        setNetworkResult(result);

        JSONObject jsonObject = parseResult();
        // Without a context no error is shown, but the text has already been stored.
        if (jsonObject != null && context != null) {
            // A missing error_code defaults to 0 and counts as success.
            int errorCode = jsonObject.optInt("error_code", 0);
            if(errorCode != 0) {
                String errorMsg = jsonObject.optString("error_msg");
                if(!TextUtils.isEmpty(errorMsg)) {
                    AppInfo.showError(context, errorCode, errorMsg, false);
                }
            }
        }
    }

    /**
     * Null when no result has been stored, when the text does not parse, or when there is no
     * content object.
     */
    protected final JSONObject getContent() {
        JSONObject content = null;
        JSONObject jsonObject = parseResult();
        if (jsonObject != null) {
            content = jsonObject.optJSONObject("content");
        }
        return content;

    }

}
