/*
 * Formats a millisecond count as "mm:ss" or "hh:mm:ss", picked by passing that exact pattern as
 * type.
 */
package cn.com.prinofen.mvclip.util;

public final class TimeFormatter {

	public static String formatTime(int timeMs, String type) {
		int seconds = timeMs / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;

		seconds %= 60;
		minutes %= 60;

		if (type == null) {
			throw new NullPointerException("type == null");
		}
		
		String str = null;

		// Any other type returns null; e.g. 3,725,000 ms with "00:00" gives "02:05", dropping the
		// hour.
		if (type.equals("00:00"))
			str = String.format("%02d:%02d", minutes, seconds);

		if (type.equals("00:00:00"))
			str = String.format("%02d:%02d:%02d", hours,
					minutes, seconds);

		return str;
	}
}
