package com.qihoo.gamecenter.sdk.login;

import static com.qihoo.gamecenter.sdk.login.Screens.click;
import static com.qihoo.gamecenter.sdk.login.Screens.root;
import static com.qihoo.gamecenter.sdk.login.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	private Passport.Account account;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		account = Passport.addAccount("player" + Passport.token(6), "secret1");
		account.nick = "Player";
		account.phone = "13800001111";
		account.headShot = new byte[] {1};
		CurrentUser.clear();
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	@Test
	public void nameAndPasswordLogInAndAnswerTheTokenOfTheSession() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		ContainerActivity screen = Screens.open(257, new Intent(), result);
		View root = root(screen);
		Waits.until(() -> Screens.search(root, android.widget.EditText.class, "用户名") != null);
		type(root, "用户名", account.name);
		type(root, "密码", "secret1");
		click(root, "立即登录");
		Waits.until(() -> result.get() != null);

		JSONObject json = new JSONObject(result.get());
		assertEquals(0, json.getInt("errno"));
		String token = json.getJSONObject("data").getString("access_token");
		assertEquals(account, Passport.tokens.get(token));
		assertTrue(screen.isFinishing());
	}
}
