package com.zentero.qcoinpay;

import android.content.Context;

import com.zentero.framework.HttpLoaderCallback;

/** What QcoinActivity needs to send the SMS code request. */
final class SmsCodeRequest {
	final String tag = "SmsCodeRequest";
	String service;
	final Context context;
	final HttpLoaderCallback callback;

	SmsCodeRequest(Context context, HttpLoaderCallback callback) {
		this.context = context;
		this.callback = callback;
	}
}
