/*
 * Stand-in for the game centre's support service: the per-user configuration of the support
 * module (message banner, memory cleaner, customer service and forum switches).
 */
package com.qihoo.gamecenter.sdk.standin;

import org.json.JSONObject;

public final class Support {
	/** the switches every user gets; tests change them */
	public static JSONObject switches;

	private Support() {
	}

	static void register() throws Exception {
		switches = new JSONObject()
				.put("message", new JSONObject().put("is_on", 1).put("min_interval", 600).put("max_interval", 900))
				.put("memory_clear", new JSONObject().put("is_on", 1))
				.put("customer_service", new JSONObject().put("is_on", 1))
				.put("forum", new JSONObject().put("is_on", 1).put("url", "http://games.vendor.example/forum"));
		StandInServer.route("api.gamecenter.example", "/mobile/user_config_v2", exchange -> {
			Secure request = Secure.read(exchange);
			try {
				JSONObject reply;
				if (Passport.byQid(request.params.get("user_id")) == null) {
					reply = new JSONObject().put("error_code", 4010201).put("error_msg", "token invalid");
				} else {
					reply = new JSONObject().put("error_code", 0)
							.put("module_config", new JSONObject().put("switch", switches));
				}
				request.reply(exchange, reply);
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
