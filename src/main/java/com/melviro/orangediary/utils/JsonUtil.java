package com.melviro.orangediary.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc Json操作工具类
 */
public class JsonUtil {
	/**
	 * Shared by every method here; reassigning it changes parsing and output for all callers.
	 */
	public static Gson gson = new Gson();

	/**
	 * Gson returns null for null or empty input and throws an unchecked exception on malformed
	 * JSON.
	 */
	public static <T> T json2Object(String jsonString, Class<T> cls) {
		return gson.fromJson(jsonString, cls);
	}

	/**
	 * 从json中解析出list[map<key,value>]
	 * Malformed text, or an element that fails to parse, gives an empty list, never null or a part of the list.
	 */
	public static List<Map<String, String>> getList(String json) {
		JSONArray jsonArray;
		List<Map<String, String>> list = null;
		try {
			jsonArray = new JSONArray(json);
			list = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String itemJson = jsonArray.getJSONObject(i).toString();
				list.add(getMap(itemJson));
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Map<String, String>>();
		}
		return list;
	}

	/**
	 * 从json中解析出map[key,value]
	 */
	public static Map<String, String> getMap(String json) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			Iterator<String> jsonName = jsonObject.keys();
			Map<String, String> contentMap = new HashMap<String, String>();
			while (jsonName.hasNext()) {
				String keyName = jsonName.next();
				// A number, boolean, nested object or JSON null is kept as its JSON text ("null").
				String value = jsonObject.getString(keyName);
				contentMap.put(keyName, value);
			}
			return contentMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将对象转化为json格式的String字符串
	 * 
	 * @param object
	 *            要被转换成json格式的对象
	 * @return 以String形式返回
	 */
	public static final String Object2Json(Object object) {
		// Gson writes a null object as the text "null".
		return gson.toJson(object);
	}

}
