/*
 * Stand-in for the sign-in service (passport) and its OAuth page. The plug-in reaches the gateway
 * https://passport.example/api.php with its parameters DES-encrypted in "parad"; the reply is
 * DES-encrypted too, unless the request says des=0. It holds the accounts in memory, signs in only
 * those, and knows a session by its Q/T cookie. Each gateway method registers with method().
 * The login module's methods (sign in by password or device token, register, SMS codes, passwords,
 * account info, phone binding, nickname) are in register(); an SMS code "sent" to a phone is kept
 * in smsCodes and printed, and the SMS a device sends up (one-key register, bind by SMS) reaches
 * the stand-in through uplinkSms(), as a test or the runner plays it. social.example's user login
 * gives the session its access token; cdn.example, stats.example, report.example, images.example
 * and mgame.example serve the login module's version file, stat ping, failure reports and pages.
 */
package com.qihoo.gamecenter.sdk.standin;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Passport {
	public static final class Account {
		public final String qid;
		public final String name;
		public String password;
		public String nick;
		public String phone;
		public String email;
		public byte[] headShot;

		Account(String qid, String name, String password) {
			this.qid = qid;
			this.name = name;
			this.password = password;
		}

		public JSONObject toJson() throws Exception {
			return new JSONObject().put("qid", qid).put("username", name).put("nickname", nick == null ? "" : nick)
					.put("loginemail", email == null ? "" : email).put("secmobile", phone == null ? "" : phone)
					.put("head_pic", "http://images.example/head/" + qid + ".png");
		}
	}

	/** A gateway method: the decrypted parameters and the signed-in account (or null) give the reply. */
	public interface Method {
		JSONObject call(Map<String, String> params, Account user, HttpExchange exchange) throws Exception;
	}

	private static final SecureRandom random = new SecureRandom();
	private static final AtomicLong nextQid = new AtomicLong(100000001L);
	public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** signed-in sessions by their Q cookie, and OAuth access tokens */
	public static final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
	public static final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
	/** the text of each captcha by its sc code */
	public static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private static final Map<String, Method> methods = new ConcurrentHashMap<String, Method>();
	/** the last SMS code sent to each account, and how many were sent */
	public static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	private static final Map<String, Integer> smsCounts = new ConcurrentHashMap<String, Integer>();
	/** uplink SMS received: random code -> sending phone, for one-key register (auto) and bind (BDSJ) */
	private static final Map<String, String> uplinkRegister = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> uplinkBind = new ConcurrentHashMap<String, String>();
	/** device tokens of phones verified by uplink SMS, and the sessions they opened */
	private static final Map<String, Account> deviceTokens = new ConcurrentHashMap<String, Account>();
	private static final Map<String, Boolean> verifiedSessions = new ConcurrentHashMap<String, Boolean>();
	/** the minimum account-service version cdn.example announces, and the stat pings received */
	public static int minVersion = 30;
	public static final java.util.List<String> statPings = new java.util.concurrent.CopyOnWriteArrayList<String>();

	private Passport() {
	}

	public static Account addAccount(String name, String password) {
		Account account = new Account(String.valueOf(nextQid.getAndIncrement()), name, password);
		accounts.put(name, account);
		StandInServer.route("images.example", "/head/" + account.qid + ".png", exchange -> StandInServer.reply(exchange,
				200, "image/png", account.headShot != null ? account.headShot : Multipart.PNG));
		return account;
	}

	/** Signs the account in: the cookie text "Q=...;T=..." of its new session. */
	public static String signIn(Account account) {
		String q = token(24);
		sessions.put(q, account);
		return "Q=" + q + ";T=" + token(24);
	}

	public static String token(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static Account user(HttpExchange exchange) {
		String q = StandInServer.cookie(exchange, "Q");
		return q == null ? null : sessions.get(q);
	}

	public static void method(String name, Method method) {
		methods.put(name, method);
	}

	static JSONObject error(int errno, String errmsg) throws Exception {
		return new JSONObject().put("errno", errno).put("errmsg", errmsg);
	}

	static void register() {
		StandInServer.route("passport.example", "/api.php", Passport::gateway);
		StandInServer.route("openapi.example", "/oauth2/authorize.json", Passport::authorize);
		method("CommonAccount.getUserInfo", (params, user, exchange) -> {
			if (user == null) {
				return error(1020, "not signed in");
			}
			String rd = token(16);
			return error(0, "").put("data", user.toJson().put("rd", rd));
		});
		method("CommonAccount.getSecurityInfo", (params, user, exchange) -> {
			Account account = user != null ? user : byQid(params.get("qid"));
			if (account == null) {
				return error(1020, "not signed in");
			}
			return error(0, "").put("secmobile", account.phone == null ? "" : account.phone)
					.put("secemail", account.email == null ? "" : account.email);
		});
		method("UserIntf.modifyUserHeadShot", (params, user, exchange) -> {
			if (user == null) {
				return error(1020, "not signed in");
			}
			user.headShot = Multipart.file(exchange, "head_shot");
			if (user.headShot == null) {
				return error(5010, "no picture");
			}
			String headPic = user.toJson().getString("head_pic");
			return error(0, "").put("head_shot", headPic).put("data", new JSONObject().put("head_pic", headPic));
		});
		loginMethods();
	}

	/** The device sent an SMS from this phone: "auto##<code>##..." registers, "BDSJ##<code>##..." binds. */
	public static void uplinkSms(String phone, String text) {
		String[] parts = text.split("##");
		if (parts.length >= 2) {
			("BDSJ".equals(parts[0]) ? uplinkBind : uplinkRegister).put(parts[1], phone);
		}
	}

	static Account byName(String name) {
		return name == null ? null : accounts.get(name);
	}

	static Account byPhone(String phone) {
		for (Account account : accounts.values()) {
			if (phone != null && phone.equals(account.phone)) {
				return account;
			}
		}
		return null;
	}

	/** The password as sent (plain, or its lower-case md5 as the plug-in sends it) matches. */
	static boolean passwordMatches(Account account, String password) {
		return account.password != null && password != null
				&& (password.equals(account.password) || password.equalsIgnoreCase(StandInServer.md5(account.password)));
	}

	/** Opens a session and sets its cookies on the reply. */
	static void signIn(Account account, HttpExchange exchange, boolean verified) {
		String cookie = signIn(account);
		String q = cookie.substring(2, cookie.indexOf(';'));
		if (verified) {
			verifiedSessions.put(q, true);
		}
		exchange.getResponseHeaders().add("Set-Cookie", "Q=" + q + "; path=/");
		exchange.getResponseHeaders().add("Set-Cookie", cookie.substring(cookie.indexOf(';') + 1) + "; path=/");
	}

	/** The code sent to the account matches; it is used up. */
	static boolean codeMatches(String account, String code) {
		return code != null && code.equals(smsCodes.get(account)) && smsCodes.remove(account) != null;
	}

	static Account createAccount(String name, String password) {
		Account account = addAccount(name, password);
		if (name.matches("1\\d{10}")) {
			account.phone = name;
		} else if (name.contains("@")) {
			account.email = name;
		}
		return account;
	}

	private static void loginMethods() {
		method("UserIntf.login", (params, user, exchange) -> {
			Account account = byName(params.get("username"));
			if (account == null || !passwordMatches(account, params.get("password"))) {
				return error(5009, "wrong account or password");
			}
			signIn(account, exchange, false);
			return error(0, "").put("qid", account.qid).put("username", account.name);
		});
		method("CommonAccount.mobileLoginByToken", (params, user, exchange) -> {
			Account account = deviceTokens.get(String.valueOf(params.get("token")));
			if (account == null || !account.name.equals(params.get("account"))) {
				return error(5009, "token invalid");
			}
			signIn(account, exchange, true);
			return error(0, "").put("qid", account.qid).put("username", account.name);
		});
		method("CommonAccount.sendSmsCode", (params, user, exchange) -> {
			String name = params.get("account");
			Account account = byName(name);
			boolean newAccount = "1".equals(params.get("condition"));
			if (newAccount && (account != null || byPhone(name) != null)) {
				return error(1037, "account used");
			}
			String phone = newAccount ? name : account == null ? null : account.phone;
			if (!newAccount && account == null) {
				return error(222, "no such account");
			}
			if (phone == null || !phone.matches("1\\d{10}")) {
				return error(1030, "no phone number");
			}
			int count = smsCounts.merge(name, 1, Integer::sum);
			if (count > 5) {
				return error(1403, "too many SMS");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(name, code);
			System.out.println("stand-in passport: SMS to " + phone + ": 【360】360安全中心：" + code);
			return error(0, "");
		});
		method("CommonAccount.register", (params, user, exchange) -> {
			String name = params.get("account");
			if (name == null || name.isEmpty()) {
				return error(1030, "account empty");
			}
			if (byName(name) != null || byPhone(name) != null) {
				return error(1037, "account used");
			}
			if ("2".equals(params.get("type")) && !codeMatches(name, params.get("smscode"))) {
				return error(1351, "SMS code wrong");
			}
			String password = "1".equals(params.get("is_rand_pass")) ? token(12) : params.get("password");
			Account account = createAccount(name, password);
			return error(0, "").put("qid", account.qid).put("username", account.name)
					.put("loginemail", account.email == null ? "" : account.email);
		});
		method("CommonAccount.findAccountPwd", (params, user, exchange) -> {
			Account account = byName(params.get("account"));
			if (account == null || !codeMatches(account.name, params.get("smscode"))) {
				return error(1351, "SMS code wrong");
			}
			account.password = params.get("newpwd");
			return error(0, "");
		});
		method("CommonAccount.modifyAccountPwd", (params, user, exchange) -> {
			String q = StandInServer.cookie(exchange, "Q");
			if (user == null || !user.name.equals(params.get("account"))) {
				return error(1020, "not signed in");
			}
			if (!passwordMatches(user, params.get("oldpwd")) && !verifiedSessions.containsKey(q)) {
				return error(5009, "wrong password");
			}
			user.password = params.get("newpwd");
			return error(0, "");
		});
		method("CommonAccount.checkMobileSmsReg", (params, user, exchange) -> {
			String code = params.get("randCode");
			String phone = uplinkRegister.remove(code);
			JSONObject data = new JSONObject().put("randcode", code);
			if (phone == null) {
				return error(0, "").put("data", data.put("errno", 1020302));
			}
			Account account = byPhone(phone);
			data.put("isregsucc", account == null ? "yes" : "no");
			if (account == null) {
				account = createAccount(phone, null);
			}
			String deviceToken = token(32);
			deviceTokens.put(deviceToken, account);
			return error(0, "").put("data", data.put("errno", 0).put("mobile", account.name).put("devicetoken", deviceToken));
		});
		method("CommonAccount.getAccountInfo", (params, user, exchange) -> {
			Account account = byName(params.get("account"));
			account = account != null ? account : byQid(params.get("account"));
			if (account == null) {
				return error(222, "no such account");
			}
			JSONObject info = account.toJson();
			return error(0, "").put("data", new JSONObject().put("nickname", info.get("nickname"))
					.put("head_pic", info.get("head_pic")).put("head_flag", account.headShot == null ? 1 : 0)
					.put("secmobile", new JSONObject().put("number", info.get("secmobile"))));
		});
		method("CommonAccount.accountBind", (params, user, exchange) -> {
			Account account = byQid(params.get("qid"));
			String phone = params.get("account");
			if (account == null) {
				return error(1020, "not signed in");
			}
			if (!codeMatches(phone, params.get("smscode"))) {
				return error(1351, "SMS code wrong");
			}
			Account other = byPhone(phone);
			if (other != null && other != account) {
				return error(1106, "phone bound to another account");
			}
			account.phone = phone;
			return error(0, "");
		});
		method("CommonAccount.checkSmsOpRes", (params, user, exchange) -> {
			String phone = uplinkBind.remove(String.valueOf(params.get("randCode")));
			if (phone == null) {
				return error(1020302, "SMS not received yet");
			}
			if (user == null) {
				return error(1020, "not signed in");
			}
			Account other = byPhone(phone);
			if (other != null && other != user) {
				return error(1106, "phone bound to another account");
			}
			user.phone = phone;
			return error(0, "");
		});
		method("UserIntf.modifyUserName", (params, user, exchange) -> {
			String nick = params.get("username");
			if (user == null) {
				return error(1020, "not signed in");
			}
			if (nick == null || nick.trim().isEmpty()) {
				return error(5201, "nick empty");
			}
			if (nick.startsWith("360U") || nick.matches("\\d+")) {
				return error(5202, "nick invalid");
			}
			user.nick = nick;
			return error(0, "");
		});
		StandInServer.route("social.example", "/9/user/login", exchange -> {
			Account user = user(exchange);
			try {
				JSONObject reply;
				if (user == null) {
					reply = error(4010201, "not signed in");
				} else {
					String token = token(32);
					tokens.put(token, user);
					JSONObject info = user.toJson();
					reply = error(0, "").put("data", new JSONObject().put("qid", user.qid)
							.put("phone", info.get("secmobile")).put("nick", info.get("nickname"))
							.put("accessinfo", new JSONObject().put("accessToken", token).put("qid", user.qid)
									.put("token_info", new JSONObject().put("expires_in", 36000))
									.put("user_me", new JSONObject().put("id", user.qid).put("name", user.name)
											.put("avatar", info.get("head_pic")))));
					Social.addToLogin(user, reply.getJSONObject("data"));
				}
				StandInServer.reply(exchange, 200, "application/json", reply.toString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		StandInServer.route("cdn.example", "/html/gamecenter/zssdkver.json",
				exchange -> StandInServer.reply(exchange, 200, "application/json", "{\"minver\":" + minVersion + "}"));
		StandInServer.route("stats.example", "/system/login", exchange -> {
			statPings.add(exchange.getRequestURI().getRawQuery());
			StandInServer.reply(exchange, 200, "application/json", "{\"status\":1}");
		});
		StandInServer.route("report.example", "/gamecenter/failedreport",
				exchange -> StandInServer.reply(exchange, 200, "application/json", "{\"errno\":0}"));
		StandInServer.route("images.example", "/images/v2/wan/gamezone/day/2011/10/13/wcn/index.htm",
				exchange -> StandInServer.reply(exchange, 200, "text/html", "<html><body>guardianship</body></html>"));
		for (String page : new String[] {"ue_plan", "prod_use_agreement"}) {
			StandInServer.route("mgame.example", "/htmlpage/" + page + ".html",
					exchange -> StandInServer.reply(exchange, 200, "text/html", "<html><body>" + page + "</body></html>"));
		}
	}

	public static Account byQid(String qid) {
		for (Account account : accounts.values()) {
			if (account.qid.equals(qid)) {
				return account;
			}
		}
		return null;
	}

	private static void gateway(HttpExchange exchange) throws IOException {
		Map<String, String> query = StandInServer.params(exchange);
		Map<String, String> params = StandInServer.parse(des(query.get("parad"), false));
		String name = params.get("method");
		try {
			// A captcha's text is kept only in captchas, and its image is the same 1x1 placeholder
			// PNG every time, so the text cannot be read from the picture as it could from a real
			// captcha. The sc code is URL-encoded twice in the reply header.
			if ("UserIntf.getCaptcha".equals(name)) {
				String sc = token(12);
				captchas.put(sc, token(4));
				exchange.getResponseHeaders().set("sc", java.net.URLEncoder.encode(java.net.URLEncoder.encode(sc, "UTF-8"), "UTF-8"));
				StandInServer.reply(exchange, 200, "image/png", Multipart.PNG);
				return;
			}
			Method method = methods.get(name);
			if (method == null) {
				System.err.println("stand-in passport: no method " + name);
				StandInServer.reply(exchange, 404, "text/plain", "no method " + name);
				return;
			}
			Account user = user(exchange);
			JSONObject json = method.call(params, user, exchange);
			if (user != null && !exchange.getResponseHeaders().containsKey("Set-Cookie")) {
				// a signed-in session's cookies come back renewed
				exchange.getResponseHeaders().add("Set-Cookie", "Q=" + StandInServer.cookie(exchange, "Q") + "; path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "T=" + StandInServer.cookie(exchange, "T") + "; path=/");
			}
			String body = json.toString();
			StandInServer.reply(exchange, 200, "text/plain", "0".equals(params.get("des")) ? body : des(body, true));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** OAuth implicit grant for the signed-in session: a 302 whose fragment holds the token. */
	private static void authorize(HttpExchange exchange) throws IOException {
		// Only redirect_uri and state are read, and redirect_uri is not checked. An OAuth
		// authorization endpoint also requires client_id and response_type for this grant; here
		// any client gets a token for whichever session the Q cookie names.
		Map<String, String> params = StandInServer.params(exchange);
		Account user = user(exchange);
		if (user == null) {
			StandInServer.reply(exchange, 200, "application/json", "{\"error_code\":\"4010201\",\"error\":\"not signed in\"}");
			return;
		}
		String token = token(32);
		tokens.put(token, user);
		exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "#access_token=" + token + "&state="
				+ params.get("state") + "&expires_in=36000&refresh_token=" + token(32));
		exchange.sendResponseHeaders(302, -1);
	}

	static String des(String text, boolean encrypt) {
		return Secure.des(text, PassportUrl.getSecretKey(), encrypt);
	}
}
