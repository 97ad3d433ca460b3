/*
 * Turns a server reply's JSON into errno, errmsg and data, folding failures into local codes:
 * 10000 for null input, 10001 for errno 0 with empty data, 10002 for invalid JSON.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Response {
	
	public String rawJson;
	/**
	 * 错误码
	 */
	public int errorCode; 
	public String errorMessage;
	public String data;

	public Response(String json)
	{
		this.rawJson = json;
		if (json == null)
			errorCode = 10000; // 返回内容为空
		else{

			try {
				JSONObject jsonObject = new JSONObject(json);
				// optInt and optString default to 0 and "", so a reply of {"errmsg":"x"} ends as
				// code 10001.
				errorCode= jsonObject.optInt("errno");
				errorMessage= jsonObject.optString("errmsg");
				data = jsonObject.optString("data");
				// 成功但无数据
				if(errorCode == 0 && TextUtils.isEmpty(data))
					errorCode = 10001;
			} catch (JSONException e) {
				errorCode = 10002; // 数据不是合法的json
			}
		}
	}
}
