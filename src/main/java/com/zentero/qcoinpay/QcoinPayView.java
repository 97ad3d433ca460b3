/*
 * Builds the pay page for the activity's current order and validates its inputs before handing
 * them to the PayActionListener. If the order has a pay password, the page shows one password
 * field, a pay button that calls startQcoinPay, and a link to the reset page. Otherwise it shows
 * login password, new pay password, confirmation, question and answer fields, with a button that
 * validates them and calls submitPayPassword. The activity reads the typed password back through
 * getPayPassword, and the back text closes the page through onPageClosed.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The pay page: the amount and the pay password. A user without a pay password sets one here
 * (login password, the new pay password twice, a security question and its answer) and pays with
 * it; a user with one types it, or opens the reset page.
 */
final class QcoinPayView {
	private final Activity activity;
	private final PayActionListener listener;
	private final LinearLayout view;
	private EditText payPwdInput;
	private EditText loginPwdInput;
	private EditText confirmPwdInput;
	private EditText questionInput;
	private EditText answerInput;

	QcoinPayView(Activity activity, final String price, final PayActionListener listener) {
		this.activity = activity;
		this.listener = listener;
		// Requires a QcoinActivity whose order is already set. The order's hasPayPwd chooses the
		// layout once, at construction.
		final PayOrder order = ((QcoinActivity) activity).order;
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(0xFFFFFFFF);
		int padding = ScreenUtil.dip(12);
		view.setPadding(padding, padding, padding, padding);
		TextView back = text("〈 " + ResourceStrings.get(StringIds.app_title));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		view.addView(back);
		view.addView(text("支付金额：" + price + "元"));
		final Button submit = new Button(activity);
		if (order.hasPayPwd) {
			// In this branch payPwdInput is the only field, and the other inputs stay null.
			payPwdInput = password("支付密码");
			submit.setText("确认支付");
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only emptiness is checked here; length and format rules apply only when a
					// password is being set.
					if (TextUtils.isEmpty(getPayPassword())) {
						toast(ResourceStrings.get(StringIds.error_set_pwd_none));
						return;
					}
					listener.startQcoinPay(v, "MOBILE_QCOIN", price);
				}
			});
			view.addView(submit);
			final TextView forgot = text("忘记支付密码？");
			forgot.setTextColor(0xFF3D7DD9);
			forgot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled so repeated taps cannot open the reset page twice; the listener
					// receives the view.
					v.setEnabled(false);
					listener.openResetWindow("MOBILE_QCOIN_RESET", order.userName, order.bindPhone, order.question,
							"MOBILE_QCOIN", v);
				}
			});
			view.addView(forgot);
		} else {
			view.addView(text("首次使用360币支付，请设置支付密码"));
			loginPwdInput = password("360帐号登录密码");
			payPwdInput = password("设置支付密码(6-18位)");
			confirmPwdInput = password("再次输入支付密码");
			questionInput = input("密保问题", InputType.TYPE_CLASS_TEXT);
			answerInput = input("密保答案", InputType.TYPE_CLASS_TEXT);
			submit.setText("设置并支付");
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitNewPassword();
				}
			});
			view.addView(submit);
		}
	}

	private TextView text(String value) {
		TextView text = new TextView(activity);
		text.setText(value);
		text.setTextColor(0xFF333333);
		text.setPadding(0, ScreenUtil.dip(6), 0, ScreenUtil.dip(6));
		return text;
	}

	private EditText input(String hint, int type) {
		EditText input = new EditText(activity);
		input.setHint(hint);
		input.setInputType(type);
		// Each field is added to the page as it is created, so the order of calls gives the
		// on-screen order, above the submit button.
		view.addView(input);
		return input;
	}

	private EditText password(String hint) {
		// The password variation masks the typed characters.
		return input(hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	private void toast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	private static String textOf(EditText input) {
		// Trimmed, so leading and trailing spaces are ignored: "  ab12cd  " counts as six
		// characters.
		return input.getText().toString().trim();
	}

	private void submitNewPassword() {
		String loginPwd = textOf(loginPwdInput);
		String payPwd = textOf(payPwdInput);
		String question = textOf(questionInput);
		String answer = textOf(answerInput);
		// The checks run in order and only the first failing one shows its message. Example:
		// "12345" fails on length, "123456" fails as all digits, and "abc123" with a different
		// confirmation fails on mismatch.
		if (TextUtils.isEmpty(loginPwd) || TextUtils.isEmpty(payPwd) || TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
			toast(ResourceStrings.get(StringIds.error_set_pwd_none));
		} else if (payPwd.length() < 6 || payPwd.length() > 18) {
			toast(ResourceStrings.get(StringIds.error_set_pwd_length));
		} else if (SecurityUtil.isAllDigits(payPwd) || SecurityUtil.isAllLetters(payPwd) || SecurityUtil.isAllSymbols(payPwd)) {
			toast(ResourceStrings.get(StringIds.error_set_pwd_two_format));
		} else if (!payPwd.equals(textOf(confirmPwdInput))) {
			toast(ResourceStrings.get(StringIds.error_set_pwd_pwddif));
		} else {
			listener.submitPayPassword(loginPwd, payPwd, question, answer);
		}
	}

	/** the pay password typed on this page (the new one when setting it) */
	String getPayPassword() {
		return textOf(payPwdInput);
	}

	View getView() {
		return view;
	}

	void handleBack() {
		listener.onPageClosed(QcoinPayView.class.getName());
	}
}
