package com.nortetec.bazaar.parser;

import com.nortetec.bazaar.engine.utils.GsonUtils;

import org.json.JSONObject;

/**
 * Turns a parsed JSON object into an instance of the given class, with the app's Gson.
 */
public class JSONHelper {

	public static <T> T parseObject(JSONObject json, Class<T> clazz) {
		return GsonUtils.createGson().fromJson(json.toString(), clazz);
	}
}
