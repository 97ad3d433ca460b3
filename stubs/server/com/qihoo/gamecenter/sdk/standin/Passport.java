/*
 * Stand-in for the sign-in service (passport) and its OAuth page. The plug-in reaches the gateway
 * https://passport.example/api.php with its parameters DES-encrypted in "parad"; the reply is
 * DES-encrypted too, unless the request says des=0. It holds the accounts in memory, signs in only
 * those, and knows a session by its Q/T cookie. Each gateway method registers with method().
 */
package com.qihoo.gamecenter.sdk.standin;

import com.qihoo.gamecenter.sdk.common.passport.PassportUrl;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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

	private Passport() {
	}

	public static Account addAccount(String name, String password) {
		Account account = new Account(String.valueOf(nextQid.getAndIncrement()), name, password);
		accounts.put(name, account);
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
			return error(0, "").put("data", new JSONObject().put("head_pic", user.toJson().getString("head_pic")));
		});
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
			if (user != null) {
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
