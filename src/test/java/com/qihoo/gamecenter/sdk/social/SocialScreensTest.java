/*
 * Tests the social plug-in's screens under Robolectric: before each test the server is started
 * with StandInServer.start(), a fresh Passport account is signed in as CurrentUser, and a
 * ContainerActivity is set up as the host. Each test either has a task or util start a screen from
 * the host and reads the started intent, or builds a ContainerActivity from an intent through
 * open. Screens answer into results, through a callback id registered in CallbackRegistry or a
 * callback handed to a task. Tests compare those answers and the records Passport and Social keep,
 * and closeScreens finishes every activity listed in opened.
 */
package com.qihoo.gamecenter.sdk.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.h.AccountSession;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.friend.SinaWeiboShareTask;
import com.qihoo.gamecenter.sdk.social.plugin.modules.BindSinaWeiboLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.PromptDlgLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.BindPhonePromptLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.a.InviteFriendSettingLayer;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.prompt.PromptDlgLayer4Pay;
import com.qihoo.gamecenter.sdk.social.plugin.modules.weibobind.WeiBoBindViewJsHandler;
import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.PrivacySetter;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.Social;
import com.qihoo.gamecenter.sdk.standin.StandInServer;
import com.qihoo.gamecenter.sdk.support.Singletons;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
	/**
	 * Static, so closeScreens clears it after each test; otherwise finished activities of earlier
	 * tests would pile up.
	 */
	private static final List<ContainerActivity> opened = new ArrayList<>();
	private Passport.Account me;
	/**
	 * Synchronized because answers are added by the screens' callbacks while Waits.until polls the
	 * list's size from the test.
	 */
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	private ContainerActivity host;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// Clears the static fields of these classes so each test's plug-in objects are built
		// against this test's application.
		Singletons.reset(SdkPrefs.class, PluginPrefs.class, DrawableLoader.class);
		// The random suffix from Passport.token(6) keeps two tests from adding the same account
		// name.
		me = Passport.addAccount("me" + Passport.token(6), "secret1");
		// Clearing first leaves nothing of an earlier test's user before the cookie and qid of
		// this account are set.
		CurrentUser.clear();
		CurrentUser.setCookie(Passport.signIn(me));
		CurrentUser.setUserId(me.qid);
		// the game's own activity, from which the plug-in starts its screens
		host = Robolectric.buildActivity(ContainerActivity.class).setup().get();
	}

	/** The container activity of the intent: by its function code as the host starts it; a screen no code names, by its layer. */
	private static ContainerActivity open(Intent intent, ActionDispatcher.Launchable screen) {
		// When the intent already names a function code, the container chooses the screen itself,
		// and screen is not read at all. That is why openRank may pass null: a null screen with no
		// function code would throw here. Because the check is for the extra's presence, an intent
		// reused for a second open keeps its first launch name.
		if (!intent.hasExtra("function_code")) {
			intent.putExtra("launch", screen.getClass().getName());
		}
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent);
		// The activity is recorded before setup, so closeScreens still finishes it if setup
		// throws.
		opened.add(controller.get());
		return controller.setup().get();
	}

	@After
	public void closeScreens() {
		for (ContainerActivity activity : opened) {
			activity.finish();
		}
		opened.clear();
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first TextView
	 * whose text equals text exactly, or null. Buttons are TextViews, so labels on buttons match
	 * too.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// The instanceof test is part of the loop condition, so a leaf view ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Searches children before the view itself and returns the first WebView in that order, or
	 * null.
	 */
	private static WebView webView(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof WebView ? (WebView) view : null;
	}

	private static void click(ContainerActivity activity, String text) {
		View button = find(activity.getWindow().getDecorView(), text);
		// Uses the text as the failure message, so a label found on a view that is not a Button
		// fails here instead of a click going to the wrong view.
		assertTrue(text, button instanceof Button);
		button.performClick();
	}

	private Intent nextStarted(ContainerActivity from) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the shadow's queue. The array
		// keeps the first non-null intent across polls, and the short-circuit stops any further
		// removal once one is held.
		Waits.until(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void okDialogOfTheModulesAnswersTrue() {
		CommonUtils.startOkDialog(host, new Intent(), "好友数量达到上限", "唔，您的360平台好友达到上限了", "确定", results::add);
		Intent intent = nextStarted(host);
		// The util starts the container by function code 531 instead of opening the layer
		// directly.
		assertEquals(531, intent.getIntExtra("function_code", 0));

		// The intent carries function_code, so open ignores the PromptDlgLayer it is given.
		ContainerActivity dialog = open(intent, new PromptDlgLayer());
		assertTrue(find(dialog.getWindow().getDecorView(), "唔，您的360平台好友达到上限了") != null);
		click(dialog, "确定");
		// One press of the button gives exactly one answer, the string "true", and finishes the
		// dialog.
		assertEquals(List.of("true"), results);
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void payPromptAnswersFalseOnCancelAndOnBack() {
		// With no function code, the first open puts PromptDlgLayer4Pay's class name under
		// "launch". The second open of the same intent finds that extra and keeps it.
		Intent intent = new Intent().putExtra("dlg_title", "确认支付").putExtra("dlg_text", "确定支付10元吗？")
				.putExtra("callback_id", CallbackRegistry.register(results::add));
		click(open(intent, new PromptDlgLayer4Pay()), "取消");
		ContainerActivity again = open(intent, new PromptDlgLayer4Pay());
		again.onBackPressed();
		// Cancel and back each answer "false" once, so two answers in click order.
		assertEquals(List.of("false", "false"), results);
		assertTrue(again.isFinishing());
	}

	@Test
	public void bindPhonePromptLeadsToTheBindPhoneScreen() {
		// screen_orientation false is expected to be passed on unchanged to the screen the prompt
		// starts.
		Intent intent = new Intent().putExtra("function_code", 526).putExtra("screen_orientation", false)
				.putExtra("callback_id", CallbackRegistry.register(results::add));
		ContainerActivity prompt = open(intent, new BindPhonePromptLayer());
		click(prompt, "验证手机号");
		Intent bind = nextStarted(prompt);
		assertEquals(261, bind.getIntExtra("function_code", 0));
		assertFalse(bind.getBooleanExtra("screen_orientation", true));
		// The bind screen's intent carries a callback id that the prompt registered. Answering
		// through it shows the prompt hands the same string on to results.
		CallbackRegistry.getCallback(bind.getLongExtra("callback_id", 0)).onFinished("{\"errno\":0}");
		assertEquals(List.of("{\"errno\":0}"), results);
	}

	@Test
	public void inviteSettingsAreUploadedAndAnsweredOnceWhenLeft() throws Exception {
		Intent intent = new Intent().putExtra("callback_id", CallbackRegistry.register(results::add));
		ContainerActivity settings = open(intent, new InviteFriendSettingLayer());
		// find matches views only by text, so the switch is reached by reflection: first the
		// container's private control, then the nickSwitch field of its object.
		Field control = ContainerActivity.class.getDeclaredField("control");
		control.setAccessible(true);
		Field nickSwitch = control.get(settings).getClass().getDeclaredField("nickSwitch");
		nickSwitch.setAccessible(true);
		((View) nickSwitch.get(control.get(settings))).performClick();
		// A single click on the switch leaves both the invite-nick and the contacts settings
		// agreed.
		assertTrue(PrivacySetter.isInviteNickAgreed(settings));
		assertTrue(PrivacySetter.isContactsAgreed(settings));

		// Leaving answers exactly once, with data flagging both settings as changed. The upload is
		// then awaited on Social.privacyUploads, since the answer may arrive before it.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(1, results.size());
		JSONObject data = new JSONObject(results.get(0)).getJSONObject("data");
		assertTrue(data.getBoolean("contactsSettingChanged"));
		assertTrue(data.getBoolean("addNickSettingChanged"));
		Waits.until(() -> Social.privacyUploads.containsKey(me.qid));
	}

	@Test
	public void weiboShareBindsFirstThenSharesTextAndPicture() throws Exception {
		// No weibo account is bound yet, so the task starts the bind page by function code 525.
		// Backing out of that page answers null.
		new SinaWeiboShareTask(host).execute(host, new Intent().putExtra("weibo_content", "hi"), results::add);
		Intent page = nextStarted(host);
		assertEquals(525, page.getIntExtra("function_code", 0));
		open(page, new BindSinaWeiboLayer()).onBackPressed();
		Waits.until(() -> results.size() == 1);
		assertNull(results.get(0));

		new SinaWeiboShareTask(host).execute(host, new Intent().putExtra("weibo_content", "hi"), results::add);
		page = nextStarted(host);
		ContainerActivity bindPage = open(page, new BindSinaWeiboLayer());
		// the bind page: the server binds the account, then its script calls the page's bridge
		try (InputStream in = new URL(page.getStringExtra("weibo_bind_url")).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("onBindFinish(\"true\")"));
		}
		((WeiBoBindViewJsHandler) shadowOf(webView(bindPage.getWindow().getDecorView()))
				.getJavascriptInterface("WeboBindWebViewObj")).onBindFinish("true");
		Waits.until(() -> results.size() == 2);
		// Once bound, the share answers with data whose status is 1.
		assertEquals(1, new JSONObject(results.get(1)).getJSONObject("data").getInt("status"));

		File picture = new File(host.getFilesDir(), "shot.png");
		// Only the first four bytes follow the PNG signature; the rest is just a few bytes whose
		// contents the later comparison checks.
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		new SinaWeiboShareTask(host).execute(host, new Intent().putExtra("weibo_content", "look")
				.putExtra("weibo_content_pic", picture.getPath()), results::add);
		Waits.until(() -> results.size() == 3);
		assertEquals(0, new JSONObject(results.get(2)).getInt("errno"));
		// After the picture share, the user's share list holds two entries, and the second is the
		// picture file's bytes exactly.
		assertEquals(2, Social.shares.get(me.qid).size());
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Social.shares.get(me.qid).get(1));

		// This file was never written, so the share answers errno -4.
		new SinaWeiboShareTask(host).execute(host, new Intent().putExtra("weibo_content", "x")
				.putExtra("weibo_content_pic", new File(host.getFilesDir(), "shot.bmp").getPath()), results::add);
		Waits.until(() -> results.size() == 4);
		assertEquals(-4, new JSONObject(results.get(3)).getInt("errno"));
	}

	/** The rank screen 527 of a game (a fresh app key), opened as the host opens it; its answers go to results. */
	private ContainerActivity openRank(String appKey) {
		// The session is saved before the screen opens. The null layer is allowed because the
		// intent carries function code 527.
		AccountSession.saveSession(host, me.qid);
		return open(new Intent().putExtra("function_code", 527).putExtra("app_key", appKey)
				.putExtra("callback_id", CallbackRegistry.register(results::add)), null);
	}

	/** The view showing the text, if one does. */
	private static View shown(View view, String text) {
		// Like find, but matches only views for which isShown() is true, meaning the view and all
		// its ancestors are visible. This tells the rows of the tab on display from hidden ones.
		if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void rankScreenShowsFriendsAndAllPlayersInvitesAfterTheTipAndAnswersFinish() throws Exception {
		// Each rank test uses a fresh game key so scores set by other tests do not appear. Here
		// the user has 50, the friend Wang 300 and the stranger Zed 500, so the friends tab lists
		// Wang and the user, and the all-players tab ranks the user third behind 500 and 300.
		String game = "game" + Passport.token(6);
		Passport.Account wang = Passport.addAccount("wang" + Passport.token(6), "secret1");
		Passport.Account zed = Passport.addAccount("zed" + Passport.token(6), "secret1");
		wang.nick = "Wang";
		zed.nick = "Zed";
		Social.addFriends(me, wang);
		Social.setScore(game, me, 50);
		Social.setScore(game, wang, 300);
		Social.setScore(game, zed, 500);
		ContainerActivity rank = openRank(game);
		View root = rank.getWindow().getDecorView();
		ListView friends = rank.findViewById(10000016);
		Waits.until(() -> shown(friends, "Wang") != null && shown(friends, "我自己") != null);
		assertTrue(((TextView) rank.findViewById(10000075)).getText().toString().endsWith("后重置"));

		((View) find(root, "全球排行").getParent()).performClick();
		ListView all = rank.findViewById(20000016);
		Waits.until(() -> shown(all, "Zed") != null);
		assertTrue(shown(all, "我的好友") != null);
		assertEquals("您的排名：No.3 狂拽酷炫吊炸天！", ((TextView) rank.findViewById(20000062)).getText().toString());

		// the tip on invite messages comes first; confirmed with "下次不再提示" checked, it does not come again
		shown(all, "加好友").performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		Waits.until(() -> shown(all, "已邀请") != null);
		assertEquals(List.of("/9/friend/invite"), Social.invitations.get(me.qid));
		assertFalse(SdkPrefs.getSmsSendCheck(rank));

		// Back finishes the screen and answers errno 0 with errmsg "finish".
		rank.onBackPressed();
		assertTrue(rank.isFinishing());
		assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
		assertEquals("finish", new JSONObject(results.get(0)).getString("errmsg"));
	}

	@Test
	public void rankOfAGameNobodyPlaysSaysSoAndShowsNoLoadingRow() {
		ContainerActivity rank = openRank("game" + Passport.token(6));
		// both tabs answer an empty list
		Waits.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("排行榜已清零，请稍候查看查看更新榜单～", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNull(shown(rank.getWindow().getDecorView(), "正在努力加载中……"));
	}

	/** Scrolls the list to its end and lets it come to rest, as a user does to see more of a rank. */
	private static void scrollToEnd(ListView list) throws Exception {
		// setSelection moves the list but reports no scroll state. So, once the last row is
		// visible, the idle state is handed by hand to the list's own scroll listener, read from
		// AbsListView's private field.
		list.setSelection(list.getCount() - 1);
		Waits.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void rankPagesLoadAgainAfterARestartAndAfterAnExpiredLogin() throws Exception {
		String game = "game" + Passport.token(6);
		Social.setScore(game, me, 1);
		for (int i = 0; i < 24; i++) {
			Passport.Account friend = Passport.addAccount("p" + i + Passport.token(6), "secret1");
			Social.setScore(game, friend, 100 + i);
			Social.addFriends(me, friend);
		}
		AccountSession.saveSession(host, me.qid);
		// Built here instead of through open so the controller is kept for stop and restart. The
		// intent has no callback id, since no answer is checked.
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
				new Intent().putExtra("function_code", 527).putExtra("app_key", game)).setup();
		opened.add(controller.get());
		ListView friends = controller.get().findViewById(10000016);
		ListView all = controller.get().findViewById(20000016);
		Waits.until(() -> friends.getAdapter().getCount() == 21 && all.getAdapter().getCount() == 21);
		scrollToEnd(friends);
		Waits.until(() -> friends.getAdapter().getCount() == 25);

		// back on the screen after the session expired: both tabs say so
		String cookie = CurrentUser.getCookie();
		// The real cookie is saved first. With this one in its place, the reload on restart ends
		// in the expired-login text on both tabs.
		CurrentUser.setCookie("Q=expired; T=expired");
		controller.stop().restart();
		View root = controller.get().getWindow().getDecorView();
		TextView worldHint = controller.get().findViewById(20000020);
		Waits.until(() -> shown(root, "您的登录已经过期，请重新登录游戏。") != null
				&& "您的登录已经过期，请重新登录游戏。".equals(worldHint.getText().toString()));

		// signed in again, with a new best: the first pages and the new rank, then the rest as the list is scrolled
		Social.setScore(game, me, 1000);
		CurrentUser.setCookie(cookie);
		controller.stop().restart();
		Waits.until(() -> friends.getAdapter().getCount() == 20 && all.getAdapter().getCount() == 21);
		assertEquals("您的排名：No.1 狂拽酷炫吊炸天！", ((TextView) controller.get().findViewById(20000062)).getText().toString());
		scrollToEnd(friends);
		Waits.until(() -> friends.getAdapter().getCount() == 25);
	}
}
