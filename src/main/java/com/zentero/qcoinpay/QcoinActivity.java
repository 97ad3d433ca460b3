/*
 * Hosts a Q-coin payment flow. onCreate reads the resource folder, token and secret key from the
 * launch intent and builds the page manager. It then posts a signed getOrder request whose reply
 * goes to OrderCallback. Pay, reset and SMS actions arrive through the PayActionListener methods.
 * Each one starts an HttpLoadThread and records it in threads, so onDestroy can cancel any that
 * are still running. Pages and overlays (loading, confirm and exit dialogs) are shown through
 * pageManager, and the back key checks them in a fixed order. An SMS receiver is registered while
 * the reset page is open for a user with a phone.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zentero.framework.HttpCreater;
import com.zentero.framework.HttpLoadThread;
import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.HttpRequestMode;
import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QcoinActivity extends Activity implements PayActionListener {
	Activity activity;
	private Intent intent;
	/**
	 * Every request thread started here is added to this list. It only grows until onDestroy
	 * cancels the live threads and clears it.
	 */
	ArrayList threads;
	QcoinPayView payView;
	SessionInfo session;
	private HttpLoaderCallback orderCallback;
	private LoadingDialog loadingDialog;
	PayPageManager pageManager;
	PayOrder order;
	private ConfirmDialog exitDialog;
	private ListView lvPayList;
	private ConfirmDialog payDialog;
	private ImageCache imageCache;
	private ConfirmDialog confirmDialog;
	ResetPwdView resetView;
	String statusText;
	/**
	 * Starts at -1 and is passed to the reset view's countdown after an SMS code request succeeds.
	 */
	int countdown;
	private SmsReceiver smsReceiver;
	/**
	 * Keeps the SMS receiver from being registered or unregistered twice.
	 */
	private boolean receiverRegistered;
	private HttpLoaderCallback resetCallback;
	private HttpLoaderCallback smsCodeCallback;

	public QcoinActivity() {
		super();
		this.orderCallback = new OrderCallback(this);
		this.resetCallback = new PhoneBindCallback(this);
		this.smsCodeCallback = new SmsCodeCallback(this);
		this.countdown = -1;
		this.receiverRegistered = false;
	}

	// Compares the order's sign with the MD5 of its other fields, sorted and joined as key=value, plus the secret key.
	static boolean verifyOrderSign(QcoinActivity activity, HashMap map) {
		List list = new ArrayList(map.entrySet());
		// Example: a map holding id=7, amount=5 and sign=x gives "amount=5&id=7" followed by
		// secKey, if the comparator orders by key. The MD5 of that string must equal x. A map
		// without "sign" is compared against "".
		Collections.sort(list, new EntryKeyComparator(activity));
		StringBuilder builder = new StringBuilder();
		String orderSign = "";
		for (Map.Entry entry : (List<Map.Entry>) list) {
			if ("sign".equals(entry.getKey())) {
				orderSign = (String) entry.getValue();
				continue;
			}
			builder.append((String) entry.getKey()).append("=").append((String) entry.getValue()).append("&");
		}
		// Removes the separator left after the last pair. When the map holds only "sign", the
		// builder is empty and the hash covers secKey alone.
		if (builder.toString().endsWith("&")) {
			builder.deleteCharAt(builder.length() - 1);
		}
		String sign = MD5.getMD5(builder.append(activity.session.secKey).toString());
		LogUtil.d("QcoinActivity", "sign=" + sign + "order.sign=" + orderSign);
		return sign.equals(orderSign);
	}

	/**
	 * A single LoadingDialog is created on first use and reused as an overlay after that.
	 */
	private void showLoading() {
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(this.activity);
		}

		this.pageManager.showOverlay(this.loadingDialog, true);
	}

	/**
	 * Creates the result view on first use, then replaces everything in the root layout with it,
	 * showing the order id after a fixed message.
	 */
	static void showOrderResult(QcoinActivity activity, String orderId) {
		PayPageManager manager = activity.pageManager;
		if (manager.resultView == null) {
			manager.resultView = new ResultView(manager.context);
		}
		ResultView view = manager.resultView;
		view.titleText.setText(ResourceStrings.get(StringIds.result_msg_title));
		view.extraView.setVisibility(View.GONE);
		view.messageText.setText(ResourceStrings.get(StringIds.result_msg_order) + orderId);
		manager.rootLayout.removeAllViews();
		manager.rootLayout.addView(manager.resultView.rootView);
	}

	/**
	 * Same request as startQcoinPay, but it shows no loading overlay and sends the reply to
	 * QcoinRequestCallback.
	 */
	static void startQcoinRequest(QcoinActivity activity, String orderPrice) {
		HttpLoadThread task = new QcoinRequest(activity.activity, new QcoinRequestCallback(activity))
				.createTask(orderPrice, activity.session.token, activity.session.secKey);
		activity.threads.add(task);
		task.start();
	}

	static boolean isQcoinChannel(String channel) {
		// Uses a substring test, so "MOBILE_QCOIN_RESET" also matches, while null or empty gives
		// false.
		return !TextUtils.isEmpty(channel) && channel.contains("MOBILE_QCOIN");
	}

	static void onSmsCodeReceived(QcoinActivity activity, String code) {
		Toast.makeText(activity.activity, ResourceStrings.get(StringIds.sms_auto_input), Toast.LENGTH_SHORT).show();
		// The toast always appears, but the code is filled in only while the reset page is on
		// screen.
		if (activity.resetView != null && activity.resetView.getView().isShown()) {
			activity.resetView.fillSmsCode(code);
		}
	}

	static void onSmsRequestFailed(QcoinActivity activity) {
		Toast.makeText(activity.activity, ResourceStrings.get(StringIds.request_sms_failed), Toast.LENGTH_SHORT).show();
		if (activity.resetView != null && activity.resetView.getView().isShown()) {
			activity.resetView.onSmsRequestFailed();
		}
	}

	static void onSmsRequestSucceeded(QcoinActivity activity) {
		Toast.makeText(activity.activity, ResourceStrings.get(StringIds.request_sms_success), Toast.LENGTH_SHORT).show();
		if (activity.resetView != null && activity.resetView.getView().isShown()) {
			activity.resetView.onSmsRequestSent();
			activity.resetView.startCountdown(activity.countdown);
		}
	}

	@Override
	public final void showExitDialog() {
		if (this.exitDialog == null) {
			this.exitDialog = new ConfirmDialog(this.activity, "img_error.png", ResourceStrings
					.get(StringIds.confirm), ResourceStrings.get(StringIds.cancel));

			this.exitDialog.setMessage(ResourceStrings.get(StringIds.dialog_exit));
			ExitDialogListener listener = new ExitDialogListener(this);
			this.exitDialog.setCancelListener(listener);
			this.exitDialog.setCloseListener(listener);
			this.exitDialog.setConfirmListener(new ExitDialogCallback(this));
		}

		this.pageManager.showOverlay(this.exitDialog, false);
	}

	@Override
	public final void startQcoinPay(View clickedView, String channelId,
			String orderPrice) {
		// Only an exact "MOBILE_QCOIN" starts a request. Any other channel does nothing.
		if ("MOBILE_QCOIN".equals(channelId)) {
			SecurityUtil.hideKeyboard(this.activity);
			QcoinRequest request = new QcoinRequest(this.activity, new PasswordCallback(this, clickedView));
			this.showLoading();
			HttpLoadThread task = request.createTask(orderPrice, this.session.token, this.session.secKey);
			this.threads.add(task);
			task.start();
		}
	}

	public final void showMessage(String message) {
		this.showDialog(message, true);
	}

	@Override
	public final void requestSmsCode(String service, String phone) {
		// mode is fixed to reset_qcoin_paypwd, so the if-chain below always sets service to
		// "reset_qcoin_paypwd".
		if ("MOBILE_QCOIN_RESET".equals(service)) {
			if(this.resetView != null) {
				this.resetView.onSmsRequestStart();
			}
			SmsCodeRequest request = new SmsCodeRequest(this, this.smsCodeCallback);
			SmsSendMode mode = SmsSendMode.reset_qcoin_paypwd;
			HashMap data = new HashMap();
			LogUtil.e(request.tag, "requstSendSMSCode, enter request.");
			// An empty phone is only logged, and the request is still sent.
			if (TextUtils.isEmpty(phone)) {
				LogUtil.e(request.tag, "requstSendSMSCode, phone is empty!");
			}

			data.put("token", this.session.token);
			data.put("phone", phone);
			if (mode == SmsSendMode.pay) {
				request.service = "pay";
			} else if (mode == SmsSendMode.bindphone) {
				request.service = "user_bindphone";
			} else if (mode == SmsSendMode.avoid_smscode_amt) {
				request.service = "avoid_smscode_amt";
			} else if (mode == SmsSendMode.set_qcoin_paypwd) {
				request.service = "set_qcoin_paypwd";
			} else if (mode == SmsSendMode.reset_qcoin_paypwd) {
				request.service = "reset_qcoin_paypwd";
			} else {
				LogUtil.e(request.tag, "reqestSendSMSCode, sendmode not defined!");
			}

			data.put("service", request.service);
			data.put("ts", System.currentTimeMillis() + "");
			data.put("version", SdkConfig.version);
			// The sign is added last, computed from the map holding token, phone, service, ts and
			// version.
			data.put("sign", SecurityUtil.sign(data, this.session.secKey));
			HttpLoadThread task = new HttpCreater().create(request.context, HttpRequestMode.POST,
					"https://api.payservice.example/securePay/sendSMSCode", data, null,
					request.callback);
			this.threads.add(task);
			task.start();
		}
	}

	@Override
	public final void openPayWindow(String channelId, String orderPrice,
			View clickedView) {
		// A new pay view is built on each call, sized to fill its parent, and the clicked view is
		// enabled again once the page is shown.
		if ("MOBILE_QCOIN".equals(channelId)) {
			this.payView = new QcoinPayView(this.activity,
					orderPrice, this);
			this.payView.getView().setLayoutParams(
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			this.pageManager.showPage(this.payView.getView());
			clickedView.setEnabled(true);
		}
	}

	public final void handleOrderResult(String error, String code, String msg) {
		// A non-empty error replaces code. When error is empty, code must not be null, because
		// code.equals is called on it.
		if (!TextUtils.isEmpty(error)) {
			code = error;
		}

		// "2" shows a dialog that keeps the activity open, "3" shows one that finishes it after
		// confirm, "1" shows only a toast, and any other code does nothing.
		if (code.equals("2")) {
			this.showDialog(msg, false);
		} else if (code.equals("3")) {
			this.showDialog(msg, true);
		} else if (code.equals("1")) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public final void submitPayPassword(String loginPwd, String payPwd,
			String question, String answer) {
		SecurityUtil.hideKeyboard(this.activity);
		LinkedHashMap params = new LinkedHashMap();
		String ts = System.currentTimeMillis() + "";
		String loginPwdCipher = "";
		String saltedPayPwdCipher = "";
		String saltedAnswerCipher = "";
		String payPwdCipher = "";

		try {
			// The first 16 characters of secKey and the rest are passed as the cipher's two
			// parameters. A key shorter than 16 characters makes substring throw, which is caught
			// below.
			AesCipher cipher = new AesCipher(this.session.secKey.substring(0, 16),
					this.session.secKey.substring(16, this.session.secKey.length()),
					"AES/CBC/PKCS5Padding");
			loginPwdCipher = HexEncoder.encode(cipher.encrypt(HexDecoder.decode(loginPwd)));
			// The pay password and the answer are encrypted with a fixed prefix, while "paypwdo"
			// carries the pay password without it.
			saltedPayPwdCipher = HexEncoder.encode(cipher.encrypt(HexDecoder.decode("SALT_PLACEHOLDER"
					+ payPwd)));
			payPwdCipher = HexEncoder.encode(cipher.encrypt(HexDecoder.decode(payPwd)));
			saltedAnswerCipher = HexEncoder.encode(cipher.encrypt(HexDecoder.decode("SALT_PLACEHOLDER"
					+ answer)));
		} catch (Exception exception) {
			LogUtil.e("QcoinActivity", "Execption", exception);
			// Any encryption failure returns before the loading overlay appears, so no request is
			// sent.
			return;
		}

		this.showLoading();
		params.put("answer", saltedAnswerCipher);
		params.put("loginpwd", loginPwdCipher);
		params.put("paypwd", saltedPayPwdCipher);
		params.put("paypwdo", payPwdCipher);
		params.put("question", question);
		params.put("token", this.session.token);
		params.put("ts", ts);
		// LinkedHashMap keeps insertion order, and sign is computed once every other field is in
		// place.
		params.put("sign", SecurityUtil.sign(params, this.session.secKey));
		HttpLoadThread task = new HttpCreater().create(this.activity, HttpRequestMode.POST,
				"https://api.payservice.example/securePay/initQidPaypwd", params, null, 
						new InitPwdCallback(this, question));
		this.threads.add(task);
		task.start();
	}

	@Override
	public final void openResetWindow(String scene, String userName, String userPhone, 
			String question,String channelId, View clickedView) {
		if ("MOBILE_QCOIN_RESET".equals(scene)) {
			// The reset view is built only once, so later calls reuse it and ignore the new user
			// name, phone and question.
			if(this.resetView == null) {
				this.resetView = new ResetPwdView(this.activity, userName,
					userPhone, question, channelId, this);
				this.resetView.getView()
						.setLayoutParams(
								new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
			this.pageManager.showPage(this.resetView.getView());
			// The SMS receiver is needed only when the user has a phone. If its constructor
			// throws, smsReceiver stays null and registration is skipped.
			if(!TextUtils.isEmpty(userPhone)) {
				LogUtil.e("QcoinActivity",
						"showNewWindow user_bindphone is not empty.");
				LogUtil.d("QcoinActivity", "enter myRegitsterBroadcast()");
				if(this.smsReceiver == null) {
					try {
						this.smsReceiver = new SmsReceiver(this);
					} catch (Exception e) {
						LogUtil.e("QcoinActivity",
								"new MessageReceivedManager failed.");
					}
				}
				if( this.smsReceiver != null && !this.receiverRegistered) {
					try {
						this.registerReceiver(this.smsReceiver, new IntentFilter(
								"android.provider.Telephony.SMS_RECEIVED"));
						this.receiverRegistered = true;
						LogUtil.e("QcoinActivity",
								"register MessageReceivedManager success.");
					} catch (Exception e1) {
						LogUtil.e("QcoinActivity",
								"register MessageReceivedManager failed.");
					}
				}
			}
			clickedView.setEnabled(true);
		}
	}

	public final void showDialog(String msg, boolean finishAfter) {
		// One dialog is reused, but each call attaches a new DialogCallback carrying that call's
		// finishAfter value.
		if (this.confirmDialog == null) {
			this.confirmDialog = new ConfirmDialog(this.activity, "img_error.png",
					ResourceStrings.get(StringIds.confirm), "");
		}

		this.confirmDialog.setMessage(msg);
		this.confirmDialog.setTitle(ResourceStrings.get(StringIds.app_title));
		DialogCallback callback = new DialogCallback(this, finishAfter);
		this.confirmDialog.setConfirmListener(callback);
		this.confirmDialog.setCloseListener(callback);
		this.pageManager.showOverlay(this.confirmDialog, true);
	}

	@Override
	public final void onPageClosed(String className) {
		SecurityUtil.hideKeyboard(this.activity);
		if (className.equals(QcoinPayView.class.getName())) {
			this.pageManager.closePage();
		} else if (className.equals(ResetPwdView.class.getName())) {
			this.pageManager.closePage();
			// Uses order.bindPhone, not the phone passed to openResetWindow, so order must be set
			// before the reset page closes.
			if(!TextUtils.isEmpty(this.order.bindPhone)) {
				LogUtil.d("QcoinActivity", "enter myUnRegisterBroadcast()");
				if(this.smsReceiver != null && this.receiverRegistered) {
					try {
						this.unregisterReceiver(this.smsReceiver);
						this.smsReceiver = null;
						this.receiverRegistered = false;
						LogUtil.e("QcoinActivity",
								"unregister MessageReceivedManager success.");
					} catch (Exception e) {
						LogUtil.e("QcoinActivity",
								"unregister MessageReceivedManager failed.");
					}
				}
			}
		}

	}

	@Override
	public final void submitPhoneBind(String newPwd, String smsCode) {
		PhoneBindRequest request = new PhoneBindRequest(this,
				this.resetCallback);
		this.showLoading();
		HttpLoadThread task = request.createBindTask(smsCode, 
				newPwd, this.session.token, this.session.secKey);
		this.threads.add(task);
		task.start();
	}

	@Override
	public final void submitResetPassword(String newPwd, String question, String answer) {
		PhoneBindRequest request = new PhoneBindRequest(this, this.resetCallback);
		this.showLoading();
		HttpLoadThread task = request.createResetTask(newPwd, question, 
				answer, this.session.token, this.session.secKey);
		this.threads.add(task);
		task.start();
	}

	protected void finalize() throws Throwable {
		super.finalize();
		LogUtil.e("QcoinActivity", "finalize");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the Q-coin channel page reacts. Its popup is dismissed before the view handles the
		// new configuration.
		if ("MOBILE_QCOIN".equals(this.pageManager.channelPage.channelId)) {
			this.pageManager.channelPage.channelView.dismissPopup();
			this.pageManager.channelPage.channelView.onConfigurationChanged(newConfig);
		} 

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.intent = this.getIntent();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtil.initScreenSize(this.activity);
		ScreenUtil.initDensity(this.activity);
		LogUtil.d("QcoinActivity", "Resolution: "
				+ ScreenUtil.getScreenWidth(this.activity) + "*"
				+ ScreenUtil.getScreenHeight(this.activity));
		// getExtras() must not be null here. A folder such as "/sdcard/res" becomes
		// "/sdcard/res/", so resource paths can be appended directly.
		String basefolder_load = this.intent.getExtras().getString(
				"basefolder_load");
		if (!TextUtils.isEmpty(basefolder_load)) {
			String resDir;
			if (basefolder_load.endsWith(File.separator)) {
				resDir = basefolder_load;
			} else {
				resDir = basefolder_load + File.separator;
			}

			SdkConfig.resDir = resDir;
		}
		
		LogUtil.d("QcoinActivity", "onCreate() --> res dir = " + SdkConfig.resDir);
		String token = this.intent.getStringExtra("token");
		String seckey = this.intent.getStringExtra("seckey");
		this.session = new SessionInfo(token, seckey);
		this.imageCache = ImageCache.getInstance(this.activity);
		this.activity.getWindow().setBackgroundDrawable(
				new ColorDrawable(-986896));
		this.threads = new ArrayList();
		this.pageManager = new PayPageManager(this.activity,
				this.session, this);
		this.activity.setContentView(this.pageManager.rootLayout);
		LinkedHashMap orderParams = new LinkedHashMap();
		String ts = System.currentTimeMillis() + "";
		seckey = this.session.secKey;
		// The sign is the MD5 of "token=<token>&ts=<ts>" with seckey appended, with no separator
		// before the key. It must stay in step with the fields put below.
		String sign = MD5.getMD5("token=" + this.session.token + "&ts=" + ts + seckey);
		orderParams.put("token", this.session.token);
		orderParams.put("ts", ts);
		orderParams.put("sign", sign);
		HttpLoadThread orderTask = new HttpCreater().create(this.activity, HttpRequestMode.POST,
				"https://api.payservice.example/securePay/getOrder", orderParams, null, this.orderCallback);
		this.threads.add(orderTask);
		orderTask.start();
		// Set after the order request starts, so the flag starts false for this instance.
		this.receiverRegistered = false;
	}

	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("QcoinActivity", "onDestroyControl");
		Iterator iterator = this.threads.iterator();

		while (iterator.hasNext()) {
			HttpLoadThread thread = (HttpLoadThread) iterator.next();
			LogUtil.d("QcoinActivity", "task" + thread.getId() + "   alive = "
					+ thread.isAlive());
			// Only threads still running are cancelled. The list is cleared either way, so
			// references to finished threads are dropped too.
			if (thread.isAlive()) {
				thread.cancel();
			}
		}

		this.threads.clear();
		// Covers the case where the activity ends while the reset page still holds the SMS
		// receiver.
		if (this.smsReceiver != null && this.receiverRegistered) {
			try {
				this.unregisterReceiver(this.smsReceiver);
			} catch (Exception e) {
				LogUtil.e("QcoinActivity",
						"unregister MessageReceivedManager failed.");
			}
			this.smsReceiver = null;
			this.receiverRegistered = false;
		}
		// After the memory cache is trimmed, the static cache references are set to null, so the
		// cache has to be rebuilt before it is used again.
		BitmapCacheHolder holder = ImageCache.cacheHolder;
		if (holder.memoryCache != null) {
			holder.memoryCache.trimToSize(-1);
			LogUtil.d("ImageCache", "Memory cache cleared");
		}

		ImageCache.cacheConfig = null;
		ImageCache.instance = null;
		ImageCache.cacheHolder = null;
		Runtime.getRuntime().gc();
		LogUtil.e("QcoinActivity", "attemp to gc");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		LogUtil.d("QcoinActivity", "Key Down!, keyCode = " + keyCode);
		// Checks in priority order. Loading and the confirm dialog swallow the key. Pay and reset
		// pages handle it themselves. Overlays close, the main view asks to exit, and a shown
		// result view sets result 100.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (this.loadingDialog != null && this.loadingDialog.isShown()) {
				return handled;
			} else if (this.payView != null && this.payView.getView() != null
					&& this.payView.getView().isShown()) {
				this.payView.handleBack();
				return handled;
			} else if (this.resetView != null && this.resetView.getView() != null
					&& this.resetView.getView().isShown()) {
				this.resetView.handleBack();
				return handled;
			} else if (this.confirmDialog != null && this.confirmDialog.isShown()) {
				return handled;
			} else if (this.payDialog != null && this.payDialog.isShown()) {
				this.pageManager.closeOverlay();
				return handled;
			} else if (this.lvPayList != null && this.lvPayList.isShown()) {
				this.pageManager.closeOverlay();
				return handled;
			} else if (this.exitDialog != null && this.exitDialog.isShown()) {
				this.pageManager.closeOverlay();
				return handled;
			} else if (this.pageManager != null
					&& this.pageManager.mainView != null
					&& this.pageManager.mainView.isShown()) {
				this.showExitDialog();
				return handled;
			} else {
				if (this.pageManager != null) {
					PayPageManager manager = this.pageManager;
					if (manager.resultView != null
							&& manager.resultView.rootView.isShown()) {
						handled = true;
					} else {
						handled = false;
					}
					
					// Only the result-view branch gets here with handled still true. It sets the
					// result and then falls through to the default key handling below.
					if (handled) {
						this.activity.setResult(100);
					}
				}
			}
		}

		// Non-back keys, and back presses that no branch above handled, get the default Activity
		// handling, and its result replaces handled.
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}
}
