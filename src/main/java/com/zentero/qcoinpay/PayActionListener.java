/*
 * Collects the actions the pay views hand to their activity, so the views start no requests or
 * navigation themselves. Methods that take a clicked view receive it already disabled by the view.
 * The implementer can then enable it again when the action fails, as PasswordCallback does.
 */
package com.zentero.qcoinpay;

import android.view.View;

/**
 * What the 360-coin pay pages ask of their activity.
 */
interface PayActionListener {
	void showExitDialog();

	void startQcoinPay(View clickedView, String channelId, String orderPrice);

	void requestSmsCode(String service, String phone);

	void openPayWindow(String channelId, String orderPrice, View clickedView);

	void submitPayPassword(String loginPwd, String payPwd, String question, String answer);

	void openResetWindow(String scene, String userName, String userPhone, String question, String channelId, View clickedView);

	void onPageClosed(String className);

	void submitPhoneBind(String newPwd, String smsCode);

	void submitResetPassword(String newPwd, String question, String answer);
}
