// Stand-in for the game's member server (not served): accounts in memory on the JDK's HTTP server,
// answering the plug-in's requests as text/html, and the token-info address that checks the Google
// stand-in's tokens. Start it from the project's root with: java stubs/memberserver/MemberServer.java
// It reads its port and API key from src/main/res/values/strings.xml, as the plug-in does.
package memberserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemberServer {

	/** every request's fields, in the order they came */
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

	private final String apiKey;
	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<String, String>(); // Account -> pwd
	private final Map<String, String> uids = new HashMap<String, String>(); // Account, TokenID or GoogleID -> uid
	private int lastUid = 1000;

	public MemberServer(int port, String apiKey) throws IOException {
		this.apiKey = apiKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/member", handler("method", "GameID", "Account", "pwd"));
		server.createContext("/api/fb", handler("Play8ID", "Play8AppID", "GameID", "GameAppID", "TokenID"));
		server.createContext("/api/bindfb", handler("Play8ID", "Play8AppID", "GameID", "GameAppID", "TokenID", "UID"));
		server.createContext("/api/google", handler("GoogleID", "GameID"));
		server.createContext("/oauth2/v1/tokeninfo", handler());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** answers a path whose hash covers the given fields, then time and the API key */
	private HttpHandler handler(final String... hashed) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				if ("POST".equals(exchange.getRequestMethod()))
					query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> fields = fields(query);
				requests.add(fields);
				String path = exchange.getRequestURI().getPath();
				String answer;
				// Token info answers a good token with only an email, and answers every token with
				// status 200 and text/html. Google's tokeninfo gives more fields as JSON and
				// answers an invalid token with 400.
				if (path.startsWith("/oauth2/")) {
					answer = tokenInfo(fields.get("access_token"));
				} else {
					StringBuilder signed = new StringBuilder();
					for (String name : hashed)
						signed.append(fields.getOrDefault(name, ""));
					boolean valid = sha256(signed + fields.get("time") + apiKey).equals(fields.get("hash"));
					answer = valid ? answer(path, fields) : "{\"status\":false,\"msg\":\"wrong hash\"}";
				}
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		};
	}

	private synchronized String answer(String path, Map<String, String> fields) {
		String account = fields.get("Account");
		String token = fields.get("TokenID");
		switch (path.equals("/api/member") ? fields.get("method") : path) {
			case "create":
				if (passwords.containsKey(account))
					return "{\"status\":false,\"code\":\"2\"}";
				passwords.put(account, fields.get("pwd"));
				return uid("account:" + account);
			case "check":
				if (passwords.get(account) == null || !passwords.get(account).equals(fields.get("pwd")))
					return "{\"status\":false,\"code\":\"1\"}";
				return uid("account:" + account);
			case "/api/fb":
				return uid("fb:" + token);
			case "/api/bindfb":
				String bound = uids.get("fb:" + token);
				if (bound != null && !bound.equals(fields.get("UID")))
					return "{\"status\":false,\"msg\":\"bound to another account\"}";
				uids.put("fb:" + token, fields.get("UID"));
				return "{\"status\":true,\"msg\":\"bound\"}";
			case "/api/google":
				return uid("google:" + fields.get("GoogleID"));
			default:
				return "{\"status\":false,\"msg\":\"unknown method\"}";
		}
	}

	/** the uid of a key, made on first sight */
	private String uid(String key) {
		if (!uids.containsKey(key))
			uids.put(key, String.valueOf(++lastUid));
		return "{\"status\":true,\"uid\":\"" + uids.get(key) + "\"}";
	}

	/** reads back a token of the Google stand-in: base64url account, a dot, SHA-256 of google-token:account */
	private static String tokenInfo(String token) {
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length == 2) {
			try {
				String account = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
				if (sha256("google-token:" + account).equals(parts[1]))
					return "{\"email\":\"" + account + "\"}";
			} catch (IllegalArgumentException e) {
				// not base64: not a token of ours
			}
		}
		return "{\"error\":\"invalid_token\"}";
	}

	private static Map<String, String> fields(String query) {
		Map<String, String> fields = new HashMap<String, String>();
		if (query == null || query.isEmpty())
			return fields;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static String sha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String setting(String strings, String name) {
		Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
		if (!m.find())
			throw new IllegalArgumentException("no string " + name);
		return m.group(1);
	}

	public static void main(String[] args) throws IOException {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
		int port = URI.create(setting(strings, "Play8ApiUrl")).getPort();
		new MemberServer(port, setting(strings, "Play8ApiKey")).start();
		System.out.println("member server stand-in on 127.0.0.1:" + port);
	}
}
