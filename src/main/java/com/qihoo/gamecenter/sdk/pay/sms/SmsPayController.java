/*
 * Drives the SMS payment flow across two dialogs: a guide view that supplies the amount, and a
 * result view that shows the outcome. Both views report user actions back through handleEvent. It
 * starts the payment, opens customer service, forwards event 65286 with the guide amount to the
 * outer listener, or finishes the activity. payResult tracks the last outcome, and
 * finishWithCallback hands it to the hosting activity, which must implement ActivityCallback.
 */
package com.qihoo.gamecenter.sdk.pay.sms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.math.BigDecimal;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.qihoo.gamecenter.sdk.pay.PaymentManager.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayAlertDialog;
import com.qihoo.gamecenter.sdk.pay.explain.PayEventListener;
import com.qihoo.gamecenter.sdk.pay.explain.PayHelper;
import com.qihoo.gamecenter.sdk.pay.res.DrawableLoader;
import com.qihoo.gamecenter.sdk.pay.view.PayResultView;

public final class SmsPayController implements PayEventListener {

	protected PayEventListener listener;
	/**
	 * Outcome code for the host: -1 until a payment finishes, then 0 on success, -2 while still
	 * pending, and 1 for any other status.
	 */
	int payResult;
	public int payMode;
	private Intent intent;
	Activity activity;
	/**
	 * The amount of the last started payment divided by 100 and truncated; for example, 1250
	 * becomes 12.
	 */
	long amount;
	private int dialogWidth;

	SmsPayView payGuide;
	PayResultView smsView;
	private Handler handler;

	public SmsPayController(Activity activity, Intent intent) {
		this.intent = intent;
		this.activity = activity;
		// Both dialogs are shown at 320 dp converted to pixels.
		dialogWidth = AppInfo.dipToPx(activity, 320);
		payResult = -1;
	}

	public final void showGuide() {
		// The guide is built once and reused. payMode is copied only at creation, so a later
		// change to payMode does not reach an existing guide.
		if (this.payGuide == null) {
			this.payGuide = new SmsPayView(activity, intent);
			payGuide.setPayMode(payMode);
			payGuide.setCancelable(false);
			payGuide.guideMode = true;
			payGuide.createViews();
			payGuide.setListener(this);
		}
		this.payGuide.show(this.dialogWidth);
	}

