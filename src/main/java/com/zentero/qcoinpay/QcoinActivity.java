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
	int countdown;
	private SmsReceiver smsReceiver;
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
		if (builder.toString().endsWith("&")) {
			builder.deleteCharAt(builder.length() - 1);
		}
		String sign = MD5.getMD5(builder.append(activity.session.secKey).toString());
		LogUtil.d("QcoinActivity", "sign=" + sign + "order.sign=" + orderSign);
		return sign.equals(orderSign);
	}

	private void showLoading() {
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(this.activity);
		}

		this.pageManager.showOverlay(this.loadingDialog, true);
	}

	static void showOrderResult(QcoinActivity activity, String orderId) {
		PayPageManager manager = activity.pageManager;
		if (manager.resultView == null) {
			manager.resultView = new ResultView(manager.context);
		}
		ResultView view = manager.resultView;
		view.titleText.setText(ResourceStrings.get(StringIds.result_msg_title));
		view.extraView.setVisibility(8);
		view.messageText.setText(ResourceStrings.get(StringIds.result_msg_order) + orderId);
		manager.rootLayout.removeAllViews();
		manager.rootLayout.addView(manager.resultView.rootView);
	}

	static void startQcoinRequest(QcoinActivity activity, String orderPrice) {
		HttpLoadThread task = new QcoinRequest(activity.activity, new QcoinRequestCallback(activity))
				.createTask(orderPrice, activity.session.token, activity.session.secKey);
		activity.threads.add(task);
		task.start();
	}

	static boolean isQcoinChannel(String channel) {
		return !TextUtils.isEmpty(channel) && channel.contains("MOBILE_QCOIN");
	}

	static void onSmsCodeReceived(QcoinActivity activity, String code) {
		Toast.makeText(activity.activity, ResourceStrings.get(StringIds.sms_auto_input), 0).show();
		if (activity.resetView != null && activity.resetView.getView().isShown()) {
			activity.resetView.fillSmsCode(code);
		}
	}

	static void onSmsRequestFailed(QcoinActivity activity) {
		Toast.makeText(activity.activity, ResourceStrings.get(StringIds.request_sms_failed), 0).show();
		if (activity.resetView != null && activity.resetView.getView().isShown()) {
			activity.resetView.onSmsRequestFailed();
		}
	}

	static void onSmsRequestSucceeded(QcoinActivity activity) {
		Toast.makeText(activity.activity, ResourceStrings.get(StringIds.request_sms_success), 0).show();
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
	public final void startQcoinPay(View in, String channel_id,
			String orderPrice) {
		if ("MOBILE_QCOIN".equals(channel_id)) {
			SecurityUtil.hideKeyboard(this.activity);
			QcoinRequest request = new QcoinRequest(this.activity, new PasswordCallback(this, in));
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
	public final void requestSmsCode(String service, String params) {
		if ("MOBILE_QCOIN_RESET".equals(service)) {
			if(this.resetView != null) {
				this.resetView.onSmsRequestStart();
			}
			SmsCodeRequest request = new SmsCodeRequest(this, this.smsCodeCallback);
			SmsSendMode mode = SmsSendMode.reset_qcoin_paypwd;
			String token = this.session.token;
			String seckey = this.session.secKey;
			HashMap data = new HashMap();
			LogUtil.e(request.tag, "requstSendSMSCode, enter request.");
			if (TextUtils.isEmpty(params)) {
				LogUtil.e(request.tag, "requstSendSMSCode, phone is empty!");
			}

			data.put("token", token);
			data.put("phone", params);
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
			data.put("sign", SecurityUtil.sign(data, seckey));
			HttpLoadThread task = new HttpCreater().create(request.context, HttpRequestMode.POST,
					"https://api.payservice.example/securePay/sendSMSCode", data, null,
					request.callback);
			this.threads.add(task);
			task.start();
		}
	}

	@Override
	public final void openPayWindow(String channel_id, String orderPrice,
			View in) {
		if ("MOBILE_QCOIN".equals(channel_id)) {
			this.payView = new QcoinPayView(this.activity,
					orderPrice, this);
			this.payView.getView().setLayoutParams(
					new FrameLayout.LayoutParams(-1, -1));
			this.pageManager.showPage(this.payView.getView());
			in.setEnabled(true);
		}
	}

	public final void handleOrderResult(String error, String code, String msg) {
		if (!TextUtils.isEmpty(error)) {
			code = error;
		}

		if (code.equals("2")) {
			this.showDialog(msg, false);
		} else if (code.equals("3")) {
			this.showDialog(msg, true);
		} else if (code.equals("1")) {
			Toast.makeText(this, msg, 0).show();
		}

	}

	@Override
	public final void submitPayPassword(String loginPwd, String paypwdDe,
			String question, String answer) {
		SecurityUtil.hideKeyboard(this.activity);
		LinkedHashMap params = new LinkedHashMap();
		String ts = System.currentTimeMillis() + "";
		String paypwd = "";
		String paypwdso360 = "";
		String answers360 = "";
		String paypwd360 = "";

		try {
			AesCipher cipher = new AesCipher(this.session.secKey.substring(0, 16),
					this.session.secKey.substring(16, this.session.secKey.length()),
					"AES/CBC/PKCS5Padding");
			paypwd = HexEncoder.encode(cipher.encrypt(HexDecoder.decode(loginPwd)));
			paypwdso360 = HexEncoder.encode(cipher.encrypt(HexDecoder.decode("SALT_PLACEHOLDER"
					+ paypwdDe)));
			paypwd360 = HexEncoder.encode(cipher.encrypt(HexDecoder.decode(paypwdDe)));
			answers360 = HexEncoder.encode(cipher.encrypt(HexDecoder.decode("SALT_PLACEHOLDER"
					+ answer)));
		} catch (Exception answerso360) {
			LogUtil.e("QcoinActivity", "Execption", answerso360);
			return;
		}

		this.showLoading();
		params.put("answer", answers360);
		params.put("loginpwd", paypwd);
		params.put("paypwd", paypwdso360);
		params.put("paypwdo", paypwd360);
		params.put("question", question);
		params.put("token", this.session.token);
		params.put("ts", ts);
		params.put("sign", SecurityUtil.sign(params, this.session.secKey));
		HttpLoadThread task = new HttpCreater().create(this.activity, HttpRequestMode.POST,
				"https://api.payservice.example/securePay/initQidPaypwd", params, null, 
						new InitPwdCallback(this, question));
		this.threads.add(task);
		task.start();
	}

	@Override
	public final void openResetWindow(String scene, String username, String userphone, 
			String hint_question,String channel_id, View in) {
		if ("MOBILE_QCOIN_RESET".equals(scene)) {
			if(this.resetView == null) {
				this.resetView = new ResetPwdView(this.activity, username,
					userphone, hint_question, channel_id, this);
				this.resetView.getView()
						.setLayoutParams(
								new FrameLayout.LayoutParams(-1, -1));
			}
			this.pageManager.showPage(this.resetView.getView());
			if(!TextUtils.isEmpty(userphone)) {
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
			in.setEnabled(true);
		}
	}

	public final void showDialog(String msg, boolean isOrEnd) {
		if (this.confirmDialog == null) {
			this.confirmDialog = new ConfirmDialog(this.activity, "img_error.png",
					ResourceStrings.get(StringIds.confirm), "");
		}

		this.confirmDialog.setMessage(msg);
		this.confirmDialog.setTitle(ResourceStrings.get(StringIds.app_title));
		DialogCallback callback = new DialogCallback(this, isOrEnd);
		this.confirmDialog.setConfirmListener(callback);
		this.confirmDialog.setCloseListener(callback);
		this.pageManager.showOverlay(this.confirmDialog, true);
	}

	@Override
	public final void onPageClosed(String classname) {
		SecurityUtil.hideKeyboard(this.activity);
		if (classname.equals(QcoinPayView.class.getName())) {
			this.pageManager.closePage();
		} else if (classname.equals(ResetPwdView.class.getName())) {
			this.pageManager.closePage();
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
	public final void submitPhoneBind(String PhoneBind, String authcodeofReset) {
		PhoneBindRequest phoneBind = new PhoneBindRequest(this,
				this.resetCallback);
		this.showLoading();
		HttpLoadThread task = phoneBind.createBindTask(authcodeofReset, 
				PhoneBind, this.session.token, this.session.secKey);
		this.threads.add(task);
		task.start();
	}

	@Override
	public final void submitResetPassword(String qid, String resetQidPwd, String authCode) {
		PhoneBindRequest request = new PhoneBindRequest(this, this.resetCallback);
		this.showLoading();
		HttpLoadThread locked = request.createResetTask(qid, resetQidPwd, 
				authCode, this.session.token, this.session.secKey);
		this.threads.add(locked);
		locked.start();
	}

	protected void finalize() throws Throwable {
		super.finalize();
		LogUtil.e("QcoinActivity", "finalize");
	}

	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		if ("MOBILE_QCOIN".equals(this.pageManager.channelPage.channelId)) {
			this.pageManager.channelPage.channelView.dismissPopup();
			this.pageManager.channelPage.channelView.onConfigurationChanged(paramConfiguration);
		} 

	}

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.activity = this;
		this.intent = this.getIntent();
		this.requestWindowFeature(1);
		ScreenUtil.initScreenSize(this.activity);
		ScreenUtil.initDensity(this.activity);
		LogUtil.d("QcoinActivity", "Resolution: "
				+ ScreenUtil.getScreenWidth(this.activity) + "*"
				+ ScreenUtil.getScreenHeight(this.activity));
		String basefolder_load = this.intent.getExtras().getString(
				"basefolder_load");
		if (!TextUtils.isEmpty(basefolder_load)) {
			String token;
			if (basefolder_load.endsWith(File.separator)) {
				token = basefolder_load;
			} else {
				token = basefolder_load + File.separator;
			}

			SdkConfig.resDir = token;
		}
		
		LogUtil.d("QcoinActivity", "onCreate() --> res dir = " + SdkConfig.resDir);
		String token1 = this.intent.getStringExtra("token");
		String seckey = this.intent.getStringExtra("seckey");
		this.session = new SessionInfo(token1, seckey);
		this.imageCache = ImageCache.getInstance(this.activity);
		this.activity.getWindow().setBackgroundDrawable(
				new ColorDrawable(-986896));
		this.threads = new ArrayList();
		this.pageManager = new PayPageManager(this.activity,
				this.session, this);
		this.activity.setContentView(this.pageManager.rootLayout);
		Activity context = this.activity;
		SessionInfo sessionInfo = this.session;
		HttpLoaderCallback orderCallback = this.orderCallback;
		LinkedHashMap ordermap = new LinkedHashMap();
		String ts = System.currentTimeMillis() + "";
		seckey = sessionInfo.secKey;
		String sign = MD5.getMD5("token=" + sessionInfo.token + "&ts=" + ts + seckey);
		ordermap.put("token", sessionInfo.token);
		ordermap.put("ts", ts);
		ordermap.put("sign", sign);
		HttpLoadThread order = new HttpCreater().create(context, HttpRequestMode.POST,
				"https://api.payservice.example/securePay/getOrder", ordermap, null, orderCallback);
		this.threads.add(order);
		order.start();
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
			if (thread.isAlive()) {
				thread.cancel();
			}
		}

		this.threads.clear();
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
		ImageCache cache = this.imageCache;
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
		boolean back = true;
		LogUtil.d("QcoinActivity", "Key Down!, keyCode = " + keyCode);
		if (4 == keyCode) {
			if (this.loadingDialog != null && this.loadingDialog.isShown()) {
				return back;
			} else if (this.payView != null && this.payView.getView() != null
					&& this.payView.getView().isShown()) {
				this.payView.handleBack();
				return back;
			} else if (this.resetView != null && this.resetView.getView() != null
					&& this.resetView.getView().isShown()) {
				this.resetView.handleBack();
				return back;
			} else if (this.confirmDialog != null && this.confirmDialog.isShown()) {
				return back;
			} else if (this.payDialog != null && this.payDialog.isShown()) {
				this.pageManager.closeOverlay();
				return back;
			} else if (this.lvPayList != null && this.lvPayList.isShown()) {
				this.pageManager.closeOverlay();
				return back;
			} else if (this.exitDialog != null && this.exitDialog.isShown()) {
				this.pageManager.closeOverlay();
				return back;
			} else if (this.pageManager != null
					&& this.pageManager.mainView != null
					&& this.pageManager.mainView.isShown()) {
				this.showExitDialog();
				return back;
			} else {
				if (this.pageManager != null) {
					PayPageManager manager = this.pageManager;
					if (manager.resultView != null
							&& manager.resultView.rootView.isShown()) {
						back = true;
					} else {
						back = false;
					}
					
					if (back) {
						this.activity.setResult(100);
					}
				}
			}
		}

		back = super.onKeyDown(keyCode, event);
		return back;
	}
}
