// Stands in for the app's backend: the replacement server's in-memory data, loaded from seed.json.
package com.welleno.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	/** Tables by name (users, cities, orders, materials, evaluations, notices, affiches, hots, problems, posts, punishments, version). */
	public final JSONObject db;
	/** SMS codes sent by user/getcode, by phone. */
	public final Map<String, String> codes = new HashMap<>();
	/** How many SMS codes user/getcode has sent to each phone today; it sends at most 5 a day. */
	public final Map<String, Integer> codesSent = new HashMap<>();
	/** Stored images by name, served under /app/images/. */
	public final Map<String, byte[]> images = new HashMap<>();
	/** Uploaded videos and their covers by name (<id>.mp4, <id>.jpg), served under /v/. */
	public final Map<String, byte[]> videos = new HashMap<>();
	private int lastId = 1000;

	public Store(InputStream seed) throws IOException {
		db = JSON.parseObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
		JSONObject imgs = (JSONObject) db.remove("images");
		for (String name : imgs.keySet()) {
			images.put(name, Base64.getDecoder().decode(imgs.getString(name)));
		}
		// Seed work days carry no dates: they follow the order's "start" (days from today), one a day, weekends skipped when isWeek is 0.
		for (JSONObject o : rows("orders")) {
			LocalDate d = LocalDate.now().plusDays(o.getIntValue("start"));
			for (JSONObject day : rows(o.getJSONArray("days"))) {
				while (o.getIntValue("isWeek") == 0 && d.getDayOfWeek().compareTo(DayOfWeek.SATURDAY) >= 0) {
					d = d.plusDays(1);
				}
				day.put("workDate", d.toString());
				d = d.plusDays(1);
			}
		}
	}

	public List<JSONObject> rows(String table) {
		return rows(db.getJSONArray(table));
	}

	@SuppressWarnings("unchecked")
	public static List<JSONObject> rows(JSONArray a) {
		return a == null ? new ArrayList<>() : (List<JSONObject>) (List<?>) a;
	}

	/** The row of the table with this id, or null. */
	public JSONObject get(String table, int id) {
		return find(rows(table), "id", id);
	}

	public static JSONObject find(List<JSONObject> rows, String key, Object value) {
		for (JSONObject o : rows) {
			if (String.valueOf(value).equals(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	public JSONObject user(String phone) {
		return find(rows("users"), "phone", phone);
	}

	/** The last SMS code sent to this phone, or null. */
	public String code(String phone) {
		return codes.get(phone);
	}

	public synchronized int newId() {
		return ++lastId;
	}

	/** Stores an uploaded image under a new name and returns that name. */
	public String saveImage(String fileName, byte[] data) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String name = "up" + newId() + (dot < 0 ? ".jpg" : fileName.substring(dot));
		images.put(name, data);
		return name;
	}
}
