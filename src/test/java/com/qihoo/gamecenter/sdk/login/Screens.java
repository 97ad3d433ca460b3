package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.standin.Passport;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Opens a login screen in the host's container, as the host starts the plug-in, and finds its views by text. */
final class Screens {
	static final List<ContainerActivity> opened = new ArrayList<>();

	static ContainerActivity open(int functionCode, Intent intent, AtomicReference<String> result) {
		intent.putExtra("function_code", functionCode);
		intent.putExtra("callback_id", CallbackRegistry.register(data -> result.set(String.valueOf(data))));
		return openStarted(intent);
	}

	/** Opens a screen the plug-in started, with the function code and callback of its intent. */
	static ContainerActivity openStarted(Intent intent) {
		org.robolectric.android.controller.ActivityController<ContainerActivity> controller =
				Robolectric.buildActivity(ContainerActivity.class, intent);
		controller.setup();
		opened.add(controller.get());
		return controller.get();
	}

	/** Finishes what a test left open, so that the dispatcher does not take the next screen for a repeat. */
	static void closeAll() {
		for (ContainerActivity activity : opened) {
			activity.finish();
		}
		opened.clear();
	}

	static <T extends View> T find(View root, Class<T> type, String text) {
		T view = search(root, type, text);
		assertNotNull("no view " + text, view);
		return view;
	}

	static <T extends View> T search(View root, Class<T> type, String text) {
		if (type.isInstance(root) && root.isShown()) {
			if (!(root instanceof TextView)) {
				return type.cast(root);
			}
			TextView textView = (TextView) root;
			CharSequence hint = textView.getHint();
			if (textView.getText().toString().startsWith(text) || hint != null && hint.toString().contains(text)) {
				return type.cast(root);
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = search(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void type(View root, String hint, String text) {
		find(root, EditText.class, hint).setText(text);
	}

	static void click(View root, String text) {
		find(root, TextView.class, text).performClick();
	}

	/** Opens the login screen (257) without its auto-login and guide, and waits for the account page. */
	static ContainerActivity openLogin(AtomicReference<String> result) {
		ContainerActivity screen = open(257, new Intent().putExtra("try_auto_login", false).putExtra("hide_guide", true), result);
		com.qihoo.gamecenter.sdk.Waits.until(() -> search(root(screen), EditText.class, "用户名") != null);
		return screen;
	}

	/** Logs the account in through the login screen and answers its login JSON. */
	static String signIn(String name, String password) {
		AtomicReference<String> result = new AtomicReference<>();
		View root = root(openLogin(result));
		type(root, "用户名", name);
		type(root, "密码", password);
		click(root, "立即登录");
		com.qihoo.gamecenter.sdk.Waits.until(() -> result.get() != null);
		return result.get();
	}

	static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		return toast == null ? null : String.valueOf(((TextView) toast.getView()).getText());
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	static String newPhone() {
		return "139" + String.format("%08d", new java.util.Random().nextInt(100000000));
	}

	/** A new account with a nick, the given phone and a head shot: the guide has nothing to ask after its login. */
	static Passport.Account completeAccount(String phone) {
		Passport.Account account = Passport.addAccount("player" + Passport.token(6), "secret1");
		account.nick = "Player";
		account.phone = phone;
		account.headShot = new byte[] {1};
		return account;
	}

	static View root(ContainerActivity activity) {
		return activity.getWindow().getDecorView();
	}
}
