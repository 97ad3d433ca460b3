/*
 * Stand-in for the social service (friends, ranks, invitations, recommendations, Weibo binding,
 * privacy flags, the API error report). The plug-in signs these requests with an RSA key whose
 * private half the stand-in does not hold, so it knows the user by the session cookie (Q) and
 * reads only the plain parameters; it answers plain JSON, which the plug-in accepts. It holds
 * friends, game scores, invitations, Weibo bindings, shares and reports in memory, and gives a
 * login the friends made since the last one and the user's privacy flags.
 */
package com.qihoo.gamecenter.sdk.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Social {
	/** an endpoint: the signed-in account (or null) and the plain parameters give the reply */
	private interface Endpoint {
		JSONObject call(Passport.Account user, Map<String, String> params, HttpExchange exchange) throws Exception;
	}

	/** the friends of each qid */
	public static final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
	/** scores by app key, then qid */
	public static final Map<String, Map<String, Long>> scores = new ConcurrentHashMap<String, Map<String, Long>>();
	/** the invitations each qid sent: the endpoint's path each */
	public static final Map<String, List<String>> invitations = new ConcurrentHashMap<String, List<String>>();
	/** how many friends one may have; an invitation past it answers status 2 */
	public static int friendLimit = 200;
	/** qids whose Weibo account is bound, and the open binding pages by their token */
	public static final Set<String> weiboBound = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> bindTokens = new ConcurrentHashMap<String, String>();
	/** what each qid shared: the picture's bytes, or an empty array for text alone */
	public static final Map<String, List<byte[]>> shares = new ConcurrentHashMap<String, List<byte[]>>();
	/** how often each qid uploaded its privacy flags */
	public static final Map<String, Integer> privacyUploads = new ConcurrentHashMap<String, Integer>();
	/** the error reports received: their query parameters and content */
	public static final List<Map<String, String>> failedReports = new CopyOnWriteArrayList<Map<String, String>>();
	/** the friends each qid made since its last login, which that login answers as newfriends */
	private static final Map<String, Set<String>> newFriends = new ConcurrentHashMap<String, Set<String>>();
	/**
	 * the privacy flags each qid gave (on any device): "sdkaccesscontact" and "sdkinvitefriendname",
	 * each the md5 of the app keys of the games it allowed; a login answers them
	 */
	public static final Map<String, JSONObject> privacy = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, Long> friendsVersion = new ConcurrentHashMap<String, Long>();
	private static final AtomicLong versions = new AtomicLong(1);

	private Social() {
	}

	public static void addFriends(Passport.Account a, Passport.Account b) {
		friendsOf(a.qid).add(b.qid);
		friendsOf(b.qid).add(a.qid);
		newFriends.computeIfAbsent(a.qid, qid -> ConcurrentHashMap.newKeySet()).add(b.qid);
		newFriends.computeIfAbsent(b.qid, qid -> ConcurrentHashMap.newKeySet()).add(a.qid);
		friendsVersion.put(a.qid, versions.incrementAndGet());
		friendsVersion.put(b.qid, versions.incrementAndGet());
	}

	public static void setScore(String appKey, Passport.Account account, long score) {
		Map<String, Long> game = scores.get(appKey);
		if (game == null) {
			game = new ConcurrentHashMap<String, Long>();
			scores.put(appKey, game);
		}
		game.put(account.qid, score);
	}

	private static Set<String> friendsOf(String qid) {
		Set<String> set = friends.get(qid);
		if (set == null) {
			set = ConcurrentHashMap.newKeySet();
			friends.put(qid, set);
		}
		return set;
	}

	static void register() throws Exception {
		route("friends-api.example", "/9/friend/getapp", (user, params, exchange) -> friendList(user, params, true));
		route("friends-api.example", "/9/friend/get", (user, params, exchange) -> friendList(user, params, false));
		route("friends-api.example", "/9/friend/getallfriend", (user, params, exchange) -> {
			JSONArray list = new JSONArray();
			for (String qid : friendsOf(user.qid)) {
				list.put(item(Passport.byQid(qid), user));
			}
			return ok().put("data", new JSONObject().put("friends", list).put("weibofriends", new JSONArray())
					.put("invitedfriends", new JSONArray()));
		});
		route("friends-api.example", "/9/friend/getinfo", (user, params, exchange) -> {
			Passport.Account account = Passport.byQid(params.get("qid"));
			return account == null ? Passport.error(1, "no such user") : ok().put("data", item(account, user));
		});
		route("social-api.example", "/9/friend/getrecommuser", (user, params, exchange) -> {
			JSONArray list = new JSONArray();
			for (Passport.Account account : Passport.accounts.values()) {
				if (!account.qid.equals(user.qid) && !friendsOf(user.qid).contains(account.qid) && list.length() < 10) {
					list.put(item(account, user));
				}
			}
			return ok().put("data", new JSONObject().put("recommusers", list));
		});
		for (String path : new String[] {"social-api.example/9/friend/invite", "social-api.example/9/friend/phoneinvite",
				"api.example/9/friend/invite"}) {
			final boolean byPhone = path.endsWith("phoneinvite");
			route(path.substring(0, path.indexOf('/')), path.substring(path.indexOf('/')), (user, params, exchange) -> {
				// the invitee travels inside the signed part, which the stand-in cannot read
				if (friendsOf(user.qid).size() >= friendLimit) {
					return ok().put("data", new JSONObject().put("status", 2).put("msg", "friend list full").put("sendsms", "0"));
				}
				List<String> sent = invitations.get(user.qid);
				if (sent == null) {
					sent = new CopyOnWriteArrayList<String>();
					invitations.put(user.qid, sent);
				}
				sent.add(exchange.getRequestURI().getPath());
				return ok().put("data", new JSONObject().put("status", 1).put("msg", "invited").put("sendsms", byPhone ? "1" : "0"));
			});
		}
		for (String host : new String[] {"social.api.example", "api.rank.example"}) {
			route(host, "/9/rank/getall", (user, params, exchange) -> rank(user, params, null));
			route(host, "/9/rank/getapp", (user, params, exchange) -> rank(user, params, Boolean.TRUE));
			route(host, "/9/rank/get", (user, params, exchange) -> rank(user, params, Boolean.FALSE));
		}
		route("api.example", "/9/sinaweibo/gettoken", (user, params, exchange) -> {
			if (weiboBound.contains(user.qid)) {
				return ok().put("data", new JSONObject().put("status", 1));
			}
			String token = Passport.token(16);
			bindTokens.put(token, user.qid);
			return ok().put("data", new JSONObject().put("status", -11)
					.put("bindurl", "http://api.example/9/sinaweibo/bindpage?token=" + token));
		});
		StandInServer.route("api.example", "/9/sinaweibo/bindpage", exchange -> {
			String token = StandInServer.params(exchange).get("token");
			String qid = token == null ? null : bindTokens.remove(token);
			boolean bound = qid != null;
			if (bound) {
				weiboBound.add(qid);
			}
			StandInServer.reply(exchange, 200, "text/html", "<html><body><script>window.WeboBindWebViewObj.onBindFinish(\""
					+ bound + "\");</script></body></html>");
		});
		route("api.example", "/9/sinaweibo/share", (user, params, exchange) -> {
			if (!weiboBound.contains(user.qid)) {
				return Passport.error(-11, "weibo not bound");
			}
			byte[] picture = Multipart.file(exchange, "picture");
			List<byte[]> list = shares.get(user.qid);
			if (list == null) {
				list = new CopyOnWriteArrayList<byte[]>();
				shares.put(user.qid, list);
			}
			list.add(picture == null ? new byte[0] : picture);
			return ok().put("time", System.currentTimeMillis()).put("data", new JSONObject().put("status", 1));
		});
		route("relation.gamebox.app.example", "/9/user/setprivacy", (user, params, exchange) -> {
			// the flags travel inside the signed part; the upload itself is what is kept
			Integer count = privacyUploads.get(user.qid);
			privacyUploads.put(user.qid, count == null ? 1 : count + 1);
			return ok().put("data", new JSONObject().put("status", 1));
		});
		StandInServer.route("gc.mobilem.app.example", "/gamecenter/failedreport", exchange -> {
			failedReports.add(StandInServer.params(exchange));
			StandInServer.reply(exchange, 200, "application/json", "{\"errno\":0}");
		});
	}

	/** What a login's user data holds of the social service: the friends made since the last login, and the privacy flags. */
	static void addToLogin(Passport.Account user, JSONObject data) throws Exception {
		JSONArray list = new JSONArray();
		Set<String> made = newFriends.remove(user.qid);
		for (String qid : made == null ? Collections.<String>emptySet() : made) {
			list.put(item(Passport.byQid(qid), user));
		}
		data.put("newfriends", list);
		if (privacy.containsKey(user.qid)) {
			data.put("privacy", privacy.get(user.qid));
		}
	}

	/** A signed-in endpoint: without a session it answers errno 4001, login expired. */
	private static void route(String host, String path, Endpoint endpoint) {
		StandInServer.route(host, path, exchange -> {
			try {
				Passport.Account user = Passport.user(exchange);
				Map<String, String> params = StandInServer.params(exchange);
				JSONObject reply = user == null ? Passport.error(4001, "login expired") : endpoint.call(user, params, exchange);
				StandInServer.reply(exchange, 200, "application/json", reply.toString());
			} catch (IOException | RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static JSONObject ok() throws Exception {
		return Passport.error(0, "ok");
	}

	/** friend list since lasttime: refresh 1 with the list when it changed after that */
	private static JSONObject friendList(Passport.Account user, Map<String, String> params, boolean thisGame) throws Exception {
		Long version = friendsVersion.get(user.qid);
		String current = String.valueOf(version == null ? 1 : version);
		if (current.equals(params.get("lasttime"))) {
			return ok().put("data", new JSONObject().put("refresh", 0).put("lasttime", current));
		}
		Map<String, Long> game = scores.get(params.get("appid"));
		List<Passport.Account> list = new ArrayList<Passport.Account>();
		for (String qid : friendsOf(user.qid)) {
			if (!thisGame || game != null && game.containsKey(qid)) {
				list.add(Passport.byQid(qid));
			}
		}
		JSONArray page = new JSONArray();
		for (Passport.Account account : page(list, params)) {
			page.put(item(account, user));
		}
		return ok().put("data", new JSONObject().put("refresh", 1).put("lasttime", current).put("friendlist", page));
	}

	/**
	 * Rank of the app's scores: everybody (friendsOnly null), the user's friends playing this game
	 * (TRUE), or all the user's friends (FALSE); the user is in the friend ranks too.
	 */
	private static JSONObject rank(Passport.Account user, Map<String, String> params, Boolean friendsOnly) throws Exception {
		Map<String, Long> game = scores.get(params.get("appid"));
		final Map<String, Long> score = game == null ? Collections.<String, Long>emptyMap() : game;
		List<String> qids = new ArrayList<String>();
		if (friendsOnly == null) {
			qids.addAll(score.keySet());
		} else {
			for (String qid : friendsOf(user.qid)) {
				if (!friendsOnly || score.containsKey(qid)) {
					qids.add(qid);
				}
			}
			if (!friendsOnly || score.containsKey(user.qid)) {
				qids.add(user.qid);
			}
		}
		final int order = "asc".equals(params.get("orderby")) ? 1 : -1;
		Collections.sort(qids, (a, b) -> order * Long.compare(valueOf(score, a), valueOf(score, b)));
		String topn = params.get("topnid");
		if (topn != null && topn.matches("\\d+") && Integer.parseInt(topn) < qids.size()) {
			qids = new ArrayList<String>(qids.subList(0, Integer.parseInt(topn)));
		}
		JSONArray all = new JSONArray();
		List<Passport.Account> accounts = new ArrayList<Passport.Account>();
		for (String qid : qids) {
			accounts.add(Passport.byQid(qid));
		}
		for (Passport.Account account : page(accounts, params)) {
			all.put(item(account, user).put("score", String.valueOf(valueOf(score, account.qid))));
		}
		int rank = qids.indexOf(user.qid);
		JSONObject self = item(user, user).put("score", String.valueOf(valueOf(score, user.qid)))
				.put("rank", String.valueOf(Math.max(rank, 0)));
		JSONObject data = new JSONObject().put("self", self).put("all", all);
		if (friendsOnly != null) {
			data.put("countdown", countdown());
		}
		return ok().put("data", data);
	}

	private static long valueOf(Map<String, Long> score, String qid) {
		Long value = score.get(qid);
		return value == null ? 0 : value;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> params) {
		String start = params.get("start");
		String count = params.get("count");
		int from = start == null || start.isEmpty() ? 0 : Math.min(Integer.parseInt(start), list.size());
		int to = count == null || count.isEmpty() ? list.size() : Math.min(from + Integer.parseInt(count), list.size());
		return list.subList(from, to);
	}

	/** time until the friend ranks are reset, next Monday at 0:00 */
	private static String countdown() {
		Calendar now = Calendar.getInstance();
		Calendar reset = (Calendar) now.clone();
		reset.set(Calendar.HOUR_OF_DAY, 0);
		reset.set(Calendar.MINUTE, 0);
		reset.set(Calendar.SECOND, 0);
		do {
			reset.add(Calendar.DAY_OF_MONTH, 1);
		} while (reset.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
		long minutes = (reset.getTimeInMillis() - now.getTimeInMillis()) / 60000;
		return minutes / 1440 + "天" + minutes % 1440 / 60 + "小时" + minutes % 60 + "分钟";
	}

	/** one player as the viewer sees it: id, nick, face, whether a friend, and for a friend the md5 of the phone */
	private static JSONObject item(Passport.Account account, Passport.Account viewer) throws Exception {
		String face = account.toJson().getString("head_pic");
		boolean friend = friendsOf(viewer.qid).contains(account.qid);
		return new JSONObject().put("id", account.qid).put("nick", account.nick == null ? account.name : account.nick)
				.put("phone", friend || account == viewer ? phoneMd5(account.phone) : "")
				.put("face", face).put("isfriend", friend ? "1" : "0");
	}

	/** md5 of the last 11 digits of the number, as the plug-in hashes its contacts */
	static String phoneMd5(String phone) throws Exception {
		if (phone == null || phone.isEmpty()) {
			return "";
		}
		String digits = phone.replaceAll("\\D", "");
		digits = digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
		return StandInServer.md5(digits);
	}
}
