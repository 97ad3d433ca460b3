/*
 * On an SMS broadcast, joins the bodies of all message parts and passes the first six-digit code
 * found to QcoinActivity.onSmsCodeReceived.
 */
package com.zentero.qcoinpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Takes the code out of an incoming SMS and fills it into the reset page. */
final class SmsReceiver extends BroadcastReceiver {
	/**
	 * Matches exactly six digits with no digit on either side: "code 123456." yields 123456, while
	 * "1234567" yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{6}(?![0-9])");
	final QcoinActivity activity;

	SmsReceiver(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// The parts are joined before matching, so a code split across parts is still found.
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			QcoinActivity.onSmsCodeReceived(activity, matcher.group());
		}
	}
}
