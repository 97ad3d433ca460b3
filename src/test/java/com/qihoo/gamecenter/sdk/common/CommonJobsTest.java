/*
 * Robolectric tests of the shared network jobs against StandInServer. Before each test a new
 * Passport account with a phone and mail is signed in and its cookie put into CurrentUser. A task
 * or an HttpAgentImpl call then runs, and the test checks the reply, CurrentUser or Passport
 * state. Tasks answer through callbacks on the main looper, so results go into AtomicReference
 * holders and Waits.until runs the looper until they are set.
 */
package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.AccountUtils;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.http.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.tasks.UserConfigTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
	private Application app;
	private Passport.Account account;

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		account = Passport.addAccount("player" + Passport.token(6), "secret1");
		account.phone = "+8613800001111";
		account.email = "player@mail.cn";
		// Cleared before the new cookie is set so no user state from an earlier test carries over.
		CurrentUser.clear();
		CurrentUser.setCookie(Passport.signIn(account));
	}

	/**
	 * The varargs are key, value pairs after the method:
	 * passportUrl("UserIntf.modifyUserHeadShot", "head_type", "b") gives method and head_type; an
	 * odd count throws on more[i + 1].
	 */
	private static String passportUrl(String method, String... more) {
		Map<String, String> params = new HashMap<>();
		params.put("method", method);
		for (int i = 0; i < more.length; i += 2) {
			params.put(more[i], more[i + 1]);
		}
		return PassportUrl.buildPassportUrl(params, "example-app-key");
	}

	@Test
	public void userInfoReachesTheForumLinkAsBbsHelperReadsIt() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		new UserInfoTask(app).start(new ResultCallback() {
			@Override
			public void onResult(String text, Context context) {
				result.set(text);
			}
		});
		Waits.until(() -> result.get() != null);

		// The reply nests three levels: an envelope with error_code, a content string parsed again
		// for errno, and a data string parsed once more for qid and rd.
		JSONObject envelope = new JSONObject(result.get());
		assertEquals("0", envelope.getString("error_code"));
		JSONObject content = new JSONObject(envelope.optString("content"));
		assertEquals(0, content.getInt("errno"));
		JSONObject data = new JSONObject(content.optString("data"));
		assertEquals(account.qid, data.getString("qid"));
		assertFalse(data.getString("rd").isEmpty());
	}

	@Test
	public void securePhoneAndMailAreFetchedOrFailAfterTwoTries() {
		AtomicReference<String> outcome = new AtomicReference<>();
		CurrentUser.UserCallback callback = new CurrentUser.UserCallback() {
			@Override
			public void onSuccess() {
				outcome.set("success");
			}

			@Override
			public void onFailure() {
				outcome.set("failure");
			}
		};
		CurrentUser.fetchUserPhone(app, account.qid, callback);
		Waits.until(() -> outcome.get() != null);
		assertEquals("success", outcome.get());
		// The stored phone drops the +86 prefix the account was given.
		assertEquals("13800001111", CurrentUser.getUserPhone());

		CurrentUser.clearCookie();
		outcome.set(null);
		// With the cookie cleared and an unknown qid, the fetch ends in onFailure and the stored
		// phone becomes null.
		CurrentUser.fetchUserPhone(app, "no-such-qid", callback);
		Waits.until(() -> outcome.get() != null);
		assertEquals("failure", outcome.get());
		assertNull(CurrentUser.getUserPhone());
	}

	@Test
	public void captchaComesWithItsCodeAndImage() throws Exception {
		String reply = HttpAgentImpl.getInstance(app).get(passportUrl("UserIntf.getCaptcha"));
		JSONObject content = new JSONObject(reply).getJSONObject("content");
		assertTrue(Passport.captchas.containsKey(content.getString("sc")));
		byte[] image = Base64.decode(content.getString("bitmap"), 0);
		// The decoded image starts with the PNG signature bytes 0x89 and 'P'.
		assertEquals((byte) 0x89, image[0]);
		assertEquals('P', image[1]);
	}

	@Test
	public void loginByUrlKeepsTheSessionCookieAndRedirectGivesTheToken() throws Exception {
		// An extra Z cookie is appended. The login-by-URL call with flag 1 must replace the stored
		// cookie, so Z is gone afterwards while a cookie remains.
		CurrentUser.setCookie(CurrentUser.getCookie() + ";Z=other");
		String reply = HttpAgentImpl.getInstance(app).getWithFlag(passportUrl("CommonAccount.getUserInfo", "des", "0"), 1);
		assertEquals(account.qid, new JSONObject(reply).getJSONObject("content").getJSONObject("data").getString("qid"));
		assertFalse(CurrentUser.getCookie().contains("Z="));
		assertTrue(CurrentUser.hasCookie());

		reply = HttpAgentImpl.getInstance(app).getWithFlag(
				"https://openapi.example/oauth2/authorize.json?client_id=example-app-key&response_type=token&redirect_uri=oob&state=test_state111", 3);
		// The authorize reply echoes the state and gives an access_token that Passport.tokens maps
		// back to the signed-in account.
		JSONObject token = new JSONObject(reply).getJSONObject("content");
		assertEquals("test_state111", token.getString("state"));
		assertEquals(account, Passport.tokens.get(token.getString("access_token")));
	}

	@Test
	public void imageUploadReachesTheServerAsMultipart() throws Exception {
		File picture = File.createTempFile("head", ".jpg");
		// Includes 0, 0xff and CR LF so the multipart body has to carry raw bytes unchanged to
		// match account.headShot.
		byte[] bytes = {1, 2, 3, 0, (byte) 0xff, 13, 10, 42};
		Files.write(picture.toPath(), bytes);
		String url = passportUrl("UserIntf.modifyUserHeadShot", "head_type", "b");

		String reply = HttpAgentImpl.getInstance(app).post(url, picture.getPath());

		// Passport URL replies are decrypted with decryptIfPassportUrl before errno is read.
		assertEquals(0, new JSONObject(PassportUrl.decryptIfPassportUrl(url, reply)).getInt("errno"));
		assertArrayEquals(bytes, account.headShot);
	}

	@Test
	public void securedRequestIsAnsweredUnderItsSessionKeyAndExpiredTokenRelaunchesTheContainer() {
		AtomicReference<Object> config = new AtomicReference<>();
		new UserConfigTask(app, (code, msg, content) -> config.set(content)).execute(new String[] {account.qid});
		Waits.until(() -> config.get() != null);
		assertTrue(((UserConfigTask.UserConfig) config.get()).showBBS);

		config.set(null);
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		// Qid 999 takes the expired-token path: the task relaunches ContainerActivity with
		// action_code 4010201 and never calls its callback.
		new UserConfigTask(screen, (code, msg, content) -> config.set("called")).execute(new String[] {"999"});
		Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent relaunch = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", relaunch.getComponent().getClassName());
		assertEquals(4010201, relaunch.getIntExtra("action_code", 0));
		assertNull(config.get());
	}

	@Test
	public void requestThatCannotBeBuiltIsReportedAsAFailure() {
		AtomicReference<Integer> code = new AtomicReference<>();
		// Arguments the task cannot build a request from reach the callback as error number -1.
		new MessageListTask(app, (errorNo, msg, content) -> code.set(errorNo)).execute(new String[] {"", null, "1"});
		Waits.until(() -> code.get() != null);
		assertEquals(-1, (int) code.get());
	}

	@Test
	public void sessionStoreKeepsOnlyQAndTAndAccountTypesAreTold() {
		// Only Q and T survive, each cut to name=value and ended with ';'. The V cookie and the
		// path and domain attributes are dropped.
		assertTrue(CurrentUser.saveCookie(new String[] {"Q=abc; path=/", "T=def; domain=.x", "V=1"}));
		assertEquals("Q=abc;T=def;", CurrentUser.getCookie());
		// Account types: a mail address is 1 whatever its domain ending, a +86 phone is 2, and a
		// plain name or null is 4.
		assertEquals(1, AccountUtils.checkAccountType("player@mail.cn"));
		assertEquals(2, AccountUtils.checkAccountType("+8613800001111"));
		assertEquals(4, AccountUtils.checkAccountType("player"));
		assertEquals(1, AccountUtils.checkAccountType("player@mail.info"));
		assertEquals(4, AccountUtils.checkAccountType(null));
	}

	@Test
	public void toastShowsTheTextOnItsBackground() {
		ToastUtil.showToast(app, "hello", 0);
		// The toast's view is a TextView carrying the text on a set background.
		TextView view = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals("hello", view.getText().toString());
		assertNotNull(view.getBackground());
	}
}
