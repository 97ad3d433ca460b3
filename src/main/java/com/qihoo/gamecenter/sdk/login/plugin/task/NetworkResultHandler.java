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
    private JSONObject jsonResult = null;

    private JSONObject getContentObject() {
        JSONObject localJSONObject = null;
        try {
            localJSONObject = this.jsonResult.getJSONObject("content");
            return localJSONObject;
        } catch (JSONException localJSONException) {
            ErrorReporter.errorWithThrowable("BaseTaskTermination", "", localJSONException);
        }
        return localJSONObject;
    }

    public final String getContent() {
        if (this.jsonResult != null) {
            JSONObject localJSONObject = getContentObject();
            if (localJSONObject != null) {
                LogUtil2.debug("LoginModule.", "BaseTaskTermination", "network content = ", localJSONObject);
                return localJSONObject.toString();
            }
        }
        return null;
    }

    public void handleErrorCode(JSONObject jsonObject, Context context) {
        if (jsonObject != null) {
            try {
                int errorCode = jsonObject.getInt("error_code");
                if (errorCode != 0) {
                    String errorMsg = jsonObject.getString("error_msg");
                    LoginUtils.showToastByCode(context, errorCode, errorMsg, false);
                    return;
                }
            } catch (JSONException localJSONException) {
                ErrorReporter.errorWithThrowable("BaseTaskTermination", "", localJSONException);
            }
        }
    }

    @Override
    public void onResult(String result, Context paramContext) {
        this.networkResult = result;
        if (!TextUtils.isEmpty(this.networkResult)) {
            try {
                this.jsonResult = new JSONObject(this.networkResult);
            } catch (Exception e) {
                ErrorReporter.errorWithThrowable("BaseTaskTermination", "", e);
            }
        }
        handleErrorCode(this.jsonResult, paramContext);
        LogUtil2.debug("LoginModule.", "BaseTaskTermination", "networkResult = ", this.networkResult);
        LogUtil2.debug("LoginModule.", "BaseTaskTermination", "json = ", this.jsonResult);
    }
}
