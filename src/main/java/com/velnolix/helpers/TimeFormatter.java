package com.velnolix.helpers;

import java.util.Locale;

public class TimeFormatter {

	/**
	 * Pads an "hour.minutes" time to two digits each, so "7.0" becomes "07.00". Null stays null.
	 */
	public static String twoDigitFormat(String time) {
		if (time == null)
			return null;
		// Width 5 with zero padding and two decimals, so "22.3" gives "22.30"; Locale.US keeps the
		// dot separator. A non-number throws NumberFormatException.
		return String.format(Locale.US, "%05.2f", Double.parseDouble(time));
	}
}
