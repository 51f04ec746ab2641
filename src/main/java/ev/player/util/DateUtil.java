/*
 * Formats a count of seconds as HH:MM:SS with two-digit fields.
 */
package ev.player.util;

public class DateUtil {

	public static String second2Hour(int seconds) {
		if (seconds <= 0) {
			// Zero and negative inputs both give all zeros.
			return "00:00:00";
		}
		int min = seconds / 60;
		String result = "";
		// Under an hour the hour field stays 00, so 125 gives "00:02:05". Otherwise 3725 gives 62
		// minutes, which becomes "01:02:05". Anything over 99 hours, such as 360000, is clamped to
		// "99:59:59".
		if (min < 60) {
			int sec = seconds % 60;
			result = "00" + ":" + unitFormat(min) + ":" + unitFormat(sec);
		} else {
			int hour = min / 60;
			if (hour > 99)
				return "99:59:59";
			min = min % 60;
			int second = seconds % 60;
			result = unitFormat(hour) + ":" + unitFormat(min) + ":"
					+ unitFormat(second);
		}
		return result;
	}

	private static String unitFormat(int i) {
		String retStr = null;
		// Pads 0 to 9 with a leading zero. Other values, negatives included, are printed as they
		// are.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}
}
