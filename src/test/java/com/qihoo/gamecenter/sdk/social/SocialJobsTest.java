/*
 * Runs social plug-in jobs against the Passport and Social server models. setUp resets the
 * plug-in's singletons, creates the user and two friends with scores, and signs the user in. It
 * also installs a phone book through FakeContacts and waits for the phone-book hashing to finish.
 * Each test calls a job by function code through the container's dispatcher using run, which polls
 * until the callback fires and parses the JSON. The tests then check the answer, what the server
 * models recorded, and the saved privacy flags. signIn drives the real login screen for the tests
 * that check the login answer.
 */
package com.qihoo.gamecenter.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.cache.InnerUserCache;
import com.qihoo.gamecenter.sdk.social.plugin.cache.OfflineCache;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.ContactsDatabase;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.NameAndPinyinDbHelper;
import com.qihoo.gamecenter.sdk.social.plugin.cache2.PhoneMd5MemCache;
import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.PrivacySetter;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.Social;
import com.qihoo.gamecenter.sdk.standin.StandInServer;
import com.qihoo.gamecenter.sdk.support.Singletons;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	private Application app;
	private Passport.Account me;
	private Passport.Account wang;
	private Passport.Account bob;
	private String appKey;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// Drops the plug-in's cached singletons so that databases, prefs and caches from an
		// earlier test do not carry over.
		Singletons.reset(ContactsDatabase.class, NameAndPinyinDbHelper.class, SdkPrefs.class, PluginPrefs.class, OfflineCache.class, InnerUserCache.class,
				DrawableLoader.class);
		appKey = "game" + Passport.token(6);
		// The scores give the rank order Wang 300, Bob 120, user 50. Bob has no phone, so only
		// Wang can match a contact.
		me = player("Me", "13800000000", 50);
		wang = player("wang", "+86 138 1111 2222", 300);
		bob = player("Bob", null, 120);
		Social.addFriends(me, wang);
		Social.addFriends(me, bob);
		CurrentUser.clear();
		CurrentUser.setCookie(Passport.signIn(me));
		CurrentUser.setUserId(me.qid);
		CurrentUser.setExitEnabled(false);
		CurrentUser.setLoginEnabled(true);
		PluginPrefs.saveCurrentUser(app, me.name);
		// the phone book: a contact who does not play, and Wang under the name the user gave him
		FakeContacts.install("138-0000-9999", "张三", "+86 138 1111 2222", "老王");
		// after a login the plug-in hashes the phone book (SocialInitializer), once a process
		for (String flag : new String[] {"genStarted", "pushRequested", "generating", "pushRunning"}) {
			// Each guard flag is cleared on the shared instance so the hashing pass below starts
			// afresh instead of being skipped.
			Field field = PhoneMd5MemCache.class.getDeclaredField(flag);
			field.setAccessible(true);
			field.setBoolean(PhoneMd5MemCache.getInstance(), false);
		}
		PhoneMd5MemCache.getInstance().startGenCache(app);
		// Polls until the stored contact position reads -1, which these tests take as the hashing
		// pass having finished.
		Waits.until(() -> SdkPrefs.getDefaultInt(app, "plugin_contact_quert_position") == -1);
	}

	private Passport.Account player(String nick, String phone, long score) {
		// The random suffix keeps account names unique across tests. Scores are set under this
		// test's app key and also under example-app-key, the key the privacy tests hash.
		Passport.Account account = Passport.addAccount(nick.toLowerCase() + Passport.token(6), "secret1");
		account.nick = nick;
		account.phone = phone;
		Social.setScore(appKey, account, score);
		Social.setScore("example-app-key", account, score);
		return account;
	}

	/**
	 * Extras follow app_key as key and value pairs; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Intent intent(String... extras) {
		Intent intent = new Intent().putExtra("app_key", appKey);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** The job of the function code, as the host calls the plug-in. */
	private JSONObject run(int functionCode, Intent intent) throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		// The dispatcher answers through the callback, so the result is polled before it is
		// parsed.
		ContainerActivity.loadDispatcher().execute(app, functionCode, intent, result::set);
		Waits.until(() -> result.get() != null);
		return new JSONObject(result.get());
	}

	/**
	 * Matching by qid keeps the checks independent of list order; a missing qid fails with the
	 * whole list in the message.
	 */
	private static JSONObject byQid(JSONArray list, String qid) {
		for (int i = 0; i < list.length(); i++) {
			if (qid.equals(list.optJSONObject(i).optString("qid"))) {
				return list.optJSONObject(i);
			}
		}
		throw new AssertionError(qid + " not in " + list);
	}

	@Test
	public void friendListShowsContactNamesThenServesItsCacheUntilTheFriendsChange() throws Exception {
		// Wang appears under the contact name the phone book gives him, and Bob under his account
		// nick.
		JSONArray friends = run(514, new Intent()).getJSONArray("data");
		assertEquals(2, friends.length());
		assertEquals("老王", byQid(friends, wang.qid).getString("nick"));
		assertEquals("Bob", byQid(friends, bob.qid).getString("nick"));
		assertTrue(byQid(friends, bob.qid).getString("avatar").startsWith("http://images.example/"));

		// A changed nick is not seen while the friend set stays the same, because the cached list
		// is served.
		bob.nick = "Bobby";
		friends = run(514, new Intent()).getJSONArray("data");
		assertEquals("Bob", byQid(friends, bob.qid).getString("nick"));

		Passport.Account carol = player("Carol", null, 10);
		// Adding a friend changes the set, so the list is fetched again and Bob's new nick shows.
		Social.addFriends(me, carol);
		friends = run(514, new Intent()).getJSONArray("data");
		assertEquals(3, friends.length());
		assertEquals("Bobby", byQid(friends, bob.qid).getString("nick"));
	}

	@Test
	public void offlineModeAnswersFromTheLastOnlineRankList() throws Exception {
		// By default the list is ordered by descending score, Wang's 300 then Bob's 120; orderby 0
		// reverses it and puts the user's 50 first.
		JSONObject online = run(521, intent("start", "0", "count", "20"));
		JSONArray all = online.getJSONObject("data").getJSONArray("all");
		assertEquals(wang.qid, all.getJSONObject(0).getString("qid"));
		assertEquals("老王", all.getJSONObject(0).getString("nick"));
		assertEquals(bob.qid, all.getJSONObject(1).getString("qid"));
		assertEquals(me.qid, online.getJSONObject("data").getJSONObject("self").getString("qid"));
		JSONObject ascending = run(521, intent("start", "0", "count", "20", "orderby", "0"));
		assertEquals(me.qid, ascending.getJSONObject("data").getJSONArray("all").getJSONObject(0).getString("qid"));

		Social.setScore(appKey, bob, 1000);
		// With exit enabled, the job answers exactly the saved first page despite Bob's new score,
		// and a page beyond it still has errno 0.
		CurrentUser.setExitEnabled(true);
		assertEquals(online.toString(), run(521, intent("start", "0", "count", "20")).toString());
		assertEquals(0, run(521, intent("start", "20", "count", "20")).getInt("errno"));
	}

	@Test
	public void friendRankNeedsPagesOfTwentyAndHoldsTheUserAndFriends() throws Exception {
		// A page size of 10 is rejected with errno 400.
		JSONObject small = run(522, intent("start", "0", "count", "10"));
		assertEquals(400, small.getInt("errno"));

		JSONObject data = run(522, intent("start", "0", "count", "20")).getJSONObject("data");
		JSONArray all = data.getJSONArray("all");
		// The page holds the user and both friends. The user, lowest at 50, is last, while self
		// reports rank 2.
		assertEquals(3, all.length());
		assertEquals("老王", all.getJSONObject(0).getString("nick"));
		assertEquals(me.qid, all.getJSONObject(2).getString("qid"));
		assertEquals("2", data.getJSONObject("self").getString("rank"));
	}

	@Test
	public void recommendedUsersAreNeitherTheUserNorFriends() throws Exception {
		JSONArray users = run(523, intent()).getJSONObject("data").getJSONArray("recommusers");
		assertTrue(users.length() > 0);
		for (int i = 0; i < users.length(); i++) {
			String qid = users.getJSONObject(i).getString("qid");
			assertFalse(qid.equals(me.qid) || qid.equals(wang.qid) || qid.equals(bob.qid));
			assertTrue(users.getJSONObject(i).has("avatar"));
		}
	}

	@Test
	public void singleFriendInfoAndTheErrorReportOfAFailedCall() throws Exception {
		JSONObject info = run(515, intent("qid", wang.qid)).getJSONObject("data");
		assertEquals(wang.qid, info.getString("qid"));
		assertEquals("老王", info.getString("nick"));

		// An unknown qid gives errno 1. The failed call is reported to the server in the
		// background, so the report is polled.
		assertEquals(1, run(515, intent("qid", "1")).getInt("errno"));
		Waits.until(() -> Social.failedReports.stream().anyMatch(report -> "1".equals(report.get("errcode"))
				&& report.get("api").contains("getinfo") && report.get("content").contains("no such user")));
	}

	@Test
	public void phoneListFriendsAndContactNames() throws Exception {
		// Only friends found in the phone book are listed; Wang's number, written +86 138 1111
		// 2222, matches his contact.
		JSONArray friends = run(516, intent()).getJSONArray("data");
		assertEquals("老王", byQid(friends, wang.qid).getString("nick"));
		// Bob is a friend but not in the phone book
		assertEquals(1, friends.length());

		// Contacts are looked up by the MD5 of their bare digits, so the contact stored as
		// 138-0000-9999 answers to md5 of 13800009999. An unknown hash gives errno 400.
		JSONObject nick = run(519, intent("phone", Md5Util.md5("13800009999")));
		assertEquals("张三", nick.getJSONObject("data").getString("nick"));
		assertEquals(400, run(519, intent("phone", Md5Util.md5("13900000000"))).getInt("errno"));
	}

	@Test
	public void inviteListAsksForThePhoneBookAndSearchesByPinyin() throws Exception {
		AtomicReference<String> refused = new AtomicReference<>();
		// Without stored consent, the job starts the consent screen with function code 531 and
		// waits; the test answers its callback with false itself.
		ContainerActivity.loadDispatcher().execute(app, 518, intent("start", "0", "count", "20"), refused::set);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(531, ask.getIntExtra("function_code", 0));
		CallbackRegistry.getCallback(ask.getLongExtra("callback_id", 0)).onFinished("false");
		Waits.until(() -> refused.get() != null);
		// A refusal still produces an answer, here with two entries.
		assertEquals(2, new JSONObject(refused.get()).getJSONArray("data").length());

		// With consent saved, the list grows to three: the contact who does not play comes last,
		// and Wang gets sortkey 1.
		SdkPrefs.putDefaultString(app, "usr_agree_access_contacts", "true");
		JSONArray list = run(518, intent("start", "0", "count", "20")).getJSONArray("data");
		assertEquals(3, list.length());
		assertEquals("张三", list.getJSONObject(2).getString("nick"));
		assertEquals("1", byQid(list, wang.qid).getString("sortkey"));

		// The key matches the pinyin of contact names, so zhang finds 张三. Starting at 2 of three
		// entries leaves one.
		JSONArray found = run(518, intent("start", "0", "count", "20", "key", "zhang")).getJSONArray("data");
		assertEquals(1, found.length());
		assertEquals("张三", found.getJSONObject(0).getString("nick"));
		assertEquals(1, run(518, intent("start", "2", "count", "20")).getJSONArray("data").length());
	}

	@Test
	public void invitingAContactSendsTheSmsAndMarksTheContact() throws Exception {
		SdkPrefs.putDefaultString(app, "usr_agree_access_contacts", "true");
		run(518, intent("start", "0", "count", "20"));
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		PrivacySetter.setInviteNickAgreed(app, true);

		// A phone invite sends the SMS to the contact's plain number, with the nick put before the
		// message and a full-width comma between them: Me and 来玩吧 give Me，来玩吧.
		JSONObject res = run(517,
				intent("phone", Md5Util.md5("13800009999"), "sms", "来玩吧", "nick_name", "Me"));
		assertEquals(1, res.getJSONObject("data").getInt("status"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800009999", sms.getDestinationAddress());
		assertEquals("Me，来玩吧", sms.getText());
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The entry at position 2, the invited contact, is now marked is_invited.
		JSONArray list = run(518, intent("start", "2", "count", "1")).getJSONArray("data");
		assertEquals(1, list.getJSONObject(0).getInt("is_invited"));

		// Inviting by qid from the global rank reaches the server's invite endpoint, and the
		// record also holds the earlier phone invite's endpoint.
		res = run(517, intent("qid", bob.qid, "from", "globalrank"));
		assertEquals(1, res.getJSONObject("data").getInt("status"));
		assertTrue(Social.invitations.get(me.qid).contains("/9/friend/invite"));
		assertTrue(Social.invitations.get(me.qid).contains("/9/friend/phoneinvite"));
	}

	@Test
	public void privacyFlagsAreUploadedUntilTheServerTakesThem() throws Exception {
		PrivacySetter.setContactsAgreed(app, true);
		// The sync flag clears only after the server has taken the upload, and its recorded value
		// for the user is then 1.
		PrivacySetter.getInstance().uploadPrivacy(app);
		Waits.until(() -> Social.privacyUploads.containsKey(me.qid));
		Waits.until(() -> !PrivacySetter.isSyncNeeded(app));
		assertEquals(1, (int) Social.privacyUploads.get(me.qid));
	}

	/** The shown view that matches. */
	private static View find(View view, Predicate<View> match) {
		// isShown requires every ancestor to be visible as well. The search is depth-first and
		// returns the first match in child order.
		if (view.isShown() && match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static EditText box(View root, String hint) {
		return (EditText) find(root, view -> view instanceof EditText && String.valueOf(((EditText) view).getHint()).contains(hint));
	}

	/** Signs the account in on the login screen (257), opened as a game opens it; answers the JSON the game gets. */
	private JSONObject signIn(Passport.Account account) throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		// Opens the login screen without auto login or the guide, and routes its answer to result
		// through the callback registry.
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("function_code", 257)
				.putExtra("try_auto_login", false).putExtra("hide_guide", true)
				.putExtra("callback_id", CallbackRegistry.register(result::set))).setup().get();
		View root = screen.getWindow().getDecorView();
		Waits.until(() -> box(root, "用户名") != null);
		box(root, "用户名").setText(account.name);
		box(root, "密码").setText("secret1");
		// Clicks the view showing exactly the login text, then polls for the answer before closing
		// the screen.
		find(root, view -> view instanceof TextView && "立即登录".equals(((TextView) view).getText().toString())).performClick();
		Waits.until(() -> result.get() != null);
		screen.finish();
		// the login screen's stat is the login tests' to count
		Passport.statPings.clear();
		return new JSONObject(result.get());
	}

	@Test
	public void loginAnswersTheGameWithContactNicksAndWithoutPrivateKeys() throws Exception {
		// the user allowed this game to read the phone book, on another device
		Social.privacy.put(me.qid, new JSONObject().put("sdkaccesscontact", new JSONArray().put(Md5Util.md5("example-app-key")))
				.put("sdkinvitefriendname", new JSONArray()));
		// The local invite-nick consent set here is replaced at login by the server's empty list,
		// as the last assertion shows.
		PrivacySetter.setInviteNickAgreed(app, true);
		// The answer lists friends under contact names but leaves out phone, qid and privacy, and
		// user_me drops its id. The phone goes to CurrentUser's extra info instead.
		JSONObject user = signIn(me).getJSONObject("data").getJSONObject("user_login_res").getJSONObject("data");
		assertEquals("老王", byQid(user.getJSONArray("newfriends"), wang.qid).getString("nick"));
		assertEquals("Bob", byQid(user.getJSONArray("newfriends"), bob.qid).getString("nick"));
		for (String key : new String[] {"phone", "qid", "privacy"}) {
			assertFalse(key, user.has(key));
		}
		assertFalse(user.getJSONObject("accessinfo").getJSONObject("user_me").has("id"));
		assertEquals("13800000000", CurrentUser.getExtraInfo());
		assertTrue(PrivacySetter.isContactsAgreed(app));
		assertFalse(PrivacySetter.isInviteNickAgreed(app));
	}

	@Test
	public void theInviteNickConsentIsReadWithoutAContactsList() throws Exception {
		// Only the invite-nick list holds this game's hashed key; with no contacts list, the
		// contacts consent stays false.
		Social.privacy.put(me.qid, new JSONObject().put("sdkinvitefriendname", new JSONArray().put(Md5Util.md5("example-app-key"))));
		signIn(me);
		assertTrue(PrivacySetter.isInviteNickAgreed(app));
		assertFalse(PrivacySetter.isContactsAgreed(app));
	}

	@Test
	public void privacyChangedOnTheDeviceGoesUpAtLoginAndStaysFromTheGame() throws Exception {
		Social.privacy.put(me.qid, new JSONObject().put("sdkaccesscontact", new JSONArray()).put("sdkinvitefriendname", new JSONArray()));
		// the settings were changed here while the server could not be reached
		PrivacySetter.setInviteNickAgreed(app, true);
		// Marks the local settings as unsynced for this user, so login uploads them once instead
		// of taking the server's empty lists, and the local consent stays true.
		SdkPrefs.putPluginString(app, "user_privacy_setting_need_sync_" + me.qid, "true");
		JSONObject user = signIn(me).getJSONObject("data").getJSONObject("user_login_res").getJSONObject("data");
		assertFalse(user.has("privacy"));
		Waits.until(() -> !PrivacySetter.isSyncNeeded(app));
		assertEquals(1, (int) Social.privacyUploads.get(me.qid));
		assertTrue(PrivacySetter.isInviteNickAgreed(app));
	}
}
