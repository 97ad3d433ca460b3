/*
 * Validates the reset-password form when its confirm button is clicked. It then hands the new
 * password to the owning view's listener. When the owner has a bound phone, the form needs an SMS
 * code; otherwise it needs the answer to a security question. Each failed check shows one short
 * toast and stops.
 */
package com.zentero.qcoinpay;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

final class ConfirmClickListener implements View.OnClickListener {
	final ResetPwdView owner;

	ConfirmClickListener(ResetPwdView resetQcoinPayResetView) {
		owner = resetQcoinPayResetView;
	}

	public final void onClick(View view) {
		String newPwd = this.owner.newPwdInput.getText().toString().trim();
		String confirmPwd = this.owner.confirmPwdInput.getText().toString().trim();
		String captcha = "";
		String answer = "";

		// The bound phone decides which extra field is required and which submit call is made at
		// the end.
		if (!TextUtils.isEmpty(this.owner.bindPhone)) {
			captcha = this.owner.smsCodeInput.getText().toString().trim();
			if (TextUtils.isEmpty(newPwd)
					|| TextUtils.isEmpty(confirmPwd)
					|| TextUtils.isEmpty(captcha)) {
				Toast.makeText(this.owner.context,
						ResourceStrings.get(StringIds.error_set_pwd_none), 0)
						.show();
				return;
			}

			// The SMS code's format is checked by ResetPwdView, using state held in the owner.
			if (!ResetPwdView.isIdentifyCodeValid(this.owner)) {
				Toast.makeText(this.owner.context,
						ResourceStrings.get(StringIds.error_set_identify), 0)
						.show();
				return;
			}
		} else {
			answer = this.owner.answerInput.getText().toString().trim();
			if (TextUtils.isEmpty(newPwd)
					|| TextUtils.isEmpty(confirmPwd)
					|| TextUtils.isEmpty(answer)) {
				Toast.makeText(this.owner.context,
						ResourceStrings.get(StringIds.error_set_pwd_none), 0)
						.show();
				return;
			}
		}

		// Checked on the trimmed text. "abc12" (5 chars) fails here, and "abc123" (6) passes to
		// the next check.
		if (newPwd.length() < 6
				|| newPwd.length() > 18) {
			Toast.makeText(this.owner.context,
					ResourceStrings.get(StringIds.error_set_pwd_length), 0)
					.show();
		} else if (!SecurityUtil.isAllDigits(newPwd)
				&& !SecurityUtil.isAllLetters(newPwd)
				&& !SecurityUtil.isAllSymbols(newPwd)) {
			// Reached only when the password mixes at least two character classes. For example,
			// "123456" is all digits and goes to the two-format toast instead, while "abc123"
			// continues here.
			if (newPwd.equals(this.owner.userName)) {
				Toast.makeText(this.owner.context,
						ResourceStrings
								.get(StringIds.error_set_pwd_same_username), 0)
						.show();
			} else if (!newPwd.equals(confirmPwd)) {
				Toast.makeText(this.owner.context,
						ResourceStrings.get(StringIds.error_set_pwd_pwddif), 0)
						.show();
			} else if (!TextUtils.isEmpty(this.owner.bindPhone)) {
				// Both submit paths need the confirm text to match. The phone path sends the SMS
				// code, and the other path sends the stored question with the typed answer.
				this.owner.listener
						.submitPhoneBind(newPwd, captcha);
			} else {
				this.owner.listener.submitResetPassword(newPwd, this.owner.question,
						answer);
			}
		} else {
			// Reached when the password is made up only of digits, only of letters or only of
			// symbols.
			Toast.makeText(this.owner.context,
					ResourceStrings.get(StringIds.error_set_pwd_two_format), 0)
					.show();
		}

	}
}
