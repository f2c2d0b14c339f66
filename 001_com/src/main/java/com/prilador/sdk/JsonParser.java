package com.prilador.sdk;

import org.json.JSONObject;

/**
 * 解析网络返回数据, 在后台线程中执行
 */
public abstract class JsonParser<T> {

	public abstract Object parseInBackgroud(Object body);

	protected int getIntegerValue(JSONObject json, String key) {
		return getIntegerValue(json, key, 0);
	}

	protected int getIntegerValue(JSONObject json, String key, int def) {
		return json.optInt(key, def);
	}

	protected String getStringValue(JSONObject json, String key) {
		return json.optString(key, "");
	}
}
