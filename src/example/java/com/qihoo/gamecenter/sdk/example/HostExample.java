/*
 * The example host's runner, run by Robolectric:
 *   mvn -B -q test -Dtest=HostExample -Dfc=514 -Dextras='{"start":"0","count":"20"}'
 * It starts the stand-in server, loads the plug-in's dispatcher as a host does and hands it the
 * function code with the extras (a JSON object). A code with a screen starts in ContainerActivity,
 * any other goes to execute. It prints every callback's JSON, follows the plug-in's own starts of
 * activities, and saves a PNG of each screen under target/screens/. -Dwait gives the seconds to
 * wait for replies (default 5).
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

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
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

	private final List<Activity> screens = new ArrayList<Activity>();
	private volatile boolean answered;

	@Test
	public void run() throws Exception {
		StandInServer.start();
		final int fc = Integer.parseInt(System.getProperty("fc", "0"));
		Intent intent = toIntent(new JSONObject(System.getProperty("extras", "{}")));
		IDispatcher dispatcher = ContainerActivity.loadDispatcher();
		assertNotNull(ContainerActivity.DISPATCHER + " is not in the build yet", dispatcher);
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
		long deadline = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("wait", "5"));
		while (System.currentTimeMillis() < deadline && !(answered && !SCREENS.contains(fc))) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("started " + started.getComponent().getClassName() + " " + started.getExtras());
				Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				screens.add(Robolectric.buildActivity(type, started).setup().get());
				deadline = Math.max(deadline, System.currentTimeMillis() + 2000);
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < screens.size(); i++) {
			save(screens.get(i).getWindow().getDecorView(), new File("target/screens/" + fc + "-" + (i + 1) + ".png"));
		}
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
