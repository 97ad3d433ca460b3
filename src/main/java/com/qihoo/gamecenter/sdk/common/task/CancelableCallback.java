/*
 * Parses a JSON response text and passes its error code, message and content object to onResult,
 * unless cancelled has been set. A non-zero code that has a message is also shown through
 * AppInfo.showError before onResult runs.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CancelableCallback extends ResultCallback {

	public boolean cancelled = false;

	public abstract void onResult(int errorCode, String errorMsg,
			JSONObject content);

	public void onError(String errorMsg, Context context) {
	}

	@Override
	public void handleResult(String result, Context context) {
		LogUtil2.debug("CommonModule.", "CancelableCallback", "result=", result);
		// Once cancelled is true, nothing runs, not even onResult.
		if (!cancelled) {
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 when error_code is missing, so such a response counts as
					// success.
					int errorCode = jsonObject.optInt("error_code");
					String errorMsg = jsonObject.optString("error_msg");
					
					if(errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
                        AppInfo.showError(context, errorCode, errorMsg, false);
                    }
					
					onResult(errorCode, errorMsg,
							jsonObject.optJSONObject("content"));
					return;
				}
			} catch (JSONException e) {
				LogUtil2.error("CommonModule.", "CancelableCallback", e.toString());
			}
			// Reached for null or empty text and for text that fails to parse; onResult then gets
			// -1 and no content.
			onResult(-1, "JSON PARSE ERROR!!!", null);
		}
	}

}
