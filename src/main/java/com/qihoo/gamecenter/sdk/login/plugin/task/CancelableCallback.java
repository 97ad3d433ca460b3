package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.ErrorReporter;
import com.qihoo.gamecenter.sdk.login.plugin.h.LoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CancelableCallback implements ResultListener {
    private boolean finished = false;

    public abstract void onCallback(int paramInt, JSONObject jsonObject);

    @Override
    public final void onResult(String result, Context paramContext) {
        LogUtil2.debug("LoginModule.", "CancelableCallback", "result=", result);
        if (!this.finished) {
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject localJSONObject = new JSONObject(result);
                    int errorCode = localJSONObject.getInt("error_code");
                    String str2 = localJSONObject.optString("error_msg");
                    if ((errorCode != 0) && (!TextUtils.isEmpty(str2))) {
                        LoginUtils.showToastByCode(paramContext, errorCode, str2, false);
                    }
                    JSONObject localJSONObject2 = localJSONObject.optJSONObject("content");
                    onCallback(errorCode, localJSONObject2);
                    return;
                }
            } catch (JSONException localJSONException) {
                ErrorReporter.errorWithThrowable("CancelableCallback", "", localJSONException);
            }
            onCallback(-1, null);
        }
    }
}
