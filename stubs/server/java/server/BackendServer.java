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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Backend replacement (stubs/server): stands in for the app's server, which can't be had here.
 * The app reaches it through the JVM's HTTP proxy setting (127.0.0.1:8082); it answers each
 * request by the last part of its path, from the tables of its data file, which it keeps in
 * memory and changes as requests ask. A date "today" in the data file (alone or before a time)
 * stands for the day the server starts. Start: BackendServer [data file].
 */
public class BackendServer {
	public static final int PORT = 8082;
	public static final String DATA_FILE = "stubs/server/data.json";
	public static final String OK = "1000";
	/** where the answers say the images are; the proxy brings those requests back here */
	public static final String IMAGES = "http://solar-station.example:8082/swd-app/images/";
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** the data file's tables, changed by the requests */
	public final Map<String, List<Map<String, Object>>> data;
	/** phone -> the last verification code sent to it by SMS */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** image name -> PNG bytes: the data file's images and those uploaded since */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;

	@SuppressWarnings("unchecked")
	public BackendServer(String dataFile) throws IOException {
		String today = LocalDate.now().toString();
		data = (Map<String, List<Map<String, Object>>>) Json.parse(
				new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)
						.replaceAll("\"today( \\d\\d:\\d\\d)?\"", "\"" + today + "$1\""));
		for (Map<String, Object> image : data.get("images")) {
			images.put((String) image.get("name"), Base64.getDecoder().decode((String) image.get("data")));
		}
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
			try {
				answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
			} catch (RuntimeException e) {
				answer = result("1009", "请求参数有误");
			}
		}
		byte[] body = answer == null ? new byte[0]
				: answer instanceof byte[] ? (byte[]) answer : Json.write(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				answer instanceof byte[] ? "image/png" : "application/json; charset=UTF-8");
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
		case "stationDetail.do":
			return stationDetail(p.get("stationId"));
		case "unionboxDetail.do":
			return boxes(p.get("stationId"));
		case "inverterDetail.do":
			return inverters(p.get("stationId"));
		case "envList.do":
			return envList(p.get("stationId"), p.get("currentDate"));
		case "report.do":
			return report(p.get("stationId"));
		case "realDayReport.do":
			return dayReport(p.get("inverterId"), p.get("date"));
		case "monthReport.do":
			return periodReport(p.get("inverterId"), p.get("startMonth"), p.get("endMonth"), 6);
		case "yearReport.do":
			return periodReport(p.get("inverterId"), p.get("startYear"), p.get("endYear"), 4);
		case "exceptReport.do":
			return exceptReport(p.get("stationId"), p.get("exDate"));
		case "inspectList.do":
			return inspectList(p);
		case "inspectDetail.do":
			return inspectDetail(p.get("inspectId"));
		case "addInspect.do":
			return addInspect(p);
		case "weather_mini":
			return weather(p.get("city"));
		default:
			return images.get(name);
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

	// ---- station maintenance (operation/...)

	private Map<String, Object> stationDetail(String stationId) {
		Map<String, Object> station = find("stations", "stationId", stationId);
		if (station == null) {
			return result("1005", "电站不存在");
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>(station);
		detail.remove("images");
		Map<String, Object> answer = ok();
		answer.put("stationDetail", detail);
		answer.put("imageList", imageList(station.get("images")));
		return answer;
	}

	/** combiner boxes: total current of the branches, power = voltage x current */
	private Map<String, Object> boxes(String stationId) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> box : rows("boxes", "stationId", stationId)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "id", "thunderException", "turnOff", "voltage" }) {
				row.put(key, box.get(key));
			}
			double total = 0;
			List<?> branches = (List<?>) box.get("branches");
			for (int i = 0; i < branches.size(); i++) {
				total += number(branches.get(i));
				row.put("galvanism" + (i + 1), branches.get(i));
			}
			row.put("galvanism", round(total));
			row.put("power", round(number(box.get("voltage")) * total / 1000));
			list.add(row);
		}
		return listData(list);
	}

	private Map<String, Object> inverters(String stationId) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> inverter : rows("inverters", "stationId", stationId)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(inverter);
			row.put("currentDayGeneration", round(generation(inverter.get("id"), LocalDate.now().toString())));
			row.put("lifetimeGeneration", round(generation(inverter.get("id"), "")));
			list.add(row);
		}
		return listData(list);
	}

	/** the station's hourly environment readings of one day */
	private Map<String, Object> envList(String stationId, String date) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> day : rows("env", "stationId", stationId)) {
			if (!day.get("date").equals(date)) {
				continue;
			}
			int from = (int) number(day.get("from"));
			List<?> temperatures = (List<?>) day.get("solarTemperature");
			for (int i = 0; i < temperatures.size(); i++) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("createTime", millis(LocalDate.parse(date).atTime(from + i, 0)));
				for (String key : new String[] { "solarTemperature", "irradiation", "temperature" }) {
					row.put(key, ((List<?>) day.get(key)).get(i));
				}
				list.add(row);
			}
		}
		return listData(list);
	}

	/** the station's generation today and in all, and the CO2 (kg) it saved */
	private Map<String, Object> report(String stationId) {
		double today = 0, lifetime = 0;
		for (Map<String, Object> inverter : rows("inverters", "stationId", stationId)) {
			today += generation(inverter.get("id"), LocalDate.now().toString());
			lifetime += generation(inverter.get("id"), "");
		}
		Map<String, Object> answer = ok();
		answer.put("currentDayGeneration", round(today));
		answer.put("lifetimeGeneration", round(lifetime));
		answer.put("co2", round(lifetime * 0.997));
		return answer;
	}

	/**
	 * One inverter's day in 3-minute steps from midnight until its power is back to 0: the power
	 * between two hourly readings is taken as a straight line, the generation is its sum so far.
	 */
	private Map<String, Object> dayReport(String inverterId, String date) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> day : rows("readings", "inverterId", inverterId)) {
			if (!day.get("date").equals(date)) {
				continue;
			}
			double[] power = new double[26];
			int from = (int) number(day.get("from"));
			List<?> readings = (List<?>) day.get("power");
			for (int i = 0; i < readings.size(); i++) {
				power[from + i] = number(readings.get(i));
			}
			double generation = 0;
			for (int step = 0; step <= (from + readings.size()) * 20; step++) {
				int hour = step / 20;
				double now = power[hour] + (power[hour + 1] - power[hour]) * (step % 20) / 20;
				generation += now / 20;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("currentPower", round(now));
				row.put("currentDayGeneration", round(generation));
				list.add(row);
			}
		}
		Map<String, Object> answer = ok();
		answer.put("data", list);
		return answer;
	}

	/**
	 * One inverter's generation per month (yyyyMM, digits 6) or year (yyyy, digits 4) from start
	 * to end, with the average per day or per month that has readings.
	 */
	private Map<String, Object> periodReport(String inverterId, String start, String end, int digits) {
		List<Object> list = new ArrayList<Object>();
		boolean months = digits == 6;
		LocalDate period = LocalDate.parse(start.substring(0, 4) + "-" + (months ? start.substring(4, 6) : "01") + "-01");
		for (String key = start; key.compareTo(end) <= 0 && list.size() < 120;) {
			double sum = 0;
			TreeSet<String> parts = new TreeSet<String>();
			for (Map<String, Object> day : rows("readings", "inverterId", inverterId)) {
				String date = ((String) day.get("date")).replace("-", "");
				if (date.startsWith(key)) {
					sum += generation(day);
					parts.add(date.substring(0, months ? 8 : 6));
				}
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put(months ? "month" : "years", key);
			row.put(months ? "monthGeneration" : "yearGeneration", round(sum));
			row.put(months ? "avgDayGeneration" : "avgMonthGeneration", round(parts.isEmpty() ? 0 : sum / parts.size()));
			list.add(row);
			period = months ? period.plusMonths(1) : period.plusYears(1);
			key = period.toString().replace("-", "").substring(0, digits);
		}
		return listData(list);
	}

	/** an inverter's generation on the days whose date starts with prefix */
	private double generation(Object inverterId, String prefix) {
		double sum = 0;
		for (Map<String, Object> day : rows("readings", "inverterId", inverterId)) {
			if (((String) day.get("date")).startsWith(prefix)) {
				sum += generation(day);
			}
		}
		return sum;
	}

	/** a day's generation: its hourly power readings (kW) summed */
	private static double generation(Map<String, Object> day) {
		double sum = 0;
		for (Object power : (List<?>) day.get("power")) {
			sum += number(power);
		}
		return sum;
	}

	/** the station's faults of one month (yyyy-MM), newest first */
	private Map<String, Object> exceptReport(String stationId, String month) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> fault : newestFirst(rows("faults", "stationId", stationId), "exTime")) {
			if (((String) fault.get("exTime")).startsWith(month)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("exDeviceTxt", fault.get("exDeviceTxt"));
				row.put("deviceMode", fault.get("deviceMode"));
				row.put("exTimeTxt", fault.get("exTime"));
				row.put("dealTimeTxt", fault.get("dealTime"));
				row.put("dealUser", fault.get("dealUser"));
				row.put("exContent", fault.get("exContent"));
				list.add(row);
			}
		}
		Map<String, Object> answer = ok();
		answer.put("data", list);
		return answer;
	}

	/** the station's inspections from startDate to endDate (yyyy-MM-dd), newest first */
	private Map<String, Object> inspectList(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> inspection : newestFirst(rows("inspections", "stationId", p.get("stationId")), "inspectTime")) {
			String date = ((String) inspection.get("inspectTime")).substring(0, 10);
			if (date.compareTo(p.get("startDate")) >= 0 && date.compareTo(p.get("endDate")) <= 0) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "id", "weather", "temperature", "otherResult" }) {
					row.put(key, inspection.get(key));
				}
				row.put("inspectTime", millis(LocalDateTime.parse((String) inspection.get("inspectTime"), MINUTE)));
				list.add(row);
			}
		}
		return listData(list);
	}

	private Map<String, Object> inspectDetail(String inspectId) {
		Map<String, Object> inspection = find("inspections", "id", inspectId);
		if (inspection == null) {
			return result("1005", "巡检记录不存在");
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>(inspection);
		detail.put("inspectTime", millis(LocalDateTime.parse((String) inspection.get("inspectTime"), MINUTE)));
		for (String part : new String[] { "panel", "conflux", "inverter", "monitor" }) {
			detail.put(part + "Images", imageList(inspection.get(part + "Images")));
		}
		Map<String, Object> answer = ok();
		answer.put("inspectDetail", detail);
		return answer;
	}

	/**
	 * Stores an inspection. Its time is the date asked at the time of the request; the photos of
	 * each part come as Base64 PNGs separated by commas and are served as images from then on.
	 */
	private Map<String, Object> addInspect(Map<String, String> p) {
		if (find("stations", "stationId", p.get("stationId")) == null) {
			return result("1005", "电站不存在");
		}
		LocalDate date;
		try {
			date = LocalDate.parse(p.get("inspectTime"));
		} catch (RuntimeException e) {
			return result("1006", "巡检时间有误");
		}
		Map<String, Object> inspection = new LinkedHashMap<String, Object>();
		long id = nextId("inspections", "id");
		inspection.put("id", id);
		inspection.put("stationId", Long.valueOf(p.get("stationId")));
		inspection.put("inspectTime", date.atTime(LocalTime.now()).format(MINUTE));
		for (String key : new String[] { "weather", "temperature", "otherException", "otherResult" }) {
			inspection.put(key, p.get(key));
		}
		for (String part : new String[] { "panel", "conflux", "inverter", "monitor" }) {
			inspection.put(part + "Status", Long.valueOf(p.get(part + "Status")));
			inspection.put(part + "Exception", p.get(part + "Exception"));
			List<Object> names = new ArrayList<Object>();
			for (String png : p.getOrDefault(part + "Images", "").split(",")) {
				if (!png.isEmpty()) {
					String name = "inspect" + id + "_" + part + names.size() + ".png";
					images.put(name, Base64.getDecoder().decode(png));
					names.add(name);
				}
			}
			inspection.put(part + "Images", names);
		}
		data.get("inspections").add(inspection);
		return ok();
	}

	/** the weather service's answer: the forecast of the data file, for any city */
	private Map<String, Object> weather(String city) {
		Map<String, Object> forecast = new LinkedHashMap<String, Object>();
		forecast.put("city", city);
		forecast.put("forecast", data.get("weather"));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", 1000);
		answer.put("desc", "OK");
		answer.put("data", forecast);
		return answer;
	}

	// ---- helpers

	/** the first row of a table whose field equals value */
	public Map<String, Object> find(String table, String field, Object value) {
		for (Map<String, Object> row : data.get(table)) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** the rows of a table whose field equals value */
	public List<Map<String, Object>> rows(String table, String field, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : data.get(table)) {
			if (String.valueOf(row.get(field)).equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private long nextId(String table, String field) {
		long max = 0;
		for (Map<String, Object> row : data.get(table)) {
			max = Math.max(max, (long) number(row.get(field)));
		}
		return max + 1;
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String timeField) {
		rows.sort(Comparator.comparing((Map<String, Object> row) -> (String) row.get(timeField)).reversed());
		return rows;
	}

	/** image names -> [{imageUrl}] */
	private static List<Object> imageList(Object names) {
		List<Object> list = new ArrayList<Object>();
		for (Object name : (List<?>) names) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("imageUrl", IMAGES + name);
			list.add(image);
		}
		return list;
	}

	private static long millis(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static Map<String, Object> listData(List<Object> list) {
		Map<String, Object> answer = ok();
		answer.put("listData", list);
		return answer;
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
