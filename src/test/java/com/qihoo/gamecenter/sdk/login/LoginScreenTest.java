/*
 * Robolectric tests that drive the login screens of ContainerActivity end to end against
 * StandInServer. Screens opens a screen by function code with a holder for its result, types into
 * fields found by hint and clicks views found by text, and the tests read SMS codes, tokens and
 * accounts back from Passport. Each test starts with a new complete account and a cleared
 * CurrentUser, and tearDown calls Screens.closeAll. The login result is JSON written into result;
 * loginResult waits for it, and assertLoggedIn checks errno 0 and that the access token belongs to
 * the expected account.
 */
package com.qihoo.gamecenter.sdk.login;

import static com.qihoo.gamecenter.sdk.login.Screens.click;
import static com.qihoo.gamecenter.sdk.login.Screens.find;
import static com.qihoo.gamecenter.sdk.login.Screens.root;
import static com.qihoo.gamecenter.sdk.login.Screens.search;
import static com.qihoo.gamecenter.sdk.login.Screens.toast;
import static com.qihoo.gamecenter.sdk.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	private Passport.Account account;
	private final AtomicReference<String> result = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		account = Screens.completeAccount(Screens.newPhone());
		CurrentUser.clear();
		CurrentUser.setExitEnabled(false);
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	private JSONObject loginResult() throws Exception {
		Waits.until(() -> result.get() != null);
		return new JSONObject(result.get());
	}

	private void assertLoggedIn(Passport.Account who) throws Exception {
		JSONObject json = loginResult();
		assertEquals(0, json.getInt("errno"));
		assertEquals(who, Passport.tokens.get(json.getJSONObject("data").getString("access_token")));
	}

	@Test
	public void nameAndPasswordLogInWithWelcomeAndAWrongPasswordIsTold() throws Exception {
		ContainerActivity screen = Screens.openLogin(result);
		View root = root(screen);
		type(root, "用户名", account.name);
		type(root, "密码", "wrong");
		click(root, "立即登录");
		// A wrong password is reported in a toast and leaves result unset, so the same screen is
		// used for the retry.
		Waits.until(() -> "wrong account or password".equals(toast()));
		assertNull(result.get());

		type(root, "密码", "secret1");
		click(root, "立即登录");
		assertLoggedIn(account);
		// Success shows the welcome toast with the account name and finishes the screen.
		assertEquals("360帐号 " + account.name + ",欢迎您！", toast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void savedAccountIsListedAndLogsInByItself() throws Exception {
		// Signing in first saves the account, so the ▼ list on the login screen offers its name
		// and picking it fills the user name field.
		Screens.signIn(account.name, "secret1");
		View root = root(Screens.openLogin(new AtomicReference<>()));
		click(root, "▼");
		click(root, account.name);
		assertEquals(account.name, find(root, EditText.class, "用户名").getText().toString());

		Screens.closeAll();
		// Opened with function code 257 and the saved account, the screen logs in by itself. The
		// wait accepts either the progress text or the result, since the login may end before the
		// text is seen.
		ContainerActivity screen = Screens.open(257, new Intent(), result);
		Waits.until(() -> search(root(screen), TextView.class, "正在登录…… " + account.name) != null || result.get() != null);
		assertLoggedIn(account);
	}

	@Test
	public void backOnTheAccountPageCancelsAndTheGuardianshipPageClosesFirst() throws Exception {
		ContainerActivity screen = Screens.openLogin(result);
		click(root(screen), "未成年人家长监护工程");
		assertNotNull(search(root(screen), WebView.class, ""));
		// The guardianship link opened a WebView. The first back closes only that page, giving no
		// result and leaving the screen open; the second back cancels with errno -1 and 登录取消.
		screen.onBackPressed();
		assertNull(result.get());
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		JSONObject cancel = loginResult();
		assertEquals(-1, cancel.getInt("errno"));
		assertEquals("登录取消", cancel.getString("errmsg"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void passwordIsResetWithTheSmsCodeAndLogsIn() throws Exception {
		View root = root(Screens.openLogin(result));
		click(root, "找回密码");
		click(root, "验证身份");
		type(root, "请输入帐号", account.name);
		click(root, "验证身份");
		Waits.until(() -> search(root, EditText.class, "输入验证码") != null);
		// The code is read from Passport.smsCodes, keyed by the account name.
		type(root, "输入验证码", Passport.smsCodes.get(account.name));
		type(root, "6-20个字符", "newSecret9");
		click(root, "重置密码并进入游戏");
		assertLoggedIn(account);
		assertEquals("newSecret9", account.password);
	}

	/** The SMS inbox of the phone, holding the code the stand-in sent to the account. */
	public static final class Inbox extends ContentProvider {
		/**
		 * Set by the test before the provider is queried; static because Robolectric creates the
		 * provider instance.
		 */
		static String account;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its uri or selection, returns one row whose body holds the
			// code Passport sent to account, dated now.
			MatrixCursor cursor = new MatrixCursor(new String[] {"body", "date"});
			cursor.addRow(new Object[] {"【360】360安全中心：" + Passport.smsCodes.get(account), System.currentTimeMillis()});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void passwordIsResetWithTheCodeReadFromTheInbox() throws Exception {
		// With READ_SMS granted and Inbox registered under the sms authority, the screen fills the
		// code itself, so the test only waits for the auto-filled notice and never types it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
		Inbox.account = account.name;
		ShadowContentResolver.registerProviderInternal("sms", Robolectric.setupContentProvider(Inbox.class));
		View root = root(Screens.openLogin(result));
		click(root, "找回密码");
		click(root, "验证身份");
		type(root, "请输入帐号", account.name);
		click(root, "验证身份");
		Waits.until(() -> search(root, TextView.class, "已自动为您获取了验证码") != null);
		type(root, "6-20个字符", "newSecret8");
		click(root, "重置密码并进入游戏");
		assertLoggedIn(account);
		assertEquals("newSecret8", account.password);
	}

	@Test
	public void anotherPhoneRegistersWithItsSmsCodeAndLogsIn() throws Exception {
		View root = root(Screens.openLogin(result));
		click(root, "手机号注册");
		type(root, "用于接收验证短信", account.phone);
		click(root, "验证身份");
		// The account's own phone is already registered and is refused with a toast before a new
		// phone is tried.
		Waits.until(() -> "手机号码已被注册过！您可以使用帐号快速注册".equals(toast()));

		String phone = Screens.newPhone();
		type(root, "用于接收验证短信", phone);
		click(root, "验证身份");
		Waits.until(() -> search(root, EditText.class, "验证码") != null);
		type(root, "验证码", Passport.smsCodes.get(phone));
		type(root, "6-20个字符", "phoneSecret7");
		click(root, "立即注册");
		Passport.Account registered = awaitAccount(phone);
		assertLoggedIn(registered);
		assertEquals(phone, registered.phone);
	}

	/**
	 * The account appears in Passport.accounts only once the server has handled the register, so
	 * it is awaited by name.
	 */
	private static Passport.Account awaitAccount(String name) {
		Waits.until(() -> Passport.accounts.containsKey(name));
		return Passport.accounts.get(name);
	}

	/**
	 * Readies the SIM so one-key login is offered and clears any SMS an earlier test left in the
	 * SmsManager shadow. It then starts one-key login, waits for the screen to send its auto## SMS
	 * and hands that text to Passport.uplinkSms as if it came from phone. Returns the root view
	 * for further steps.
	 */
	private View oneKey(String phone) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		View root = root(Screens.openLogin(result));
		// the SMS an earlier test sent is not this one's
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		click(root, "一键登录");
		click(root, "立即进入");
		Waits.until(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertTrue(sms.startsWith("auto##"));
		Passport.uplinkSms(phone, sms);
		return root;
	}

	@Test
	public void oneKeyLoginRegistersThePhoneAndSetsItsPassword() throws Exception {
		String phone = Screens.newPhone();
		View root = oneKey(phone);
		Waits.until(() -> search(root, TextView.class, "设置密码并进入游戏") != null);
		type(root, "6-20个字符", "oneKeySecret");
		click(root, "设置密码并进入游戏");
		Passport.Account registered = awaitAccount(phone);
		assertLoggedIn(registered);
		// The stored password is the md5 of what was typed, unlike the resets above, which store
		// the plain text.
		assertEquals(Screens.md5("oneKeySecret"), registered.password);
	}

	@Test
	public void oneKeyLoginOfARegisteredPhoneEntersItsAccount() throws Exception {
		View root = oneKey(account.phone);
		// A phone already registered gets the registered notice, and 进入游戏 logs into that account.
		Waits.until(() -> search(root, TextView.class, "手机号已被注册过") != null);
		click(root, "进入游戏");
		assertLoggedIn(account);
	}

	@Test
	public void quickRegisterHandsTheNewAccountToTheLoginScreen() throws Exception {
		ContainerActivity login = Screens.openLogin(result);
		click(root(login), "快速注册");
		// Quick register is started for a result with request code 102 and opened as function 259
		// with that intent.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(102, started.requestCode);
		AtomicReference<String> none = new AtomicReference<>();
		ContainerActivity register = Screens.open(259, started.intent, none);
		String name = "new" + Passport.token(6);
		type(root(register), "数字字母组合", name);
		type(root(register), "6-20个字符", "quickSecret5");
		click(root(register), "立即注册");
		Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "进入游戏");
		// The dialog's 进入游戏 finishes the register screen with result code 101 and without its own
		// login result. Passing that result to the login screen logs the new account in.
		assertEquals(101, shadowOf(register).getResultCode());
		assertNull(none.get());

		shadowOf(login).receiveResult(started.intent, 101, shadowOf(register).getResultIntent());
		assertLoggedIn(awaitAccount(name));
	}

	@Test
	public void phoneRegisterFromTheRegisterScreenHandsItsAccountBack() throws Exception {
		ContainerActivity login = Screens.openLogin(result);
		click(root(login), "快速注册");
		ShadowActivity.IntentForResult quick = shadowOf(login).getNextStartedActivityForResult();
		ContainerActivity register = Screens.open(259, quick.intent, new AtomicReference<>());
		click(root(register), "手机号注册");
		// The register screen's result is passed back with code 102, which makes the login screen
		// start the phone register screen with request code 103 and function code 260.
		shadowOf(login).receiveResult(quick.intent, 102, shadowOf(register).getResultIntent());

		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(103, started.requestCode);
		assertEquals(260, started.intent.getIntExtra("function_code", 0));
		ContainerActivity phoneScreen = Screens.open(260, started.intent, new AtomicReference<>());
		View root = root(phoneScreen);
		String phone = Screens.newPhone();
		type(root, "用于接收验证短信", phone);
		click(root, "验证身份");
		Waits.until(() -> search(root, EditText.class, "验证码") != null);
		type(root, "验证码", Passport.smsCodes.get(phone));
		type(root, "6-20个字符", "phoneSecret6");
		click(root, "立即注册");
		Waits.until(phoneScreen::isFinishing);
		// The phone screen finishes with the phone as login_name; passed back with -1 (RESULT_OK),
		// it logs that account in.
		assertEquals(phone, shadowOf(phoneScreen).getResultIntent().getStringExtra("login_name"));

		shadowOf(login).receiveResult(started.intent, -1, shadowOf(phoneScreen).getResultIntent());
		assertLoggedIn(awaitAccount(phone));
	}

	@Test
	public void offlineGameWithoutNetworkIsAnsweredOfflineWithoutTheScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network and support_offline set, the login answers errno 1 with mode
		// offline and finishes without the login screen being used.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		ContainerActivity screen = Screens.open(257, new Intent().putExtra("support_offline", true), result);
		JSONObject offline = loginResult();
		assertEquals(1, offline.getInt("errno"));
		assertEquals("offline", offline.getJSONObject("data").getString("mode"));
		assertTrue(screen.isFinishing());
	}
}
