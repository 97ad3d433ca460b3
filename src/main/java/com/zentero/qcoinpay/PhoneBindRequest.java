/*
 * Builds, without starting, the POST request threads that reset the pay password. Each path first
 * adds its own fields. create then adds the new pay password encrypted with secKey, the token, a
 * millisecond timestamp, and a sign computed from all fields added so far. The reply goes to the
 * callback given at construction.
 */
package com.zentero.qcoinpay;

import android.content.Context;

import com.zentero.framework.HttpCreater;
import com.zentero.framework.HttpLoadThread;
import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.HttpRequestMode;
import com.zentero.framework.LogUtil;

import java.util.LinkedHashMap;

/**
 * Resets the pay password: with the SMS code sent to the phone (which binds that phone to the pay
 * password), or with the answer to the security question.
 */
final class PhoneBindRequest {
	private final Context context;
	private final HttpLoaderCallback callback;

	PhoneBindRequest(Context context, HttpLoaderCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	HttpLoadThread createBindTask(String smsCode, String newPwd, String token, String secKey) {
		// LinkedHashMap keeps insertion order, so the form fields are sent in the order they are
		// added.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("smscode", smsCode);
		return create("https://api.payservice.example/securePay/bindPhone", params, newPwd, token, secKey);
	}

	HttpLoadThread createResetTask(String newPwd, String question, String answer, String token, String secKey) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("question", question);
		try {
			// If encryption throws, the answer field is left out and the request is still built.
			params.put("answer", SecurityUtil.encryptSalted(answer, secKey));
		} catch (Exception e) {
			LogUtil.e("PhoneBindRequest", "answer not encrypted", e);
		}
		return create("https://api.payservice.example/securePay/resetQidPaypwd", params, newPwd, token, secKey);
	}

	private HttpLoadThread create(String url, LinkedHashMap<String, String> params, String newPwd, String token, String secKey) {
		try {
			// Likewise, a failed encryption leaves paypwd out of the request.
			params.put("paypwd", SecurityUtil.encryptSalted(newPwd, secKey));
		} catch (Exception e) {
			LogUtil.e("PhoneBindRequest", "pay password not encrypted", e);
		}
		params.put("token", token);
		params.put("ts", String.valueOf(System.currentTimeMillis()));
		// The sign is computed from the map before it is added itself, so it does not cover its
		// own value.
		params.put("sign", SecurityUtil.sign(params, secKey));
		return new HttpCreater().create(context, HttpRequestMode.POST, url, params, null, callback);
	}
}
