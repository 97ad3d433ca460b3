/*
 * Stand-in for the floating icon's service: the float menu of a game for the signed-in user (its
 * requests carry rkey = the 8-character request key under the RSA key of suspend.util.crypto.Encryptor,
 * whose private half is here, and signid = DES(key, "sign=" + md5 of the sorted name+value pairs);
 * the reply is DES-encrypted with that key), the menu icons, and the local-apps upload, which answers
 * with the uploaded packages that show the float icon.
 */
package com.qihoo.gamecenter.sdk.standin;

import static com.qihoo.gamecenter.sdk.standin.Support.json;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public final class Suspend {
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJ1WuJN9iAHJ8kk+XUzNC9Vt209hAkEdtKToTKuxGeJ6rI6m9tblghP+2/MTstLNtiY/BKjh1EJiwsW4p6UY0UwzzMiZSwBw3pNtl/oUv18JG6Y5m/3TEJ6Mslaqyz7VUPhTn7tj/t8Q7O0kO3KMr/X4V2ru33eerDQKA5B9gOdBAgMBAAECgYAP0FaO5HAWFfEXMYB5JqbI1djUGqD6YHz2ki6alxtN6xyK3fczVDAFyHjc7p7rlyd2oqDaRJBr97cx3kRjUKJAiRtP3KKWFD3IrKixK3u7jZLGgCHBQTyM3Vp5ajsZIR2od+I28f7sBlBFP6+DKLLLtsD1I06+hFU4IV7pbWoMAQJBAM8Ky6daULGscnM2qgt+YH70TDI3gosRbGnGF8iyPCPf3DOSsF+oUqGAuLXIecPdZbKMEJLoUyUMMViF/k0yWiECQQDCiybN20iHlg1zbbeQbZv3syTnoV36UH8NiML+rpXxMBEk9c8Ke9uN15C8dZTu/Th+0jx2Ue/FnYFUXqSPFCkhAkEAmTTz3rMGY3OofXlF+5tY7Jj6iW5qO155Sww7LVg3CJTu7Xru6No1yyzlgh8He9ipGKZs3Ujtvcx393mv5JAOAQJAEP0Lz3A1vjlZRVowbHlV5GSNdXi+9yvuXGUz+f+O8nfrF1or0VONka5gYkS2U8RjGZgMVZzEHnKpp494OVJeYQJADKRJtaX+njIJkv1E0kjddimRAwTnM7UcE2HpEfN8fU2CdbWbo/eCi2bEu/befWfOmH+EYtrPpGnw99rc7BT6hg==";
	/** the float menu every game gets, in order: m_key and menu name; tests add items */
	public static final List<String[]> menu = new CopyOnWriteArrayList<String[]>();
	/** packages of the games that show the float icon */
	public static final Set<String> games = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private Suspend() {
	}

	static void register() throws Exception {
		addItem("gift", "礼包");
		addItem("forum", "论坛");
		addItem("alarm_clock", "闹钟");
		addItem("float_setting", "设置");
		Support.serve("main.service.example", "/float/getconf", exchange -> {
			config(exchange);
			return null;
		});
		Support.serve("main.service.example", "/float/upload_apps", exchange -> {
			JSONArray shown = new JSONArray();
			for (String pkg : StandInServer.params(exchange).getOrDefault("pkgs", "").split(",")) {
				if (games.contains(pkg)) {
					shown.put(pkg);
				}
			}
			return json("errno", 0, "data", json("pkg", shown));
		});
	}

	/** Adds a menu item, with its icon at files.service.example/float/<key>.png. */
	public static void addItem(String key, String name) {
		menu.add(new String[] {key, name});
		StandInServer.route("files.service.example", "/float/" + key + ".png",
				exchange -> StandInServer.reply(exchange, 200, "image/png", Multipart.PNG));
	}

	private static void config(HttpExchange exchange) throws IOException, org.json.JSONException {
		Map<String, String> params = StandInServer.params(exchange);
		String key = rsaDecrypt(params.get("rkey"));
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!param.getKey().equals("signid")) {
				pairs.add(param.getKey() + param.getValue());
			}
		}
		Collections.sort(pairs);
		String signed = Secure.des(params.get("signid").replace("\n", ""), key, false);
		JSONObject reply;
		Passport.Account user = Passport.user(exchange);
		if (!signed.equals("sign=" + StandInServer.md5(String.join("", pairs)))) {
			reply = json("errno", 1002, "errmsg", "bad sign");
		} else if (user == null) {
			reply = json("errno", 4001, "errmsg", "not signed in");
		} else {
			JSONArray conf = new JSONArray();
			for (String[] item : menu) {
				JSONObject look = json("menuIcon", "http://files.service.example/float/" + item[0] + ".png", "menuName", item[1]);
				JSONObject entry = json("m_key", item[0], "m_val", "1", "pos", conf.length(), "ui_level", 1, "ui_type", 1);
				if (item[0].equals("float_setting")) {
					entry.put("float_setting", look);
				} else {
					entry.put("float_conf", look.put("onclick", "com.qihoo.gameunion")
							.put("activityname", "com.qihoo.gameunion.activity." + item[0] + "Activity")
							.put("itemParam", json("qid", user.qid, "pname", params.get("pname")).toString()));
				}
				conf.put(entry);
			}
			reply = json("errno", 0, "errmsg", "", "data", json("conf", conf));
		}
		StandInServer.reply(exchange, 200, "text/plain", Secure.des(reply.toString(), key, true));
	}

	private static String rsaDecrypt(String text) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
