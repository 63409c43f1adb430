// Stands in for the app's backend: an HTTP server answering every call of the app from an in-memory Store.
package com.welleno.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.welleno.stubserver.Store.find;
import static com.welleno.stubserver.Store.rows;

public class StubServer {

	static final String[] STAGE = {"", "水电阶段", "泥水阶段", "油漆阶段", "竣工验收"};
	static final String[] SHORT = {"", "水电", "泥水", "油漆", "竣工"};
	static final String[] ROLE = {"", "水电工人", "泥水工人", "油漆工人", "水电班组长", "泥水班组长", "油漆班组长", "项目主管", "项目监理", "设计师", "客服人员"};
	static final String[] CHECK = {"等待验收", "验收通过", "等待重检"};
	static final String[] MATERIAL = {"未审核", "审核中", "已验收"};

	public final Store store;
	private final HttpServer http;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	/** Starts on 127.0.0.1:port (0 = a free port, see port()). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		// Every table is read from the bundled seed.json and kept only in memory, so each change
		// made through the calls is lost when the server stops, whereas the app's real backend
		// keeps its data.
		store = new Store(StubServer.class.getResourceAsStream("/com/welleno/stubserver/seed.json"));
		// Binding to the loopback address means only clients on the same machine can reach this
		// server, unlike a public backend that phones call over the network.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** A failed call: answered as success false with this info. */
	static class Fail extends RuntimeException {
		Fail(String info) {
			super(info);
		}
	}

	/** Request parameters (query, form or multipart text parts) and uploaded files. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, List<Object[]>> files = new HashMap<>();
		String host;

		String s(String k) {
			return p.get(k);
		}

		String need(String k) {
			String v = p.get(k);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail("缺少参数" + k);
			}
			return v;
		}

		int num(String k) {
			try {
				return Integer.parseInt(need(k).trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数" + k + "格式错误");
			}
		}

		int num(String k, int def) {
			return p.get(k) == null || p.get(k).isEmpty() ? def : num(k);
		}

		/** The first of these keys that was sent. */
		String key(String... keys) {
			for (String k : keys) {
				if (p.get(k) != null && !p.get(k).isEmpty()) {
					return k;
				}
			}
			return keys[0];
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replace("//", "/");
		byte[] body = ex.getRequestBody().readAllBytes();
		boolean video = path.startsWith("/v/");
		if (video && "PUT".equals(ex.getRequestMethod())) {
			store.videos.put(path.substring(3), body);
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		if (path.startsWith("/app/images/") || path.startsWith("/images/") || video) {
			String name = video ? path.substring(3) : path.substring(path.indexOf("/images/") + 8).split("@")[0];
			byte[] img = video ? store.videos.get(name) : store.images.get(name);
			ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
			ex.sendResponseHeaders(img == null ? 404 : 200, img == null ? -1 : img.length);
			if (img != null) {
				ex.getResponseBody().write(img);
			}
			ex.close();
			return;
		}
		Req r = new Req();
		r.host = ex.getRequestHeaders().getFirst("Host");
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Object res;
		byte[] out;
		synchronized (store) {
			try {
				form(ex.getRequestURI().getRawQuery(), r);
				if (type.startsWith("multipart/form-data")) {
					multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
				} else {
					form(new String(body, StandardCharsets.UTF_8), r);
				}
				res = route(path, r);
			} catch (Fail f) {
				res = fail(f.getMessage());
			} catch (RuntimeException e) {
				res = fail("请求处理失败：" + e);
			}
			out = JSON.toJSONString(res == null ? fail("接口不存在") : res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(res == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String s, Req r) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				r.p.putIfAbsent(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, mark, 0);
		while (pos >= 0 && pos + mark.length + 2 <= body.length && body[pos + mark.length] != '-') {
			int start = pos + mark.length + 2;
			int next = indexOf(body, mark, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "[; ]name"), file = attr(head, "filename");
			if (file == null) {
				r.p.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
			} else {
				r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Object[] {file, content});
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- envelope, paging, helpers

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject ok(Object... kv) {
		JSONObject o = obj(kv);
		o.put("success", true);
		return o;
	}

	static JSONObject fail(String info) {
		JSONObject o = new JSONObject();
		o.put("success", false);
		o.put("info", info);
		return o;
	}

	/** Up to pageSize rows from startIndex; all rows when no paging is sent. */
	static <T> List<T> page(List<T> all, Req r) {
		int from = Math.min(Math.max(r.num("startIndex", 0), 0), all.size());
		return all.subList(from, Math.min(all.size(), from + r.num("pageSize", all.size())));
	}

	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, src.get(k));
		}
		return o;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** A yyyy-M-d date, zero-padded or not; today when not sent. */
	static LocalDate day(String s) {
		if (s == null || s.isEmpty()) {
			return LocalDate.now();
		}
		try {
			String[] p = s.trim().split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].replaceAll("\\D.*", "")));
		} catch (RuntimeException e) {
			throw new Fail("日期格式错误");
		}
	}

