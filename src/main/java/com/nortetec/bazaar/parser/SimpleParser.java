/*
 * Maps a JSON response string to an instance of the stored class, but only when its isSuc field is
 * true; null input, a false or missing isSuc, or malformed JSON yield null.
 */
package com.nortetec.bazaar.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleParser<T> implements IParser<T> {
	private Class<T> clazz = null;

	public SimpleParser(Class<T> clz) {
		this.clazz = clz;
	}

	@Override
	public T parse(final String src) {
		T t = null;
		if (src != null) {
			try {
				JSONObject json = new JSONObject(src);
				// 先判断isSuc，isSuc=false即请求失败，返回null
				boolean isSuc = json.getBoolean("isSuc");
				if (isSuc) {
					t = JSONHelper.parseObject(json, clazz);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return t;
	}
}
