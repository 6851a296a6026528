/*
 * Converts between millisecond times, date strings and their year, month and day parts. The part
 * readers take fixed character positions, and reformat falls back to the input text.
 */
package com.selnefen.lvbb.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as "yyyy-MM-dd" strings. The server's times are "yyyy-MM-dd HH:mm:ss", possibly followed
 * by more (e.g. ".0"), which the parsers ignore.
 */
public class DateTimeHelper {

	/** Now moved by the given number of days (negative for the past), in ms. */
	public static long afterDay(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month ends, so 31 days from the 5th of a 30-day month gives the
		// 6th of the next month.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	public static String getDate(long millis) {
		return getFormatDate(millis, "yyyy-MM-dd");
	}

	/** month runs 1-12 */
	public static String getDate(int year, int month, int day) {
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	public static String getFormatDate(long millis, String pattern) {
		// Each call builds its own formatter, so calls from different threads never share
		// SimpleDateFormat state; the default locale and time zone apply.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static int getYear(String date) {
		return Integer.parseInt(date.substring(0, 4));
	}

	/** 0-11, as DatePickerDialog wants it */
	public static int getMonth(String date) {
		// Reads characters 5 and 6, so month text 03 gives 2.
		return Integer.parseInt(date.substring(5, 7)) - 1;
	}

	public static int getDayOfMonth(String date) {
		return Integer.parseInt(date.substring(8, 10));
	}

	/** A track record's day: "yyyy-MM-dd". */
	public static String formatLvbbDate(String time) {
		return reformat(time, "yyyy-MM-dd", "yyyy-MM-dd");
	}

	/** An alert's time: "yyyy-MM-dd HH:mm:ss". */
	public static String formatLvbbExceptionDate(String time) {
		return reformat(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
	}

	/** Text that does not parse is returned as it is. */
	private static String reformat(String time, String from, String to) {
		try {
			// parse reads only as far as the pattern needs from the start, so formatLvbbDate keeps
			// just the date part of a longer time.
			return new SimpleDateFormat(to).format(new SimpleDateFormat(from).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
