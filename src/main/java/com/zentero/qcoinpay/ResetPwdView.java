/*
 * Builds the pay-password reset page in code: a back row, then either an SMS-code row with a send
 * button when a phone is given or the security question with an answer field, then the new and
 * repeated password fields and a confirm button handled by ConfirmClickListener, which reads the
 * package-visible inputs. The send button only asks the listener for a code. The onSmsRequest
 * methods and startCountdown change the button's state when they are called, and the countdown
 * runs on a main-looper handler that handleBack clears.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The page to reset the pay password: confirmed by an SMS code to the bound phone, or, without a
 * phone, by the answer to the security question. ConfirmClickListener checks and submits it.
 */
final class ResetPwdView {
	final Context context;
	final PayActionListener listener;
	final String userName;
	final String bindPhone;
	final String question;
	EditText newPwdInput;
	EditText confirmPwdInput;
	/**
	 * Exists only on the phone page; fillSmsCode and isIdentifyCodeValid need it non-null.
	 */
	EditText smsCodeInput;
	/**
	 * Exists only on the question page.
	 */
	EditText answerInput;
	private final LinearLayout view;
	private Button sendButton;
	/**
	 * Bound to the main looper so each countdown tick updates the button on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	ResetPwdView(Activity activity, String userName, final String phone, String question, String channelId,
			final PayActionListener listener) {
		this.context = activity;
		this.listener = listener;
		this.userName = userName;
		this.bindPhone = phone;
		this.question = question;
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(0xFFFFFFFF);
		int padding = ScreenUtil.dip(12);
		view.setPadding(padding, padding, padding, padding);
		TextView back = text("〈 重置支付密码");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		view.addView(back);
		if (!TextUtils.isEmpty(phone)) {
			view.addView(text("验证码将发送到手机 " + phone));
			LinearLayout row = new LinearLayout(activity);
			smsCodeInput = new EditText(activity);
			smsCodeInput.setHint("短信验证码");
			smsCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Width 0 with weight 1 lets the code field take the row width left over by the send
			// button; -2 is wrap-content height.
			row.addView(smsCodeInput, new LinearLayout.LayoutParams(0, -2, 1));
			sendButton = new Button(activity);
			sendButton.setText("获取验证码");
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.requestSmsCode("MOBILE_QCOIN_RESET", phone);
				}
			});
			row.addView(sendButton);
			view.addView(row);
		} else {
			view.addView(text("密保问题：" + question));
			answerInput = input("密保答案", InputType.TYPE_CLASS_TEXT);
		}
		newPwdInput = input("新支付密码(6-18位)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPwdInput = input("再次输入新支付密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button confirm = new Button(activity);
		confirm.setText(ResourceStrings.get(StringIds.confirm));
		confirm.setOnClickListener(new ConfirmClickListener(this));
		view.addView(confirm);
	}

	private TextView text(String value) {
		TextView text = new TextView(context);
		text.setText(value);
		text.setTextColor(0xFF333333);
		text.setPadding(0, ScreenUtil.dip(6), 0, ScreenUtil.dip(6));
		return text;
	}

	/**
	 * Adds the field to the page as it makes it, so the order of input calls sets the order on
	 * screen.
	 */
	private EditText input(String hint, int type) {
		EditText input = new EditText(context);
		input.setHint(hint);
		input.setInputType(type);
		view.addView(input);
		return input;
	}

	/** the SMS code is 4 to 8 digits */
	static boolean isIdentifyCodeValid(ResetPwdView view) {
		// The text is trimmed first, so " 12345 " passes, while "123" and "123456789" fail.
		return view.smsCodeInput.getText().toString().trim().matches("[0-9]{4,8}");
	}

	View getView() {
		return view;
	}

	void fillSmsCode(String code) {
		smsCodeInput.setText(code);
	}

	void onSmsRequestStart() {
		if (sendButton != null) {
			sendButton.setEnabled(false);
			sendButton.setText("发送中...");
		}
	}

	void onSmsRequestSent() {
		sendButton.setText("已发送");
	}

	void onSmsRequestFailed() {
		sendButton.setEnabled(true);
		sendButton.setText("获取验证码");
	}

	/** The send button waits the given seconds before it can ask again. */
	void startCountdown(final int seconds) {
		// Each call shows the seconds left and posts itself one second later with one less. From 3
		// the button shows 3, 2 and 1, and at 0 onSmsRequestFailed re-enables it with its first
		// text.
		if (seconds <= 0) {
			onSmsRequestFailed();
			return;
		}
		sendButton.setEnabled(false);
		sendButton.setText(seconds + "秒后重新获取");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startCountdown(seconds - 1);
			}
		}, 1000);
	}

	void handleBack() {
		// Drops a pending countdown tick before the page is reported closed.
		handler.removeCallbacksAndMessages(null);
		listener.onPageClosed(ResetPwdView.class.getName());
	}
}
