package cn.com.prinofen.mvclip.util;

import android.content.SharedPreferences;

import cn.com.prinofen.mvclip.common.AppContext;

import java.util.UUID;

/**
 * Device id of last resort: a random UUID made on first use and kept in the default preferences,
 * so the device keeps the same id across runs.
 */
public final class UuidProvider {

	private static final String KEY = "device_uuid";

	public static synchronized UUID getUuid() {
		SharedPreferences prefs = AppContext.getInstance().getDefaultPreferences();
		String saved = prefs.getString(KEY, null);
		if (saved != null) {
			return UUID.fromString(saved);
		}
		UUID uuid = UUID.randomUUID();
		prefs.edit().putString(KEY, uuid.toString()).commit();
		return uuid;
	}
}
