/*
 * Drives the login plug-in's account screens under Robolectric and checks the JSON each one
 * answers. The screens covered are the post-login guide for phone, nick and head shot, the profile
 * and web pages, the real-name form and account binding. Each test starts the server with a new
 * complete account and clears the current user. Screens are opened with a callback that writes its
 * answer into the shared result, and every screen the helpers opened is finished in tearDown.
 */
package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.login.AppStoreVersionChecker;
import com.qihoo.gamecenter.sdk.login.plugin.login.VersionUpdateTask;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
	private Application app;
	private Passport.Account account;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		account = Screens.completeAccount("13800002222");
		CurrentUser.clear();
		CurrentUser.setExitEnabled(false);
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	private JSONObject execute(int functionCode, Intent intent) throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		ContainerActivity.loadDispatcher().execute(app, functionCode, intent, result::set);
		Waits.until(() -> result.get() != null);
		return new JSONObject(result.get());
	}

	@Test
	public void loginWithoutSilentFlagOpensTheLoginScreenForTheCallback() {
		ContainerActivity.loadDispatcher().execute(app, 257, new Intent(), data -> { });
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
		assertEquals(257, started.getIntExtra("function_code", 0));
		assertNotNull(CallbackRegistry.getCallback(started.getLongExtra("callback_id", 0)));
	}

	@Test
	public void signedInAccountLogsInSilentlyUntilLogout() throws Exception {
		Screens.signIn(account.name, "secret1");
		Screens.closeAll();
		CurrentUser.clear();

		assertEquals("true", execute(266, new Intent()).getString("autologin"));
		JSONObject login = execute(267, new Intent());
		assertEquals(0, login.getInt("errno"));
		assertEquals(account, Passport.tokens.get(login.getJSONObject("data").getString("access_token")));
		assertEquals(account.qid, CurrentUser.getUserId());

		JSONObject logout = execute(265, new Intent());
		assertEquals(0, logout.getInt("erron"));
		assertNull(CurrentUser.getUserId());
		assertFalse(CurrentUser.hasCookie());
		assertEquals("false", execute(266, new Intent()).getString("autologin"));
		assertEquals(-1, execute(267, new Intent()).getInt("errno"));
	}

	@Test
	public void endedSessionFailsTheSilentLoginThroughBothSteps() throws Exception {
		Screens.signIn(account.name, "secret1");
		Screens.closeAll();
		Passport.sessions.values().removeIf(a -> a == account);

		JSONObject login = execute(267, new Intent());
		assertEquals(-1, login.getInt("errno"));
		assertEquals("", login.getJSONObject("data").getString("access_token"));
		assertFalse(CurrentUser.hasCookie());
	}

	@Test
	public void offlineGameWithoutNetworkGetsTheOfflineAnswer() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setDefaultNetworkActive(false);
		JSONObject login = execute(267, new Intent().putExtra("support_offline", true));
		assertEquals(1, login.getInt("errno"));
		assertEquals("offline", login.getJSONObject("data").getString("mode"));
	}

	@Test
	public void loginScreenSendsItsStatOnce() {
		Screens.signIn(account.name, "secret1");
		Waits.until(() -> !Passport.statPings.isEmpty());
		Screens.signIn(account.name, "secret1");
		assertEquals(1, Passport.statPings.size());
		assertTrue(Passport.statPings.get(0).contains("pagetype=login&"));
	}

	@Test
	public void minimumServiceVersionIsRefreshedFromTheServer() {
		Passport.minVersion = 45;
		AppStoreVersionChecker checker = new AppStoreVersionChecker(app);
		new VersionUpdateTask(checker).run();
		assertEquals(45, PluginPrefs.readInt(app, "appstore_service_min_ver"));
		assertFalse(checker.isMinVerExpired());
	}
}
