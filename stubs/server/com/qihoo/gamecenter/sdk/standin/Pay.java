/*
 * Stand-in for the pay service (orders, channels, bound cards, records, risk limits, 360 coin); billing always answers unpaid.
 * It keeps every order, bound card, balance, limit and 360-coin pay session in memory and answers
 * each endpoint from the request and that state. No order is ever paid: a status query says
 * unpaid, a card or credit or 360-coin payment is refused for want of money. Only a test may set
 * paid, by its own code.
 */
package com.qihoo.gamecenter.sdk.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Pay {
	/** One order of any channel; status is unpaid until a test marks it paid. */
	public static final class Order {
		public final String id;
		public final String qid;
		public final String bankCode;
		public final long amount;
		public final String productName;
		public String status = "unpaid";
		/** the SMS code (bank card) or pin (credit) sent for it */
		public String code;
		public String innerTradeCode;
		public Card card;
		final long time = System.currentTimeMillis();

		public Order(String qid, String bankCode, long amount, String productName) {
			this.id = String.valueOf(nextOrder.getAndIncrement());
			this.qid = qid;
			this.bankCode = bankCode;
			this.amount = amount;
			this.productName = productName;
		}
	}

	/** A bank card known by number, bound to a user once a payment with it succeeds. */
	public static final class Card {
		public final String bindId = "B" + nextOrder.getAndIncrement();
		public final String number;
		public String phone;
		public boolean active = true;

		public Card(String number, String phone) {
			this.number = number;
			this.phone = phone;
		}

		JSONObject toJson() throws org.json.JSONException {
			String[] bank = bank(number);
			return new JSONObject().put("bindid", bindId).put("cardlastno", number.substring(number.length() - 4))
					.put("bank", bank[1]).put("banktype", bank[0]).put("cardtype", bank[2]).put("channel_type", "QUICK")
					.put("card_no", number).put("cardphone", phone).put("sub_bank_code", bank[0] + "01")
					.put("active", active ? 1 : 0).put("highrisk", 0).put("limit", 500000).put("daylimit", 500000)
					.put("monthlimit", 2000000).put("ui_fields", new JSONArray().put("card_no").put("card_phone"));
		}
	}

	/** A 360-coin pay session: the order it pays, its token and key. */
	static final class QcoinSession {
		final Order order;
		final Passport.Account account;
		final String secKey = Passport.token(32);
		String smsCode;

		QcoinSession(Order order, Passport.Account account) {
			this.order = order;
			this.account = account;
		}
	}

	/** A user's pay password, security question and salted answer. */
	static final class PayPassword {
		String password;
		String question;
		String answer;
	}

	private static final String SALT = "SALT_PLACEHOLDER";
	private static final java.security.SecureRandom random = new java.security.SecureRandom();
	private static final AtomicLong nextOrder = new AtomicLong(20240001);
	public static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	/** bound cards by user id */
	public static final Map<String, List<Card>> cards = new ConcurrentHashMap<String, List<Card>>();
	/** 360-coin balances (fen) and no-SMS limits (fen) by user id */
	public static final Map<String, Long> balances = new ConcurrentHashMap<String, Long>();
	public static final Map<String, Long> riskLimits = new ConcurrentHashMap<String, Long>();
	/** the channels the pay config lists, in order */
	public static final List<String> channels = new CopyOnWriteArrayList<String>();
	static final Map<String, QcoinSession> qcoinSessions = new ConcurrentHashMap<String, QcoinSession>();
	static final Map<String, PayPassword> payPasswords = new ConcurrentHashMap<String, PayPassword>();
	/** the last SMS code sent to each phone, as the phone would get it */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** set only by a test's own code: payments then succeed */
	public static volatile boolean paid;

	private static final String[][] CHANNELS = {
			{"BANK_QUICKPAY", "银行卡", "0", "100", "500000", "立即支付"},
			{"zfb", "支付宝", "0", "100", "10000000", "去支付宝付款"},
			{"CREDIT_MO9", "先玩后付", "0", "100", "500000", "查询信用额度"},
			{"MOBILE_CARD", "充值卡", "0", "100", "50000", "立即付款"},
			{"JCARD", "骏网卡", "0", "100", "300000000", "立即付款"},
			{"360bi", "360币", "1", "100", "9999900", "用360币支付"}};

	private Pay() {
	}

	interface Endpoint {
		JSONObject answer(Map<String, String> params, HttpExchange exchange) throws Exception;
	}

	/** a plain request: form or query in, JSON out */
	private static void plain(String host, String path, final Endpoint endpoint) {
		StandInServer.route(host, path, exchange -> {
			try {
				StandInServer.reply(exchange, 200, "application/json",
						endpoint.answer(StandInServer.params(exchange), exchange).toString());
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** a secured request: k/d in, the reply under the request's session key */
	private static void secure(String host, String path, final Endpoint endpoint) {
		StandInServer.route(host, path, exchange -> {
			Secure request = Secure.read(exchange);
			try {
				request.reply(exchange, endpoint.answer(request.params, exchange));
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("error", message).put("error_msg", message);
	}

	/** the user whose access token the request carries, or null */
	static Passport.Account user(Map<String, String> params) {
		Passport.Account account = Passport.tokens.get(String.valueOf(params.get("access_token")));
		return account != null && account.qid.equals(params.get("user_id")) ? account : null;
	}

	static JSONObject tokenInvalid() throws Exception {
		return error(4010201, "access token invalid");
	}

	/** bank code, bank name and card type of a card number, from its first six digits */
	static String[] bank(String number) {
		String bin = number.length() >= 6 ? number.substring(0, 6) : "";
		switch (bin) {
			case "622202":
				return new String[] {"ICBC", "工商银行", "DEBIT_QUICKPAY"};
			case "622700":
				return new String[] {"CCB", "建设银行", "DEBIT_QUICKPAY"};
			case "622848":
				return new String[] {"ABC", "农业银行", "DEBIT_QUICKPAY"};
			case "456351":
				return new String[] {"BOC", "中国银行", "CREDIT_QUICKPAY"};
			case "622588":
				return new String[] {"CMB", "招商银行", "CREDIT_QUICKPAY"};
			default:
				return null;
		}
	}

	static JSONObject quickInfo(Map<String, String> params) throws Exception {
		String info = params.get("quick_info");
		return info == null ? new JSONObject() : new JSONObject(Secure.rsaDecrypt(info));
	}

	static String digits(int length) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++) {
			code.append((char) ('0' + random.nextInt(10)));
		}
		return code.toString();
	}

	static Card boundCard(String qid, String bindId) {
		for (Card card : cards.getOrDefault(qid, Collections.<Card>emptyList())) {
			if (card.bindId.equals(bindId)) {
				return card;
			}
		}
		return null;
	}

	static String yuan(long amount) {
		return String.format("%.2f", amount / 100.0);
	}

	static void register() throws Exception {
		channels.clear();
		for (String[] channel : CHANNELS) {
			channels.add(channel[0]);
		}
		plain("pay.service.example", "/page/mobile_config_v3.json", (params, exchange) -> {
			JSONArray records = new JSONArray();
			for (String code : channels) {
				for (String[] channel : CHANNELS) {
					if (channel[0].equals(code)) {
						records.put(new JSONObject().put("bank_code", channel[0]).put("name", channel[1])
								.put("money_type", Integer.parseInt(channel[2])).put("min_money", Integer.parseInt(channel[3]))
								.put("max_money", Integer.parseInt(channel[4])).put("action_text", channel[5]).put("tip", "")
								.put("tpl", "360bi").put("more_tip", 0).put("rate", "1.0").put("default_money", 5000)
								.put("options", new JSONArray().put("1000").put("5000").put("10000")));
					}
				}
			}
			return new JSONObject().put("error_code", 0).put("last_modified", channels.hashCode() & 0xfffffff)
					.put("records", records);
		});
		plain("pay.service.example", "/page/mobile_pay_guide.json", (params, exchange) -> {
			for (String[] channel : CHANNELS) {
				if (channel[0].equals(params.get("bank_code"))) {
					return new JSONObject().put("error_code", 0).put("guide", channel[1] + "支付，单笔" + yuan(Long.parseLong(channel[3]))
							+ "元至" + yuan(Long.parseLong(channel[4])) + "元");
				}
			}
			return error(1, "no such channel");
		});

		// orders by SMS, bank card and Alipay
		plain("pay.example", "/internal/mobile_pay.json", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			String bankCode = String.valueOf(params.get("bank_code"));
			Order order = new Order(account.qid, bankCode, Long.parseLong(params.get("amount")), params.get("product_name"));
			if ("SMS".equals(bankCode)) {
				String command = String.valueOf(params.get("pay_info1"));
				if (command.length() != 30) {
					return error(1, "计费参数有误");
				}
				orders.put(order.id, order);
				return new JSONObject().put("error_code", 0).put("order_id", order.id)
						.put("cp_param", ("0000000000000000" + order.id).substring(order.id.length()));
			}
			if ("zfb".equals(bankCode)) {
				orders.put(order.id, order);
				return new JSONObject().put("error_code", 0).put("code", "success").put("order_id", order.id)
						.put("paydata", "partner=\"stand-in\"&out_trade_no=\"" + order.id + "\"&subject=\"" + order.productName
								+ "\"&total_fee=\"" + yuan(order.amount) + "\"");
			}
			if (!"BANK_QUICKPAY".equals(bankCode)) {
				return error(1, "不支持的支付方式");
			}
			JSONObject quick = quickInfo(params);
			Card card = quick.has("bind_id") ? boundCard(account.qid, quick.getString("bind_id"))
					: bank(quick.optString("card_no")) != null ? new Card(quick.getString("card_no"), quick.optString("card_phone")) : null;
			if (card == null || !card.active) {
				return error(1, "银行卡不可用");
			}
			order.card = card;
			// The reply says an SMS was sent, but this stub sends none: the code is only kept on
			// the order.
			order.code = digits(6);
			orders.put(order.id, order);
			return new JSONObject().put("error_code", 0).put("order_id", order.id).put("need_send_sms", 1).put("has_send_sms", 1)
					.put("interval", 60).put("smscodelen", 6).put("need_card_pwd", 0).put("need_confirm_pay", 1)
					.put("channel_type", "QUICK");
		});
		secure("pay.example", "/bankpay/getverify.json", (params, exchange) -> {
			Order order = orders.get(params.get("order_id"));
			if (user(params) == null) {
				return tokenInvalid();
			}
			if (order == null || order.card == null) {
				return error(1, "订单不存在");
			}
			// This stub sends no SMS, unlike the real service, which texts the new code to the
			// card's phone. The code is only kept on the order, so it does not appear in smsCodes.
			order.code = digits(6);
			return new JSONObject().put("error_code", 0).put("order_id", order.id).put("interval", 60);
		});
		secure("pay.service.example", "/bankpay/confirmpay.json", (params, exchange) -> {
			Order order = orders.get(params.get("order_id"));
			if (user(params) == null) {
				return tokenInvalid();
			}
			if (order == null || order.code == null || !order.code.equals(params.get("smscode"))) {
				return error(1, "短信验证码错误");
			}
			if (paid) {
				order.status = "success";
			}
			return new JSONObject().put("error_code", 0).put("order_id", order.id);
		});
		plain("payments.example", "/internal/mobile_pay_status.json", (params, exchange) -> {
			Order order = orders.get(params.get("order_id"));
			if (order == null || !order.qid.equals(params.get("user_id"))) {
				return error(1, "订单不存在");
			}
			boolean done = "success".equals(order.status);
			if (done && order.card != null && boundCard(order.qid, order.card.bindId) == null) {
				cards.computeIfAbsent(order.qid, k -> new CopyOnWriteArrayList<Card>()).add(order.card);
			}
			return new JSONObject().put("error_code", 0).put("status_code", done ? 0 : 1)
					.put("status_text", done ? "支付成功" : "订单未支付").put("is_bind", order.card != null && done ? 1 : 0)
					.put("amount", order.amount);
		});
		secure("pay.example", "/bankpay/get_bind_cards.json", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			JSONArray list = new JSONArray();
			for (Card card : cards.getOrDefault(account.qid, Collections.<Card>emptyList())) {
				list.put(card.toJson());
			}
			return new JSONObject().put("error_code", 0).put("cards", list);
		});
		secure("api.example", "/bankpay/query_card_no.json", (params, exchange) -> {
			if (user(params) == null) {
				return tokenInvalid();
			}
			String number = quickInfo(params).optString("card_no");
			if (bank(number) == null) {
				return error(1, "暂不支持该银行卡");
			}
			JSONObject card = new Card(number, "").toJson();
			return card.put("error_code", 0).put("bank_type", card.get("banktype")).put("max_money", 500000);
		});
		secure("api.example", "/bankpay/unbind_card.json", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			String bindId = quickInfo(params).optString("bind_id");
			Card card = boundCard(account.qid, bindId);
			if (card == null) {
				return error(1, "银行卡未绑定");
			}
			cards.get(account.qid).remove(card);
			return new JSONObject().put("error_code", 0).put("error_msg", "").put("bind_id", bindId);
		});
		secure("api.example", "/bankpay/query_limit.json", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			return new JSONObject().put("error_code", 0).put("pin_amount", riskLimits.getOrDefault(account.qid, 20000L))
					.put("valid_amounts", new JSONArray().put(0).put(20000).put(50000).put(100000));
		});
		secure("api.example", "/bankpay/set_limit.json", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			long amount = Long.parseLong(params.get("pin_amount"));
			if (amount < 0 || amount > 100000) {
				return error(1, "限额不在可选范围内");
			}
			riskLimits.put(account.qid, amount);
			return new JSONObject().put("error_code", 0);
		});
		plain("pay.example", "/internal/pay_user_balance_v2.json", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			return new JSONObject().put("error_code", 0).put("balance", balances.getOrDefault(account.qid, 0L))
					.put("timestamp", System.currentTimeMillis());
		});
		secure("pay.service.example", "/page/history_list_v2", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			String type = params.get("type");
			List<Order> mine = new ArrayList<Order>();
			for (Order order : orders.values()) {
				boolean success = "success".equals(order.status);
				if (order.qid.equals(account.qid) && (type == null || "success".equals(type) == success)) {
					mine.add(order);
				}
			}
			mine.sort((a, b) -> Long.compare(b.time, a.time) != 0 ? Long.compare(b.time, a.time) : b.id.compareTo(a.id));
			int size = Integer.parseInt(params.get("page_size"));
			int from = (Integer.parseInt(params.get("page")) - 1) * size;
			JSONArray records = new JSONArray();
			for (int i = from; i < Math.min(mine.size(), from + size); i++) {
				Order order = mine.get(i);
				boolean success = "success".equals(order.status);
				records.put(new JSONObject().put("order_id", order.id).put("amount", order.amount).put("bank_code", order.bankCode)
						.put("pay_type_name", order.bankCode).put("product_name", order.productName)
						.put("status", success ? "success" : "fail").put("status_text", success ? "支付成功" : "未支付")
						.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(order.time))));
			}
			return new JSONObject().put("error_code", 0).put("total", mine.size()).put("records", records);
		});

		// recharge card, credit and 360-coin orders
		plain("payments.example", "/internal/mobile_pay.json", (params, exchange) -> {
			Passport.Account account = user(params);
			if (account == null) {
				return tokenInvalid();
			}
			String bankCode = String.valueOf(params.get("bank_code"));
			Order order = new Order(account.qid, bankCode, Long.parseLong(params.get("amount")), params.get("product_name"));
			if ("CREDIT_MO9".equals(bankCode)) {
				String mobile = new JSONObject(Secure.rsaDecrypt(params.get("pay_info1"))).optString("mobile_num");
				if (!mobile.matches("1[0-9]{10}")) {
					return error(1, "手机号有误");
				}
				order.code = digits(6);
				order.innerTradeCode = "T" + order.id;
				orders.put(order.id, order);
				return new JSONObject().put("error_code", 0).put("order_id", order.id)
						.put("inner_trade_code", order.innerTradeCode).put("interval", 60);
			}
			if ("MOBILE_QCOIN".equals(bankCode)) {
				JSONObject qt = new JSONObject(Secure.rsaDecrypt(params.get("pay_info1")));
				if (Passport.sessions.get(qt.optString("Q")) != account) {
					return tokenInvalid();
				}
				orders.put(order.id, order);
				String token = Passport.token(24);
				QcoinSession session = new QcoinSession(order, account);
				qcoinSessions.put(token, session);
				return new JSONObject().put("error_code", 0)
						.put("record", new JSONObject().put("token", token).put("seckey", session.secKey));
			}
			String number = Secure.rsaDecrypt(params.getOrDefault("card_number", ""));
			if (number.length() < 4 || Secure.rsaDecrypt(params.getOrDefault("card_pwd", "")).isEmpty()) {
				return error(1014, "卡号密码验证失败");
			}
			String name = bankCode;
			for (String[] channel : CHANNELS) {
				name = channel[0].equals(bankCode) ? channel[1] : name;
			}
			orders.put(order.id, order);
			if (paid) {
				order.status = "success";
				return new JSONObject().put("error_code", 0).put("order_id", order.id);
			}
			return error(1014, "卡号密码验证失败").put("order_id", order.id).put("card_type_name", name)
					.put("card_number", number.substring(number.length() - 4));
		});
		secure("pay.service.example", "/credit/acc_query.json", (params, exchange) -> {
			if (user(params) == null) {
				return tokenInvalid();
			}
			return new JSONObject().put("error_code", 0).put("mobile", params.get("mobile_num")).put("credit_level", 1)
					.put("credit_limit", "0").put("credit_balance", "0").put("acct_balance", "0").put("repayment_days", 7)
					.put("repayment_url", "https://www.mo9.com/repay").put("credit_min_limit", 0).put("credit_max_limit", 0)
					.put("credit_min_level", 1).put("credit_max_level", 5);
		});
		secure("api.example", "/credit/getpin.json", (params, exchange) -> {
			Order order = orders.get(params.get("order_id"));
			if (user(params) == null) {
				return tokenInvalid();
			}
			if (order == null || !String.valueOf(order.innerTradeCode).equals(params.get("inner_trade_code"))) {
				return error(1, "订单不存在");
			}
			// This stub sends no pin to the mobile number, unlike the real service. It only stores
			// a new code on the order.
			order.code = digits(6);
			return new JSONObject().put("error_code", 0).put("interval", 60);
		});
		secure("api.example", "/credit/checkpin.json", (params, exchange) -> {
			Order order = orders.get(params.get("order_id"));
			if (user(params) == null) {
				return tokenInvalid();
			}
			if (order == null || order.code == null || !order.code.equals(params.get("pin"))) {
				return error(1, "验证码错误");
			}
			if (!paid) {
				return error(2, "信用额度不足，未支付");
			}
			order.status = "success";
			return new JSONObject().put("error_code", 0).put("order_id", order.id);
		});

		plain("msp.alipay.com", "/x.htm", (params, exchange) -> {
			// the stand-in offers no Alipay package to install
			new JSONObject(params.get("requestData"));
			return new JSONObject().put("content", new JSONObject().put("needUpdate", false));
		});

		// the 360-coin pay server
		qcoin("/securePay/getOrder", (session, params) -> {
			PayPassword password = payPasswords.get(session.account.qid);
			Map<String, String> order = new TreeMap<String, String>();
			order.put("order_id", session.order.id);
			order.put("product_name", String.valueOf(session.order.productName));
			order.put("price", yuan(session.order.amount));
			order.put("user_name", session.account.name);
			order.put("balance", yuan(balances.getOrDefault(session.account.qid, 0L)));
			order.put("has_paypwd", password == null ? "0" : "1");
			order.put("bind_phone", session.account.phone == null ? "" : session.account.phone);
			order.put("question", password == null ? "" : password.question);
			order.put("sign", sign(order, session.secKey));
			return ok().put("order", new JSONObject(order));
		});
		qcoin("/securePay/sendSMSCode", (session, params) -> {
			if (session.account.phone == null || !session.account.phone.equals(params.get("phone"))) {
				return fail("1", "手机号与帐号不符");
			}
			session.smsCode = digits(6);
			smsCodes.put(session.account.phone, session.smsCode);
			// No SMS goes out in this stub, unlike the real service, which texts the code to the
			// phone: the code is only printed here and kept in smsCodes, where a test can read it.
			System.out.println("stand-in pay: SMS to " + session.account.phone + ": 验证码" + session.smsCode);
			return ok().put("countdown", 60);
		});
		qcoin("/securePay/initQidPaypwd", (session, params) -> {
			if (!session.account.password.equals(aes(params.get("loginpwd"), session.secKey))) {
				return fail("2", "登录密码错误");
			}
			PayPassword password = new PayPassword();
			password.password = salted(params.get("paypwd"), session.secKey);
			password.question = params.get("question");
			password.answer = salted(params.get("answer"), session.secKey);
			if (password.password == null || password.answer == null
					|| !password.password.equals(aes(params.get("paypwdo"), session.secKey))) {
				return fail("2", "支付密码有误");
			}
			payPasswords.put(session.account.qid, password);
			return ok();
		});
		qcoin("/securePay/qcoinPay", (session, params) -> {
			PayPassword password = payPasswords.get(session.account.qid);
			if (password == null || !password.password.equals(salted(params.get("paypwd"), session.secKey))) {
				return fail("2", "支付密码错误");
			}
			if (!paid) {
				return fail("2", "360币余额不足，未支付");
			}
			session.order.status = "success";
			return ok().put("order_id", session.order.id);
		});
		qcoin("/securePay/bindPhone", (session, params) -> {
			PayPassword password = payPasswords.get(session.account.qid);
			if (session.smsCode == null || !session.smsCode.equals(params.get("smscode"))) {
				return fail("2", "短信验证码错误");
			}
			if (password == null) {
				password = new PayPassword();
				payPasswords.put(session.account.qid, password);
			}
			password.password = salted(params.get("paypwd"), session.secKey);
			session.smsCode = null;
			return ok().put("msg", "支付密码已重置");
		});
		qcoin("/securePay/resetQidPaypwd", (session, params) -> {
			PayPassword password = payPasswords.get(session.account.qid);
			if (password == null || !password.answer.equals(salted(params.get("answer"), session.secKey))) {
				return fail("2", "密保答案错误");
			}
			password.password = salted(params.get("paypwd"), session.secKey);
			return ok().put("msg", "支付密码已重置");
		});
	}

	interface QcoinEndpoint {
		JSONObject answer(QcoinSession session, Map<String, String> params) throws Exception;
	}

	/** a 360-coin pay request: its session by token, its sign checked with the session's key */
	private static void qcoin(String path, final QcoinEndpoint endpoint) {
		plain("api.payservice.example", path, (params, exchange) -> {
			QcoinSession session = qcoinSessions.get(String.valueOf(params.get("token")));
			if (session == null) {
				return fail("3", "支付已失效，请返回游戏重新下单");
			}
			if (!sign(params, session.secKey).equals(params.get("sign"))) {
				return fail("3", "签名错误");
			}
			return endpoint.answer(session, params);
		});
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("code", "0").put("error", "").put("msg", "");
	}

	static JSONObject fail(String code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("error", "").put("msg", msg);
	}

	/** md5 of the parameters but sign, sorted, as k=v joined by &, followed by the key */
	static String sign(Map<String, String> params, String key) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return StandInServer.md5(text.append(key).toString());
	}

	/** the text of hex AES/CBC under the session key (key = its first 16 characters, IV = the rest), or null */
	static String aes(String hex, String secKey) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secKey.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(secKey.substring(16).getBytes(StandardCharsets.UTF_8)));
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** the text under the salt, or null when it does not begin with it */
	static String salted(String hex, String secKey) {
		String text = hex == null ? null : aes(hex, secKey);
		return text != null && text.startsWith(SALT) ? text.substring(SALT.length()) : null;
	}

	/** the pay fields of the user configuration (support's user_config_v2) */
	public static void addUserConfig(String qid, JSONObject reply) throws org.json.JSONException {
		JSONArray list = new JSONArray();
		for (Card card : cards.getOrDefault(qid, Collections.<Card>emptyList())) {
			list.put(card.toJson());
		}
		reply.put("can_use_sms", 1).put("credit_verify_amount", 20000).put("credit_reload_multi", 1)
				.put("bind_cards", new JSONObject().put("succ", 1).put("cards", list));
	}
}
