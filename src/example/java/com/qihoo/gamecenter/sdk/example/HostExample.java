/*
 * The example host's runner, run by Robolectric:
 *   mvn -B -q test -Dtest=HostExample -Dfc=514 -Dextras='{"start":"0","count":"20"}'
 * It starts the stand-in server, loads the plug-in's dispatcher as a host does and hands it each
 * function code of -Dfc (comma-separated, run in turn) with the extras (a JSON object). A code with
 * a screen starts in ContainerActivity, any other goes to execute. It prints every callback's JSON,
 * follows the plug-in's own starts of activities, and saves a PNG of each screen under
 * target/screens/. -Dwait gives the seconds to wait for an answer (default 5). -Daccount=name:pwd
 * gives the stand-in sign-in service that account; on each screen -Dinput (a JSON object: hint ->
 * text) is typed into the boxes with those hints and -Dclick names the button then clicked.
 */
package com.qihoo.gamecenter.sdk.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
	/** The codes of the dispatcher's startOutSDK; every other code goes to execute. */
	static final List<Integer> SCREENS = Arrays.asList(258, 259, 260, 261, 262, 263, 264, 525, 526, 527, 529,
			531, 1026, 1027, 1028, 2049, 2050, 2054, 2055, 2057, 2059);

	private volatile boolean answered;

	@Test
	public void run() throws Exception {
		StandInServer.start();
		String[] account = System.getProperty("account", "").split(":", 2);
		if (account.length == 2) {
			Passport.addAccount(account[0], account[1]);
		}
		IDispatcher dispatcher = ContainerActivity.loadDispatcher();
		assertNotNull(ContainerActivity.DISPATCHER + " is not in the build", dispatcher);
		for (String code : System.getProperty("fc", "0").split(",")) {
			start(dispatcher, Integer.parseInt(code.trim()));
		}
	}

	/** Runs one function code until its answer (or the wait) and saves its screens. */
	private void start(IDispatcher dispatcher, final int fc) throws Exception {
		Intent intent = toIntent(new JSONObject(System.getProperty("extras", "{}")));
		JSONObject input = new JSONObject(System.getProperty("input", "{}"));
		String click = System.getProperty("click");
		answered = false;
		IDispatcherCallback print = new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				System.out.println("callback " + fc + ": " + data);
				answered = true;
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		if (SCREENS.contains(fc)) {
			intent.setClass(app, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("function_code", fc);
			intent.putExtra("callback_id", CallbackRegistry.register(print));
			app.startActivity(intent);
		} else {
			dispatcher.execute(app, fc, intent, print);
		}
		List<Activity> screens = new ArrayList<Activity>();
		List<Activity> toFill = new ArrayList<Activity>();
		long deadline = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("wait", "5"));
		while (System.currentTimeMillis() < deadline && !answered) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("started " + started.getComponent().getClassName() + " " + started.getExtras());
				Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				Activity screen = Robolectric.buildActivity(type, started).setup().get();
				screens.add(screen);
				toFill.add(screen);
				deadline = Math.max(deadline, System.currentTimeMillis() + 2000);
			}
			for (Iterator<Activity> i = toFill.iterator(); i.hasNext();) {
				Activity screen = i.next();
				File png = new File("target/screens/" + fc + "-" + (screens.indexOf(screen) + 1) + "-shown.png");
				if (fill(screen.getWindow().getDecorView(), input, click, png)) {
					i.remove();
				}
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < screens.size(); i++) {
			save(screens.get(i).getWindow().getDecorView(), new File("target/screens/" + fc + "-" + (i + 1) + ".png"));
		}
	}

	/** Once the boxes whose hints hold -Dinput's keys and the -Dclick button show: saves the screen, types the texts, clicks. */
	private static boolean fill(View root, JSONObject input, String click, File png) throws Exception {
		if (input.length() == 0 && click == null) {
			return true;
		}
		List<EditText> boxes = new ArrayList<EditText>();
		for (Iterator<String> keys = input.keys(); keys.hasNext();) {
			EditText box = (EditText) find(root, keys.next(), true);
			if (box == null) {
				return false;
			}
			boxes.add(box);
		}
		View button = click == null ? null : find(root, click, false);
		if (click != null && button == null) {
			return false;
		}
		save(root, png);
		int i = 0;
		for (Iterator<String> keys = input.keys(); keys.hasNext(); i++) {
			boxes.get(i).setText(input.getString(keys.next()));
		}
		if (button != null) {
			button.performClick();
		}
		return true;
	}

	/** The shown edit box whose hint holds the text, or the shown view whose text is it. */
	private static View find(View view, String text, boolean hint) {
		if (view.isShown() && view instanceof TextView) {
			CharSequence shown = hint ? ((TextView) view).getHint() : ((TextView) view).getText();
			if (shown != null && (hint ? view instanceof EditText && shown.toString().contains(text) : shown.toString().equals(text))) {
				return view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, hint);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Intent toIntent(JSONObject extras) throws Exception {
		Intent intent = new Intent();
		for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = extras.get(key);
			if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof Long) {
				intent.putExtra(key, (Long) value);
			} else {
				intent.putExtra(key, String.valueOf(value));
			}
		}
		return intent;
	}

	private static void save(View view, File file) throws Exception {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + file);
	}
}
