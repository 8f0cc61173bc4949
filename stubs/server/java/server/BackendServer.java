package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Backend replacement (stubs/server): stands in for the app's server, which can't be had here.
 * The app reaches it through the JVM's HTTP proxy setting (127.0.0.1:8082); it answers each
 * request by the last part of its path, from the tables of its data file, which it keeps in
 * memory and changes as requests ask. Start: BackendServer [data file].
 */
public class BackendServer {
	public static final int PORT = 8082;
	public static final String DATA_FILE = "stubs/server/data.json";
	public static final String OK = "1000";

	/** the data file's tables, changed by the requests */
	public final Map<String, List<Map<String, Object>>> data;
	/** phone -> the last verification code sent to it by SMS */
	public final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;

	@SuppressWarnings("unchecked")
	public BackendServer(String dataFile) throws IOException {
		data = (Map<String, List<Map<String, Object>>>) Json.parse(
				new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		new BackendServer(args.length > 0 ? args[0] : DATA_FILE).start(PORT);
		System.out.println("backend replacement on 127.0.0.1:" + PORT);
	}

	public BackendServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		Object answer;
		synchronized (this) {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
		}
		byte[] body = answer == null ? new byte[0] : Json.write(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** the answer to one request, null for a path it doesn't serve */
	private Object answer(String name, Map<String, String> p) {
		switch (name) {
		case "userLogin.do":
			return login(p);
		case "sendVerifyCode.do":
			return sendVerifyCode(p.get("phone"));
		case "forgetPwd.do":
			return forgetPwd(p);
		default:
			return null;
		}
	}

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> user = find("users", "userAccount", p.get("userAccount"));
		if (user == null || !user.get("userPasswd").equals(p.get("userPasswd"))) {
			return result("1001", "账号或密码错误");
		}
		user.put("userToken", UUID.randomUUID().toString());
		Map<String, Object> answer = ok();
		for (String key : new String[] { "userId", "userToken", "realname", "smsPhone" }) {
			answer.put(key, user.get(key));
		}
		return answer;
	}

	private Map<String, Object> sendVerifyCode(String phone) {
		if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
			return result("1002", "手机号码有误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": verification code " + code);
		return ok();
	}

	private Map<String, Object> forgetPwd(Map<String, String> p) {
		String phone = p.get("phone");
		if (phone == null || !codes.containsKey(phone) || !codes.get(phone).equals(p.get("verifyCode"))) {
			return result("1003", "验证码错误");
		}
		Map<String, Object> user = find("users", "smsPhone", phone);
		if (user == null) {
			return result("1004", "该手机号的账号不存在");
		}
		codes.remove(phone);
		user.put("userPasswd", p.get("newPwd"));
		return ok();
	}

	/** the first row of a table whose field equals value */
	public Map<String, Object> find(String table, String field, Object value) {
		for (Map<String, Object> row : data.get(table)) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	private static Map<String, Object> ok() {
		return result(OK, "成功");
	}

	private static Map<String, Object> result(String status, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultStatus", status);
		answer.put("resultMessage", message);
		return answer;
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}
}
