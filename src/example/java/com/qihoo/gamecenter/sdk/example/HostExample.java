/*
 * The example host's runner, run by Robolectric:
 *   mvn -B -q test -Dtest=HostExample -Dfc=514 -Dextras='{"start":"0","count":"20"}'
 * It starts the stand-in server, loads the plug-in's dispatcher as a host does and hands it each
 * function code of -Dfc (comma-separated, run in turn) with the extras (a JSON object). A code with
 * a screen starts in ContainerActivity, any other goes to execute. -Dlaunch names, by class, an entry
 * that no function code names and that the host starts itself, run after the codes: a Launchable
 * starts in ContainerActivity, a Task or Handler is made with the application context and executed.
 * Like a game, the runner hands the access token of a login, and the qid its server knows for it,
 * to the later jobs. It prints every callback's JSON and toast, plays the device's part (it follows
 * the activities and services the plug-in starts, hands a screen's result to the screen that
 * started it, destroys a finished screen, loads the web pages shown and runs their calls to the
 * page's bridges) and saves a PNG of each screen and window under target/screens/. -Dwait gives
 * the seconds to wait for an answer (default 20). -Daccount=name:pwd gives the stand-in sign-in
 * service that account; -Dinput (a JSON object: hint -> text) is typed into the boxes with those
 * hints once they show, then -Dclick's buttons (comma-separated; "back" is the device's Back key)
 * are clicked in turn as each shows.
 */
