package com.qihoo.gamecenter.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogHelper;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.standin.Pay;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A signed-in player with an access token, and ways to drive the pay screens. */
public abstract class PayTestBase {
	protected Application app;
	protected Passport.Account account;
	protected String token;
	protected final List<String> results = new ArrayList<>();

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		account = Passport.addAccount("payer" + Passport.token(6), "secret1");
		account.phone = "13800001111";
		CurrentUser.clear();
		CurrentUser.setCookie(Passport.signIn(account));
		CurrentUser.setUserId(account.qid);
		token = Passport.token(32);
		Passport.tokens.put(token, account);
		CurrentUser.setSecondaryExtra(token);
		Pay.paid = false;
		Pay.channels.clear();
		Pay.channels.addAll(java.util.Arrays.asList("BANK_QUICKPAY", "zfb", "CREDIT_MO9", "MOBILE_CARD", "JCARD", "360bi"));
		// a device with a SIM (its IMEI identifies it to the pay service)
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		// a channel-list refresh of an earlier test's screen never came back
		java.lang.reflect.Field loader = com.qihoo.gamecenter.sdk.pay.explain.PayTypeUtils.class.getDeclaredField("pendingLoader");
		loader.setAccessible(true);
		loader.set(null, null);
		DispatcherPay.release();
		CreditConfig.reset();
		PayConfig.parseConfig("{\"error_code\":0}");
		for (String key : new String[] {"com.qihoo.gamecenter.sdk.pay.types_v105", "pay_success_status_key"}) {
			PrefUtil.putString(app, key, "");
		}
		PrefUtil.putLong(app, "last_modified_v105", 0);
	}

	@After
	public void stopPaying() {
		Pay.paid = false;
		LoadingDialogHelper.INSTANCE.dismiss();
		// the SMS manager is one for all tests: the next test sees only its own SMS
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** The extras of a 6-yuan order of this player. */
	protected Intent order() {
		Intent intent = new Intent(app, ContainerActivity.class);
		intent.putExtra("callback_id", CallbackRegistry.register(data -> results.add(data)));
		intent.putExtra("access_token", token);
		intent.putExtra("qihoo_user_id", account.qid);
		intent.putExtra("amount", "600");
		intent.putExtra("product_id", "p1");
		intent.putExtra("product_name", "金币");
		intent.putExtra("notify_uri", "http://games.vendor.example/notify");
		intent.putExtra("app_order_id", "a" + Passport.token(6));
		intent.putExtra("app_user_id", "u1");
		intent.putExtra("app_user_name", "player");
		intent.putExtra("app_name", "示例游戏");
		return intent;
	}

	/** Opens a pay-module screen as the host does. */
	protected ActivityController<ContainerActivity> open(int functionCode, Intent intent) {
		intent.putExtra("function_code", functionCode);
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
	}

	/** The visible view showing this text under root, else the first whose text starts with it, or null. */
	public static View find(View root, String text) {
		View exact = find(root, text, true);
		return exact != null ? exact : find(root, text, false);
	}

	private static View find(View root, String text, boolean exact) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView) {
			String shown = ((TextView) root).getText().toString();
			if (exact ? shown.equals(text) : shown.startsWith(text)) {
				return root;
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible edit box with this hint under root, else the first whose hint contains it, or null. */
	public static EditText input(View root, String hint) {
		EditText exact = input(root, hint, true);
		return exact != null ? exact : input(root, hint, false);
	}

	private static EditText input(View root, String hint, boolean exact) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof EditText) {
			String shown = String.valueOf(((EditText) root).getHint());
			if (exact ? shown.equals(hint) : shown.contains(hint)) {
				return (EditText) root;
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText found = input(((ViewGroup) root).getChildAt(i), hint, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The root view of the dialog shown last that still shows. */
	public static View dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i).getWindow().getDecorView();
			}
		}
		return null;
	}

	/** The root view of the showing dialog that shows this text, or null. */
	public static View dialogWith(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
				return dialog.getWindow().getDecorView();
			}
		}
		return null;
	}

	public static boolean dialogShows(String text) {
		return dialogWith(text) != null;
	}

	/** The text of the toast shown last (the plug-in's toasts carry it in their own view). */
	public static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
				: org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view showing " + text);
		}
		view.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
