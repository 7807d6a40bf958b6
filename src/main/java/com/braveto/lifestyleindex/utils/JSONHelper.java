/*
 * Reads and writes org.json values without throwing: each getter catches JSONException and returns
 * a fallback instead. The fallback is an empty JSONArray or JSONObject, 0, an empty string, or a
 * default the caller gives. Because failed lookups return empty containers, calls can be nested,
 * as in json(json(json(text), "info"), 0). A bad step anywhere in such a chain just yields the
 * last call's default.
 */
package com.braveto.lifestyleindex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	public static boolean isEmpty(JSONObject json, String key) {
		// True when the key is missing, holds a non-array value, or holds an empty array, because
		// json(...) turns the first two cases into a new empty array.
		return json(json, key).length() == 0;
	}

	public static JSONArray json(JSONObject jsonObject, String key) {
		try {
			return jsonObject.getJSONArray(key);
		} catch (JSONException e) {
		}
		return new JSONArray();
	}

	public static int count(JSONObject jsonObject, String key) {
		try {
			return jsonObject.getJSONArray(key).length();
		} catch (JSONException e) {
		}
		return 0;
	}

	public static JSONObject jsonObject(JSONObject jsonObject, String key) {
		try {
			return jsonObject.getJSONObject(key);
		} catch (JSONException e) {
		}
		return new JSONObject();
	}

	public static JSONObject json(String data) {
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
		}
		return new JSONObject();
	}

	public static JSONObject json(JSONArray array, int index) {
		try {
			return array.getJSONObject(index);
		} catch (JSONException e) {
		}
		return new JSONObject();
	}

	public static int getInt(JSONObject json, String key) {
		return getInt(json, key, 0);
	}

	public static int getIntPstv(JSONObject json, String key, int def) {
		// A negative value is replaced by def, so -3 with def 5 gives 5, while 0 is kept. A
		// missing key also gives def.
		int i = getInt(json, key, def);
		if (i < 0)
			i = def;
		return i;
	}

	public static int getInt(JSONObject json, String key, int def) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
		}
		return def;
	}

	public static long getLong(JSONObject json, String key) {
		try {
			return json.getLong(key);
		} catch (JSONException e) {
		}
		return 0l;
	}

	public static String getString(JSONObject json, String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
		}
		return "";
	}

	public static boolean getBoolean(JSONObject json, String key, boolean def) {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
		}
		return def;
	}

	public static boolean has(JSONObject json, String key) {
		return json.has(key);
	}

	public static void put(JSONArray array, JSONObject json) {
		array.put(json);

	}

	public static void put(JSONObject json, JSONArray array, String key) {
		try {
			json.put(key, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
