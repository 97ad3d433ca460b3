/*
 * Builds the signed POST that pays an order in coins: the session token, the price, the pay
 * password from the pay page encrypted under secKey, and a timestamp, all signed with secKey. The
 * reply goes to the callback given at construction.
 */
package com.zentero.qcoinpay;

import android.app.Activity;

import com.zentero.framework.HttpCreater;
import com.zentero.framework.HttpLoadThread;
import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.HttpRequestMode;
import com.zentero.framework.LogUtil;

import java.util.LinkedHashMap;

/** The 360-coin payment of the order, with the pay password typed on the pay page. */
final class QcoinRequest {
	private final Activity activity;
	private final HttpLoaderCallback callback;

	QcoinRequest(Activity activity, HttpLoaderCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	HttpLoadThread createTask(String price, String token, String secKey) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", token);
		params.put("price", price);
		try {
			// The activity must be a QcoinActivity whose payView holds the typed password, or the
			// cast throws.
			params.put("paypwd", SecurityUtil.encryptSalted(((QcoinActivity) activity).payView.getPayPassword(), secKey));
		} catch (Exception e) {
			LogUtil.e("QcoinRequest", "pay password not encrypted", e);
		}
		params.put("ts", String.valueOf(System.currentTimeMillis()));
		// Put last, after ts, so the signature covers every other field; SecurityUtil.sign skips
		// the sign key and sorts the rest.
		params.put("sign", SecurityUtil.sign(params, secKey));
		return new HttpCreater().create(activity, HttpRequestMode.POST, "https://api.payservice.example/securePay/qcoinPay",
				params, null, callback);
	}
}
