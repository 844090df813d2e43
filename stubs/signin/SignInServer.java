/*
 * 登录服务器的替身（stand-in，不是真实服务）：只用 JDK 的 HTTP 服务，监听 127.0.0.1，
 * 回答 SDK 的帐号密码登录 /login（帐号见 stubs/accounts.txt）和第三方授权登录 /oauth。
 * 端口与 src/main/assets/sqconfig.properties 的 server 一致。
 * 单独运行：java stubs/signin/SignInServer.java
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class SignInServer {

	public static final int PORT = 18937;
	private static final String NEXT_URL = "\"nurl\":\"http://127.0.0.1:" + PORT + "/next\"";
	private static HttpServer server;

	/** 启动服务，已启动时不再启动 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/login", exchange -> answer(exchange, login(form(exchange))));
		server.createContext("/oauth", exchange -> answer(exchange, oauth(form(exchange))));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("sign-in stand-in on http://127.0.0.1:" + PORT);
	}

	static String login(Map<String, String> form) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/accounts.txt"), StandardCharsets.UTF_8)) {
			String[] account = line.split(" ");
			if (line.startsWith("#") || !account[0].equals(form.get("uname"))) {
				continue;
			}
			if (!account[1].equals(form.get("upwd"))) {
				return failure("密码错误");
			}
			return "{\"state\":1,\"data\":{\"uid\":" + quote(account[2]) + ",\"uname\":" + quote(account[0]) + ",\"token\":" + quote(UUID.randomUUID().toString())
					+ ",\"bp\":\"\",\"bm\":\"\"," + NEXT_URL
					+ ",\"window\":{\"user\":1,\"card\":0,\"bbs\":1,\"gl\":0,\"help\":1,\"change\":1,\"screenshot\":0}"
					+ ",\"auth\":{\"code\":\"0\",\"url\":\"\",\"durl\":\"\",\"paycode\":\"\"}}}";
		}
		return failure("帐号不存在");
	}

	static String oauth(Map<String, String> form) {
		String openid = form.get("openid");
		if (openid == null || openid.isEmpty() || form.get("access_token") == null || form.get("access_token").isEmpty()) {
			return failure("授权信息无效，请重新授权");
		}
		String type = form.get("type");
		String uid = String.valueOf(Math.abs((type + openid).hashCode()));
		return "{\"state\":1,\"data\":{\"uid\":" + quote(uid) + ",\"token\":" + quote(UUID.randomUUID().toString()) + ",\"bp\":\"\",\"bm\":\"\"," + NEXT_URL
				+ ",\"oauthinfo\":{\"nickname\":" + quote(type + "_" + openid) + ",\"openid\":" + quote(openid) + ",\"access_token\":" + quote(form.get("access_token"))
				+ ",\"refresh_token\":" + quote(form.get("refresh_token")) + "}}}";
	}

	static String failure(String msg) {
		return "{\"state\":0,\"msg\":" + quote(msg) + "}";
	}

	static String quote(String value) {
		return "\"" + (value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
			String[] keyValue = pair.split("=", 2);
			form.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		return form;
	}

	static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
