/*
 * Tests the support jobs under Robolectric against the server started by StandInServer.start(),
 * with a fresh Passport account signed in as CurrentUser before each test. The jobs covered are
 * the prefetch, the activity popup and its daily cap, the message banners, the paged message list
 * and the anti-addiction query. Answers arrive through callbacks into AtomicReferences, and popups
 * and banners appear as views added to the window manager. The static helpers list those views
 * through Robolectric's ShadowWindowManagerImpl and search them by type and text. Setup clears
 * four managers' singletons, and teardown broadcasts the container's end so polls started in one
 * test do not run into the next.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;
import com.qihoo.gamecenter.sdk.standin.Support;
import com.qihoo.gamecenter.sdk.support.action.AntiAddictionQueryTask;
import com.qihoo.gamecenter.sdk.support.action.PrefetchTask;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageFloatWindow;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
	private Application app;
	private Passport.Account account;

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// Clears these managers' static instances so each test gets ones built on this test's
		// application.
		Singletons.reset(PlanningManager.class, SystemMessageMgr.class, FloatWindowManager.class, ResourceLoader.class);
		account = Passport.addAccount("player" + Passport.token(6), "secret1");
		CurrentUser.clear();
		CurrentUser.setUserId(account.qid);
		CurrentUser.setCookie(Passport.signIn(account));
	}

	@After
	public void stopQueries() {
		// the container's end stops the message polls and logs the float window out
		app.sendBroadcast(new Intent("action_matrix_destroyed"));
		// The broadcast is delivered only when the main looper runs, so it is idled before the
		// test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every view currently added to the window manager, which is where the popup and banner
	 * windows live.
	 */
	static List<View> windows(Context context) {
		ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	/**
	 * The first added window of the type, or null; the tests read null as the window having been
	 * removed.
	 */
	static <T extends View> T window(Context context, Class<T> type) {
		for (View view : windows(context)) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		return null;
	}

	static <T extends View> T find(View root, Class<T> type, String text) {
		// A null text matches any view of the type. Otherwise the view must also be a TextView
		// with exactly that text. A view is checked before its children.
		if (type.isInstance(root) && (text == null || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void prefetchAfterLoginLoadsTheConfigTheExitAdsThePopupAndStartsTheFloatService() throws Exception {
		AtomicReference<String> config = new AtomicReference<>();
		new PrefetchTask().execute(app, null, config::set);

		// Waits for three results together: the config answer, a non-empty picture file at
		// SupportConfig's picture path, and the popup window.
		Waits.until(() -> config.get() != null && new File(SupportConfig.getPicPath()).length() > 0
				&& window(app, PlanningView.class) != null);
		assertEquals(0, new JSONObject(config.get()).getInt("error_code"));
		assertEquals("http://games.vendor.example/forum", SupportConfig.getBbsUrl(app));
		assertTrue(SupportConfig.shouldShowMessage(app));
		assertEquals(900000, SupportConfig.getMessageMaxInterval(app));
		assertEquals(account.qid, QHStatDo.getQid());
		assertEquals("pic", SupportConfig.getContentType());
		assertEquals("http://portal.gamecenter.example/", SupportConfig.getPicUrl());
		assertNotNull(find(window(app, PlanningView.class), TextView.class, "新服开启"));

		// The prefetch also starts the local float service, passing the user's qid as fQid and
		// cookie as fQt.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.qihoo.gamecenter.sdk.suspend.local.QLocalService", service.getComponent().getClassName());
		assertEquals(account.qid, service.getStringExtra("fQid"));
		assertEquals(CurrentUser.getCookie(), service.getStringExtra("fQt"));
	}

	@Test
	public void containerEndLogsTheFloatWindowOut() {
		FloatWindowManager.getInstance(app).syncLoginStatusToFloatWindow(true);
		// Started services are cleared so that the next one read is the one caused by the
		// broadcast. It carries an empty fQid, and the cookie is cleared.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent("action_matrix_destroyed"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("", service.getStringExtra("fQid"));
		assertNull(CurrentUser.getCookie());
	}

	@Test
	public void activityPopupShowsAtMostItsDailyCapAndDetailsOpenTheForum() throws Exception {
		// Sets a cap of one display per day for this test; finally puts 2 back so later tests see
		// the usual plan.
		Support.plan.put("display_perday", 1);
		try {
			PlanningManager planning = PlanningManager.getInstance(app);
			planning.requestPlanning(account.qid);
			Waits.until(() -> window(app, PlanningView.class) != null);
			// Clicking the details button removes the popup and starts the forum page by function
			// code 2049.
			find(window(app, PlanningView.class), Button.class, "查看详情").performClick();
			assertNull(window(app, PlanningView.class));
			Intent forum = shadowOf(app).getNextStartedActivity();
			assertEquals(2049, forum.getIntExtra("function_code", 0));
			assertEquals("http://games.vendor.example/huodong", forum.getStringExtra("page_url"));
			assertEquals("huodong", forum.getStringExtra("page_from"));

			// over the cap, the message banners start instead
			for (JSONObject message : Support.messages) {
				Support.read.computeIfAbsent(account.qid, k -> new java.util.HashSet<>()).add(message.getString("id"));
			}
			Support.addMessage("维护通知", "今晚维护两小时", true);
			ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
			game.topActivity = new ComponentName(app, "com.example.game.GameActivity");
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(game));
			PrefUtil.putBoolean(app, "has_show_message", true);
			SharedPreferences record = app.getSharedPreferences("huodong_dispay_perday", 0);
			// With the day's count reset to 0, the second request raises it to 1, which is the
			// cap. The banner window then appears instead of the popup.
			record.edit().putInt("huodong_dispay_perday", 0).commit();
			planning.requestPlanning(account.qid);
			Waits.until(() -> record.getInt("huodong_dispay_perday", 0) == 1);
			// Runs 100 ms of main-looper time so the posts delayed on it are carried out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Waits.until(() -> window(app, MessageFloatWindow.class) != null);
			assertNull(window(app, PlanningView.class));
		} finally {
			Support.plan.put("display_perday", 2);
		}
	}

	/** Marks the messages so far read for the user, puts the game on top and lets banners show. */
	private ActivityManager.RunningTaskInfo gameOnTopWithTheMessagesSoFarRead() throws Exception {
		for (JSONObject message : Support.messages) {
			Support.read.computeIfAbsent(account.qid, k -> new java.util.HashSet<>()).add(message.getString("id"));
		}
		ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo();
		game.topActivity = new ComponentName(app, "com.example.game.GameActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(game));
		PrefUtil.putBoolean(app, "has_show_message", true);
		return game;
	}

	@Test
	public void newMessagesPopUpAsBannersWhileTheGameIsOnTopAndOpenTheList() throws Exception {
		gameOnTopWithTheMessagesSoFarRead();
		Support.addMessage("维护通知", "今晚维护两小时", true);
		String id = Support.addMessage("活动上线", "新活动已上线", false);

		SystemMessageMgr.getInstance(app).startQuery();
		Waits.until(() -> window(app, MessageFloatWindow.class) != null);
		assertNotNull(find(window(app, MessageFloatWindow.class), TextView.class, "维护通知"));
		// After ten seconds of looper time, the banner has moved on from the first message to the
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextView second = find(window(app, MessageFloatWindow.class), TextView.class, "活动上线");
		((View) second.getParent()).performClick();
		assertNull(window(app, MessageFloatWindow.class));
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(2059, list.getIntExtra("function_code", 0));
		assertEquals(id, new JSONObject(list.getStringExtra("sysmsg_list_expand_msg")).getString("id"));

		SystemMessageMgr.getInstance(app).uploadReadedIds(Collections.singleton(id));
		Waits.until(() -> Support.read.get(account.qid).contains(id));
	}

	@Test
	public void bannersLeftWhenTheGameWentToTheBackgroundEachStayUpWhenItIsBack() throws Exception {
		ActivityManager.RunningTaskInfo game = gameOnTopWithTheMessagesSoFarRead();
		// Three unread messages give the banner more than one to show in turn.
		for (String title : new String[] {"第一条", "第二条", "第三条"}) {
			Support.addMessage(title, title, false);
		}
		SystemMessageMgr.getInstance(app).startQuery();
		Waits.until(() -> window(app, MessageFloatWindow.class) != null);

		// an SDK screen comes over the game, then the game is back on top
		game.topActivity = new ComponentName(app, ContainerActivity.class);
		Waits.until(() -> window(app, MessageFloatWindow.class) == null);
		game.topActivity = new ComponentName(app, "com.example.game.GameActivity");
		Waits.until(() -> window(app, MessageFloatWindow.class) != null);
		assertNotNull(find(window(app, MessageFloatWindow.class), TextView.class, "第二条"));
		// This is wall-clock time, not looper time, so the loop idles the looper every 10 ms for
		// three seconds. Afterward the same message must still be shown.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(find(window(app, MessageFloatWindow.class), TextView.class, "第二条"));
	}

	@Test
	public void messageListForTheCallerPagesFromTheNewest() throws Exception {
		// With 11 messages, the first page holds the newest 10, newest first ("消息10"), and reports
		// more as 1. Asking from the last id returns the rest with more as 0, starting at that id
		// minus 1.
		for (int i = 0; i < 11; i++) {
			Support.addMessage("消息" + i, "内容", false);
		}
		AtomicReference<String> result = new AtomicReference<>();
		ContainerActivity.loadDispatcher().execute(app, 2052, new Intent(), result::set);
		Waits.until(() -> result.get() != null);
		JSONObject page = new JSONObject(result.get());
		assertEquals(0, page.getInt("errno"));
		assertEquals(1, page.getInt("more"));
		assertEquals(10, page.getJSONArray("msgs").length());
		assertEquals("消息10", page.getJSONArray("msgs").getJSONObject(0).getString("title"));
		String last = page.getJSONArray("msgs").getJSONObject(9).getString("id");

		result.set(null);
		ContainerActivity.loadDispatcher().execute(app, 2052, new Intent().putExtra("last_id", last), result::set);
		Waits.until(() -> result.get() != null);
		page = new JSONObject(result.get());
		assertEquals(0, page.getInt("more"));
		assertEquals(Long.parseLong(last) - 1, page.getJSONArray("msgs").getJSONObject(0).getLong("id"));
	}

	@Test
	public void antiAddictionCheckAnswersForTheTokensUserAndNeedsBothParameters() throws Exception {
		// The 32-character token is mapped to the account on the server. Real-name status 2 is
		// expected back in the answer's data.
		String token = Passport.token(32);
		Passport.tokens.put(token, account);
		Support.realNames.put(account.qid, 2);
		AtomicReference<String> result = new AtomicReference<>();
		new AntiAddictionQueryTask(app).execute(app, new Intent().putExtra("access_token", token)
				.putExtra("qihoo_user_id", account.qid), result::set);
		Waits.until(() -> result.get() != null);
		JSONObject content = new JSONObject(result.get()).getJSONObject("content");
		assertEquals(2, content.getJSONArray("data").getJSONObject(0).getInt("status"));

		new AntiAddictionQueryTask(app).execute(app, new Intent().putExtra("qihoo_user_id", account.qid), result::set);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("ACCESS_TOKEN"));
		// The earlier answer is replaced with null, so a missing token answers null after its
		// toast. The "pending" value then shows that a missing user id also answers null rather
		// than not answering.
		assertNull(result.get());
		result.set("pending");
		new AntiAddictionQueryTask(app).execute(app, new Intent().putExtra("access_token", token), result::set);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(result.get());
	}
}