package com.qihoo.gamecenter.sdk.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
	/** The codes of the dispatcher's startOutSDK; every other code goes to execute. */
	static final List<Integer> SCREENS = Arrays.asList(258, 259, 260, 261, 262, 263, 264, 525, 526, 527, 529,
			531, 1026, 1027, 1028, 2049, 2050, 2054, 2055, 2057, 2059);
	/** A page's call to a bridge the screen gave its web view: window.bridge.method("argument"). */
	private static final Pattern BRIDGE_CALL = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(\"([^\"]*)\"\\)");

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, String> hostExtras = new HashMap<String, String>();
	private JSONObject input;
	private final Deque<String> clicks = new ArrayDeque<String>();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<Activity, ShadowActivity.IntentForResult> startedForResult = new HashMap<Activity, ShadowActivity.IntentForResult>();
	private final Map<Activity, Activity> starters = new HashMap<Activity, Activity>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Set<String> pagesLoaded = new HashSet<String>();
	private int toastsShown;
	private int shots;
	private volatile boolean answered;

	@Test
	public void run() throws Exception {
		StandInServer.start();
		String[] account = System.getProperty("account", "").split(":", 2);
		if (account.length == 2) {
			Passport.addAccount(account[0], account[1]);
		}
		input = new JSONObject(System.getProperty("input", "{}"));
		for (String click : System.getProperty("click", "").split(",")) {
			if (!click.isEmpty()) {
				clicks.add(click);
			}
		}
		IDispatcher dispatcher = ContainerActivity.loadDispatcher();
		assertNotNull(ContainerActivity.DISPATCHER + " is not in the build", dispatcher);
		for (String code : System.getProperty("fc", "").split(",")) {
			if (!code.trim().isEmpty()) {
				start(dispatcher, code.trim());
			}
		}
		if (System.getProperty("launch") != null) {
			start(dispatcher, System.getProperty("launch"));
		}
	}

	/** Runs one function code, or the class that -Dlaunch names, until its answer (or the wait) and saves its screens. */
	private void start(IDispatcher dispatcher, final String job) throws Exception {
		Intent intent = toIntent(new JSONObject(System.getProperty("extras", "{}")));
		for (Map.Entry<String, String> extra : hostExtras.entrySet()) {
			if (!intent.hasExtra(extra.getKey())) {
				intent.putExtra(extra.getKey(), extra.getValue());
			}
		}
		final String name = job.substring(job.lastIndexOf('.') + 1);
		answered = false;
		shots = 0;
		IDispatcherCallback print = new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				System.out.println("callback " + name + ": " + data);
				keepLogin(data);
				answered = true;
			}
		};
		Class<?> entry = job.matches("\\d+") ? null : Class.forName(job);
		if (entry == null && !SCREENS.contains(Integer.parseInt(job))) {
			dispatcher.execute(app, Integer.parseInt(job), intent, print);
		} else if (entry != null && ActionDispatcher.Executable.class.isAssignableFrom(entry)) {
			((ActionDispatcher.Executable) entry.getConstructor(Context.class).newInstance(app)).execute(app, intent, print);
		} else {
			intent.setClass(app, ContainerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (entry == null) {
				intent.putExtra("function_code", Integer.parseInt(job));
			} else {
				intent.putExtra("launch", job);
			}
			intent.putExtra("callback_id", CallbackRegistry.register(print));
			app.startActivity(intent);
		}
		int first = screens.size();
		long deadline = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("wait", "20"));
		boolean closing = false;
		while (System.currentTimeMillis() < deadline) {
			// the device's clock goes on with the wait: delayed work runs when it is due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (answered && !closing) {
				// a little longer for what the answer starts
				deadline = Math.min(deadline, System.currentTimeMillis() + 2000);
				closing = true;
			}
			if (follow()) {
				deadline = Math.max(deadline, System.currentTimeMillis() + 2000);
			}
			act(name);
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = first; i < screens.size(); i++) {
			save(screens.get(i).get().getWindow().getDecorView(), new File("target/screens/" + name + "-" + (i - first + 1) + ".png"));
		}
		int n = 0;
		for (View window : windows()) {
			if (screenOf(window) == null) {
				save(window, new File("target/screens/" + name + "-window-" + (++n) + ".png"));
			}
		}
	}

	/** A login's answer: the game keeps its access token, and its server tells it the user's qid. */
	private void keepLogin(String data) {
		try {
			JSONObject login = new JSONObject(data).optJSONObject("data");
			String token = login == null ? "" : login.optString("access_token");
			if (Passport.tokens.containsKey(token)) {
				hostExtras.put("access_token", token);
				hostExtras.put("qihoo_user_id", Passport.tokens.get(token).qid);
			}
		} catch (Exception notJson) {
			// not a login's answer
		}
	}

	/** The device's part: starts what the plug-in started, hands finished screens' results back, loads the pages shown. */
	private boolean follow() throws Exception {
		boolean started = false;
		Intent screen = shadowOf(app).getNextStartedActivity();
		if (screen != null) {
			Activity starter = top();
			ShadowActivity.IntentForResult forResult = starter == null ? null : shadowOf(starter).peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent == screen) {
				shadowOf(starter).getNextStartedActivityForResult();
			} else {
				forResult = null;
			}
			if (screen.getComponent() != null) {
				System.out.println("started " + screen.getComponent().getClassName() + " " + screen.getExtras());
				Class<? extends Activity> type = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, screen).setup();
				Activity activity = controller.get();
				screens.add(controller);
				if (forResult != null) {
					startedForResult.put(activity, forResult);
					starters.put(activity, starter);
				}
				started = true;
			}
		}
		for (Iterator<Map.Entry<Activity, ShadowActivity.IntentForResult>> i = startedForResult.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Activity, ShadowActivity.IntentForResult> done = i.next();
			if (done.getKey().isFinishing()) {
				i.remove();
				shadowOf(starters.remove(done.getKey())).receiveResult(done.getValue().intent,
						shadowOf(done.getKey()).getResultCode(), shadowOf(done.getKey()).getResultIntent());
			}
		}
		// as on the device a finished screen is destroyed, and what it hands on then comes back
		for (ActivityController<? extends Activity> shown : screens) {
			if (shown.get().isFinishing() && !shown.get().isDestroyed()) {
				shown.pause().stop().destroy();
			}
		}
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null && service.getComponent() != null) {
			String name = service.getComponent().getClassName();
			System.out.println("service " + name + " " + service.getExtras());
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
				services.put(name, controller);
			}
			controller.withIntent(service).startCommand(0, services.size());
			started = true;
		}
		if (toastsShown < ShadowToast.shownToastCount()) {
			toastsShown = ShadowToast.shownToastCount();
			View view = ShadowToast.getLatestToast().getView();
			System.out.println("toast: " + (view instanceof TextView ? ((TextView) view).getText() : ShadowToast.getTextOfLatestToast()));
		}
		for (View window : windows()) {
			WebView page = (WebView) find(window, null, WebView.class);
			String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
			if (url != null && url.startsWith("http") && pagesLoaded.add(url)) {
				String html;
				try (InputStream in = new URL(url).openStream()) {
					html = new String(in.readAllBytes(), "UTF-8");
				}
				for (Matcher call = BRIDGE_CALL.matcher(html); call.find();) {
					Object bridge = shadowOf(page).getJavascriptInterface(call.group(1));
					if (bridge != null) {
						bridge.getClass().getMethod(call.group(2), String.class).invoke(bridge, call.group(3));
					}
				}
			}
		}
		return started;
	}

	/** The user's part: types -Dinput once its boxes show, then clicks -Dclick's buttons in turn. */
	private void act(String name) throws Exception {
		for (View window : windows()) {
			List<EditText> boxes = new ArrayList<EditText>();
			for (Iterator<String> keys = input.keys(); keys.hasNext();) {
				EditText box = (EditText) find(window, keys.next(), EditText.class);
				if (box != null) {
					boxes.add(box);
				}
			}
			if (input.length() > 0 && boxes.size() == input.length()) {
				int i = 0;
				for (Iterator<String> keys = input.keys(); keys.hasNext(); i++) {
					boxes.get(i).setText(input.getString(keys.next()));
				}
				input = new JSONObject();
				return;
			}
		}
		if (input.length() > 0 || clicks.isEmpty()) {
			return;
		}
		if (clicks.peek().equals("back") && top() != null) {
			System.out.println("click " + clicks.pop());
			top().onBackPressed();
			return;
		}
		for (View window : windows()) {
			View button = find(window, clicks.peek(), TextView.class);
			if (button != null) {
				save(window, new File("target/screens/" + name + "-" + (++shots) + "-shown.png"));
				while (!button.isClickable() && button.getParent() instanceof View) {
					button = (View) button.getParent();
				}
				System.out.println("click " + clicks.pop());
				button.performClick();
				return;
			}
		}
	}

	/** The screen on top: the newest that is not finishing. */
	private Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).get().isFinishing()) {
				return screens.get(i).get();
			}
		}
		return null;
	}

	/** The followed screen whose window it is, or null. */
	private Activity screenOf(View window) {
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get().getWindow().getDecorView() == window) {
				return screen.get();
			}
		}
		return null;
	}

	/** The windows shown, newest first: open screens, dialogs and the windows over them. */
	private List<View> windows() {
		ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> windows = new ArrayList<View>();
		for (View window : manager.getViews()) {
			Activity screen = screenOf(window);
			if (screen == null || !screen.isFinishing()) {
				windows.add(0, window);
			}
		}
		return windows;
	}

	/** The shown view of the type: with the text (or, for an edit box, the hint holding it), or any when text is null. */
	private static View find(View view, String text, Class<? extends View> type) {
		if (view.isShown() && type.isInstance(view)) {
			CharSequence shown = type == EditText.class ? ((TextView) view).getHint() : view instanceof TextView ? ((TextView) view).getText() : null;
			if (text == null || shown != null && (type == EditText.class ? shown.toString().contains(text) : shown.toString().equals(text))) {
				return view;
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, type);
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
