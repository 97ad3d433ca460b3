/*
 * Runs the pay plug-in's settings pages, background SMS pay and login-for-pay under Robolectric
 * against the server's pay records. The settings tests open function code 1026 and move through
 * bound cards, the no-SMS limit, paged pay records, feedback, the coin balance and login expiry.
 * Amounts are kept in cents, and a page shows them divided by 100. Answers collect in results in
 * the order callbacks fire, so tests read them by index.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BoundCard;
import com.qihoo.gamecenter.sdk.pay.explain.PayPrefs;
import com.qihoo.gamecenter.sdk.standin.Passport;
import com.qihoo.gamecenter.sdk.standin.Pay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends PayTestBase {

	/**
	 * Opens the settings page for an order and requires its card entry to show before a test goes
	 * on.
	 */
	private ActivityController<ContainerActivity> settings() {
		ActivityController<ContainerActivity> controller = open(1026, order());
		assertNotNull(find(root(controller), "我的银行卡"));
		return controller;
	}

	/**
	 * Searches from the content view, not the decor view, so only the page's own views are
	 * matched.
	 */
	private static View root(ActivityController<ContainerActivity> controller) {
		return controller.get().findViewById(android.R.id.content);
	}

	private static boolean shows(ActivityController<ContainerActivity> controller, String text) {
		return find(root(controller), text) != null;
	}

	@Test
	public void settingsListTheBoundCardsAndUnbindOne() {
		// Two cards are bound on the server; the one ending 0005 is listed by the screen with its
		// bank and card type.
		Pay.cards.put(account.qid, new CopyOnWriteArrayList<>(Arrays.asList(
				new Pay.Card("6222020000000001", "13800001111"), new Pay.Card("6225880000000005", "13800001111"))));
		ActivityController<ContainerActivity> controller = settings();
		click(root(controller), "我的银行卡");
		Waits.until(() -> shows(controller, "招商银行 信用卡 尾号0005"));
		// The unbind that is clicked removes the card ending 0001, as the asserts that follow
		// show: that bank's name disappears and one card remains on the server.
		click(root(controller), "解绑");
		Waits.until(() -> "解绑成功".equals(toast()) && shows(controller, "招商银行 信用卡 尾号0005"));
		assertFalse(shows(controller, "工商银行"));
		assertEquals(1, Pay.cards.get(account.qid).size());

		// The first back returns from the card list to the settings menu and the second closes the
		// screen.
		controller.get().onBackPressed();
		assertTrue(shows(controller, "免密支付限额"));
		assertFalse(controller.get().isFinishing());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void settingsShowAndSetTheNoSmsLimit() {
		ActivityController<ContainerActivity> controller = settings();
		click(root(controller), "免密支付限额");
		Waits.until(() -> shows(controller, "单笔免验证码限额：200.00元"));
		click(root(controller), "设为500.00元");
		Waits.until(() -> shows(controller, "单笔免验证码限额：500.00元"));
		// 500.00 yuan is kept as 50000 cents, both in the local prefs and in the server's risk
		// limit for the qid.
		assertEquals(50000L, PayPrefs.getResetVerifyLimit(app));
		assertEquals(Long.valueOf(50000), Pay.riskLimits.get(account.qid));
	}

	@Test
	public void settingsPageThroughThePayRecordsByResult() {
		// Orders 0 and 1 succeed and the other 15 stay unpaid, 17 in all, so the first page of 15
		// needs one load-more for the last 2.
		for (int i = 0; i < 17; i++) {
			Pay.Order order = new Pay.Order(account.qid, "zfb", 100 * (i + 1), "金币" + i);
			order.status = i < 2 ? "success" : "unpaid";
			Pay.orders.put(order.id, order);
		}
		ActivityController<ContainerActivity> controller = settings();
		click(root(controller), "充值记录");
		ListView list = (ListView) findList(root(controller));
		Waits.until(() -> list.getAdapter().getCount() == 15);
		click(root(controller), "加载更多");
		Waits.until(() -> list.getAdapter().getCount() == 17);

		PayRecord record = (PayRecord) list.getAdapter().getItem(0);
		View item = list.getAdapter().getView(0, null, list);
		// Clicking the first record expands its view with the order number.
		list.performItemClick(item, 0, 0);
		assertTrue(find(item, "订单号：" + record.orderId) != null);

		// The success filter reloads the list and shows only the 2 successful orders.
		click(root(controller), "成功");
		ListView successes = (ListView) findList(root(controller));
		Waits.until(() -> successes.getAdapter().getCount() == 2);
		assertTrue(((PayRecord) successes.getAdapter().getItem(1)).isSuccess());
	}

	/**
	 * Depth-first search that returns the first ListView, or null when none is found; the list is
	 * found again after each filter change.
	 */
	private static View findList(View root) {
		if (root instanceof ListView) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = findList(((android.view.ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void settingsShowTheFeedbackAndTheCoinBalance() throws Exception {
		com.qihoo.gamecenter.sdk.standin.Support.feedbacks.add(new JSONObject().put("qid", account.qid)
				.put("question", "昨天充的6元未到账").put("answer", "已补发"));
		// A balance of 12345 cents shows as 123.45.
		Pay.balances.put(account.qid, 12345L);
		ActivityController<ContainerActivity> controller = settings();
		click(root(controller), "我的反馈");
		// The question and the reply are shown as one text, joined by a line break and the reply
		// label.
		Waits.until(() -> shows(controller, "昨天充的6元未到账\n客服回复：已补发"));
		controller.get().onBackPressed();
		click(root(controller), "360币余额");
		Waits.until(() -> shows(controller, "360币余额：123.45"));
	}

	@Test
	public void settingsEndWhenTheLoginExpires() throws Exception {
		ActivityController<ContainerActivity> controller = settings();
		Intent expired = new Intent();
		// A new intent with this action code ends the settings: the callback gets 4010201, the
		// screen finishes and an activity is started with the same action code.
		expired.putExtra("action_code", 4010202);
		controller.newIntent(expired);
		assertEquals("4010201", new JSONObject(results.get(0)).getString("error_code"));
		assertTrue(controller.get().isFinishing());
		assertEquals(4010202, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("action_code", 0));
	}

	/** The SMS billing point of the order, on a phone with a CMCC SIM. */
	private Intent smsOrder() {
		// SIM operator 46000 sets the phone's carrier for the SMS billing point; the three extras
		// give its cp, service and consumer codes.
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setSimOperator("46000");
		Intent intent = order();
		intent.putExtra("cp_id", "800001");
		intent.putExtra("cp_serviceid", "600000000001");
		intent.putExtra("consumer_code", "000000000001");
		return intent;
	}

	@Test
	public void backgroundSmsPaySendsTheOrdersSmsOrFailsWithTheReason() throws Exception {
		Intent unset = order();
		// An order without SMS parameters fails at once with error 1 and a toast asking for them.
		ContainerActivity.loadDispatcher().execute(app, 1025, unset, data -> results.add(data));
		assertEquals("1", new JSONObject(results.get(0)).getString("error_code"));
		assertEquals("请设置短信支付参数", toast());

		// Enabling SMS pay in the config lets the next calls reach the amount check.
		PayConfig.parseConfig("{\"error_code\":0,\"can_use_sms\":1}");
		Intent decimal = smsOrder();
		// A decimal amount is refused, because SMS pay takes only fixed amounts.
		decimal.putExtra("amount", "6.00");
		ContainerActivity.loadDispatcher().execute(app, 1025, decimal, data -> results.add(data));
		assertEquals("1", new JSONObject(results.get(1)).getString("error_code"));
		assertEquals("短信支付仅支持固定金额", toast());

		ContainerActivity.loadDispatcher().execute(app, 1025, smsOrder(), data -> results.add(data));
		// A valid order answers -2 (processing) asynchronously, after the SMS is sent.
		Waits.until(() -> results.size() == 3);
		JSONObject result = new JSONObject(results.get(2));
		assertEquals("-2", result.getString("error_code"));
		assertEquals("支付处理中", result.getString("error_msg"));
		// The sent text begins with 12 followed by cp_id, cp_serviceid and consumer_code in that
		// order: 12, 800001, 600000000001 and 000000000001.
		assertTrue(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText()
				.startsWith("12800001600000000001000000000001"));
	}

	@Test
	public void loginForPayAnswersTheNewTokenAndPrefetchesThePayConfig() throws Exception {
		com.qihoo.gamecenter.sdk.common.account.CurrentUser.clear();
		// a complete profile: the login's guide has nothing to ask after the login
		account.nick = "Payer";
		account.headShot = new byte[] {1};
		Pay.cards.put(account.qid, new CopyOnWriteArrayList<>(Arrays.asList(new Pay.Card("6227000000000002", "13800001111"))));
		Intent intent = new Intent(app, ContainerActivity.class);
		intent.putExtra("callback_id", com.qihoo.gamecenter.sdk.common.CallbackRegistry.register(data -> results.add(data)));
		// Code 1027 opens the login form; a successful login answers the new token and closes the
		// screen.
		ActivityController<ContainerActivity> controller = open(1027, intent);
		Waits.until(() -> input(root(controller), "用户名") != null);
		input(root(controller), "用户名").setText(account.name);
		input(root(controller), "密码").setText("secret1");
		click(root(controller), "立即登录");
		Waits.until(() -> !results.isEmpty());

		JSONObject result = new JSONObject(results.get(0));
		assertEquals(0, result.getInt("error_code"));
		assertEquals(account, Passport.tokens.get(result.getJSONObject("data").getString("access_token")));
		assertTrue(controller.get().isFinishing());
		// After the login the pay config and bound cards are fetched, so the test waits for the
		// card bind to load before reading the card's bank.
		Waits.until(CreditConfig::isBindSucc);
		assertTrue(PayConfig.isSmsPayEnable());
		assertEquals("建设银行", ((BoundCard) CreditConfig.getBindCards().get(0)).getBankName());
		// Only one answer arrives, so the config fetch adds no answer of its own.
		assertEquals(1, results.size());

		// log out again, so that the next login screen opens for a new login
		ContainerActivity.loadDispatcher().execute(app, 265, new Intent(), data -> results.add(data));
		// Waiting for the second answer makes sure the logout has finished before the test ends.
		Waits.until(() -> results.size() == 2);
	}
}
