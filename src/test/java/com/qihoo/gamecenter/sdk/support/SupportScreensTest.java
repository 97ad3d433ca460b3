/*
 * Robolectric tests that open the support screens inside ContainerActivity (the forum web page,
 * customer service, system messages and the exit dialog) and check what each one shows, sends to
 * StandInServer and returns to its caller. Before each test, signIn resets the listed managers,
 * creates a new Passport account and puts its qid and cookie into CurrentUser, so every screen
 * starts signed in unless a test clears the cookie. start builds every screen from a single intent
 * and records it in the static opened list, which closeScreens finishes and empties after each
 * test. Waits.until polls for loads that finish asynchronously before a test asserts on them.
 */
package com.qihoo.gamecenter.sdk.support;

import static com.qihoo.gamecenter.sdk.support.SupportJobsTest.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;
import com.qihoo.gamecenter.sdk.standin.Support;
import com.qihoo.gamecenter.sdk.support.action.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.action.CustomerServiceLauncher;
import com.qihoo.gamecenter.sdk.support.action.QuitLauncher;
import com.qihoo.gamecenter.sdk.support.action.SystemMessageLauncher;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageMgr;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {
	/**
	 * Static, so it outlives each test instance; closeScreens empties it after every test, so it
	 * only ever holds the current test's activities.
	 */
	private static final List<ContainerActivity> opened = new ArrayList<>();
	private Application app;
	private Passport.Account account;

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// Runs before any screen starts, so these managers are reset for each test rather than
		// reused from an earlier one.
		Singletons.reset(PlanningManager.class, SystemMessageMgr.class, FloatWindowManager.class, ResourceLoader.class);
		// The Passport.token(6) suffix gives each test its own user name, so accounts added by
		// earlier tests in the same run do not collide.
		account = Passport.addAccount("player" + Passport.token(6), "secret1");
		// Clearing first removes any user left by an earlier test; the qid and cookie are then set
		// as a pair for the new account.
		CurrentUser.clear();
		CurrentUser.setUserId(account.qid);
		CurrentUser.setCookie(Passport.signIn(account));
	}

	/** The screen in the host's container: by its function code as the host starts it; one no code names, by its launcher. */
	private static ActivityController<ContainerActivity> start(ActionDispatcher.Launchable screen, Intent intent) {
		// When function_code is present, the container picks the screen by that code. Without it,
		// as in the two exit-dialog tests, the launcher's class name goes into "launch" instead.
		if (!intent.hasExtra("function_code")) {
			intent.putExtra("launch", screen.getClass().getName());
		}
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, intent);
		// Recorded before setup, so the activity is still finished in closeScreens if setup fails
		// or the test's assertions fail later.
		opened.add(controller.get());
		// setup drives the activity through create, start, resume and making it visible, so its
		// views exist when this returns.
		return controller.setup();
	}

	@After
	public void closeScreens() {
		for (ContainerActivity activity : opened) {
			activity.finish();
		}
		opened.clear();
	}

	@Test
	public void forumOpensThePageSignedInAndHandsPickedFilesToIt() {
		String page = "http://games.vendor.example/forum/thread/7";
		Activity forum = start(new BbsLauncher(), new Intent().putExtra("function_code", 2049).putExtra("page_url", page)).get();
		WebView web = find(forum.getWindow().getDecorView(), WebView.class, null);
		// The page URL from the intent is loaded unchanged.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The signed-in cookie must already be set for the page's host, checked by its "Q=" part.
		assertTrue(CookieManager.getInstance().getCookie(page).contains("Q="));

		AtomicReference<Uri[]> picked = new AtomicReference<>();
		// Calls the page's file-chooser hook directly, with picked::set as the callback that
		// receives the chosen URIs.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::set, null);
		ShadowActivity.IntentForResult chooser = shadowOf(forum).getNextStartedActivityForResult();
		// The screen starts the system chooser with request code 1, and the result below is
		// returned under that code.
		assertEquals(1, chooser.requestCode);
		Uri file = Uri.parse("content://media/external/images/media/3");
		// A result carrying one data URI must reach the page's callback as a one-element array.
		shadowOf(forum).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] {file}, picked.get());

		forum.onBackPressed();
		assertTrue(forum.isFinishing());
	}

	@Test
	public void forumNeedsASignedInUser() {
		// Only the cookie is removed and the user id stays, so the forum must refuse to open
		// without the cookie alone.
		CurrentUser.clearCookie();
		Activity forum = start(new BbsLauncher(), new Intent().putExtra("function_code", 2049)).get();
		assertTrue(forum.isFinishing());
	}

	@Test
	public void customerServiceIgnoresAPickedImageItCannotResolve() {
		ActivityController<ContainerActivity> controller = start(new CustomerServiceLauncher(),
				new Intent().putExtra("function_code", 2057).putExtra("custom_service_default_tab", 2));
		View screen = controller.get().getWindow().getDecorView();
		find(screen, Button.class, "添加图片").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
		// The image picker uses request code 8193.
		assertEquals(8193, pick.requestCode);
		// Nothing in the test environment serves this content URI, so the screen must survive a
		// picked image it cannot read.
		shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void customerServiceShowsTheFaqAndSendsAQuestionThatAppearsInMyFeedback() {
		ActivityController<ContainerActivity> controller = start(new CustomerServiceLauncher(),
				new Intent().putExtra("function_code", 2057).putExtra("custom_service_default_tab", 2));
		View screen = controller.get().getWindow().getDecorView();
		// Both the FAQ entry and the empty-feedback text must appear before typing, so both lists
		// have loaded.
		Waits.until(() -> find(screen, TextView.class, "充值没有到账怎么办?") != null && find(screen, TextView.class, "还没有反馈") != null);

		// The first EditText found is the contact field; the question box is the second child of
		// the same parent.
		find(screen, EditText.class, null).setText("13800001111");
		EditText question = (EditText) ((android.view.ViewGroup) find(screen, EditText.class, null).getParent()).getChildAt(1);
		question.setText("礼包领不到");
		find(screen, Button.class, "提交").performClick();
		Waits.until(() -> find(screen, TextView.class, "等待客服回复") != null);
		// Support.feedbacks holds requests in arrival order, so its last entry is this submission.
		JSONObject sent = Support.feedbacks.get(Support.feedbacks.size() - 1);
		assertEquals("礼包领不到", sent.optString("question"));
		assertEquals("13800001111", sent.optString("contact"));
		assertEquals(account.qid, sent.optString("qid"));
		// The parent of the first question's text is the feedback list that the second submission
		// must grow.
		android.view.ViewGroup mine = (android.view.ViewGroup) find(screen, TextView.class, "礼包领不到").getParent();
		question.setText("账号被盗");
		find(screen, Button.class, "提交").performClick();
		// every question, newest first
		Waits.until(() -> mine.getChildCount() == 4);
		assertEquals("账号被盗", ((TextView) mine.getChildAt(0)).getText().toString());
		assertEquals("礼包领不到", ((TextView) mine.getChildAt(2)).getText().toString());

		// The first back press is handled by the screen itself; only the second finishes it, with
		// RESULT_OK.
		controller.get().onBackPressed();
		assertFalse(controller.get().isFinishing());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void systemMessageScreenExpandsTheGivenMessagePagesTheRestAndMarksReads() throws Exception {
		// Twelve unread messages are added, titled 公告0 to 公告11 with bodies 正文0 to 正文11.
		for (int i = 0; i < 12; i++) {
			Support.addMessage("公告" + i, "正文" + i, false);
		}
		// The last message added (公告11) is the one passed to the screen to show expanded.
		JSONObject expanded = Support.messages.get(Support.messages.size() - 1);
		ActivityController<ContainerActivity> controller = start(new SystemMessageLauncher(), new Intent()
				.putExtra("function_code", 2059).putExtra("sysmsg_list_expand_msg", expanded.toString()));
		View screen = controller.get().getWindow().getDecorView();
		assertEquals(View.VISIBLE, find(screen, TextView.class, "正文11").getVisibility());
		// Opening the screen broadcasts that no new system message remains.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_no_new_system_message".equals(i.getAction())));
		// The first page reaches 公告2 but not 公告1, and the expanded message is recorded as read for
		// this qid.
		Waits.until(() -> find(screen, TextView.class, "公告2") != null && Support.read.get(account.qid) != null);
		assertTrue(Support.read.get(account.qid).contains(expanded.getString("id")));

		find(screen, Button.class, "更多消息").performClick();
		// 更多消息 loads the next page, which includes 公告1.
		Waits.until(() -> find(screen, TextView.class, "公告1") != null);
		TextView content = find(screen, TextView.class, "正文1");
		assertEquals(View.GONE, content.getVisibility());
		((View) content.getParent()).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		// With 12 messages, index 12 - 11 = 1 is 公告1, whose row was just expanded and must now be
		// marked read.
		String id = Support.messages.get(Support.messages.size() - 11).getString("id");
		Waits.until(() -> Support.read.get(account.qid).contains(id));

		// The first ImageView in the screen is its close control.
		find(screen, ImageView.class, null).performClick();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void exitDialogShowsTheAdAndTellsTheHostTheChoice() throws Exception {
		SupportConfig.load(app, account.qid, false);
		// Waits until the ad picture that SupportConfig.load fetches is on disk and not empty
		// before the dialog opens.
		Waits.until(() -> new File(SupportConfig.getPicPath()).length() > 0);
		AtomicReference<String> choice = new AtomicReference<>();
		// The dialog reports the user's choice through this registered callback as a JSON string
		// whose "which" field names the button.
		Intent intent = new Intent().putExtra("callback_id", CallbackRegistry.register(choice::set));
		ActivityController<ContainerActivity> controller = start(new QuitLauncher(), intent);
		View screen = controller.get().getWindow().getDecorView();
		assertTrue(QHStatDo.getEvents().contains("360sdk_quit_show"));
		assertNotNull(find(screen, ImageView.class, null));

		find(screen, Button.class, "退出游戏").performClick();
		// 退出游戏 reports which = 2 and closes the dialog.
		assertEquals(2, new JSONObject(choice.get()).getInt("which"));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void exitDialogForumButtonOpensTheSignedInForumInTheBrowser() throws Exception {
		// A browser activity with a default VIEW filter for https is registered, so the forum link
		// has an app to resolve to.
		ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
		// The stored forum URL is http, yet the link opened below goes to the passport host, which
		// carries the user into the forum signed in.
		com.qihoo.gamecenter.sdk.common.util.PrefUtil.putString(app, "bbs_url", "http://games.vendor.example/forum");
		AtomicReference<String> choice = new AtomicReference<>();
		ActivityController<ContainerActivity> controller = start(new QuitLauncher(),
				new Intent().putExtra("callback_id", CallbackRegistry.register(choice::set)));

		find(controller.get().getWindow().getDecorView(), Button.class, "进入论坛").performClick();
		// This choice is reported asynchronously, unlike the exit button's, so the test waits for
		// it.
		Waits.until(() -> choice.get() != null);
		assertEquals(3, new JSONObject(choice.get()).getInt("which"));
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("com.android.chrome", opened.getPackage());
		assertEquals("passport.example", opened.getData().getHost());
		// The link opened in the browser ends with a bbsfrom parameter naming the exit dialog as
		// its source.
		assertTrue(opened.getDataString().endsWith("&bbsfrom=tuichu"));
	}
}
