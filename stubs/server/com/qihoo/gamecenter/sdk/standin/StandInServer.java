/*
 * Stand-in for the game centre's servers (sign-in, pay, social, support, float config): one
 * in-process server on 127.0.0.1:80 and on :443 with TLS (certificate stubs/stand-in.p12, which
 * names every host of stubs/hosts). stubs/hosts maps each host the plug-in's URLs use to this
 * machine. Each area's endpoints register with route(host, path, handler); a request no endpoint
 * serves gets 404. State is kept in memory by the endpoints.
 */
package com.qihoo.gamecenter.sdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	private static final char[] PASSWORD = "stand-in".toCharArray();
	private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();
	private static HttpServer http;
	private static HttpsServer https;

	private StandInServer() {
	}

	/** Starts both listeners once per class loader; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/stand-in.p12")) {
			store.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keys.getKeyManagers(), null, null);
		// The JDK's TLS classes set up their curves once, through the first EC provider; Robolectric
		// puts Conscrypt first, which refuses the binary curves. Let them set up without it.
		Provider[] providers = Security.getProviders();
		Security.removeProvider(providers[0].getName());
		try {
			tls.createSSLEngine();
		} finally {
			Security.insertProviderAt(providers[0], 1);
		}

		HttpHandler dispatch = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
				String target = host + exchange.getRequestURI().getPath();
				HttpHandler handler = routes.get(target);
				for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
					if (handler == null && route.getKey().endsWith("/") && target.startsWith(route.getKey())) {
						handler = route.getValue();
					}
				}
				try {
					if (handler == null) {
						System.err.println("stand-in: no endpoint for " + host + exchange.getRequestURI());
						reply(exchange, 404, "text/plain", "no stand-in endpoint");
					} else {
						handler.handle(exchange);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", String.valueOf(e));
				} finally {
					exchange.close();
				}
			}
		};
		Passport.register();
		Support.register();
		Pay.register();
		Social.register();
		Suspend.register();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", dispatch);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	/** Serves host + path (no query) with the handler, on both listeners; a path ending in '/' serves all below it. */
	public static void route(String host, String path, HttpHandler handler) {
		routes.put(host + path, handler);
	}

	public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		reply(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The request's query and, for a form POST, its body's fields. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(parse(new String(body(exchange), StandardCharsets.UTF_8)));
		}
		return params;
	}

	public static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	/** The lowercase hex MD5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value of one cookie of the request, or null. */
	public static String cookie(HttpExchange exchange, String name) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name)) {
					return pair[1];
				}
			}
		}
		return null;
	}
}
