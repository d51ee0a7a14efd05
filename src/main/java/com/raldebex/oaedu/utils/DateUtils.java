package com.raldebex.oaedu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Timestamps are whole seconds since the epoch, as the server sends and stores them.
 */
public class DateUtils {
	private static final long DAY = 24 * 60 * 60;

	private static String format(String ts, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(ts.trim()) * 1000));
		} catch (Exception e) {
			return "";
		}
	}

	private static long parse(String date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(date).getTime() / 1000;
	}

	/** Timestamp to "yyyy-MM-dd"; "" when it is missing. */
	public static String convert(String ts) {
		return format(ts, "yyyy-MM-dd");
	}

	/** Timestamp to "yyyy-MM". */
	public static String convert2StringYM(String ts) {
		return format(ts, "yyyy-MM");
	}

	/** "yyyy-M" or "yyyy-MM" to the timestamp of the month's first day. */
	public static long convert2longYM(String ym) {
		try {
			return parse(ym, "yyyy-MM");
		} catch (Exception e) {
			return 0;
		}
	}

	/** "yyyy-MM-dd" to its timestamp. */
	public static long convert2longYMSubmit(String date) {
		try {
			return parse(date, "yyyy-MM-dd");
		} catch (Exception e) {
			return 0;
		}
	}

	/** "yyyy-MM-dd" to its timestamp as text; null when the text is no date. */
	public static String convert2longString(String date) {
		try {
			return parse(date, "yyyy-MM-dd") + "";
		} catch (Exception e) {
			return null;
		}
	}

	/** The date so many days after a "yyyy-MM-dd" date, in the same form. */
	public static String getStringDateFromSomeday(String date, int days) {
		try {
			return convert((parse(date, "yyyy-MM-dd") + days * DAY) + "");
		} catch (Exception e) {
			return "";
		}
	}

	/** Whole days from the end timestamp to now; 0 when either is missing. */
	public static long castDateLong(String end, String now) {
		try {
			return (Long.parseLong(now.trim()) - Long.parseLong(end.trim())) / DAY;
		} catch (Exception e) {
			return 0;
		}
	}
}
