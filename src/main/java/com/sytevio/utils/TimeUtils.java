package com.sytevio.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time text helpers. Times are epoch milliseconds (long, Long or decimal text) in the device's time
 * zone. A null or non-numeric input gives "".
 */
public class TimeUtils {

	private static final String[] WEEK_CHINESE = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	private static Long parse(String ms) {
		if (StrUtil.isEmptyOrNull(ms))
			return null;
		try {
			return Long.parseLong(ms.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Now, in epoch milliseconds, as text.
	 */
	public static String getLongTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Now, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getTime() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/**
	 * Start (00:00:00.000) of today, in epoch milliseconds.
	 */
	public static long getDayStart() {
		return dayStart(System.currentTimeMillis());
	}

	private static long dayStart(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static boolean sameYear(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
	}

	/**
	 * Chat-style time: today "HH:mm", yesterday "昨天", this year "M月d日", earlier "yyyy年M月d日".
	 * With showTime, days before today also get " HH:mm".
	 */
	public static String getChineseShow(String ms, boolean showTime) {
		Long time = parse(ms);
		if (time == null)
			return "";
		long today = getDayStart();
		long day = 24L * 60 * 60 * 1000;
		String hm = format("HH:mm", time);
		String date;
		if (time >= today && time < today + day) {
			return hm;
		} else if (time >= today - day && time < today) {
			date = "昨天";
		} else if (sameYear(time, today)) {
			date = format("M月d日", time);
		} else {
			date = format("yyyy年M月d日", time);
		}
		return showTime ? date + " " + hm : date;
	}

	/**
	 * List-style date: today "HH:mm", yesterday "昨天", within the last week the weekday
	 * ("星期一"), earlier "yy/M/d".
	 */
	public static String getDisplayDate(Date date) {
		if (date == null)
			return "";
		long time = date.getTime();
		long today = getDayStart();
		long day = 24L * 60 * 60 * 1000;
		if (time >= today && time < today + day) {
			return format("HH:mm", time);
		} else if (time >= today - day && time < today) {
			return "昨天";
		} else if (time >= today - 6 * day && time < today) {
			return getDateWeekChineseFromLong(time);
		} else {
			return format("yy/M/d", time);
		}
	}

	public static String getDisplayDateShow(String ms) {
		Long time = parse(ms);
		if (time == null)
			return "";
		return getDisplayDate(new Date(time));
	}

	public static String getTimeMD(String ms) {
		Long time = parse(ms);
		return time == null ? "" : format("MM-dd", time);
	}

	public static String getTimeYMD(String ms) {
		Long time = parse(ms);
		return time == null ? "" : format("yyyy-MM-dd", time);
	}

	public static String getTimeYMDHM(String ms) {
		Long time = parse(ms);
		return time == null ? "" : format("yyyy-MM-dd HH:mm", time);
	}

	public static String getDateYear(long ms) {
		return format("yyyy", ms);
	}

	public static String getDateMonth(long ms) {
		return format("MM", ms);
	}

	public static String getDateDay(long ms) {
		return format("dd", ms);
	}

	public static String getDateHM(long ms) {
		return format("HH:mm", ms);
	}

	public static String getDateWeekChineseFromLong(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return WEEK_CHINESE[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getDateMDHMFromLong(Long ms) {
		return ms == null ? "" : format("MM-dd HH:mm", ms);
	}

	public static String getDateYMDFromLong(Long ms) {
		return ms == null ? "" : format("yyyy-MM-dd", ms);
	}

	public static String getDateMDChineseFromLong(long ms) {
		return format("M月d日", ms);
	}

	public static String getDateYMDChineseFromLong(Long ms) {
		return ms == null ? "" : format("yyyy年M月d日", ms);
	}

	/**
	 * A birthday as "yyyy-MM-dd": epoch-millisecond text is formatted, other text is returned as
	 * it is.
	 */
	public static String getBirthdayYMD(String birthday) {
		Long time = parse(birthday);
		if (time == null)
			return birthday == null ? "" : birthday;
		return format("yyyy-MM-dd", time);
	}
}
