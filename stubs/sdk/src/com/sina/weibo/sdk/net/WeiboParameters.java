// Stand-in for the Weibo SDK's request parameters (the Weibo SDK is not available here).
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public void add(String key, long value) {
		values.put(key, String.valueOf(value));
	}

	public String getValue(String key) {
		return values.get(key);
	}
}
