/*
 * Stateless static helpers that turn ad time strings into milliseconds, form values into a request
 * body and a Context's display and configuration data into numbers, plus a small fixed
 * width-and-height pair.
 */
package com.aldarex.perpl.util;

import android.content.ContentValues;
import android.content.Context;

import java.util.Map;

/**
 * Helpers shared by the parsers, the player and the ad view.
 */
public class CommonUtils {

	/**
	 * A time written as hours:minutes:seconds, the seconds with an optional fraction
	 * ("00:00:05", "0:00:00", "00:00:30.500"), in milliseconds. A leading '-' makes it negative.
	 * A value that cannot be read gives -1.
	 */
	public static int getOffsetTime(String time) {
		try {
			// A null time throws here and is caught, giving -1.
			time = time.trim();
			int sign = time.startsWith("-") ? -1 : 1;
			String[] parts = time.substring(sign < 0 ? 1 : 0).split(":");
			// "5" and "00:05" split into fewer than three parts and "00:00:05:00" into four, so
			// all give -1.
			if (parts.length != 3) {
				return -1;
			}
			int hours = Integer.parseInt(parts[0]);
			int minutes = Integer.parseInt(parts[1]);
			double seconds = Double.parseDouble(parts[2]);
			if (hours < 0 || minutes < 0 || seconds < 0) {
				return -1;
			}
			// Worked example: "01:02:03" gives (1*60+2)*60+3 = 3723 s, so 3723000. "-00:00:01"
			// gives -1000, which differs from the -1 returned for unreadable input.
			return sign * (int) Math.round(((hours * 60 + minutes) * 60 + seconds) * 1000);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Greatest common divisor: 1920 and 1080 give 120.
	 */
	public static int getGreatestCommonMeasure(int a, int b) {
		// Euclid's steps for 1920 and 1080 leave rests of 840, 240, 120 and 0, ending at 120. When
		// b is 0, a is returned unchanged.
		while (b != 0) {
			int rest = a % b;
			a = b;
			b = rest;
		}
		return a;
	}

	public static int getDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * One of Configuration.ORIENTATION_*.
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * key=value pairs joined by '&'. Values are used as given, so callers encode them first.
	 */
	public static String getContentsValueParam(ContentValues values) {
		StringBuilder param = new StringBuilder();
		for (Map.Entry<String, Object> value : values.valueSet()) {
			// The '&' goes before every pair but the first, so there is no leading or trailing
			// separator; an empty ContentValues gives "".
			if (param.length() > 0) {
				param.append("&");
			}
			// A null value is appended as the text "null". Pair order follows the iteration order
			// of the ContentValues value set.
			param.append(value.getKey()).append("=").append(value.getValue());
		}
		return param.toString();
	}

	public static class ScreenSize {

		private int mWidth;
		private int mHeight;

		public ScreenSize(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}

}
