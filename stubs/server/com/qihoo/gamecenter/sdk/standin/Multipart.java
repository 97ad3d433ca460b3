/*
 * The stand-in server's reading of multipart/form-data uploads, and its one placeholder image.
 */
package com.qihoo.gamecenter.sdk.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Multipart {
	/** a 1x1 grey PNG */
	static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mOYOXPmfwAGZQLLYH/n1AAAAABJRU5ErkJggg==");

	private Multipart() {
	}

	/** The bytes of the file sent in the given field, or null. */
	static byte[] file(HttpExchange exchange, String field) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		byte[] body = StandInServer.body(exchange);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.substring(at + 9).trim();
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd > 0 && part.substring(0, headEnd).contains("name=\"" + field + "\"")) {
				String content = part.substring(headEnd + 4, part.length() - 2);
				return content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}
}
