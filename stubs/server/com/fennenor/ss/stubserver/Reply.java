/*
 * Stand-in for the app's missing backend server (see StubServer): the reply body, the JSON of
 * the app's Result: ret as numeric text (negative on error), object as JSON text (or a plain
 * string; on error the message), list as JSON array text, total.
 */
package com.fennenor.ss.stubserver;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class Reply {

	/** Success with one object (a JSONObject or bean goes as JSON text, a String as it is). */
	public static String ok(Object object) {
		JSONObject json = new JSONObject(true);
		json.put("ret", "0");
		if (object != null) {
			json.put("object", object instanceof String ? object : JSON.toJSONString(object));
		}
		return json.toJSONString();
	}

	/** Success with one page of a list; total counts all rows. */
	public static String list(List<?> list, int total) {
		JSONObject json = new JSONObject(true);
		json.put("ret", "0");
		json.put("list", JSON.toJSONString(list));
		json.put("total", String.valueOf(total));
		return json.toJSONString();
	}

	/** Failure: a negative ret with its message. */
	public static String error(int ret, String message) {
		JSONObject json = new JSONObject(true);
		json.put("ret", String.valueOf(ret));
		json.put("object", message);
		return json.toJSONString();
	}
}