	static long millis(String date) {
		return date == null || date.isEmpty() ? 0 : day(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	JSONObject row(String table, int id, String missing) {
		JSONObject o = store.get(table, id);
		if (o == null) {
			throw new Fail(missing);
		}
		return o;
	}

	/** The calling user, named by the first of these params that was sent. */
	JSONObject me(Req r, String... keys) {
		return row("users", r.num(r.key(keys)), "用户不存在");
	}

	List<String> save(Req r, String field) {
		List<String> names = new ArrayList<>();
		for (Object[] f : r.files.getOrDefault(field, new ArrayList<>())) {
			names.add(store.saveImage((String) f[0], (byte[]) f[1]));
		}
		return names;
	}

	String name(int uid) {
		JSONObject u = store.get("users", uid);
		return u == null ? "" : u.getString("name");
	}

	// ---- users

	JSONObject userJson(JSONObject u) {
		JSONObject o = pick(u, "id", "token", "tokenId", "type", "name", "headPic", "phone", "cityId", "state");
		JSONObject city = store.get("cities", u.getIntValue("cityId"));
		o.put("cityName", city == null ? "" : city.getString("name"));
		o.put("typeString", ROLE[u.getIntValue("type")]);
		o.put("star", star(u.getIntValue("id")));
		o.put("sumNum", ordersOf(u.getIntValue("id")).size());
		return o;
	}

	JSONObject member(int uid) {
		JSONObject u = store.get("users", uid);
		return u == null ? null : pick(u, "id", "name", "type", "headPic", "phone");
	}

	/** Average star of the evaluations of the user's orders. */
	double star(int uid) {
		List<Integer> ids = ordersOf(uid).stream().map(o -> o.getInteger("id")).collect(Collectors.toList());
		return store.rows("evaluations").stream().filter(e -> ids.contains(e.getInteger("orderId")))
				.mapToDouble(e -> e.getDoubleValue("star")).average().orElse(0);
	}

	JSONObject login(JSONObject u, Req r) {
		u.put("token", "tk" + Long.toHexString(Double.doubleToLongBits(Math.random())));
		u.put("tokenId", store.newId());
		if (r.s("pushToken") != null) {
			u.put("pushToken", r.s("pushToken"));
		}
		return ok("user", userJson(u));
	}

	void checkCode(String phone, Req r) {
		if (!r.need("authCode").equals(store.codes.get(phone))) {
			throw new Fail("验证码错误");
		}
		store.codes.remove(phone);
	}

	Object foremanLogin(Req r) {
		JSONObject u = store.user(r.need("phone"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		if (!r.need("password").equals(u.getString("password"))) {
			throw new Fail("密码错误");
		}
		return login(u, r);
	}

	Object getCode(Req r) {
		String phone = r.need("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号");
		}
		if (store.codesSent.merge(phone, 1, Integer::sum) > 5) {
			throw new Fail("今日获取验证码次数已达上限");
		}
		// The six-digit code is only kept in the store, where Store.code can read it, and no SMS
		// is sent to the phone, although the reply still says that it was sent.
		store.codes.put(phone, String.valueOf(100000 + (int) (Math.random() * 900000)));
		return ok("info", "验证码已发送");
	}

	Object register(Req r) {
		String phone = r.need("phone"), password = r.need("password");
		if (store.user(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		checkCode(phone, r);
		JSONObject u = new JSONObject();
		u.put("id", store.newId());
		u.put("phone", phone);
		u.put("password", password);
		u.put("type", r.num("type", 1));
		u.put("name", r.s("name") == null ? "工长" + phone.substring(phone.length() - 4) : r.s("name"));
		u.put("headPic", "");
		u.put("cityId", store.rows("cities").get(0).getIntValue("id"));
		u.put("state", 0);
		store.db.getJSONArray("users").add(u);
		return login(u, r);
	}

	/** forget-password, save-newPsd, user/reset: proven by the SMS code or the old password; sets password when sent. */
	Object resetPassword(Req r) {
		JSONObject u = r.s("phone") != null ? store.user(r.s("phone")) : me(r, "foremanId", "id");
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		if (r.s("oldPassword") != null && r.s("authCode") == null) {
			if (!r.s("oldPassword").equals(u.getString("password"))) {
				throw new Fail("原密码错误");
			}
		} else {
			checkCode(u.getString("phone"), r);
		}
		if (r.s("password") != null) {
			if (!r.s("password").matches("[A-Za-z0-9]{6,15}")) {
				throw new Fail("密码长度请在6~15位，且由英文和数字组成");
			}
			u.put("password", r.s("password"));
			return ok("info", "密码修改成功");
		}
		// Code checked without a new password: keep it valid for the next step.
		store.codes.put(u.getString("phone"), r.s("authCode"));
		return ok();
	}

	Object exchangePhone(Req r) {
		JSONObject u = me(r, "foremanId", "id");
		String phone = r.need("phone");
		if (store.user(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		checkCode(phone, r);
		u.put("phone", phone);
		return ok("user", userJson(u));
	}

	Object authentic(Req r) {
		JSONObject u = me(r, "foremanId", "id");
		for (String k : new String[] {"name", "idCard", "workType", "workBig", "workSmall"}) {
			if (r.s(k) != null) {
				u.put(k, r.s(k));
			}
		}
		if (r.s("type") != null) {
			u.put("type", r.num("type"));
		}
		List<String> pics = new ArrayList<>();
		for (String f : r.files.keySet()) {
			pics.addAll(save(r, f));
		}
		if (r.s("pics") != null) {
			pics.add(r.s("pics"));
		}
		if (!pics.isEmpty()) {
			u.put("authPic", String.join(",", pics));
		}
		u.put("state", 1);
		return ok("user", userJson(u));
	}

	Object cities() {
		JSONArray list = store.db.getJSONArray("cities");
		return ok("list", list, "message", list);
	}

	Object modifyCity(Req r) {
		JSONObject u = me(r, "foremanId", "id");
		u.put("cityId", row("cities", r.num("cityId"), "城市不存在").getIntValue("id"));
		return ok();
	}

	Object pushToken(Req r) {
		JSONObject u = find(store.rows("users"), "token", r.need("token"));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		u.put("pushToken", r.need("pushToken"));
		return ok();
	}

	Object checkDescribe(Req r) {
		JSONObject v = store.db.getJSONObject("version");
		int[] have = version(r.s("appVersionName")), latest = version(v.getString("appVersionName"));
		int n = Math.max(have.length, latest.length);
		return Arrays.compare(Arrays.copyOf(latest, n), Arrays.copyOf(have, n)) > 0 ? ok("appDescribe", v) : ok();
	}

	static int[] version(String s) {
		return Arrays.stream(String.valueOf(s).split("\\D+")).filter(x -> !x.isEmpty()).mapToInt(Integer::parseInt).toArray();
	}

	// ---- orders

	List<JSONObject> days(JSONObject o) {
		return rows(o.getJSONArray("days"));
	}

	static LocalDate date(JSONObject day) {
		return LocalDate.parse(day.getString("workDate"));
	}

	boolean isMember(JSONObject o, int uid) {
		return o.getIntValue("executiveId") == uid || o.getIntValue("receipterId") == uid || o.getIntValue("designId") == uid
				|| o.getJSONArray("workers").contains(uid);
	}

	List<JSONObject> ordersOf(int uid) {
		return store.rows("orders").stream().filter(o -> isMember(o, uid)).collect(Collectors.toList());
	}

	JSONObject receipt(JSONObject o, int type) {
		return find(rows(o.getJSONArray("receipts")), "type", type);
	}

	/** The first or last work day of a stage. */
	JSONObject stageDay(JSONObject o, int type, boolean last) {
		List<JSONObject> l = days(o).stream().filter(d -> d.getIntValue("type") == type).collect(Collectors.toList());
		return l.isEmpty() ? null : l.get(last ? l.size() - 1 : 0);
	}

	int state(JSONObject o, LocalDate d) {
		JSONObject done = receipt(o, 4);
		List<JSONObject> days = days(o);
		if (done != null && done.getIntValue("state") >= 2) {
			return 2;
		}
		if (days.isEmpty() || d.isBefore(date(days.get(0)))) {
			return 0;
		}
		return d.isAfter(date(days.get(days.size() - 1))) ? 3 : 1;
	}

	String addressStr(JSONObject o) {
		return o.getString("provice") + o.getString("city") + o.getString("area") + o.getString("address");
	}

	JSONObject project(JSONObject o, LocalDate d) {
		JSONObject p = pick(o, "id", "projectName", "provice", "city", "area", "address", "userId", "userName", "userPhone", "pic",
				"isWeek", "executiveId", "receipterId", "designId");
		List<JSONObject> days = days(o);
		long done = days.stream().filter(x -> !date(x).isAfter(d)).count();
		JSONObject now = done == 0 ? (days.isEmpty() ? null : days.get(0)) : days.get((int) done - 1);
		int state = state(o, d);
		p.put("addressStr", addressStr(o));
		p.put("picIndex", o.get("pic"));
		p.put("sumDayNum", days.size());
		p.put("dayIndex", done);
		p.put("dayNum", done);
		p.put("totalDayIndex", done == 0 ? 0 : d.toEpochDay() - date(days.get(0)).toEpochDay() + 1);
		p.put("state", state);
		p.put("nowType", state == 2 || now == null ? 4 : now.getIntValue("type"));
		p.put("nowStep", STAGE[p.getIntValue("nowType")]);
		String first = days.isEmpty() ? "" : days.get(0).getString("workDate"), last = days.isEmpty() ? "" : days.get(days.size() - 1).getString("workDate");
		p.put("workTime", first);
		p.put("workTimeStr", first);
		p.put("endTime", last);
		p.put("endTimeStr", last);
		p.put("executive", member(o.getIntValue("executiveId")));
		p.put("receipter", member(o.getIntValue("receipterId")));
		p.put("design", member(o.getIntValue("designId")));
		String[] groups = {"waterGroup", "mudGroup", "paintGroup"}, teams = {"waterWorkers", "mudWorkers", "paintWorkers"};
		for (int s = 1; s <= 3; s++) {
			JSONArray team = new JSONArray();
			for (Object id : o.getJSONArray("workers")) {
				JSONObject m = member((Integer) id);
				if (m != null && m.getIntValue("type") == s + 3) {
					p.put(groups[s - 1], m);
				} else if (m != null && m.getIntValue("type") == s) {
					team.add(m);
				}
			}
			p.put(teams[s - 1], team);
		}
		return p;
	}

	JSONObject order(Req r, String key) {
		return row("orders", r.num(key), "项目不存在");
	}

	Object myOrders(Req r) {
		JSONObject u = me(r, "foremanId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : page(ordersOf(u.getIntValue("id")), r)) {
			list.add(project(o, LocalDate.now()));
		}
		return ok("list", list);
	}

	Object completed(Req r) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : ordersOf(me(r, "foremanId").getIntValue("id"))) {
			JSONObject p = project(o, LocalDate.now());
			if (p.getIntValue("state") == 2) {
				JSONObject c = pick(p, "projectName", "workTimeStr", "endTimeStr", "userId");
				c.put("address", p.get("addressStr"));
				c.put("pic", "http://" + r.host + "/app/images/" + o.getString("pic"));
				list.add(c);
			}
		}
		return ok("list", list);
	}

	Object orderEdit(Req r) {
		JSONObject o = order(r, "id");
		o.put("projectName", r.need("projectName"));
		o.put("address", r.need("address"));
		// The app edits the whole address (addressStr) as one text.
		for (String k : new String[] {"provice", "city", "area"}) {
			o.put(k, "");
		}
		return ok();
	}

	Object delWorker(Req r) {
		JSONObject o = order(r, "orderId");
		if (!o.getJSONArray("workers").remove((Object) r.num("workId"))) {
			throw new Fail("该成员不在项目中");
		}
		return ok();
	}

	Object join(Req r) {
		JSONObject u = me(r, "foremanId"), o = order(r, "orderId");
		int uid = u.getIntValue("id"), type = u.getIntValue("type");
		if (isMember(o, uid)) {
			throw new Fail("您已加入该项目");
		}
		if (type <= 6) {
			o.getJSONArray("workers").add(uid);
		} else if (type <= 9) {
			o.put(new String[] {"executiveId", "receipterId", "designId"}[type - 7], uid);
		} else {
			throw new Fail("您无权加入项目");
		}
		return ok();
	}

	JSONObject standardJson(JSONObject s, JSONObject day) {
		JSONObject o = pick(s, "id", "title", "content", "pic", "realPic", "realContent", "ischeck");
		o.put("ischeckStr", CHECK[s.getIntValue("ischeck")]);
		o.put("orderWorkDayId", day.get("id"));
		return o;
	}

	Object todayWork(Req r) {
		JSONObject u = me(r, "foremanId");
		int uid = u.getIntValue("id"), type = u.getIntValue("type");
		LocalDate d = day(r.s("date"));
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : ordersOf(uid)) {
			JSONObject day = find(days(o), "workDate", d.toString());
			if (day == null || type <= 6 && (type - 1) % 3 + 1 != day.getIntValue("type")) {
				continue;
			}
			JSONObject p = project(o, d), w = pick(p, "id", "projectName", "sumDayNum", "totalDayIndex", "dayIndex");
			int stage = day.getIntValue("type");
			JSONObject rec = receipt(o, stage);
			w.put("nowType", stage);
			w.put("nowStep", STAGE[stage]);
			w.putAll(pick(day, "workContent", "nowContent", "materialName"));
			w.put("orderMaterialId", day.getIntValue("materialId"));
			boolean receiptDay = day == stageDay(o, stage, true);
			w.put("itemState", rec != null && rec.getIntValue("state") >= 2 ? 2 : !receiptDay ? 0 : d.isBefore(LocalDate.now()) ? -1 : 1);
			List<JSONObject> standards = new ArrayList<>();
			for (JSONObject s : rows(day.getJSONArray("standards"))) {
				standards.add(standardJson(s, day));
			}
			w.put("standards", standards);
			list.add(w);
		}
		return ok("list", list);
	}

	Object workDates(Req r) {
		JSONObject u = me(r, "foremanId");
		LocalDate d = day(r.s("date"));
		TreeMap<String, JSONArray> byDay = new TreeMap<>();
		for (JSONObject o : ordersOf(u.getIntValue("id"))) {
			for (JSONObject rec : rows(o.getJSONArray("receipts"))) {
				JSONObject last = stageDay(o, rec.getIntValue("type"), true);
				if (last != null && Math.abs(date(last).toEpochDay() - d.toEpochDay()) <= 21) {
					JSONObject item = pick(o, "projectName");
					item.put("typeStr", SHORT[rec.getIntValue("type")]);
					item.put("orderId", o.get("id"));
					item.put("type", rec.get("type"));
					byDay.computeIfAbsent(last.getString("workDate"), k -> new JSONArray()).add(item);
				}
			}
		}
		List<JSONObject> list = new ArrayList<>();
		byDay.forEach((k, v) -> list.add(obj("receiptDay", k, "items", v)));
		return ok("list", list);
	}

	Object orderHead(Req r) {
		JSONObject o = order(r, "orderId");
		JSONObject day = find(days(o), "workDate", day(r.s("date")).toString());
		int stage = day == null ? 0 : day.getIntValue("type");
		List<String> names = new ArrayList<>();
		for (Object id : o.getJSONArray("workers")) {
			JSONObject m = member((Integer) id);
			if (m != null && (m.getIntValue("type") - 1) % 3 + 1 == stage) {
				names.add(m.getString("name"));
			}
		}
		JSONObject ex = member(o.getIntValue("executiveId"));
		return ok("message", obj("addressStr", addressStr(o), "executive", obj("name", ex == null ? "" : ex.get("name")),
				"workers", String.join("、", names), "workContent", day == null ? "" : day.getString("workContent")));
	}

	/** The standard with this id and the work day holding it. */
	JSONObject[] standard(int id) {
		for (JSONObject o : store.rows("orders")) {
			for (JSONObject day : days(o)) {
				JSONObject s = find(rows(day.getJSONArray("standards")), "id", id);
				if (s != null) {
					return new JSONObject[] {s, day};
				}
			}
		}
		throw new Fail("验收标准不存在");
	}

	Object realPic(Req r) {
		JSONObject s = standard(r.num("id"))[0];
		List<String> names = save(r, "realPic");
		if (names.isEmpty()) {
			throw new Fail("请选择图片");
		}
		s.put("realPic", names.get(0));
		s.put("ischeck", 0);
		s.put("realContent", "");
		return ok();
	}

	Object picCheck(Req r) {
		JSONObject s = standard(r.num("standardId"))[0];
		int check = r.num("isCheck");
		if (check != 1 && check != 2) {
			throw new Fail("参数isCheck格式错误");
		}
		if (s.getString("realPic") == null || s.getString("realPic").isEmpty()) {
			throw new Fail("该标准还没有实景图");
		}
		s.put("realContent", check == 2 ? r.need("reason") : "");
		s.put("ischeck", check);
		return ok();
	}

	Object receiptList(Req r) {
		JSONObject o = order(r, "decOrderId");
		int type = r.num("type");
		JSONObject rec = receipt(o, type), first = stageDay(o, type, false), last = stageDay(o, type, true);
		if (rec == null) {
			throw new Fail("该阶段暂无验收项");
		}
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject i : rows(rec.getJSONArray("items"))) {
			JSONObject x = pick(i, "content", "isAdmin", "isAdminOk", "isUserOk");
			x.put("orderItemId", i.get("id"));
			items.add(x);
		}
		JSONObject p = project(o, LocalDate.now()), head = pick(p, "projectName", "addressStr", "totalDayIndex", "workTimeStr", "endTimeStr");
		head.put("itemBeginTimeStr", first == null ? "" : first.getString("workDate"));
		head.put("itemEndTimeStr", last == null ? "" : last.getString("workDate"));
		return ok("state", rec.getIntValue("state"), "orderReceipts", items, "order", head);
	}

	Object receiptConfirm(Req r) {
		int item = r.num("orderItemId");
		for (JSONObject o : store.rows("orders")) {
			for (JSONObject rec : rows(o.getJSONArray("receipts"))) {
				if (find(rows(rec.getJSONArray("items")), "id", item) != null) {
					if (rec.getIntValue("state") >= 2) {
						throw new Fail("该阶段已验收");
					}
					rows(rec.getJSONArray("items")).forEach(i -> i.put("isAdminOk", 1));
					rec.put("state", 2);
					return ok();
				}
			}
		}
		throw new Fail("验收项不存在");
	}

	List<JSONObject> workDays(JSONObject o) {
		List<JSONObject> list = new ArrayList<>();
		int i = 0;
		for (JSONObject d : days(o)) {
			int type = d.getIntValue("type");
			JSONObject w = pick(d, "id", "workDate", "type", "workContent", "nowContent", "materialName");
			w.put("workDateStr", d.get("workDate"));
			w.put("dayIndex", ++i);
			w.put("typeStr", STAGE[type]);
			w.put("recepitContent", d == stageDay(o, type, true) && receipt(o, type) != null ? SHORT[type] + "验收" : "");
			list.add(w);
		}
		return list;
	}

	Object queryDays(Req r) {
		JSONObject o = order(r, "orderId");
		return ok("isWeek", o.getIntValue("isWeek"), "list", workDays(o));
	}

	Object modDays(Req r) {
		JSONObject o = order(r, "orderId");
		String[] dates = r.s("dates") == null || r.s("dates").isEmpty() ? new String[0] : r.s("dates").split(",");
		List<JSONObject> days = days(o);
		for (int i = 0; i < Math.min(dates.length, days.size()); i++) {
			days.get(i).put("workDate", day(dates[i]).toString());
		}
		o.put("isWeek", r.num("isWeek", o.getIntValue("isWeek")));
		JSONObject h = new JSONObject();
		h.put("id", store.newId());
		h.put("orderId", o.get("id"));
		h.put("nowType", r.num("nowType", 0));
		h.put("isWeek", o.get("isWeek"));
		h.put("startStartDay", r.need("startStartDay"));
		h.put("endUpdateDay", r.need("endUpdateDay"));
		h.put("updateSumDay", r.need("updateSumDay"));
		h.put("updateReason", r.need("updateReason"));
		o.getJSONArray("changes").add(h);
		return ok();
	}

	Object changes(Req r) {
		JSONObject o = order(r, "orderId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : rows(o.getJSONArray("changes"))) {
			JSONObject h = pick(c, "id", "orderId", "nowType", "isWeek", "updateSumDay", "updateReason");
			h.put("isDel", 0);
			h.put("nowStep", STAGE[c.getIntValue("nowType")]);
			h.put("startStartDay", millis(c.getString("startStartDay")));
			h.put("endUpdateDay", millis(c.getString("endUpdateDay")));
			list.add(h);
		}
		return ok("list", workDays(o), "updateOrderWorkDays", list);
	}

	Object orderList(Req r) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : ordersOf(me(r, "foremanId").getIntValue("id"))) {
			list.add(project(o, LocalDate.now()));
		}
		return ok("list", list);
	}

	// ---- penalties, managers

	Object punishments(Req r) {
		int id = order(r, "orderId").getIntValue("id");
		return ok("message", store.rows("punishments").stream().filter(p -> p.getIntValue("decorationOrderId") == id).collect(Collectors.toList()));
	}

	Object savePunishment(Req r) {
		JSONObject o = order(r, "decorationOrderId"), u = me(r, "receipterId");
		JSONObject p = new JSONObject();
		p.put("id", store.newId());
		p.put("decorationOrderId", o.get("id"));
		p.put("projectName", o.get("projectName"));
		p.put("punishmentReason", r.need("punishmentReason"));
		try {
			p.put("punishMoney", Float.parseFloat(r.need("punishMoney")));
		} catch (NumberFormatException e) {
			throw new Fail("处罚金额格式错误");
		}
		p.put("punishTheOriginator", u.get("name"));
		p.put("constructionPeople", r.s("constructionPeople") == null ? u.get("name") : r.s("constructionPeople"));
		p.put("punishTime", day(r.s("punishTime")).toString());
		p.put("createTime", now());
		List<String> pics = save(r, "file");
		if (pics.isEmpty()) {
			throw new Fail("请上传现场图片");
		}
		String[] remarks = String.valueOf(r.s("remarks")).split("/", -1);
		JSONArray details = new JSONArray();
		for (int i = 0; i < pics.size(); i++) {
			details.add(obj("id", store.newId(), "remark", i < remarks.length && r.s("remarks") != null ? remarks[i] : "", "scenePictures", pics.get(i)));
		}
		p.put("pdetailslist", details);
		store.db.getJSONArray("punishments").add(p);
		return ok();
	}

	Object managers(Req r) {
		String name = r.s("name");
		List<JSONObject> list = new ArrayList<>();
		int free = 0;
		for (JSONObject u : store.rows("users")) {
			if (u.getIntValue("type") != 7 || name != null && !u.getString("name").contains(name)) {
				continue;
			}
			int uid = u.getIntValue("id");
			List<String> active = ordersOf(uid).stream().filter(o -> o.getIntValue("executiveId") == uid && state(o, LocalDate.now()) != 2)
					.map(o -> o.getString("projectName")).collect(Collectors.toList());
			free += active.isEmpty() ? 1 : 0;
			JSONObject m = pick(u, "id", "name", "headPic");
			m.put("projectString", String.join("、", active));
			m.put("avg", star(uid));
			list.add(m);
		}
		return ok("count", list.size(), "freeNum", free, "list", page(list, r));
	}

	Object managerDetail(Req r) {
		JSONObject u = me(r, "foremanId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : page(ordersOf(u.getIntValue("id")), r)) {
			list.add(pick(project(o, LocalDate.now()), "id", "projectName", "state"));
		}
		JSONObject foreman = userJson(u);
		foreman.remove("token");
		foreman.remove("tokenId");
		return ok("foreman", foreman, "projectName", list);
	}

	// ---- owners' questions

	JSONObject person(JSONObject o, int id) {
		JSONObject u = store.get("users", id);
		if (u != null) {
			return obj("name", u.get("name"), "pic", u.get("headPic"));
		}
		return obj("name", id == o.getIntValue("userId") ? o.get("userName") : "", "pic", o.get("userPic"));
	}

	JSONObject problemJson(JSONObject q) {
		JSONObject o = store.get("orders", q.getIntValue("orderId"));
		JSONObject p = pick(q, "id", "problem", "pic", "step", "dayNum");
		JSONObject owner = person(o, q.getIntValue("userId"));
		p.put("userName", owner.get("name"));
		p.put("userPic", owner.get("pic"));
		p.put("timeStr", q.get("createtime"));
		p.put("projectName", o.get("projectName"));
		p.put("address", addressStr(o));
		List<JSONObject> replies = new ArrayList<>();
		for (JSONObject x : rows(q.getJSONArray("replies"))) {
			JSONObject y = pick(x, "id", "objId", "type", "replyObjId"), who = person(o, x.getIntValue("objId"));
			y.put("name", who.get("name"));
			y.put("pic", who.get("pic"));
			y.put("content", enc(x.getString("content")));
			y.put("createtimeStr", x.get("createtime"));
			y.put("replyObjName", x.getIntValue("replyObjId") == 0 ? "" : person(o, x.getIntValue("replyObjId")).get("name"));
			replies.add(y);
		}
		p.put("proReplys", replies);
		return p;
	}

	Object problems(Req r) {
		int id = order(r, "orderId").getIntValue("id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject q : page(store.rows("problems").stream().filter(q -> q.getIntValue("orderId") == id).collect(Collectors.toList()), r)) {
			list.add(problemJson(q));
		}
		return ok("list", list);
	}

	Object newReply(Req r) {
		JSONObject u = me(r, "objId"), q = row("problems", r.num("problemId"), "问题不存在");
		JSONObject x = new JSONObject();
		x.put("id", store.newId());
		x.put("objId", u.get("id"));
		x.put("type", r.num("type", 3));
		x.put("content", r.need("content"));
		x.put("replyObjId", r.num("replyObjId", 0));
		x.put("createtime", now());
		q.getJSONArray("replies").add(x);
		return ok("id", x.get("id"), "createtimeStr", x.get("createtime"));
	}

	Object delReply(Req r) {
		int uid = me(r, "objId").getIntValue("id"), id = r.num("id");
		for (JSONObject q : store.rows("problems")) {
			JSONObject x = find(rows(q.getJSONArray("replies")), "id", id);
			if (x != null) {
				if (x.getIntValue("objId") != uid) {
					throw new Fail("只能删除自己的评论");
				}
				q.getJSONArray("replies").remove(x);
				return ok();
			}
		}
		throw new Fail("评论不存在");
	}

	Object myReplies(Req r) {
		JSONObject u = me(r, "foremanId", "objId", "id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject q : store.rows("problems")) {
			JSONObject p = problemJson(q);
			for (JSONObject x : rows(p.getJSONArray("proReplys"))) {
				if (x.getIntValue("objId") == u.getIntValue("id")) {
					list.add(obj("pic", x.get("pic"), "name", x.get("name"), "time", x.get("createtimeStr"), "content", dec(x.getString("content")),
							"problem", p.get("problem"), "projectName", p.get("projectName"), "step", p.get("step")));
				}
			}
		}
		return ok("list", page(list, r));
	}

	// ---- More tab

	Object evaluations(Req r) {
		int step = r.num("step", 0), star = r.num("star", 0);
		String name = r.s("projectName");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : store.rows("evaluations")) {
			JSONObject o = store.get("orders", e.getIntValue("orderId"));
			if ((step == 0 || e.getIntValue("step") == step) && (star == 0 || (int) e.getFloatValue("star") == star)
					&& (name == null || name.equals("全部") || o.getString("projectName").contains(name))) {
				JSONObject b = pick(e, "content", "step", "createtime", "star");
				b.put("picIndex", o.get("pic"));
				b.put("projectName", o.get("projectName"));
				b.put("position", addressStr(o));
				list.add(b);
			}
		}
		return ok("list", page(list, r));
	}

