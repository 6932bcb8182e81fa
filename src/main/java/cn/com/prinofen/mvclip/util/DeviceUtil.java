/*
 * Supplies device-level strings from the application context. The first is a channel string read
 * from resources. The second is a device identifier made by MD5-hashing the first non-empty value
 * among the telephony device id, the SIM serial, the Android ID and a UUID from UuidProvider. Both
 * read the AppContext singleton, so it must be initialised before either call.
 */
package cn.com.prinofen.mvclip.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceUtil {
	/**
	 * Lowercase hex alphabet, indexed by a 4-bit value from 0 to 15.
	 */
	private static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public final static String getChannel() {
		return AppContext.getInstance().getResources()
				.getString(R.string.sys_channel);
	}
	
	private static String md5Hex(String src)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		byte[] hash = messageDigest.digest(src.getBytes("UTF8"));
		StringBuffer hex = new StringBuffer();

		// MD5 digests are 16 bytes, and each byte gives two hex characters, high nibble first, so
		// the result is 32 characters; e.g. byte 0xA3 gives 0xA3>>>4&0xF = 10 -> 'a' and 0xA3&0xF
		// = 3 -> '3'.
		for (int i = 0; i < 16; i++) {
			hex.append(HEX_DIGITS[hash[i] >>> 4 & 0xF]);
			hex.append(HEX_DIGITS[(hash[i] & 0xF)]);
		}

		String result = "";

		if (hex.length() > 0)
			result = hex.toString();

		return result;
	}

	public final static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) AppContext.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tm.getDeviceId();
		String simSerial = tm.getSimSerialNumber();

		String androidId = Settings.Secure.getString(AppContext.getInstance()
				.getContentResolver(), "android_id");

		// Sources are tried in order and the first non-empty one wins; null is returned only when
		// hashing throws.
		try {
			if (!(TextUtils.isEmpty(deviceId)))
				return md5Hex(deviceId);
			
			if (!(TextUtils.isEmpty(simSerial)))
				return md5Hex(simSerial);
			
			if (!(TextUtils.isEmpty(androidId)))
				return md5Hex(androidId);
			
			return md5Hex(UuidProvider.getUuid().toString());
		} catch (NoSuchAlgorithmException e) {
			Log.d("DeviceUtil", "get device error: " + e);
		} catch (UnsupportedEncodingException e) {
			Log.d("DeviceUtil", "get device error: " + e);
		}

		return null;
	}
}
