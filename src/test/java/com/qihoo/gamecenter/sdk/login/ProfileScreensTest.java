package com.qihoo.gamecenter.sdk.login;

import static com.qihoo.gamecenter.sdk.login.Screens.click;
import static com.qihoo.gamecenter.sdk.login.Screens.root;
import static com.qihoo.gamecenter.sdk.login.Screens.search;
import static com.qihoo.gamecenter.sdk.login.Screens.toast;
import static com.qihoo.gamecenter.sdk.login.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.AccountBindLayer;
import com.qihoo.gamecenter.sdk.login.plugin.bindphone.RealNameRegisterLayer;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileUtils;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
	private Passport.Account account;
	/**
	 * Receives the answer of the screen a test opens; JUnit builds a new instance per test, so it
	 * starts empty each time.
	 */
	private final AtomicReference<String> result = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		account = Screens.completeAccount(Screens.newPhone());
		CurrentUser.clear();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	/**
	 * Polls until a callback has answered, then parses the answer, so it suits only screens that
	 * answer JSON.
	 */
	private JSONObject await(AtomicReference<String> value) throws Exception {
		Waits.until(() -> value.get() != null);
		return new JSONObject(value.get());
	}

	/** Logs in through the login screen with the guide on, and opens the screen the guide starts. */
	private ContainerActivity loginToGuide(int functionCode) {
		// try_auto_login false makes the form appear instead of a silent login, and leaving out
		// hide_guide keeps the guide on, unlike Screens.openLogin.
		ContainerActivity login = Screens.open(257, new Intent().putExtra("try_auto_login", false), result);
		View root = root(login);
		Waits.until(() -> search(root, EditText.class, "用户名") != null);
		type(root, "用户名", account.name);
		type(root, "密码", "secret1");
		click(root, "立即登录");
		// After the login the guide starts a new container screen; the test waits for that intent
		// rather than for a callback answer.
		Waits.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		// The caller passes the code of the screen the account's missing piece should lead to, and
		// the intent must be marked as coming from the login.
		assertEquals(functionCode, started.getIntExtra("function_code", 0));
		assertTrue(started.getBooleanExtra("is_from_login", false));
		return Screens.openStarted(started);
	}

	@Test
	public void guideAsksForAPhoneThatIsBoundWithItsSmsCode() throws Exception {
		// With no phone on the account, the guide opens the phone-bind screen (261) after the
		// login.
		account.phone = null;
		ContainerActivity bind = loginToGuide(261);
		View root = root(bind);
		String phone = Screens.newPhone();
		type(root, "用于接收验证短信", phone);
		click(root, "验证手机号");
		Waits.until(() -> search(root, EditText.class, "输入验证码") != null);
		// The code is read from the server's record of the SMS it sent to this number, so the
		// verification step runs end to end.
		type(root, "输入验证码", Passport.smsCodes.get(phone));
		click(root, "立刻绑定手机");

		// The login answer comes only after the bind finishes, and the bind screen closes itself.
		JSONObject login = await(result);
		assertEquals(0, login.getInt("errno"));
		assertEquals(phone, account.phone);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindPhoneWithoutALoginAnswersNotLoggedIn() throws Exception {
		// With the cookie cleared, opening 261 directly answers 4001 at once without showing a
		// form.
		CurrentUser.clearCookie();
		Screens.open(261, new Intent(), result);
		JSONObject json = await(result);
		assertEquals(4001, json.getInt("errno"));
		assertEquals("sdk user is not login", json.getString("errmsg"));
	}

	@Test
	public void guideAsksForANickThatReachesTheLoginResult() throws Exception {
		// An empty nick makes the guide open the nick screen (264).
		account.nick = "";
		ContainerActivity nick = loginToGuide(264);
		View root = root(nick);
		// The first nick is refused with a toast and the screen stays open; only the second
		// reaches the login answer and the account.
		type(root, "先给自己取个用户名吧", "360U99");
		click(root, "确定");
		Waits.until(() -> "昵称包含不适当内容".equals(toast()));
		type(root, "先给自己取个用户名吧", "Swordsman");
		click(root, "确定");

		JSONObject login = await(result);
		// The new nick is nested in the login answer under data, user_login_res and data.
		assertEquals("Swordsman", login.getJSONObject("data").getJSONObject("user_login_res").getJSONObject("data").getString("nick"));
		assertEquals("Swordsman", account.nick);
	}

	@Test
	public void guideAsksForAHeadShotWhoseAddressReachesTheLoginResult() throws Exception {
		// A missing head shot makes the guide open the profile screen (262), which shows the nick
		// before the recommended head shot can be chosen.
		account.headShot = null;
		ContainerActivity profile = loginToGuide(262);
		View root = root(profile);
		Waits.until(() -> search(root, TextView.class, "Player") != null);
		click(root, "推荐 头像");

		JSONObject login = await(result);
		String avatar = login.getJSONObject("data").getJSONObject("user_login_res").getJSONObject("data")
				.getJSONObject("accessinfo").getJSONObject("user_me").getString("avatar");
		// The address the login answer carries is built from the account's qid.
		assertEquals("http://images.example/head/" + account.qid + ".png", avatar);
		// The uploaded bytes must equal the recommended image that the resource loader reads from
		// res2.dat.
		assertArrayEquals(ResourceLoader.loadBytes(profile, "360sdk_res/res2.dat", 0x40000040), account.headShot);
	}

	@Test
	public void profileBackAnswersTheNickAndRecordsTheRefusedHeadShot() throws Exception {
		Screens.signIn(account.name, "secret1");
		ContainerActivity profile = Screens.open(262, new Intent(), result);
		Waits.until(() -> search(root(profile), TextView.class, "Player") != null);
		// Going back answers the nick as plain text, not JSON, so the answer is read directly
		// instead of through await.
		profile.onBackPressed();
		assertEquals("Player", result.get());
		// The refusal is recorded per qid, so it concerns only this account.
		assertTrue(ProfileUtils.isHeadshotRefused(profile, account.qid));
	}

	@Test
	public void aCropWithoutAThumbnailToastsInsteadOfUploading() {
		Screens.signIn(account.name, "secret1");
		ContainerActivity profile = Screens.open(262, new Intent(), result);
		Waits.until(() -> search(root(profile), TextView.class, "Player") != null);
		click(root(profile), "本地相册");
		// Picking from the album starts a picker; its result leads the screen to start a crop
		// intent.
		Intent pick = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries only the crop extra and no image, so the screen shows a failure
		// toast and uploads nothing.
		shadowOf(profile).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
		assertEquals("截取头像失败", toast());
	}

	@Test
	public void webPageShowsTheAddressAndGoesBackThroughItsHistoryBeforeClosing() {
		ContainerActivity page = Screens.open(263, new Intent().putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "Plan")
				.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://mgame.example/htmlpage/ue_plan.html")
				.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false), result);
		View root = root(page);
		WebView web = search(root, WebView.class, "");
		assertEquals("http://mgame.example/htmlpage/ue_plan.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(search(root, TextView.class, "Plan") != null);
		// Two history entries let the web view go back once; the first back stays on the page and
		// the second finishes it.
		shadowOf(web).pushEntryToHistory("http://mgame.example/htmlpage/prod_use_agreement.html");
		shadowOf(web).pushEntryToHistory("http://mgame.example/htmlpage/ue_plan.html");
		page.onBackPressed();
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// The closing answer is null, and String.valueOf in the callback turns it into the text
		// null.
		assertEquals("null", result.get());
	}

	@Test
	public void webPageShowsHtmlTextByDefault() {
		// Without LOAD_URLDATA the URL extra is treated as HTML text and loaded as data with a
		// base URL.
		ContainerActivity page = Screens.open(263, new Intent().putExtra("WEBVIEW_LAYER_EXTRA_URL", "<b>agreement</b>"), result);
		WebView web = search(root(page), WebView.class, "");
		assertEquals("<b>agreement</b>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void realNameFormChecksTheIdNumberAndClosesWithANullAnswer() {
		// The launch extra names the layer class directly, so no function code is given and the
		// callback is registered by hand.
		Intent intent = new Intent().putExtra("callback_id",
				com.qihoo.gamecenter.sdk.common.CallbackRegistry.register(data -> result.set(String.valueOf(data))));
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
				intent.putExtra("launch", RealNameRegisterLayer.class.getName())).setup();
		View root = root(controller.get());
		type(root, "姓　名", "张三");
		// This number differs from the accepted one only in its last character, the check
		// character of an 18-digit ID number, so the check fails and the form stays open.
		type(root, "身份证", "110105194912310021");
		click(root, "进入游戏");
		assertEquals("身份证校验未通过", toast());
		type(root, "身份证", "11010519491231002X");
		click(root, "进入游戏");
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		// The answer is read after the controller destroys the activity.
		assertEquals("null", result.get());
	}

	/** Starts the account-bind screen for a signed-in user as the host does (extra launch). */
	private ContainerActivity hostAccountBind() {
		Screens.signIn(account.name, "secret1");
		// This is the host's way in: a launch extra with the layer class and no function code,
		// with screen_orientation set to false.
		Intent intent = new Intent().putExtra("screen_orientation", false).putExtra("launch", AccountBindLayer.class.getName())
				.putExtra("callback_id", com.qihoo.gamecenter.sdk.common.CallbackRegistry.register(data -> result.set(String.valueOf(data))));
		ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
		// Registering it in Screens.opened lets tearDown finish it like the screens Screens opens.
		Screens.opened.add(activity);
		return activity;
	}

	@Test
	public void accountBindBindsThePhoneWithItsSmsCode() throws Exception {
		ContainerActivity activity = hostAccountBind();
		View root = root(activity);
		String phone = Screens.newPhone();
		type(root, "用于接收验证短信", phone);
		click(root, "验证手机号");
		Waits.until(() -> search(root, EditText.class, "输入验证码") != null);
		type(root, "输入验证码", Passport.smsCodes.get(phone));
		click(root, "立刻绑定手机");
		// Unlike the guide, this bind is not followed by a login answer, so the test waits for the
		// screen to finish.
		Waits.until(activity::isFinishing);
		assertEquals(phone, account.phone);
		// modify_headshot is false because completeAccount already gave the account a head shot.
		assertFalse(new JSONObject(result.get()).getBoolean("modify_headshot"));
	}

	@Test
	public void smsBindOfAPhoneOfAnotherAccountFailsTheBind() throws Exception {
		ContainerActivity activity = hostAccountBind();
		SmsManager sms = SmsManager.getDefault();
		// The last sent message is compared by identity, so the wait ends only when a new SMS has
		// been sent.
		Object before = shadowOf(sms).getLastSentTextMessageParams();
		click(root(activity), "一键绑定");
		Waits.until(() -> shadowOf(sms).getLastSentTextMessageParams() != before);
		// The one-tap bind sends its SMS to this number, and the test makes the server receive the
		// same text back.
		assertEquals("10600000001", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		Passport.Account other = Passport.addAccount("other" + Passport.token(6), "secret2");
		other.phone = Screens.newPhone();
		// The text arrives from the phone of another account, so the server refuses the bind.
		Passport.uplinkSms(other.phone, shadowOf(sms).getLastSentTextMessageParams().getText());

		JSONObject json = await(result);
		// The refusal answers 1106, closes the screen and leaves the bind flag for this qid unset.
		assertEquals(1106, json.getInt("errno"));
		assertTrue(activity.isFinishing());
		assertFalse(PluginPrefs.readBoolean(RuntimeEnvironment.getApplication(), account.qid));
	}
}
