/*
 * Robolectric tests of the floating icon that QLocalService shows after a login: its window, its
 * menu pages, the screens menu items start, the stat broadcasts it sends, logout, hiding on the
 * home key, login sync through the binder, retries and the local-apps upload. signIn starts
 * StandInServer, gives the data directory disk stats, resets the two image caches and creates a
 * new account; the service field keeps the running service so stopService can destroy it after
 * each test. window finds a floating window among the views added to the window manager, and stats
 * reads the event names out of the stat broadcasts. Several tests change the static Suspend.menu
 * list and restore it in a finally block.
 */
package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;
import com.qihoo.gamecenter.sdk.standin.Suspend;
import com.qihoo.gamecenter.sdk.support.Singletons;
import com.qihoo.gamecenter.sdk.suspend.ids.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.local.QLocalService;
import com.qihoo.gamecenter.sdk.suspend.local.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.local.cache.QstoreCache;
import com.qihoo.gamecenter.sdk.suspend.net.UploadAppsTask;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {
	private static final String ICONS = "http://files.service.example/float/";
	private Application app;
	private Passport.Account account;
	private ServiceController<QLocalService> service;

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// Registers block counts for the data directory (100000 total, 50000 free, 50000
		// available), so storage queries on it return these numbers.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		Singletons.reset(ImageCache.class, QstoreCache.class);
		account = Passport.addAccount("player" + Passport.token(6), "secret1");
	}

	@After
	public void stopService() {
		// Null when a test failed before building the service.
		if (service != null) {
			service.destroy();
		}
	}

	/** The intent the plug-in starts the float service with after a login (empty qid: logout). */
	private Intent loginIntent(String qid, String cookie) {
		// Both the action and an explicit component are set, so the intent resolves to the service
		// in this app's own package.
		Intent intent = new Intent("com.qihoo.gamecenter.sdk.suspend.local.QLocalService");
		intent.setComponent(new ComponentName(app.getPackageName(), "com.qihoo.gamecenter.sdk.suspend.local.QLocalService"));
		intent.putExtra("fQid", qid);
		intent.putExtra("fQt", cookie);
		intent.putExtra("loginPkgname", app.getPackageName());
		return intent;
	}

	private View window(int id) {
		// Each floating window is a view added directly to the window manager, so it is found by
		// its id among those views; null means the window is not showing.
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			if (view.getId() == id) {
				return view;
			}
		}
		return null;
	}

	private void startLoggedIn() {
		// startCommand(0, 1) delivers the login intent as start id 1; the logout test later sends
		// start id 2.
		service = Robolectric.buildService(QLocalService.class, loginIntent(account.qid, Passport.signIn(account))).create()
				.startCommand(0, 1);
		// Ready means the floating window exists and every menu item's icon has been cached,
		// except "float_setting", whose icon is not checked.
		Waits.until(() -> window(ViewIds.layoutFloating) != null && Suspend.menu.stream().allMatch(item -> item[0].equals("float_setting")
				|| ImageCache.getInstance().getCachedPath(ICONS + item[0] + ".png") != null));
	}

	private List<String> stats() {
		// Events are listed in broadcast order with duplicates, so contains checks only whether an
		// event was sent at all.
		List<String> events = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("360floatsdk.stat.action".equals(intent.getAction())) {
				events.add(intent.getStringExtra("360floatsdk.stat.action.param.event"));
			}
		}
		return events;
	}

	@Test
	public void afterLoginTheIconShowsTheUsersMenuAndAnItemStartsItsScreen() throws Exception {
		startLoggedIn();
		assertTrue(stats().contains("360FloatSdk_show_gift"));

		window(ViewIds.layoutFloating).findViewById(ViewIds.baseIconView).performClick();
		ViewGroup menu = (ViewGroup) window(ViewIds.layoutFloatingMenu);
		// The stock menu window holds 3 items, and the first one is the gift item 礼包 with a
		// downloaded bitmap icon.
		assertEquals(3, menu.getChildCount());
		View gift = menu.findViewById(ViewIds.menuItem1);
		assertEquals("礼包", ((TextView) gift.findViewById(ViewIds.imageIconText)).getText().toString());
		assertTrue(((ImageView) gift.findViewById(ViewIds.imageIconView)).getDrawable() instanceof BitmapDrawable);
		assertTrue(stats().contains("360FloatSdk_show_after_click_alarm_clock"));

		gift.performClick();
		// Tapping an item closes the menu window before starting its screen.
		assertNull(window(ViewIds.layoutFloatingMenu));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.qihoo.gameunion", "com.qihoo.gameunion.activity.giftActivity"), started.getComponent());
		assertEquals(app.getPackageName(), started.getStringExtra("pkg_name"));
		JSONObject params = new JSONObject(started.getStringExtra("params"));
		// The params extra is JSON whose nested "params" object carries the user's qid.
		assertFalse(params.getBoolean("screen_orientation"));
		assertEquals(account.qid, params.getJSONObject("params").getString("qid"));
		assertTrue(stats().contains("360FloatSdk_click_gift"));
	}

	@Test
	public void moreThanFiveItemsShowFourAndMore() {
		// Suspend.menu is shared by all tests, so a copy is kept and restored in the finally
		// block.
		List<String[]> menu = new ArrayList<>(Suspend.menu);
		for (String key : Arrays.asList("news", "rank", "task")) {
			Suspend.addItem(key, key);
		}
		try {
			startLoggedIn();
			window(ViewIds.layoutFloating).findViewById(ViewIds.baseIconView).performClick();
			ViewGroup first = (ViewGroup) window(ViewIds.layoutFloatingMenu);
			// With the three extra keys, the first page shows five children: four items and a more
			// entry. rank is not on it, so its show event is absent.
			assertEquals(5, first.getChildCount());
			assertFalse(stats().contains("360FloatSdk_show_after_click_rank"));

			first.findViewById(ViewIds.moreMenuItem).performClick();
			ViewGroup more = (ViewGroup) window(ViewIds.layoutFloatingMenu);
			// The more page holds the two remaining items, and task is the second.
			assertEquals(2, more.getChildCount());
			assertEquals("task", ((TextView) more.findViewById(ViewIds.menuItem2).findViewById(ViewIds.imageIconText)).getText().toString());
			assertTrue(stats().contains("360FloatSdk_show_after_click_task"));
		} finally {
			Suspend.menu.clear();
			Suspend.menu.addAll(menu);
		}
	}

	@Test
	public void logoutRemovesTheIconAndTheCookie() {
		startLoggedIn();
		// The same intent with an empty qid and cookie means logout; it must remove the window and
		// the cookie stored for this package.
		service.withIntent(loginIntent("", "")).startCommand(0, 2);
		assertNull(window(ViewIds.layoutFloating));
		assertNull(QRemoteService.getCookie(app.getPackageName()));
	}

	@Test
	public void homeKeyHidesTheIconUntilTheGameIsBackOnTop() {
		startLoggedIn();
		// A close-system-dialogs broadcast with reason "homekey" hides the icon, and
		// action_app_on_top shows it again.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Waits.until(() -> window(ViewIds.layoutFloating).getVisibility() == View.GONE);
		app.sendBroadcast(new Intent("action_app_on_top"));
		Waits.until(() -> window(ViewIds.layoutFloating).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anotherAppSyncsItsLoginThroughTheBinder() throws Exception {
		// The service is only created, never started, so the login can only come through the
		// binder.
		service = Robolectric.buildService(QLocalService.class).create();
		IQRemoteService remote = IQRemoteService.Stub.asInterface(service.get().onBind(new Intent()));
		String cookie = Passport.signIn(account);
		remote.updateLoginedState(app.getPackageName(), account.qid, cookie);
		Waits.until(() -> window(ViewIds.layoutFloating) != null);
		assertEquals(cookie, QRemoteService.getCookie(app.getPackageName()));
		// After a binder login, the calling package counts as primary and any other package does
		// not.
		assertTrue(remote.isPrimary(app.getPackageName()));
		assertFalse(remote.isPrimary("com.example.other"));
	}

	@Test
	public void aFailedConfigIsAskedAgainLaterWithoutHoldingTheMainThread() {
		// the passport doesn't know the first cookie, so the first config request fails
		service = Robolectric.buildService(QLocalService.class, loginIntent(account.qid, "Q=unknown;T=unknown")).create()
				.startCommand(0, 1);
		// For five seconds, the main looper is drained again and again, and each drain must return
		// in under 3 seconds, so the retry after the failed config is scheduled rather than waited
		// out on that thread.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			long idle = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(System.currentTimeMillis() - idle < 3000);
		}
		// Once a valid cookie is stored for the package, a later retry succeeds and the window
		// appears.
		QRemoteService.setCookie(app.getPackageName(), Passport.signIn(account));
		Waits.until(() -> window(ViewIds.layoutFloating) != null);
	}

	@Test
	public void aSecondGameSignedInLaterGetsTheMenuUnderItsOwnName() throws Exception {
		startLoggedIn();
		IQRemoteService remote = IQRemoteService.Stub.asInterface(service.get().onBind(new Intent()));
		// A second package logs in through the binder while the first is showing.
		remote.updateLoginedState("com.example.game2", account.qid, Passport.signIn(account));
		// Its stat broadcasts carry its own package name in the pkgname extra.
		Waits.until(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> "com.example.game2".equals(intent.getStringExtra("360floatsdk.stat.action.param.pkgname"))));
	}

	@Test
	public void anIconThatCannotBeFetchedIsTriedThreeTimesMore() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		// Every request for this icon fails with 500 and is counted.
		StandInServer.route("files.service.example", "/float/broken.png", exchange -> {
			tries.incrementAndGet();
			StandInServer.reply(exchange, 500, "text/plain", "broken");
		});
		String[] broken = {"broken", "坏"};
		Suspend.menu.add(broken);
		try {
			service = Robolectric.buildService(QLocalService.class, loginIntent(account.qid, Passport.signIn(account))).create()
					.startCommand(0, 1);
			// Four tries are the first request plus three retries; the two-second sleep then
			// checks that no fifth try follows.
			Waits.until(() -> tries.get() >= 4);
			Thread.sleep(2000);
			assertEquals(4, tries.get());
		} finally {
			// The item array is removed by identity, so only the entry added here leaves the
			// shared menu.
			Suspend.menu.remove(broken);
		}
	}

	@Test
	public void localAppsUploadAddsTheGamesThatShowTheIcon() {
		// Suspend.games lists the packages the server treats as showing the icon; game1 is already
		// stored locally.
		Suspend.games.add("com.example.game2");
		FloatPrefs.setFlagIsShowFloat(app, "{\"pkg\":[\"com.example.game1\"]}");
		List<BasicNameValuePair> pairs = Arrays.asList(new BasicNameValuePair("pkgs", "com.example.game2,com.example.notes"));
		// The uploaded pkgs are game2 and notes; only game2 is among the server's games, so only
		// game2 is appended after game1.
		new UploadAppsTask(app, "http://main.service.example/float/upload_apps", null, false).execute(new List[] {pairs});
		Waits.until(() -> FloatPrefs.getFlagIsShowFloat(app).contains("game2"));
		assertEquals("{\"pkg\":[\"com.example.game1\",\"com.example.game2\"]}", FloatPrefs.getFlagIsShowFloat(app));

		// a game whose name is part of a stored one is still new
		Suspend.games.add("com.example.game");
		pairs = Arrays.asList(new BasicNameValuePair("pkgs", "com.example.game"));
		new UploadAppsTask(app, "http://main.service.example/float/upload_apps", null, false).execute(new List[] {pairs});
		// The quotes in the checked string matter: without them, contains would already match on
		// com.example.game1.
		Waits.until(() -> FloatPrefs.getFlagIsShowFloat(app).contains("\"com.example.game\""));
	}
}
