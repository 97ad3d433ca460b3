/*
 * Drives the pay screen end to end under Robolectric. Each test builds an order intent from
 * PayTestBase and opens the container activity with function code 1028. It then waits for the pay
 * center or a dialog and clicks through a channel by the texts it shows. Finally it checks the
 * JSON the caller's callback receives, along with the orders and cards held in Pay's static
 * tables. DispatcherPay.release() must run before any further open in the same test, because a pay
 * screen opened while another is held finishes at once.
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
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.standin.Pay;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest extends PayTestBase {

	/** Opens the pay screen and waits for the pay center (after the bound-card query finds none). */
	private ActivityController<ContainerActivity> payCenter(Intent intent) {
		ActivityController<ContainerActivity> controller = open(1028, intent);
		// payCenterOf returns null, instead of throwing, while the view tree is not built yet, so
		// it can serve directly as the polling condition.
		Waits.until(() -> payCenterOf(controller) != null);
		return controller;
	}

	/**
	 * Walks from content to its first child and then to that child's first child. If a level is
	 * missing or is not a FrameLayout, the result is null rather than a cast error; content itself
	 * is assumed to be a FrameLayout.
	 */
	private static PayCenter payCenterOf(ActivityController<ContainerActivity> controller) {
		View content = controller.get().findViewById(android.R.id.content);
		View container = content == null ? null : ((FrameLayout) content).getChildAt(0);
		View child = container instanceof FrameLayout ? ((FrameLayout) container).getChildAt(0) : null;
		return child instanceof PayCenter ? (PayCenter) child : null;
	}

	/**
	 * Reads error_code from a callback result, so a result carrying error_code -1 gives -1. A
	 * result without that key throws JSONException and fails the test.
	 */
	private static int code(String result) throws Exception {
		return new JSONObject(result).getInt("error_code");
	}

	@Test
	public void theCallersExtrasAreCheckedBeforeTheScreenOpens() {
		// An empty access token is refused before any view is built. The activity is already
		// finishing when setup returns, and the reason arrives as a toast.
		CurrentUser.setSecondaryExtra("");
		assertTrue(open(1028, order()).get().isFinishing());
		assertEquals("支付参数ACCESS_TOKEN为空，无法调用支付", toast());

		CurrentUser.setSecondaryExtra(token);
		// Released before each further open, so the next screen is judged on its extras and not
		// refused as a second pay screen.
		DispatcherPay.release();
		Intent foreign = order();
		foreign.putExtra("qihoo_user_id", "999");
		assertTrue(open(1028, foreign).get().isFinishing());
		assertEquals("支付QIHOO_USER_ID与登录用户不一致，无法调用支付", toast());

		DispatcherPay.release();
		Intent unregistered = order();
		// A callback id the registry does not hold also finishes the screen; no toast text is
		// checked for this case.
		unregistered.putExtra("callback_id", -5L);
		assertTrue(open(1028, unregistered).get().isFinishing());
	}

	@Test
	public void payCenterListsTheChannelsAndTheServersListReplacesThem() {
		// The service stops offering JCARD, but PayTestBase cleared the saved channel list, so the
		// first screen still shows the JCARD entry.
		Pay.channels.remove("JCARD");
		ActivityController<ContainerActivity> first = payCenter(order());
		PayCenter center = payCenterOf(first);
		assertNotNull(find(center, "骏网卡"));
		assertNotNull(find(center, "支付金额:6.00元"));
		// Waits until the server's channel list and bank guide text are saved to prefs, because
		// the second screen reads them from there.
		Waits.until(() -> PrefUtil.getString(app, "com.qihoo.gamecenter.sdk.pay.types_v105") != null
				&& !PrefUtil.getString(app, "com.qihoo.gamecenter.sdk.pay.types_v105").isEmpty());
		Waits.until(() -> "银行卡支付，单笔1.00元至5000.00元".equals(PrefUtil.getString(app, "com.qihoo.gamecenter.sdk.pay.explain.BANK_QUICKPAY")));

		DispatcherPay.release();
		PayCenter second = payCenterOf(payCenter(order()));
		// The saved list lacks JCARD, so the second screen drops it and shows the bank guide text
		// saved above.
		assertNull(find(second, "骏网卡"));
		assertNotNull(find(second, "支付宝"));
		assertNotNull(find(second, "银行卡支付，单笔"));
	}

	@Test
	public void anExpiredTokenEndsThePayWithTheLoginExpiredDialog() throws Exception {
		// A token Passport does not know: the screen relaunches itself with action code 4010201
		// instead of building the pay center.
		CurrentUser.setSecondaryExtra("expired");
		ActivityController<ContainerActivity> controller = open(1028, order());
		Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(4010201, relaunch.getIntExtra("action_code", 0));

		// Robolectric only records the started intent, so it is handed back to the same activity
		// by hand, which then shows the expiry dialog.
		controller.newIntent(relaunch);
		assertTrue(dialogShows("登录已失效,请重新登录"));
		click(dialog(), "确定");
		// Confirming the dialog answers the caller with that same code and closes the screen.
		assertEquals(4010201, code(results.get(0)));
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * Finds the newest order of the signed-in account for one channel by keeping the largest
	 * numeric id, so ids 7 and 12 give 12. Returns null when nothing matches, and a non-numeric id
	 * throws NumberFormatException.
	 */
	private Pay.Order lastOrder(String bankCode) {
		Pay.Order last = null;
		for (Pay.Order order : Pay.orders.values()) {
			if (order.qid.equals(account.qid) && order.bankCode.equals(bankCode)
					&& (last == null || Long.parseLong(order.id) > Long.parseLong(last.id))) {
				last = order;
			}
		}
		return last;
	}

	@Test
	public void aNewBankCardIsCheckedThenPaysWithTheSmsCodeAndIsUnpaid() throws Exception {
		ActivityController<ContainerActivity> controller = payCenter(order());
		PayCenter center = payCenterOf(controller);
		click(center, "银行卡");
		input(center, "银行卡号").setText("6222020000000001");
		// The field regroups the digits in fours as they are typed.
		assertEquals("6222 0200 0000 0001", input(center, "银行卡号").getText().toString());
		input(center, "银行预留手机号").setText("13800001111");
		// Submitting a new card first checks it with the service. The code dialog appears only
		// after that check, and the card line then names the bank and card type found.
		click(center, "立即支付");
		Waits.until(() -> dialogShows("请输入验证码"));
		assertNotNull(find(center, "工商银行 储蓄卡"));

		// Always types a code other than the order's: 111111 if the order holds 000000, otherwise
		// 000000. This guarantees the payment is refused.
		input(dialog(), "短信验证码").setText("000000".equals(lastOrder("BANK_QUICKPAY").code) ? "111111" : "000000");
		click(dialog(), "确定");
		Waits.until(() -> dialogShows("支付失败"));
		assertTrue(dialogShows("短信验证码错误"));
		click(dialog(), "×");
		// Closing the failure dialog answers the caller with error_code 1 and ends the screen.
		assertEquals(1, code(results.get(0)));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void anOrderWithoutAnAmountTakesThePlayersAndRefusesAWrongOne() {
		Intent intent = order();
		// Without amount the pay center asks the player for one, and paying with that box empty is
		// refused by toast.
		intent.removeExtra("amount");
		PayCenter center = payCenterOf(payCenter(intent));
		click(center, "银行卡");
		click(center, "立即支付");
		assertEquals("自定义金额有误，请重新输入", toast());

		input(center, "请输入支付金额(元)").setText("10");
		input(center, "银行卡号").setText("6222020000000001");
		input(center, "银行预留手机号").setText("13800001111");
		click(center, "立即支付");
		Waits.until(() -> dialogShows("请输入验证码"));
		// Amounts are kept in hundredths of a yuan: the 10 typed becomes 1000, just as the default
		// "600" is shown as 6.00元.
		assertEquals(1000, lastOrder("BANK_QUICKPAY").amount);
		// Index 0 of getCompoundDrawables is the left drawable, so the recognised card line
		// carries an icon.
		assertNotNull(((android.widget.TextView) find(center, "工商银行 储蓄卡")).getCompoundDrawables()[0]);
		// Another wrong code; the dialog that follows still names the product and the amount the
		// player typed.
		input(dialog(), "短信验证码").setText("000000".equals(lastOrder("BANK_QUICKPAY").code) ? "111111" : "000000");
		click(dialog(), "确定");
		Waits.until(() -> dialogShows("商品：金币  金额：10.00元"));
	}

	@Test
	public void aBoundCardPaysFromItsDialogOnceTheServiceSaysPaid() throws Exception {
		// With a card already bound, the screen opens on the bound-card dialog. Pay.paid makes the
		// service report the order as paid.
		Pay.Card card = new Pay.Card("6227000000000002", "13800001111");
		Pay.cards.put(account.qid, new java.util.concurrent.CopyOnWriteArrayList<>(new Pay.Card[] {card}));
		Pay.paid = true;
		ActivityController<ContainerActivity> controller = open(1028, order());
		Waits.until(() -> dialogShows("建设银行 储蓄卡 尾号0002"));
		click(dialog(), "立即支付");
		Waits.until(() -> dialogShows("请输入验证码"));
		// This time the order's own SMS code is entered, so the payment goes through.
		input(dialog(), "短信验证码").setText(lastOrder("BANK_QUICKPAY").code);
		click(dialog(), "确定");
		Waits.until(() -> dialogShows("支付成功"));
		click(dialog(), "返回游戏");
		assertEquals(0, code(results.get(0)));
		// On success the channel code is saved to prefs, and the order records which bound card
		// paid.
		assertEquals("BANK_QUICKPAY", PrefUtil.getString(app, "pay_success_status_key"));
		assertEquals(card.bindId, lastOrder("BANK_QUICKPAY").card.bindId);
	}

	@Test
	public void theBuiltInGuidesLeaveAGuideTheServerSentForAnotherChannel() {
		String zfb = "com.qihoo.gamecenter.sdk.pay.explain.zfb";
		// A guide saved for zfb before the screen opens; loading the guides for other channels
		// must not overwrite it.
		PrefUtil.putString(app, zfb, "支付宝支付，单笔1.00元至100000.00元");
		payCenter(order());
		// MOBILE_PAYPALM's guide being filled shows that the guide load has run.
		Waits.until(() -> !android.text.TextUtils.isEmpty(
				PrefUtil.getString(app, "com.qihoo.gamecenter.sdk.pay.explain.MOBILE_PAYPALM")));
		assertEquals("支付宝支付，单笔1.00元至100000.00元", PrefUtil.getString(app, zfb));
	}

	@Test
	public void theBoundCardDialogGivesWayToOtherChannels() {
		Pay.cards.put(account.qid, new java.util.concurrent.CopyOnWriteArrayList<>(
				new Pay.Card[] {new Pay.Card("6227000000000002", "13800001111")}));
		ActivityController<ContainerActivity> controller = open(1028, order());
		Waits.until(() -> dialogShows("建设银行"));
		// Choosing other channels closes the dialog and builds the pay center with the order's
		// amount.
		click(dialog(), "其它支付方式");
		assertNotNull(payCenterOf(controller));
		assertNotNull(find(payCenterOf(controller), "支付金额:6.00元"));
	}

	@Test
	public void theBoundCardStaysCheckedWhenTheScreenComesBack() {
		Pay.cards.put(account.qid, new java.util.concurrent.CopyOnWriteArrayList<>(
				new Pay.Card[] {new Pay.Card("6227000000000002", "13800001111")}));
		ActivityController<ContainerActivity> controller = open(1028, order());
		Waits.until(() -> dialogShows("建设银行 储蓄卡 尾号0002"));
		// A pause and resume must keep the bound card's radio button checked in the dialog, which
		// is still showing.
		controller.pause().resume();
		assertTrue(((android.widget.RadioButton) find(dialog(), "建设银行 储蓄卡 尾号0002")).isChecked());
	}

	@Test
	public void creditPayShowsTheCreditThenAsksThePinAndIsRefused() {
		PayCenter center = payCenterOf(payCenter(order()));
		click(center, "先玩后付");
		input(center, "手机号").setText("13800001111");
		// The credit channel needs a phone number and a credit query before paying; the level line
		// appears once the query returns.
		click(center, "查询信用额度");
		Waits.until(() -> find(center, "信用等级：1") != null);
		click(center, "立即支付");
		Waits.until(() -> dialogShows("请输入验证码"));
		// Even with the right SMS code the service refuses, and the failure dialog gives the
		// reason.
		input(dialog(), "短信验证码").setText(lastOrder("CREDIT_MO9").code);
		click(dialog(), "确定");
		Waits.until(() -> dialogShows("支付失败"));
		assertTrue(dialogShows("信用额度不足，未支付"));
	}

	@Test
	public void alipayNeedsItsAppAndComesBackUnpaid() {
		PayCenter center = payCenterOf(payCenter(order()));
		click(center, "支付宝");
		// With no Alipay package installed the screen asks for the app, and choosing other
		// channels returns to the pay center.
		click(center, "去支付宝付款");
		Waits.until(() -> dialogShows("请安装支付宝后，重新支付~"));
		click(dialogWith("请安装支付宝后"), "其它支付方式");

		android.content.pm.PackageInfo alipay = new android.content.pm.PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		// Registering a package with this name on the shadow package manager lets the screen go
		// on. The pay then comes back unpaid, and the order's status stays unpaid.
		shadowOf(app.getPackageManager()).installPackage(alipay);
		click(center, "去支付宝付款");
		Waits.until(() -> dialogShows("支付失败"));
		assertTrue(dialogShows("充值未成功"));
		assertEquals("unpaid", lastOrder("zfb").status);
	}

	@Test
	public void aRechargeCardIsRefusedNamingItsLastDigits() {
		PayCenter center = payCenterOf(payCenter(order()));
		click(center, "充值卡");
		click(center, "10.00元");
		// Paying with the card fields still empty is refused with the verification message, which
		// carries no card digits.
		click(center, "立即付款");
		Waits.until(() -> dialogShows("卡号密码验证失败，请稍后再试。"));
		click(dialog(), "其它支付方式");
		input(center, "卡号").setText("1234567812345678");
		input(center, "密码").setText("987654");
		click(center, "立即付款");
		Waits.until(() -> dialogShows("支付失败"));
		// Once a number is entered, the message names its last four digits: 1234567812345678 gives
		// 5678.
		assertTrue(dialogShows("充值卡(尾号:5678)卡号密码验证失败，请稍后再试。"));
	}

	@Test
	public void coinPayHandsTheOrderToTheCoinScreenAndItsResultComesBack() throws Exception {
		ActivityController<ContainerActivity> controller = payCenter(order());
		PayCenter center = payCenterOf(controller);
		click(center, "360币");
		// The balance line appears only once the balance query has answered.
		Waits.until(() -> find(center, "360币余额：0.00") != null);
		click(center, "用360币支付");
		// The coin screen is started for a result, and its intent carries a 32-character seckey
		// and a resource folder path.
		Waits.until(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult started =
				shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		assertEquals("com.zentero.qcoinpay.QcoinActivity", started.intent.getComponent().getClassName());
		assertEquals("360sdk_res/244", started.intent.getStringExtra("basefolder_load"));
		assertEquals(32, started.intent.getStringExtra("seckey").length());

		// Feeding result code 100 back to the activity leads to the success dialog and error_code
		// 0.
		shadowOf(controller.get()).receiveResult(started.intent, 100, null);
		assertTrue(dialogShows("支付成功"));
		click(dialog(), "返回游戏");
		assertEquals(0, code(results.get(0)));
	}

	@Test
	public void backOnThePayCenterCancelsThePay() throws Exception {
		ActivityController<ContainerActivity> controller = payCenter(order());
		// Back on the pay center answers the caller with error_code -1 and finishes the screen.
		controller.get().onBackPressed();
		assertEquals(-1, code(results.get(0)));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void customerServiceIsOpenedAsFunction2057() {
		ActivityController<ContainerActivity> controller = payCenter(order());
		// The customer-service link starts an activity for a result, with request code 107 and
		// function code 2057.
		click(payCenterOf(controller), "联系客服");
		org.robolectric.shadows.ShadowActivity.IntentForResult started =
				shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(107, started.requestCode);
		assertEquals(2057, started.intent.getIntExtra("function_code", 0));
	}

	@Test
	public void aSecondPayScreenWhileTheFirstIsOpenIsClosedUntilReleased() {
		ActivityController<ContainerActivity> first = payCenter(order());
		// A second pay screen finishes at once while the first is held. After release a third
		// stays open, and the first is untouched.
		assertTrue(open(1028, order()).get().isFinishing());
		DispatcherPay.release();
		assertFalse(open(1028, order()).get().isFinishing());
		assertFalse(first.get().isFinishing());
	}

	/** A CMCC SIM, SMS pay switched on for the user, and the carrier's billing point in the order. */
	private Intent smsOrder() {
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setSimOperator("46000");
		// PayConfig holds this config statically; PayTestBase resets it before each test to a
		// config without can_use_sms.
		com.qihoo.gamecenter.sdk.pay.config.PayConfig.parseConfig("{\"error_code\":0,\"can_use_sms\":1}");
		Intent intent = order();
		intent.putExtra("cp_id", "800001");
		intent.putExtra("cp_serviceid", "600000000001");
		intent.putExtra("consumer_code", "000000000001");
		intent.putExtra("sms_compay_name", "示例公司");
		return intent;
	}

	@Test
	public void smsBillingSendsTheOrdersSmsAndAnswersInProgress() throws Exception {
		// With SMS billing available, the screen opens straight into the SMS guide, which names
		// the company from the extras.
		open(1028, smsOrder());
		Waits.until(() -> dialogShows("服务提供商：示例公司"));
		click(dialogWith("服务提供商"), "立即支付");
		// The result query times out here, so the sent SMS is read from the shadow SMS manager
		// after the timeout dialog shows.
		Waits.until(() -> dialogShows("支付结果查询超时"));
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
				shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("106588992", sms.getDestinationAddress());
		String orderId = lastOrder("SMS").id;
		// The expected text ends with the order id left-padded with zeros to 16 characters.
		// Sixteen zeros are put in front of the id, and then as many characters as the id has are
		// dropped from the front, so id 42 gives 0000000000000042. This holds for ids of up to 16
		// digits.
		assertEquals("12800001600000000001000000000001" + "1000000000000000000000"
				+ ("0000000000000000" + orderId).substring(orderId.length()), sms.getText());
		click(dialogWith("支付结果查询超时"), "×");
		// Closing the timeout dialog answers the caller with error_code -2.
		assertEquals(-2, code(results.get(0)));
	}

	@Test
	public void leavingTheSmsGuideAsksFirstAndCanTurnToOtherChannels() {
		ActivityController<ContainerActivity> controller = open(1028, smsOrder());
		Waits.until(() -> dialogShows("服务提供商：示例公司"));
		// Closing the guide asks for confirmation instead of ending the pay.
		click(dialogWith("服务提供商"), "×");
		assertTrue(dialogShows("支付尚未完成，您确认退出此次支付吗？"));
		click(dialogWith("支付尚未完成"), "其它支付方式");
		assertNotNull(payCenterOf(controller));
		// Turning to other channels shows the pay center without answering the caller.
		assertTrue(results.isEmpty());
	}
}