	Object hotWords(Req r) {
		Set<String> names = new LinkedHashSet<>();
		store.rows("evaluations").forEach(e -> names.add(store.get("orders", e.getIntValue("orderId")).getString("projectName")));
		return ok("message", names.stream().limit(r.num("size", names.size())).collect(Collectors.toList()));
	}

	Object materialFilters(Req r) {
		List<JSONObject> projects = new ArrayList<>();
		Set<String> types = new LinkedHashSet<>();
		for (JSONObject o : ordersOf(me(r, "foremanId").getIntValue("id"))) {
			projects.add(pick(o, "id", "projectName"));
			store.rows("materials").stream().filter(m -> m.getIntValue("orderId") == o.getIntValue("id")).forEach(m -> types.add(m.getString("materialType")));
		}
		List<JSONObject> typeList = types.stream().map(t -> obj("materialType", t)).collect(Collectors.toList());
		return ok("projectList", projects, "typeList", typeList);
	}

	JSONObject materialJson(JSONObject m) {
		JSONObject x = pick(m, "id", "orderNum", "materialName", "materialType", "spec", "level", "quantity", "remark", "deliverTime", "state", "createTime");
		x.put("stateStr", MATERIAL[m.getIntValue("state")]);
		x.put("projectName", store.get("orders", m.getIntValue("orderId")).get("projectName"));
		return x;
	}

