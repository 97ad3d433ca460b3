/*
 * Stand-in for the game centre's support services: the per-user configuration of the support
 * module (message banner, memory cleaner, customer service and forum switches), the exit window's
 * ads and picture, the activity plan ("huodong") popup, the system messages (latest, list, read
 * marks), the forum address, the customer service (FAQ, feedback, my feedback) and the
 * anti-addiction check. Signed queries are checked with the example host's app secret.
 */
package com.qihoo.gamecenter.sdk.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Support {
	private static final String APP_SECRET = "example-app-secret";
	/** the switches every user gets; tests change them */
	public static JSONObject switches;
	/** the exit window: window_type and window_content as the server sends them */
	public static JSONObject exitWindow;
	/** the current activity plan for every game (title, description, direct_url, display_perday), or null */
	public static JSONObject plan;
	/** system messages to every user, oldest first; ids ascend */
	public static final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
	/** per user: the messages read, and those already reported as new */
	public static final Map<String, Set<String>> read = new ConcurrentHashMap<String, Set<String>>();
	private static final Map<String, Set<String>> delivered = new ConcurrentHashMap<String, Set<String>>();
	public static final List<JSONObject> faq = new CopyOnWriteArrayList<JSONObject>();
	/** feedback questions: qid, contact, question, answer (empty until answered), time */
	public static final List<JSONObject> feedbacks = new CopyOnWriteArrayList<JSONObject>();
	/** anti-addiction status per qid: 0 no real name given, 1 minor, 2 adult */
	public static final Map<String, Integer> realNames = new ConcurrentHashMap<String, Integer>();

	private Support() {
	}

	static void register() throws Exception {
		switches = new JSONObject()
				.put("message", new JSONObject().put("is_on", 1).put("min_interval", 600).put("max_interval", 900))
				.put("memory_clear", new JSONObject().put("is_on", 1))
				.put("customer_service", new JSONObject().put("is_on", 1))
				.put("forum", new JSONObject().put("is_on", 1).put("url", "http://games.vendor.example/forum"));
		exitWindow = new JSONObject().put("window_type", "pic").put("window_content", new JSONObject()
				.put("window_pic", "http://ads.gamecenter.example/msdk/exit.png").put("pic_direct", "http://portal.gamecenter.example/")
				.put("bbs_url", "http://games.vendor.example/forum"));
		plan = new JSONObject().put("title", "新服开启").put("description", "新服今日开启, 登录领礼包")
				.put("direct_url", "http://games.vendor.example/huodong").put("display_perday", 2);
		addMessage("欢迎", "欢迎来到游戏中心", false);
		faq.add(new JSONObject().put("q", "充值没有到账怎么办?").put("a", "请稍等几分钟, 仍未到账请提交反馈。"));
		faq.add(new JSONObject().put("q", "忘记密码怎么办?").put("a", "在登录页点击找回密码。"));

		StandInServer.route("api.gamecenter.example", "/mobile/user_config_v2", exchange -> {
			Secure request = Secure.read(exchange);
			try {
				JSONObject reply;
				if (Passport.byQid(request.params.get("user_id")) == null) {
					reply = new JSONObject().put("error_code", 4010201).put("error_msg", "token invalid");
				} else {
					reply = new JSONObject().put("error_code", 0)
							.put("module_config", new JSONObject().put("switch", switches));
					Pay.addUserConfig(request.params.get("user_id"), reply);
				}
				request.reply(exchange, reply);
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		});
		serve("ads.gamecenter.example", "/msdk/getexit/", exchange -> {
			Map<String, String> path = pathParams(exchange, "/msdk/getexit/");
			JSONObject content = new JSONObject(exitWindow.getJSONObject("window_content").toString());
			if (content.has("window_pic")) {
				content.put("window_pic", content.getString("window_pic") + "?o=" + path.get("screen_orientations"));
			}
			return json("errno", 0, "errmsg", "", "data", json("window_type", exitWindow.getString("window_type"), "window_content", content));
		});
		StandInServer.route("ads.gamecenter.example", "/msdk/exit.png", exchange -> StandInServer.reply(exchange, 200, "image/png", Multipart.PNG));
		serve("planning.example", "/msdk/gethd/", exchange -> {
			Map<String, String> path = pathParams(exchange, "/msdk/gethd/");
			if (plan == null || Passport.byQid(path.get("qid")) == null) {
				return json("data", json("has_hd", false));
			}
			return json("data", json("has_hd", true, "hd", new JSONObject(plan.toString())));
		});
		serve("msg.game-service.example", "/msg/get_latest.json", exchange -> {
			String qid = StandInServer.params(exchange).get("user_id");
			Set<String> seen = delivered.computeIfAbsent(qid, k -> ConcurrentHashMap.newKeySet());
			JSONArray msgs = new JSONArray();
			for (JSONObject message : messages) {
				if (!readBy(qid).contains(message.getString("id")) && seen.add(message.getString("id"))) {
					msgs.put(message);
				}
			}
			int answered = 0;
			for (JSONObject feedback : feedbacks) {
				answered += feedback.getString("qid").equals(qid) && !feedback.getString("answer").isEmpty() ? 1 : 0;
			}
			return json("error_code", 0, "error", "", "msgs", msgs, "new_cnts", json("customer_service", answered > 0 ? 1 : 0));
		});
		serve("msg.game-service.example", "/msg/get_list.json", exchange -> {
			Map<String, String> params = StandInServer.params(exchange);
			long last = Long.parseLong(params.get("last_id"));
			boolean older = "1".equals(params.get("dir"));
			List<JSONObject> page = new ArrayList<JSONObject>();
			for (JSONObject message : messages) {
				long id = message.getLong("id");
				if (older ? last == 0 || id < last : id > last) {
					page.add(older ? 0 : page.size(), message);
				}
			}
			JSONArray msgs = new JSONArray(page.subList(0, Math.min(10, page.size())));
			return json("error_code", 0, "error", "", "more", page.size() > 10 ? 1 : 0, "msgs", msgs);
		});
		serve("msg.game-service.example", "/msg/mark.json", exchange -> {
			Map<String, String> params = StandInServer.params(exchange);
			for (String id : params.get("msg_ids").split(",")) {
				if (!id.isEmpty()) {
					readBy(params.get("user_id")).add(id);
				}
			}
			return json("error_code", 0, "error", "");
		});
		serve("games.vendor.example", "/mobile/forum.json", exchange -> json("forum_url",
				switches.getJSONObject("forum").getString("url")));
		serve("api.gamecenter.example", "/feedback/faq.json", exchange -> json("errno", 0, "data", new JSONArray(faq)));
		serve("api.gamecenter.example", "/feedback/add_v2", exchange -> {
			Secure request = Secure.read(exchange);
			Passport.Account user = Passport.user(exchange);
			JSONObject reply;
			if (user == null || !user.qid.equals(request.params.get("user_id"))) {
				reply = json("errno", 1020, "errmsg", "not signed in");
			} else if (request.params.getOrDefault("question", "").isEmpty()) {
				reply = json("errno", 1001, "errmsg", "no question");
			} else {
				feedbacks.add(json("id", feedbacks.size() + 1, "qid", user.qid, "contact", request.params.get("contact"),
						"question", request.params.get("question"), "answer", "",
						"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
				reply = json("errno", 0, "errmsg", "", "data", json("id", feedbacks.size()));
			}
			request.reply(exchange, reply);
			return null;
		});
		serve("payments.example", "/feedback/my_list.json", exchange -> {
			Passport.Account user = Passport.user(exchange);
			if (user == null) {
				return json("errno", 1020, "errmsg", "not signed in");
			}
			JSONArray mine = new JSONArray();
			for (int i = feedbacks.size() - 1; i >= 0; i--) {
				JSONObject feedback = feedbacks.get(i);
				if (feedback.getString("qid").equals(user.qid)) {
					mine.put(feedback);
				}
			}
			return json("errno", 0, "errmsg", "", "data", mine);
		});
		serve("gamecenter.example", "/user/check_authentication.json", exchange -> {
			Map<String, String> params = StandInServer.params(exchange);
			Passport.Account user = Passport.tokens.get(String.valueOf(params.get("access_token")));
			if (user == null || !user.qid.equals(params.get("qids"))) {
				return json("errno", 4010201, "errmsg", "access token invalid");
			}
			return json("errno", 0, "errmsg", "", "data", new JSONArray().put(json("qid", user.qid, "status",
					realNames.getOrDefault(user.qid, 0))));
		});
	}

	/** Adds a system message for every user: its id. */
	public static String addMessage(String title, String content, boolean important) throws JSONException {
		String id = String.valueOf(messages.size() + 1);
		messages.add(json("id", id, "title", title, "content", content, "status", important ? 3 : 2,
				"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "url", ""));
		return id;
	}

	private static Set<String> readBy(String qid) {
		return read.computeIfAbsent(qid, k -> ConcurrentHashMap.newKeySet());
	}

	/** A JSON endpoint: a reply of null means the handler answered itself. */
	interface JsonHandler {
		JSONObject handle(HttpExchange exchange) throws Exception;
	}

	static void serve(String host, String path, JsonHandler handler) {
		StandInServer.route(host, path, exchange -> {
			try {
				if (!signed(exchange)) {
					StandInServer.reply(exchange, 200, "application/json", "{\"error_code\":1002,\"error\":\"bad sign\"}");
					return;
				}
				JSONObject reply = handler.handle(exchange);
				if (reply != null) {
					StandInServer.reply(exchange, 200, "application/json", reply.toString());
				}
			} catch (IOException | RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** A query that carries sign must carry md5(sorted "name=value&" + app secret). */
	private static boolean signed(HttpExchange exchange) throws IOException {
		Map<String, String> params = new TreeMap<String, String>(StandInServer.parse(exchange.getRequestURI().getRawQuery()));
		String sign = params.remove("sign");
		if (sign == null) {
			return true;
		}
		StringBuilder plain = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			plain.append(param.getKey()).append('=').append(param.getValue()).append('&');
		}
		return sign.equals(StandInServer.md5(plain + APP_SECRET));
	}

	/** The /name/value pairs of a path below the prefix. */
	private static Map<String, String> pathParams(HttpExchange exchange, String prefix) {
		String[] parts = exchange.getRequestURI().getPath().substring(prefix.length()).split("/");
		Map<String, String> params = new TreeMap<String, String>();
		for (int i = 0; i + 1 < parts.length; i += 2) {
			params.put(parts[i], parts[i + 1]);
		}
		return params;
	}

	static JSONObject json(Object... pairs) throws JSONException {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.put((String) pairs[i], pairs[i + 1]);
		}
		return json;
	}
}