	@Override
	public final void handleEvent(int eventCode, View view, Object... args) {
		PayAlertDialog dialog;
		boolean handled = true;
		// A view whose handlesEvent returns true claims the event. The controller acts only when
		// no existing view claims it.
		switch (eventCode) {
		case 65285:
			if (payGuide != null) {
				if (!payGuide.handlesEvent(65285)) {
					handled = true;
				} else {
					handled = false;
				}
			}
			if (smsView != null) {
				if (handled
						&& !smsView.handlesEvent(65285)) {
					handled = true;
				} else {
					handled = false;
				}
			}
			if (handled) {
				if (!CurrentUser.hasUserPhone()
						&& payResult != 0) {
					payResult = payResult != 0 ? payResult
							: payResult;
				}
				// A true Boolean as the first argument shows a confirmation dialog instead of
				// finishing at once. The break inside leaves the switch, so the activity stays
				// open.
				if (args != null && args.length > 0) {
					Object arg = args[0];
					if (arg instanceof Boolean && (Boolean) arg) {

						dialog = new PayAlertDialog(activity);

						dialog.initView();
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setTitleVisible(false);
						dialog.setThemeColor(-1073741767);

						LinearLayout contentLayout = new LinearLayout(activity);
						contentLayout.setOrientation(LinearLayout.VERTICAL);
						int padding = AppInfo.dipToPx(activity, 10);
						int horPad = padding * 3 / 2;

						LinearLayout topLayout = new LinearLayout(activity);
						topLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						topLayout.setPadding(horPad, padding, horPad, padding);
						topLayout.setBackgroundColor(0xFFF9F9F9);

						ImageView imageView = new ImageView(activity);

						DrawableLoader.getInstance(activity);
						Drawable logo = DrawableLoader.getDrawable(1073741894);
						imageView.setImageDrawable(logo);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(
								AppInfo.dipToPx(activity, 119), AppInfo
										.dipToPx(activity, 20)));
						topLayout.addView(imageView);

						contentLayout.addView(topLayout);

						contentLayout
								.addView(dialog
										.createMessageView(
												"支付尚未完成，您确认退出此次支付吗？",
												Gravity.CENTER));

						dialog.setContentView(contentLayout,
								AppInfo.dipToPx(activity, 300),
								LinearLayout.LayoutParams.WRAP_CONTENT);
						dialog.setPositiveButton(
								"退出",
								new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										// Reports the current payResult to the host before the
										// activity closes.
										finishWithCallback();
										activity.finish();
									}
								}, -1073741759, -1073741758);
						dialog.setNegativeButton(
								"其它支付方式",
								new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										// Reuses the 65286 path, which forwards the guide amount
										// to the outer listener.
										handleEvent(
												65286,
												null);
									}

								}, -1073741746, -1073741744);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialogInterface) {
								// Cancelling the dialog reopens the guide.
								showGuide();
							}
						});
						dialog.show();
						break;
					}
				}
				// Without the confirmation flag, the result is reported and the activity closes
				// right away.
				finishWithCallback();
				activity.finish();
			}

			break;

		case 65286:

			if (payGuide != null) {
				if (!payGuide.handlesEvent(65286)) {
					handled = true;
				} else {
					handled = false;
				}
			}
			if (smsView != null) {
				if (handled
						&& !smsView.handlesEvent(65286)) {
					handled = true;
				} else {
					handled = false;
				}
			}
			// payGuide must exist here, since its amount is passed on.
			if (listener != null && handled) {
				listener.handleEvent(65286,
						null, payGuide.getAmountValue());
			}
			break;

		case 65291:
			// Needs a non-null view for its window token and an existing guide. The keyboard is
			// hidden before paying.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			if (!payGuide.handlesEvent(65291)) {
				amount = payGuide.getAmount() / 100L;
				// Kept in hundredths for the success text: 1250 becomes 12.5 and 1000 becomes 10
				// after stripTrailingZeros and toPlainString.
				final long paidCents = payGuide.getAmount();

				PayChannel payParams = new PayChannel();
				payParams.bankCode = "SMS";

				PaymentManager.INSTANCE.startPay(activity, intent, payParams,
						null, new PaymentManager.PayCallback() {

							@Override
							public void onStart() {
								LoadingDialogHelper.INSTANCE.show(activity,
										PaymentStrings.getString(PaymentStrings.StringKey.pay_on_going));
							}

							@Override
							public void onResult(PayStatus status,
									String payres, String errmsg) {
								// Every status sets payResult, so a later finishWithCallback
								// reports this attempt even if the guide is shown again.
								LoadingDialogHelper.INSTANCE.dismiss();
								if (status == PayStatus.SUCCESS) {
									payResult = 0;
								} else if (status == PayStatus.ONGOING) {
									payResult = -2;
								} else {
									payResult = 1;
								}
								// LOCERROR reopens the guide for another try. VERIFY_NO_RETRY
								// reopens it and calls switchToOtherPay on it.
								if (PayStatus.LOCERROR == status) {
									showGuide();
								} else if (PayStatus.VERIFY_NO_RETRY == status) {
									showGuide();
									payGuide.switchToOtherPay();
								} else {
									if (PayStatus.SUCCESS == status
											|| PayStatus.ONGOING == status) {
										showSmsView();
										if (PayStatus.SUCCESS == status) {
											smsView.showResultView();
											smsView.showResult(
													0,
													"支付成功",
													"成功支付 " + BigDecimal.valueOf(paidCents, 2).stripTrailingZeros().toPlainString() + " 元。");
											smsView.showResultButton();
										} else {
											smsView.showResult(
													1,
													"支付结果查询超时",
													"稍后请到游戏中查询到账情况，若未到账请联系客服：support@service.example。");
										}
									} else {
										showSmsView();
										// An empty server message falls back to a generic failure
										// text.
										final String tips = TextUtils
												.isEmpty(errmsg) ? "支付失败，请重试！"
												: errmsg;
										smsView.showResult(1,
												"支付失败", tips);
									}
								}
							}
						});

			}
			break;

		case 65294:
			// The customer service source is sent as 2 when the first argument is a true Boolean,
			// and as 0 otherwise.
			int from = 0;
			if (args != null && args.length > 0) {
				Object arg = args[0];
				if (arg instanceof Boolean && (Boolean) arg) {
					from = 2;
				}
			}
			PayHelper.startCustomerService(activity, intent, String.valueOf(from));
			break;

		default:
			break;
		}

	}

	public void setListener(PayEventListener listener) {
		this.listener = listener;
	}

	final void showSmsView() {
		// Built lazily on the first result and then reused, like the guide, but unlike the guide
		// it is cancelable.
		if (this.smsView == null) {
			this.smsView = new PayResultView(activity,
					intent, "SMS");

			smsView.setPayMode(payMode);
			smsView.init();

			smsView.setCancelable(true);
			smsView.createViews();
			smsView.setListener(this);
		}
		smsView.show(dialogWidth);
	}

	public final void finishWithCallback() {
		((ActivityCallback) activity).execCallback(PayHelper
				.buildResultJson(payResult));
	}
}
