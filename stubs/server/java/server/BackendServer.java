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
 * request by its path after "/client/" (or by its last part), from the tables of its data file, which it keeps in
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
				int client = path.indexOf("/client/");
				answer = answer(client >= 0 ? path.substring(client + 8) : path.substring(path.lastIndexOf('/') + 1), params);
			} catch (RuntimeException e) {
				answer = result("1009", "请求参数有误");
			}
		}
		byte[] body = answer == null ? new byte[0]
				: answer instanceof byte[] ? (byte[]) answer
				: (answer instanceof String ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[]
				? (path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive")
				: answer instanceof String ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** the answer to one request, null for a path it doesn't serve */
	private Object answer(String name, Map<String, String> p) {
		switch (name) {
		case "solarStation/userLogin.do":
			return login(p);
		case "user/sendVerifyCode.do":
			return sendVerifyCode(p.get("phone"));
		case "user/forgetPwd.do":
			return forgetPwd(p);
		case "operation/stationList.do":
			return stationList(p);
		case "solarStation/getCityList.do":
			return userCities(p);
		case "operation/exceptList.do":
			return exceptList(p);
		case "operation/exceptDetail.do":
			return exceptDetail(p.get("exId"));
		case "operation/dealExcept.do":
			return dealExcept(p);
		case "operation/stationDetail.do":
			return stationDetail(p.get("stationId"));
		case "operation/unionboxDetail.do":
			return boxes(p.get("stationId"));
		case "operation/inverterDetail.do":
			return inverters(p.get("stationId"));
		case "operation/envList.do":
			return envList(p.get("stationId"), p.get("currentDate"));
		case "operation/report.do":
			return report(p.get("stationId"));
		case "operation/realDayReport.do":
			return dayReport(p.get("inverterId"), p.get("date"));
		case "operation/monthReport.do":
			return periodReport(p.get("inverterId"), p.get("startMonth"), p.get("endMonth"), 6);
		case "operation/yearReport.do":
			return periodReport(p.get("inverterId"), p.get("startYear"), p.get("endYear"), 4);
		case "operation/exceptReport.do":
			return exceptReport(p.get("stationId"), p.get("exDate"));
		case "operation/inspectList.do":
			return inspectList(p);
		case "operation/inspectDetail.do":
			return inspectDetail(p.get("inspectId"));
		case "operation/addInspect.do":
			return addInspect(p);
		case "weather_mini":
			return weather(p.get("city"));
		case "solarHot/roofList.do":
			return page(roofs(), p.get("pageIndex"), "listData");
		case "solarHot/roofDetail.do":
			return roofDetail(p.get("roofId"));
		case "solarHot/stationList.do":
			return page(hotStations(), p.get("pageIndex"), "listData");
		case "solarHot/stationDetail.do":
			return hotStationDetail(p.get("hstationId"));
		case "solarHot/newsList.do":
			return page(news(), p.get("pageIndex"), "listData");
		case "solarHot/newsDetail.do":
			return newsDetail(p.get("newsId"));
		case "solarHot/praiseNews.do":
			return praiseNews(p.get("newsId"));
		case "solarHot/publishRoof.do":
			return publishRoof(p);
		case "solarStation/provinceList.do":
			return provinces();
		case "user/userInfo.do":
			return userInfo(p);
		case "user/myTeam.do":
			return myTeam(p);
		case "user/myRoofList.do":
			return myRoofs(p);
		case "user/roofDetail.do":
			return myRoofDetail(p);
		case "user/modifyPwd.do":
			return modifyPwd(p);
		case "user/configPhone.do":
			return configPhone(p);
		case "solarStation/aboutUs.do":
			return aboutUs();
		case "solarStation/checkUpdate.do":
			return checkUpdate(p.get("versionNum"));
		case "solarStation/download.do":
			return Base64.getDecoder().decode((String) find("versions", "verId", p.get("verId")).get("apk"));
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

	/** the logged-in user's stations in a city ("0" = all) whose names hold stationName, ten a page */
	private Map<String, Object> stationList(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return result("1010", "请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> station : data.get("stations")) {
			if (((List<?>) station.get("userIds")).contains(user.get("userId"))
					&& ("0".equals(p.get("cityId")) || String.valueOf(station.get("cityId")).equals(p.get("cityId")))
					&& ((String) station.get("stationName")).contains(p.getOrDefault("stationName", ""))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "stationId", "stationName", "stationType", "address", "status", "capacity",
						"irradiation", "runTime", "coordinate", "cityId" }) {
					row.put(key, station.get(key));
				}
				row.put("imageUrl", firstImage(station));
				double lifetime = 0;
				for (Map<String, Object> inverter : rows("inverters", "stationId", station.get("stationId"))) {
					lifetime += generation(inverter.get("id"), "");
				}
				row.put("lifetimeGeneration", round(lifetime));
				list.add(row);
			}
		}
		return page(list, p.get("pageIndex"), "listData");
	}

	/** the cities of the logged-in user's stations: [[id, name], ...] */
	private Map<String, Object> userCities(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return result("1010", "请先登录");
		}
		List<Object> cities = new ArrayList<Object>();
		for (Map<String, Object> province : data.get("provinces")) {
			for (Object city : (List<?>) province.get("cities")) {
				Object id = ((Map<?, ?>) city).get("id");
				for (Map<String, Object> station : rows("stations", "cityId", id)) {
					if (((List<?>) station.get("userIds")).contains(user.get("userId"))) {
						cities.add(List.of(id, ((Map<?, ?>) city).get("name")));
						break;
					}
				}
			}
		}
		Map<String, Object> answer = ok();
		answer.put("data", cities);
		return answer;
	}

	/** the faults of a status (1 unhandled, 2 handled), newest first, pageSize a page */
	private Map<String, Object> exceptList(Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize"));
		int from = (Integer.parseInt(p.get("pageIndex")) - 1) * size;
		List<Map<String, Object>> faults = newestFirst(rows("faults", "exStatus", p.get("exStatus")), "exTime");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> fault : faults.subList(Math.min(from, faults.size()), Math.min(from + size, faults.size()))) {
			Map<String, Object> row = fault(fault);
			row.keySet().retainAll(List.of("exId", "stationName", "exContent", "exTimeTxt", "dealContent", "dealTimeTxt"));
			list.add(row);
		}
		Map<String, Object> answer = ok();
		answer.put("data", list);
		return answer;
	}

	private Map<String, Object> exceptDetail(String exId) {
		Map<String, Object> fault = find("faults", "exId", exId);
		if (fault == null) {
			return result("1005", "故障不存在");
		}
		Map<String, Object> answer = ok();
		answer.put("data", fault(fault));
		return answer;
	}

	/** a fault as the app reads it: with its station's name and texts for its status and times */
	private Map<String, Object> fault(Map<String, Object> fault) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(fault);
		row.put("stationName", find("stations", "stationId", fault.get("stationId")).get("stationName"));
		row.put("exStatusTxt", number(fault.get("exStatus")) == 1 ? "未处理" : "已处理");
		row.put("exTimeTxt", fault.get("exTime"));
		row.put("dealTimeTxt", fault.get("dealTime"));
		return row;
	}

	/** stores who handled an unhandled fault, when and how, and moves it to the handled ones */
	private Map<String, Object> dealExcept(Map<String, String> p) {
		Map<String, Object> fault = find("faults", "exId", p.get("exId"));
		if (fault == null || number(fault.get("exStatus")) != 1) {
			return result("1005", "故障不存在或已处理");
		}
		if (p.getOrDefault("dealUser", "").isEmpty() || p.getOrDefault("dealContent", "").isEmpty()) {
			return result("1007", "请填写处理人和处理内容");
		}
		fault.put("dealUser", p.get("dealUser"));
		fault.put("dealTime", p.get("dealTime"));
		fault.put("dealContent", p.get("dealContent"));
		fault.put("exStatus", 2L);
		return ok();
	}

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
			inspection.put(part + "Images", storeImages("inspect" + id + "_" + part, p.get(part + "Images")));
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

	// ---- hot rooftops, stations and news (solarHot/...)

	/** the rooftops that passed the review, newest first */
	private List<Object> roofs() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> roof : newestFirst(rows("rooftops", "auditStatus", 2), "roofId")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("roofId", roof.get("roofId"));
			row.put("imageUrl", firstImage(roof));
			row.put("roofType", option("roofType", roof));
			row.put("face", option("face", roof));
			row.put("area", roof.get("area"));
			row.put("struct", option("struct", roof));
			row.put("heat", roof.get("heat"));
			list.add(row);
		}
		return list;
	}

	private Map<String, Object> roofDetail(String roofId) {
		Map<String, Object> roof = find("rooftops", "roofId", roofId);
		if (roof == null || number(roof.get("auditStatus")) != 2) {
			return result("1005", "屋顶不存在");
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "heat", "hstationId", "phone", "ownerName", "area", "lightArea", "proofNum" }) {
			detail.put(key, roof.get(key));
		}
		for (String field : new String[] { "investType", "roofType", "face", "shape", "struct", "proofType" }) {
			detail.put(field, option(field, roof));
		}
		detail.put("address", address(roof));
		Map<String, Object> answer = ok();
		answer.put("roofDetail", detail);
		answer.put("imageList", imageList(roof.get("images")));
		return answer;
	}

	private List<Object> hotStations() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> station : data.get("hotStations")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "hstationId", "stationName", "stationType", "address", "capacity", "heat" }) {
				row.put(key, station.get(key));
			}
			row.put("imageUrl", firstImage(station));
			row.put("runTime", millis(LocalDate.parse((String) station.get("runTime")).atStartOfDay()));
			list.add(row);
		}
		return list;
	}

	private Map<String, Object> hotStationDetail(String hstationId) {
		Map<String, Object> station = find("hotStations", "hstationId", hstationId);
		if (station == null) {
			return result("1005", "电站不存在");
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>(station);
		detail.remove("images");
		detail.put("runTime", millis(LocalDate.parse((String) station.get("runTime")).atStartOfDay()));
		Map<String, Object> answer = ok();
		answer.put("stationDetail", detail);
		answer.put("imageList", imageList(station.get("images")));
		return answer;
	}

	/** the news, newest first */
	private List<Object> news() {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> news : newestFirst(new ArrayList<Map<String, Object>>(data.get("news")), "createTime")) {
			list.add(newsRow(news, "newsId", "title", "summary", "likeNumber"));
		}
		return list;
	}

	private Map<String, Object> newsDetail(String newsId) {
		Map<String, Object> news = find("news", "newsId", newsId);
		if (news == null) {
			return result("1005", "资讯不存在");
		}
		Map<String, Object> answer = ok();
		answer.put("newsDetail", newsRow(news, "newsId", "title", "summary", "detail", "likeNumber"));
		return answer;
	}

	private static Map<String, Object> newsRow(Map<String, Object> news, String... keys) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			row.put(key, news.get(key));
		}
		row.put("imageUrl", IMAGES + news.get("image"));
		row.put("createTime", millis(LocalDateTime.parse((String) news.get("createTime"), MINUTE)));
		return row;
	}

	private Map<String, Object> praiseNews(String newsId) {
		Map<String, Object> news = find("news", "newsId", newsId);
		if (news == null) {
			return result("1005", "资讯不存在");
		}
		news.put("likeNumber", (long) number(news.get("likeNumber")) + 1);
		return ok();
	}

	/**
	 * Stores the logged-in user's rooftop to be reviewed (auditStatus 1). The choices come as
	 * numbers (1 = the first option); the photos as Base64 PNGs separated by commas.
	 */
	private Map<String, Object> publishRoof(Map<String, String> p) {
		if (user(p) == null) {
			return result("1010", "请先登录");
		}
		if (p.getOrDefault("ownerName", "").trim().isEmpty()) {
			return result("1007", "请填写业主姓名");
		}
		if (p.getOrDefault("phone", "").trim().isEmpty()) {
			return result("1007", "请填写联系电话");
		}
		Map<String, Object> roof = new LinkedHashMap<String, Object>();
		long roofId = nextId("rooftops", "roofId");
		roof.put("roofId", roofId);
		roof.put("userId", Long.valueOf(p.get("userId")));
		for (String key : new String[] { "investType", "roofType", "face", "shape", "struct", "proofType" }) {
			roof.put(key, Long.valueOf(p.get(key)));
		}
		for (String key : new String[] { "area", "lightArea", "ownerName", "provinceId", "cityId", "districtId",
				"address", "phone", "proofNum" }) {
			roof.put(key, p.get(key));
		}
		roof.put("images", storeImages("roof" + roofId + "_", p.get("file")));
		roof.put("heat", 1L);
		roof.put("hstationId", "");
		roof.put("auditStatus", 1L);
		roof.put("auditResult", "");
		data.get("rooftops").add(roof);
		return ok();
	}

	/** provinces with their cities and districts */
	private Map<String, Object> provinces() {
		Map<String, Object> answer = ok();
		answer.put("data", data.get("provinces"));
		return answer;
	}

	/** the text of a rooftop's choice (1 = the first option) */
	private String option(String field, Map<String, Object> roof) {
		List<?> names = (List<?>) find("options", "field", field).get("names");
		int code = (int) number(roof.get(field));
		return code >= 1 && code <= names.size() ? (String) names.get(code - 1) : "";
	}

	/** province, city and district names, then the street address */
	private String address(Map<String, Object> roof) {
		StringBuilder address = new StringBuilder();
		Map<String, Object> province = find("provinces", "id", roof.get("provinceId"));
		List<?> cities = province == null ? new ArrayList<Object>() : (List<?>) province.get("cities");
		for (Object city : cities) {
			if (String.valueOf(((Map<?, ?>) city).get("id")).equals(String.valueOf(roof.get("cityId")))) {
				address.append(province.get("name")).append(((Map<?, ?>) city).get("name"));
				for (Object district : (List<?>) ((Map<?, ?>) city).get("districts")) {
					if (String.valueOf(((Map<?, ?>) district).get("id")).equals(String.valueOf(roof.get("districtId")))) {
						address.append(((Map<?, ?>) district).get("name"));
					}
				}
			}
		}
		return address.append(roof.get("address")).toString();
	}

	// ---- the user's own (user/...)

	private Map<String, Object> userInfo(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return result("1010", "请先登录");
		}
		Map<String, Object> answer = ok();
		answer.put("data", member(user));
		return answer;
	}

	/** the members of the user's team, pageSize a page */
	private Map<String, Object> myTeam(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return result("1010", "请先登录");
		}
		List<Object> team = new ArrayList<Object>();
		for (Map<String, Object> member : rows("users", "teamId", user.get("teamId"))) {
			team.add(member(member));
		}
		int size = Integer.parseInt(p.get("pageSize"));
		int from = (Integer.parseInt(p.get("pageIndex")) - 1) * size;
		Map<String, Object> answer = ok();
		answer.put("data", new ArrayList<Object>(team.subList(Math.min(from, team.size()), Math.min(from + size, team.size()))));
		return answer;
	}

	/** a user as their info and their team show them */
	private static Map<String, Object> member(Map<String, Object> user) {
		Map<String, Object> member = new LinkedHashMap<String, Object>();
		member.put("userName", user.get("userAccount"));
		member.put("realName", user.get("realname"));
		member.put("userPhone", user.get("smsPhone"));
		member.put("portraitUrl", "");
		for (String key : new String[] { "jobLevel", "jobTitle", "job", "jobNumber", "companyName", "manageTypeTxt" }) {
			member.put(key, user.get(key));
		}
		return member;
	}

	/** the rooftops the user published, with their review state, newest first, ten a page */
	private Map<String, Object> myRoofs(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return result("1010", "请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> roof : newestFirst(rows("rooftops", "userId", user.get("userId")), "roofId")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", roof.get("roofId"));
			row.put("imageUrl", firstImage(roof));
			row.put("roofTypeTxt", option("roofType", roof));
			row.put("faceTxt", option("face", roof));
			row.put("area", roof.get("area"));
			row.put("structTxt", option("struct", roof));
			row.put("auditStatus", roof.get("auditStatus"));
			row.put("heat", roof.get("heat"));
			list.add(row);
		}
		return page(list, p.get("pageIndex"), "data");
	}

	private Map<String, Object> myRoofDetail(Map<String, String> p) {
		Map<String, Object> user = user(p);
		Map<String, Object> roof = find("rooftops", "roofId", p.get("roofId"));
		if (user == null || roof == null || !roof.get("userId").equals(user.get("userId"))) {
			return result("1005", "屋顶不存在");
		}
		Map<String, Object> detail = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "heat", "phone", "ownerName", "area", "lightArea", "proofNum", "auditStatus",
				"auditResult", "hstationId" }) {
			detail.put(key, roof.get(key));
		}
		for (String field : new String[] { "investType", "roofType", "face", "shape", "struct", "proofType" }) {
			detail.put(field + "Txt", option(field, roof));
		}
		detail.put("detailAddr", address(roof));
		List<Object> urls = new ArrayList<Object>();
		for (Object name : (List<?>) roof.get("images")) {
			urls.add(IMAGES + name);
		}
		detail.put("imgUrlList", urls);
		Map<String, Object> answer = ok();
		answer.put("data", detail);
		return answer;
	}

	/** a new password (MD5) for the user, when the current one (MD5) is right */
	private Map<String, Object> modifyPwd(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return result("1010", "请先登录");
		}
		if (!user.get("userPasswd").equals(p.get("userPasswd"))) {
			return result("1008", "当前密码错误");
		}
		user.put("userPasswd", p.get("newPwd"));
		return ok();
	}

	/** binds the phone to which the code was sent for the user's push messages */
	private Map<String, Object> configPhone(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return result("1010", "请先登录");
		}
		String phone = p.get("phone");
		if (phone == null || !codes.containsKey(phone) || !codes.get(phone).equals(p.get("verifyCode"))) {
			return result("1003", "验证码错误");
		}
		codes.remove(phone);
		user.put("smsPhone", phone);
		return ok();
	}

	/** the about page, an HTML page */
	private String aboutUs() {
		Map<String, Object> about = data.get("pages").get(0);
		return "<html><head><meta charset=\"UTF-8\"><title>" + about.get("title") + "</title></head><body>"
				+ about.get("body") + "</body></html>";
	}

	// ---- versions (solarStation/...)

	/** the newest stored version, offered when it is newer than the app's versionNum */
	private Map<String, Object> checkUpdate(String versionNum) {
		Map<String, Object> newest = null;
		for (Map<String, Object> version : data.get("versions")) {
			if (newest == null || compareVersions((String) version.get("versionNum"), (String) newest.get("versionNum")) > 0) {
				newest = version;
			}
		}
		Map<String, Object> update = new LinkedHashMap<String, Object>();
		update.put("needUpdate", String.valueOf(compareVersions((String) newest.get("versionNum"), versionNum) > 0));
		for (String key : new String[] { "versionDesc", "versionNum", "verId" }) {
			update.put(key, newest.get(key));
		}
		Map<String, Object> answer = ok();
		answer.put("data", update);
		return answer;
	}

	/** compares dotted version numbers part by part: 1.10 is after 1.9 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int compared = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (compared != 0) {
				return compared;
			}
		}
		return 0;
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

	/** the rows by a time (text) or id (number) field, the latest first */
	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, String field) {
		rows.sort((a, b) -> a.get(field) instanceof Number ? Double.compare(number(b.get(field)), number(a.get(field)))
				: String.valueOf(b.get(field)).compareTo(String.valueOf(a.get(field))));
		return rows;
	}

	/** the user that the request's userId and userToken name, null when none is logged in */
	private Map<String, Object> user(Map<String, String> p) {
		Map<String, Object> user = find("users", "userId", p.get("userId"));
		return user != null && user.get("userToken") != null && user.get("userToken").equals(p.get("userToken")) ? user : null;
	}

	/** the answer with one page (1, 2, ...) of ten rows of the list */
	private static Map<String, Object> page(List<Object> list, String pageIndex, String key) {
		int from = Math.max(0, (Integer.parseInt(pageIndex) - 1) * 10);
		Map<String, Object> answer = ok();
		answer.put(key, new ArrayList<Object>(list.subList(Math.min(from, list.size()), Math.min(from + 10, list.size()))));
		return answer;
	}

	/** stores Base64 PNGs separated by commas as images named prefix + number, returns the names */
	private List<Object> storeImages(String prefix, String pngs) {
		List<Object> names = new ArrayList<Object>();
		for (String png : (pngs == null ? "" : pngs).split(",")) {
			if (!png.isEmpty()) {
				String name = prefix + names.size() + ".png";
				images.put(name, Base64.getDecoder().decode(png));
				names.add(name);
			}
		}
		return names;
	}

	private static String firstImage(Map<String, Object> row) {
		List<?> names = (List<?>) row.get("images");
		return names.isEmpty() ? "" : IMAGES + names.get(0);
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
