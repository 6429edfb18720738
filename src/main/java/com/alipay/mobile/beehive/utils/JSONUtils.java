/*
 * Null-tolerant readers for fastjson JSONObject values. Each returns defaultValue when the object
 * is null, the key is absent or the conversion throws, and it logs the exception.
 */
package com.alipay.mobile.beehive.utils;

import com.alibaba.fastjson.JSONObject;

public class JSONUtils {
	public static float getFloat(JSONObject jsonObject, String key, float defaultValue) {
		if (jsonObject == null) {
			return defaultValue;
		}

		try {
			if (jsonObject.containsKey(key)) {
				// A key that is present with a JSON null value returns fastjson's zero value, not
				// defaultValue. A string such as "abc" throws during conversion and falls back to
				// defaultValue.
				return jsonObject.getFloatValue(key);
			}
		} catch (Exception e) {
			LogUtils.logException("BeeVideo", e);
		}
		return defaultValue;
	}

	public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
		if (jsonObject == null) {
			return defaultValue;
		}

		try {
			if (jsonObject.containsKey(key)) {
				return jsonObject.getIntValue(key);
			}
		} catch (Exception e) {
			LogUtils.logException("BeeVideo", e);
		}
		return defaultValue;
	}

	public static String getString(JSONObject jsonObject, String key, String defaultValue) {
		if (jsonObject == null) {
			return defaultValue;
		}

		try {
			if (jsonObject.containsKey(key)) {
				// A present key holding null returns null rather than defaultValue. fastjson
				// converts a non-string value to its text.
				return jsonObject.getString(key);
			}
		} catch (Exception e) {
			LogUtils.logException("BeeVideo", e);
		}
		return defaultValue;
	}

	/**
	 * Alias that delegates to getBool.
	 */
	public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
		return getBool(jsonObject, key, defaultValue);
	}

	public static boolean getBool(JSONObject jsonObject, String key, boolean defaultValue) {
		if (jsonObject == null) {
			return defaultValue;
		}

		// If conversion throws, the result is defaultValue.
		boolean value = defaultValue;
		try {
			if (jsonObject.containsKey(key)) {
				// A present null value gives false rather than defaultValue.
				value = jsonObject.getBooleanValue(key);
			} else {
				value = defaultValue;
			}
		} catch (Exception e) {
			LogUtils.logException("BeeVideo", e);
		}
		return value;
	}
}
