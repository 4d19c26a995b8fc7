/*
 * Turns JSON text into plain Java collections through Gson's tree model: objects become
 * HashMap<String, Object>, arrays ArrayList<Object>, and primitives strings with their double
 * quotes stripped. parser accepts a top-level object and parseJsonArray a top-level array of
 * objects; both read leniently through one JsonParser created on first use, and both return null
 * on any failure instead of throwing. toHashMap and toArrayList call each other to handle nesting
 * to any depth.
 */
package com.evnotec.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyJsonParser {
	/**
	 * Created on first use by either entry point and then shared by both.
	 */
	private static JsonParser jsonParser;

	private static HashMap<String, Object> toHashMap(JsonObject jsonObject) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
		for (Map.Entry<String, JsonElement> entry : entries) {
			String key = entry.getKey();
			// Typed as Object, but the value is always a JsonElement; the instanceof chain picks
			// the conversion. Example: {"a":[1,{"b":null}],"c":"x"} becomes {a=["1", {b=null}],
			// c="x"}; null values stay as keys mapped to null, and numbers and booleans become
			// strings.
			Object value = entry.getValue();
			if (value instanceof JsonArray) {
				map.put(key, toArrayList((JsonArray) value));
			} else if (value instanceof JsonObject) {
				map.put(key, toHashMap((JsonObject) value));
			} else if (value instanceof JsonNull) {
				map.put(key, null);
			} else if (value instanceof JsonPrimitive) {
				map.put(key, primitiveToString((JsonPrimitive) value));
			}
		}
		return map;
	}

	public static List<HashMap<String, Object>> parseJsonArray(String json) {
		StringReader stringReader = null;
		JsonReader jsonReader = null;
		try {
			stringReader = new StringReader(json);
			jsonReader = new JsonReader(stringReader);
			// Lenient mode accepts text that strict JSON rejects, such as unquoted names or
			// single-quoted strings.
			jsonReader.setLenient(true);
			JsonElement jsonElement;
			if (jsonParser == null) {
				jsonParser = new JsonParser();
			}
			jsonElement = jsonParser.parse(jsonReader);
			// A top-level value that is not an array, or any element that is not an object, throws
			// IllegalStateException; the catch below then returns null for the whole input, not a
			// partial list.
			JsonArray jsonArray = jsonElement.getAsJsonArray();
			List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			JsonObject jsonObject;
			for (int i = 0; i < jsonArray.size(); ++i) {
				jsonObject = jsonArray.get(i).getAsJsonObject();
				result.add(toHashMap(jsonObject));
			}
			return result;
		} catch (Exception e) {
			// Also covers null input, because new StringReader(null) throws NullPointerException;
			// the stringReader is then still null in the finally block.
			return null;
		} finally {
			if (stringReader != null) {
				stringReader.close();
			}
			if (jsonReader != null) {
				try {
					jsonReader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static HashMap<String, Object> parser(String json) {
		// Null is rejected here up front, whereas parseJsonArray reaches the same null result
		// through its catch.
		if (json == null) {
			return null;
		}
		JsonObject jsonobj = parseJsonObject(json);
		if (jsonobj == null) {
			return null;
		}
		return toHashMap(jsonobj);
	}

	private static ArrayList<Object> toArrayList(JsonArray jsonArray) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < jsonArray.size(); ++i) {
			JsonElement element = jsonArray.get(i);
			if (element instanceof JsonArray) {
				list.add(toArrayList((JsonArray) element));
			} else if (element instanceof JsonObject) {
				list.add(toHashMap((JsonObject) element));
			} else if (element instanceof JsonNull) {
				// null 元素被跳过
			} else if (element instanceof JsonPrimitive) {
				list.add(primitiveToString((JsonPrimitive) element));
			}
		}
		return list;
	}

	private static JsonObject parseJsonObject(String json) {
		StringReader stringReader = null;
		JsonReader jsonReader = null;
		try {
			stringReader = new StringReader(json);
			jsonReader = new JsonReader(stringReader);
			jsonReader.setLenient(true);
			JsonElement jsonElement;
			if (jsonParser == null) {
				jsonParser = new JsonParser();
			}
			jsonElement = jsonParser.parse(jsonReader);
			// Input whose top level is not an object, such as an array, throws here and ends in
			// the null return below.
			return jsonElement.getAsJsonObject();
		} catch (Exception e) {
			// 异常时返回空
		} finally {
			if (stringReader != null) {
				stringReader.close();
			}
			if(jsonReader != null){
				try {
					jsonReader.close();
				} catch (IOException e) {
				}
			}

		}
		return null;
	}

	private static String primitiveToString(JsonPrimitive primitive) {
		// toString gives the JSON form, so the string x comes back as "x" in quotes, and every
		// double quote is removed, not just the outer pair. Escapes stay as text: the JSON string
		// "a\nb" returns a backslash followed by n, not a newline.
		return primitive.toString().replace("\"", "");
	}
}
