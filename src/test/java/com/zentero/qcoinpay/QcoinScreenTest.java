/*
 * Robolectric tests of QcoinActivity, the coin payment screen, built on PayTestBase's order(),
 * account, app and its find, click, input and toast helpers. coinScreen runs the coin order task
 * from a ContainerActivity host, waits for the host to start an activity for result and builds
 * QcoinActivity from that intent, ready once the goods line shows. The tests then go through
 * setting the first pay password, a refused weak or wrong password, short balance, a paid order,
 * the leave confirmation, and a password reset by an SMS code or by the security answer. sms
 * builds the broadcast an incoming text message arrives as, so the code field can fill itself.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.gamecenter.sdk.Waits;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.PayTestBase;
import com.qihoo.gamecenter.sdk.pay.PaymentManager;
import com.qihoo.gamecenter.sdk.pay.creditcard.QiHooCoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.qcoin.AClosure;
import com.qihoo.gamecenter.sdk.pay.qcoin.QcoinParams;
import com.qihoo.gamecenter.sdk.standin.Pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class QcoinScreenTest extends PayTestBase {

	/** The 360-coin screen as the pay screen's coin channel opens it for a 6-yuan order. */
	private ActivityController<QcoinActivity> coinScreen() {
		// The host gets the same order() intent as the payment, so both describe one order.
		Activity host = Robolectric.buildActivity(ContainerActivity.class, order()).setup().get();
		Intent pay = order();
		// The amount is in hundredths: "600" is shown as 6.00 yuan.
		pay.putExtra("pay_amount", "600");
		new QiHooCoinOrderTask(host, pay).start(new AClosure(new QcoinParams(host, pay, new PaymentManager.PayCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(PaymentManager.PayStatus status, String payres, String errmsg) {
				// Any result reported while the screen is being opened means the order task
				// failed, so the test fails with its status and message.
				throw new AssertionError(status + " " + errmsg);
			}
		})));
		// The order task finishes asynchronously, and Robolectric does not launch the activity it
		// starts, so the screen is built by hand from the intent it was given.
		Waits.until(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
		ActivityController<QcoinActivity> screen = Robolectric.buildActivity(QcoinActivity.class,
				shadowOf(host).getNextStartedActivityForResult().intent).setup();
		Waits.until(() -> shows(screen, "商品：金币"));
		return screen;
	}

	private static View root(ActivityController<QcoinActivity> screen) {
		return screen.get().findViewById(android.R.id.content);
	}

	private static boolean shows(ActivityController<QcoinActivity> screen, String text) {
		// A view that exists but is hidden, itself or through a parent, does not count as shown.
		View view = find(root(screen), text);
		return view != null && view.isShown();
	}

	private static void back(ActivityController<QcoinActivity> screen) {
		// A full down-then-up press goes through dispatchKeyEvent, so the screen's own back
		// handling runs as it would for the hardware key.
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Sets the first pay password on the pay page, which pays with it at once. */
	private void setPayPassword(ActivityController<QcoinActivity> screen, String password) {
		// On the first call the pay page still shows 立即支付; after a refused password the
		// set-password form is still open, so the tap is skipped.
		if (find(root(screen), "设置并支付") == null) {
			click(root(screen), "立即支付");
		}
		View root = root(screen);
		input(root, "360帐号登录密码").setText(account.password);
		input(root, "设置支付密码(6-18位)").setText(password);
		input(root, "再次输入支付密码").setText(password);
		input(root, "密保问题").setText("我的小学");
		input(root, "密保答案").setText("实验小学");
		click(root, "设置并支付");
	}

	@Test
	public void theFirstPayPasswordIsSetThenAWrongOneIsRefusedAndTheCoinsAreShort() {
		ActivityController<QcoinActivity> screen = coinScreen();
		assertTrue(shows(screen, "商品：金币\n金额：6.00元"));
		setPayPassword(screen, "abcdef");
		// "abcdef" uses letters only and is refused; "abc123" mixes letters and digits and is
		// accepted.
		assertEquals("支付密码须由字母、数字、符号中的至少两种组成", toast());
		setPayPassword(screen, "abc123");
		// Setting the password also pays at once, and the new account's coin balance is too low.
		Waits.until(() -> shows(screen, "360币余额不足，未支付"));
		click(root(screen), "确定");

		back(screen);
		click(root(screen), "立即支付");
		// Once a password is set, paying asks for it, and a different one is refused while the
		// screen stays open.
		input(root(screen), "支付密码").setText("abc999");
		click(root(screen), "确认支付");
		Waits.until(() -> shows(screen, "支付密码错误"));
		assertFalse(screen.get().isFinishing());
	}

	@Test
	public void aPaidOrderShowsItsResultAndBackReturns100() {
		// Makes the order paid, so the first payment succeeds.
		Pay.paid = true;
		ActivityController<QcoinActivity> screen = coinScreen();
		setPayPassword(screen, "abc123");
		Waits.until(() -> shows(screen, "支付成功"));
		assertTrue(shows(screen, "订单号："));
		back(screen);
		assertTrue(screen.get().isFinishing());
		// Back from the success page finishes the screen with result code 100.
		assertEquals(100, shadowOf(screen.get()).getResultCode());
	}

	@Test
	public void leavingAsksFirst() {
		ActivityController<QcoinActivity> screen = coinScreen();
		click(root(screen), "×");
		assertTrue(shows(screen, "确定放弃本次支付吗？"));
		click(root(screen), "取消");
		// Cancelling removes the dialog, so its text is gone, not just hidden.
		assertNull(find(root(screen), "确定放弃本次支付吗？"));
		back(screen);
		assertTrue(shows(screen, "确定放弃本次支付吗？"));
		click(root(screen), "确定");
		assertTrue(screen.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
	}

	/** An incoming SMS as the radio delivers it (GSM, UCS-2 text). */
	private static Intent sms(String from, String text) {
		// Each field is written byte by byte, and the message text follows as UTF-16BE.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(4);
		// The sender length is its digit count: 8 for "10690000".
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits go in pairs with each pair swapped, and an odd count is padded with F. "10690000"
		// gives 0x01, 0x96, 0x00, 0x00; a last odd digit 5 becomes "5F", written as 0xF5.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(8);
		pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length byte counts bytes of the UTF-16BE text, two per character here.
		pdu.write(body.length);
		pdu.writeBytes(body);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		// The format extra tells the receiver how to parse the pdus.
		intent.putExtra("format", "3gpp");
		return intent;
	}

	@Test
	public void theForgottenPayPasswordIsResetWithTheSmsCodeThatFillsItself() {
		ActivityController<QcoinActivity> screen = coinScreen();
		setPayPassword(screen, "abc123");
		Waits.until(() -> shows(screen, "360币余额不足，未支付"));
		click(root(screen), "确定");
		back(screen);
		click(root(screen), "立即支付");
		click(root(screen), "忘记支付密码？");
		assertTrue(shows(screen, "验证码将发送到手机 13800001111"));
		click(root(screen), "获取验证码");
		Waits.until(() -> shows(screen, "60秒后重新获取"));

		// The message embeds the code the server issued for the account's phone, and draining the
		// main looper lets the screen's receiver fill the code field.
		app.sendBroadcast(sms("10690000", "您的验证码" + Pay.smsCodes.get("13800001111") + "，请勿告诉他人"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Pay.smsCodes.get("13800001111"), input(root(screen), "短信验证码").getText().toString());
		input(root(screen), "新支付密码(6-18位)").setText("xyz789");
		input(root(screen), "再次输入新支付密码").setText("xyz789");
		click(root(screen), "确定");
		Waits.until(() -> "支付密码已重置".equals(toast()));
		assertTrue(shows(screen, "确认支付"));

		// Paying with the new password gets past the password check and stops only at the short
		// balance.
		input(root(screen), "支付密码").setText("xyz789");
		click(root(screen), "确认支付");
		Waits.until(() -> shows(screen, "360币余额不足，未支付"));
	}

	@Test
	public void withoutAPhoneThePayPasswordIsResetByTheSecurityAnswer() {
		// With no phone on the account, the reset uses the security question set in
		// setPayPassword.
		account.phone = null;
		ActivityController<QcoinActivity> screen = coinScreen();
		setPayPassword(screen, "abc123");
		Waits.until(() -> shows(screen, "360币余额不足，未支付"));
		click(root(screen), "确定");
		back(screen);
		click(root(screen), "立即支付");
		click(root(screen), "忘记支付密码？");
		assertTrue(shows(screen, "密保问题：我的小学"));
		// A wrong answer is refused, and after dismissing the error the correct answer resets the
		// password.
		input(root(screen), "密保答案").setText("别的小学");
		input(root(screen), "新支付密码(6-18位)").setText("xyz789");
		input(root(screen), "再次输入新支付密码").setText("xyz789");
		click(root(screen), "确定");
		Waits.until(() -> shows(screen, "密保答案错误"));
		click(root(screen), "确定");

		input(root(screen), "密保答案").setText("实验小学");
		click(root(screen), "确定");
		Waits.until(() -> "支付密码已重置".equals(toast()));
		assertNotNull(find(root(screen), "确认支付"));
	}
}
