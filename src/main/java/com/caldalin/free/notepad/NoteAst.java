package com.caldalin.free.notepad;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for the notes list and the note editor: the device's date order, the left trim of a
 * title, and how far back a date lies in calendar days, months and years.
 */
public class NoteAst {
	private static final long MILLIS_PER_DAY = 86400000L;

	/**
	 * The device's date order: 3 when it puts the day first, 2 the month, 1 the year.
	 */
	public static int getDateFormat(Context context) {
		// Only the first character of the order decides. Any character other than 'd' or 'M' gives
		// 1.
		switch (android.text.format.DateFormat.getDateFormatOrder(context)[0]) {
		case 'd':
			return 3;
		case 'M':
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * The string without its leading spaces and tabs; null gives null.
	 */
	public static String trimLeft(String s) {
		if (s == null) {
			return null;
		}
		int i = 0;
		// Only spaces and tabs are dropped, not newlines. A string of nothing but blanks gives "".
		while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\t')) {
			i++;
		}
		return s.substring(i);
	}

	/** How many calendar days d lies before today. */
	public static int lastNDay(Date today, Date d) {
		// This counts day boundaries, not 24-hour spans: 1 March 00:00 against 28 February 23:00
		// gives 1.
		return (int) (dayNumber(today) - dayNumber(d));
	}

	/** How many calendar months d lies before today: 0 in the same month, 1 the month before. */
	public static int lastNMonth(Date today, Date d) {
		Calendar t = calendar(today);
		Calendar c = calendar(d);
		// MONTH counts from 0, which cancels out: January 2027 against December 2026 gives 12 + 0
		// - 11 = 1.
		return (t.get(Calendar.YEAR) - c.get(Calendar.YEAR)) * 12
				+ t.get(Calendar.MONTH) - c.get(Calendar.MONTH);
	}

	/** How many calendar years d lies before today: 0 in the same year, 1 the year before. */
	public static int lastNYear(Date today, Date d) {
		return calendar(today).get(Calendar.YEAR) - calendar(d).get(Calendar.YEAR);
	}

	// the local day as a count of days, so daylight-saving changes do not shift it
	private static long dayNumber(Date d) {
		Calendar c = calendar(d);
		long local = c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		// floorDiv keeps times before 1970 on the right day, where plain division would round
		// toward zero.
		return Math.floorDiv(local, MILLIS_PER_DAY);
	}

	private static Calendar calendar(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}
}