	Object materials(Req r) {
		int orderId = r.num("orderId", 0);
		String type = r.s("materialType");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : store.rows("materials")) {
			if ((orderId == 0 || m.getIntValue("orderId") == orderId) && (type == null || type.equals(m.getString("materialType")))) {
				list.add(0, materialJson(m));
			}
		}
		return ok("list", page(list, r));
	}

	Object materialUpdate(Req r) {
		me(r, "ordermanId");
		JSONObject m = row("materials", r.num("id"), "材料订单不存在");
		if (m.getIntValue("state") != 0) {
			throw new Fail("订单已审核，不能修改");
		}
		m.put("quantity", r.num("quantity"));
		m.put("deliverTime", r.need("deliverTime"));
		m.put("remark", r.s("remark") == null ? "" : r.s("remark"));
		return ok();
	}

	List<JSONObject> notices(int uid) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : store.rows("notices")) {
			if (n.getIntValue("userId") == uid) {
				list.add(0, pick(n, "id", "title", "content", "createtime", "haveRead"));
			}
		}
		return list;
	}

	Object systemNotices(Req r) {
		List<JSONObject> all = notices(me(r, "foremanId").getIntValue("id"));
		return ok("noReadCount", all.stream().filter(n -> n.getIntValue("haveRead") == 0).count(), "list", page(all, r));
	}

	Object unread(Req r) {
		return ok("unReadNum", notices(me(r, "foremanId").getIntValue("id")).stream().filter(n -> n.getIntValue("haveRead") == 0).count());
	}

	Object affiches(Req r) {
		List<JSONObject> list = new ArrayList<>(store.rows("affiches"));
		Collections.reverse(list);
		return ok("list", page(list, r));
	}

	// ---- neighbourhood

	JSONObject post(Req r, String key) {
		return row("posts", r.num(key), "动态不存在");
	}

	JSONObject commentJson(JSONObject c, int postId) {
		JSONObject x = pick(c, "id", "userId", "content", "replyUserId", "commentTime");
		JSONObject u = store.get("users", c.getIntValue("userId"));
		x.put("referId", postId);
		x.put("userName", u == null ? "" : u.get("name"));
		x.put("userPic", u == null ? "" : u.get("headPic"));
		x.put("referName", name(c.getIntValue("replyUserId")));
		return x;
	}

	List<JSONObject> praisers(JSONObject p) {
		List<JSONObject> list = new ArrayList<>();
		for (Object id : p.getJSONArray("praises")) {
			list.add(obj("userId", id, "userName", name((Integer) id)));
		}
		return list;
	}

	JSONObject postJson(JSONObject p, Integer viewer) {
		JSONObject x = pick(p, "id", "userId", "pv", "areaName", "content", "pic", "videoUrl");
		JSONObject u = store.get("users", p.getIntValue("userId"));
		x.put("userName", u == null ? "" : u.get("name"));
		x.put("userPic", u == null ? "" : u.get("headPic"));
		x.put("createtimeStr", p.get("createtime"));
		x.put("hasPraised", viewer != null && p.getJSONArray("praises").contains(viewer));
		x.put("commentCount", p.getJSONArray("comments").size());
		return x;
	}

	Integer viewer(Req r) {
		String k = r.key("foremanId", "id", "userId");
		return r.s(k) == null ? null : r.num(k);
	}

	Object neighbours(Req r) {
		int type = r.num("searchType", 0);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : store.rows("posts")) {
			if (type == 0 || type == 1 && p.getString("cityId").equals(r.need("cityId")) || type == 2 && p.getString("areaId").equals(r.need("areaId"))) {
				JSONObject x = postJson(p, viewer(r));
				x.put("praiselist", praisers(p));
				x.put("commentlist", rows(p.getJSONArray("comments")).stream().map(c -> commentJson(c, p.getIntValue("id"))).collect(Collectors.toList()));
				list.add(0, x);
			}
		}
		return ok("list", page(list, r));
	}

	Object newMessages(Req r) {
		int uid = me(r, "id").getIntValue("id");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : store.rows("posts")) {
			for (JSONObject c : rows(p.getJSONArray("comments"))) {
				if (c.getIntValue("userId") != uid && (p.getIntValue("userId") == uid || c.getIntValue("replyUserId") == uid)) {
					list.add(commentJson(c, p.getIntValue("id")));
				}
			}
		}
		return ok("msglist", list);
	}

	Object detail(Req r) {
		JSONObject p = post(r, "id");
		p.put("pv", p.getIntValue("pv") + 1);
		List<JSONObject> comments = rows(p.getJSONArray("comments")).stream().map(c -> commentJson(c, p.getIntValue("id"))).collect(Collectors.toList());
		return ok("neighDetail", postJson(p, viewer(r)), "praiselist", praisers(p), "commentlist", page(comments, r));
	}

	Object newComment(Req r) {
		JSONObject p = post(r, "referId"), u = me(r, "userId", "foremanId");
		JSONObject c = new JSONObject();
		c.put("id", store.newId());
		c.put("userId", u.get("id"));
		c.put("content", r.need("content"));
		c.put("replyUserId", r.num("replyUserId", 0));
		c.put("commentTime", now());
		p.getJSONArray("comments").add(c);
		return ok("id", c.get("id"));
	}

	Object delComment(Req r) {
		int uid = me(r, "id").getIntValue("id"), id = r.num("commentId");
		for (JSONObject p : store.rows("posts")) {
			JSONObject c = find(rows(p.getJSONArray("comments")), "id", id);
			if (c != null) {
				if (c.getIntValue("userId") != uid) {
					throw new Fail("只能删除自己的评论");
				}
				p.getJSONArray("comments").remove(c);
				return ok();
			}
		}
		throw new Fail("评论不存在");
	}

	Object praise(Req r, boolean add) {
		JSONObject p = post(r, "referId");
		int uid = me(r, "userId", "foremanId").getIntValue("id");
		JSONArray praises = p.getJSONArray("praises");
		if (praises.contains(uid) == add) {
			throw new Fail(add ? "您已经赞过了" : "您还没有赞过");
		}
		if (add) {
			praises.add(uid);
		} else {
			praises.remove((Object) uid);
		}
		return ok("uerId", uid);
	}

	Object delPost(Req r) {
		JSONObject p = post(r, "neighId");
		if (p.getIntValue("userId") != me(r, "id").getIntValue("id")) {
			throw new Fail("只能删除自己的动态");
		}
		store.db.getJSONArray("posts").remove(p);
		return ok();
	}

	Object publish(Req r) {
		JSONObject u = me(r, "userId", "foremanId");
		JSONObject p = new JSONObject();
		p.put("id", store.newId());
		p.put("userId", u.get("id"));
		p.put("content", r.need("content"));
		p.put("cityId", r.s("cityId") == null ? u.getString("cityId") : r.s("cityId"));
		p.put("areaId", r.s("areaId") == null ? "" : r.s("areaId"));
		p.put("areaName", r.s("areaName") == null ? "" : r.s("areaName"));
		p.put("orderId", r.num("orderId", 0));
		p.put("pic", String.join(",", save(r, "file")));
		p.put("videoUrl", r.s("videoUrl") == null ? "" : r.s("videoUrl"));
		p.put("pv", 0);
		p.put("createtime", now());
		p.put("praises", new JSONArray());
		p.put("comments", new JSONArray());
		store.db.getJSONArray("posts").add(p);
		return ok("id", p.get("id"));
	}

	Object userPosts(Req r) {
		JSONObject u = me(r, "userId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : store.rows("posts")) {
			if (p.getIntValue("userId") == u.getIntValue("id")) {
				list.add(0, postJson(p, null));
			}
		}
		JSONObject info = userJson(u);
		return ok("userInfo", obj("name", info.get("name"), "areaTitle", info.get("cityName"), "pic", u.get("headPic")), "list", page(list, r));
	}

	Object upload(Req r) {
		List<String> names = new ArrayList<>();
		for (String f : r.files.keySet()) {
			names.addAll(save(r, f));
		}
		if (names.isEmpty()) {
			throw new Fail("请选择文件");
		}
		return ok("message", String.join(",", names), "list", names);
	}

	Object route(String path, Req r) {
		switch (path) {
		case "/ajaxfileupload": case "/ajaxfileupload/batch": return upload(r);
		case "/api/foreman/login": return foremanLogin(r);
		case "/api/foreman/refresh": return ok("user", userJson(me(r, "foremanId", "id")));
		case "/api/user/getcode": return getCode(r);
		case "/api/foreman/register": case "/api/user/register": return register(r);
		case "/api/foreman/forget-password": case "/api/foreman/save-newPsd": case "/api/user/reset": return resetPassword(r);
		case "/api/user/exchange/phone": return exchangePhone(r);
		case "/api/foreman/authentic": return authentic(r);
		case "/api/city/list": return cities();
		case "/api/foreman/modify-city": return modifyCity(r);
		case "/api/user/update-push-token": return pushToken(r);
		case "/api/describe/checkDescribe": return checkDescribe(r);
		case "/api/notices/getUnReadNum": return unread(r);
		case "/api/notices/getSystemInform": return systemNotices(r);
		case "/api/affiche/list-affiche": return affiches(r);
		case "/api/order/getSystemDay": return ok("sysDate", LocalDate.now().toString());
		case "/api/order/today-work-date": return workDates(r);
		case "/api/order/today-work": return todayWork(r);
		case "/api/order/order-head": return orderHead(r);
		case "/api/order/mod-realPic": return realPic(r);
		case "/api/order/pic-ischeck": return picCheck(r);
		case "/api/orderReceipt/list-receipt": return receiptList(r);
		case "/api/orderReceipt/confirm": return receiptConfirm(r);
		case "/api/order/query-order-day": return queryDays(r);
		case "/api/order/mod-order-day": return modDays(r);
		case "/api/order/query-order-day-list": return changes(r);
		case "/api/order/my-order": return myOrders(r);
		case "/api/order/order-detail": return ok("order", project(order(r, "id"), LocalDate.now()));
		case "/api/order/order-edit": return orderEdit(r);
		case "/api/order/delWorkers": return delWorker(r);
		case "/api/order/join-order": return join(r);
		case "/api/order/list-order": return orderList(r);
		case "/api/order/completionProject": return completed(r);
		case "/api/order/listPunishments": return punishments(r);
		case "/api/order/savePunishment": return savePunishment(r);
		case "/api/foreman/manager-list": return managers(r);
		case "/api/foreman/manager-detail": return managerDetail(r);
		case "/api/foreman/problem-list-orderid": return problems(r);
		case "/api/foreman/problem-detail": return ok("problem", problemJson(row("problems", r.num("problemId"), "问题不存在")));
		case "/api/foreman/new-reply": return newReply(r);
		case "/api/foreman/del-reply": return delReply(r);
		case "/api/foreman/get-my-reply": return myReplies(r);
		case "/api/eva/get-list": return evaluations(r);
		case "/api/search/evaluationlist": return hotWords(r);
		case "/api/materialOrder/get-projectAndType": return materialFilters(r);
		case "/api/materialOrder/list-materialOrder": return materials(r);
		case "/api/materialOrder/materialOrder-detail": return ok("materialOrder", materialJson(row("materials", r.num("id"), "材料订单不存在")));
		case "/api/materialOrder/update-materialOrder": return materialUpdate(r);
		case "/api/freshman/list-problem": return ok("list", page(store.rows("hots"), r));
		case "/api/neighbours/neighbourslist": return neighbours(r);
		case "/api/newmsg/msglist": return newMessages(r);
		case "/api/neighbours/detail": return detail(r);
		case "/api/neighbours/new-comment": return newComment(r);
		case "/api/neighbours/del-comment": return delComment(r);
		case "/api/praise/new-praise": return praise(r, true);
		case "/api/praise/cancel-praise": return praise(r, false);
		case "/api/neighbours/del-neigh": return delPost(r);
		case "/api/neighbours/new-neighbours-easy": case "/api/neighbours/new-neighbours": case "/api/neighbours/new-neighbours-vedio": return publish(r);
		case "/api/user/ta-neighbours": return userPosts(r);
		default: return null;
		}
	}
}
