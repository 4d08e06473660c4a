/*
 * Date and time helpers. They cover formatting and parsing with fixed or caller-given patterns,
 * second and millisecond timestamp conversion, time zone conversion, day arithmetic, and
 * correcting card expiry (MM/YY) and date (MM/DD/YYYY) text as it is typed. Patterns requested
 * through getFormat come from a per-thread cache, two static formats serve the expiry checks, and
 * many other methods build a new SimpleDateFormat per call. The two input formatters map the
 * current and previous text to corrected text, choosing their step by the current length.
 * getPreviousMonthEnd, getTodayCalendar and getDaysInMonth supply their limits.
 */
package com.mirilia.utils.text;

import android.content.Context;
import android.text.TextUtils;

import com.mirilia.activity.R;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateUtils {

	// 日期格式缓存。
	private static ThreadLocal<Map<String, SimpleDateFormat>> formatCache = new ThreadLocal<Map<String, SimpleDateFormat>>();
	// 日期格式
	private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MM/yyyy");
	/**
	 * Both static formats use the default locale and time zone. Within this class they are used
	 * only by the two input formatters, one each.
	 */
	private static SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * 返回自定义日期格式对象。
	 *
	 * @return 返回自定义日期格式对象。
	 */
	public static SimpleDateFormat getFormat(String format) {
		return getCachedFormat(format, Locale.getDefault());
	}

	/**
	 * 返回自定义Locale日期格式对象。
	 *
	 * @return 返回自定义Locale日期格式对象。
	 */
	public static SimpleDateFormat getCachedFormat(String format, Locale locale) {
		// Each thread has its own map, keyed by the pattern string alone. The locale only takes
		// effect when a pattern is first created on a thread; later calls get that same instance
		// whatever locale they pass.
		Map<String, SimpleDateFormat> formats = formatCache.get();
		if (formats == null) {
			formats = new HashMap<String, SimpleDateFormat>();
		}

		SimpleDateFormat ret = formats.get(format);
		if (ret != null) {
			return ret;
		}

		ret = new SimpleDateFormat(format, locale);
		formats.put(format, ret);
		// Storing the map matters on the first miss, when it was just created; later misses store
		// the same map again.
		formatCache.set(formats);

		return ret;
	}

	/**
	 * 格式化日期。
	 *
	 * @param format yyyyMMdd
	 * @return 返回自定义格式日期。
	 */
	public static String formatDate(String format, Date date) {
		return getFormat(format).format(date);
	}

	/**
	 * Fallback pattern for the timestamp formatters when the caller passes none.
	 */
	final static String Full_Time_Format = "yyyy-MM-dd HH:mm:ss";
	final static int MILLION_SECONDS_PER_SECOND = 1000;

	/**
	 * 格式化时间戳（秒）。
	 *
	 * @param format yyyyMMdd
	 * @return 返回自定义格式日期。
	 */
	public static String formatSeconds(String format, long time) {
		// time is in seconds. Because time is a long, the product with 1000 is computed in long
		// arithmetic and does not overflow int.
		return getFormat(format).format(new Date(time * 1000));
	}

	/**
	 * 格式化时间戳（毫秒）。
	 *
	 * @param format yyyyMMdd
	 * @return 返回自定义格式日期。
	 */
	public static String formatMillis(String format, long time) {
		return getFormat(format).format(new Date(time * 1l));
	}

	/**
	 * 获取当前时间，距离1970年以来（秒）。
	 *
	 * @return
	 */
	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 获取当前时间，距离1970年以来（毫秒）。
	 *
	 * @return
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 天数转成秒钟，
	 *
	 * @param pDay 天数
	 * @return 秒钟
	 */
	public static int daysToSeconds(int pDay) {
		// Uses int arithmetic, so any count above 24855 days (2,147,558,400 seconds and up)
		// overflows.
		return pDay * 24 * 60 * 60;
	}

	/**
	 * 时区转换
	 *
	 * @param pDate    日期
	 * @param pInZone  传入时区，如：+8:00、-8:00
	 * @param pOutZone 目标时区，如：+8:00、-8:00
	 * @return 给定时区转换为目标时区后的日期字符串
	 */
	public static String convertTimeZone(String pDate, String pInZone, String pOutZone, String pDefFormat) {
		// A null or empty date or zone returns null, as does a date not exactly in yyyy-MM-dd
		// HH:mm:ss form. pDefFormat shapes only the output.
		if (pInZone == null || "".equals(pInZone) || pOutZone == null || "".equals(pOutZone) || pDate == null || "".equals(pDate))
			return null;
		if (TextUtils.isEmpty(pDefFormat)) {
			pDefFormat = "yyyy-MM-dd HH:mm:ss";
		}
		// 默认格式
		if (pDate.matches("^[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}$")) {
			try {
				SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The same text is read as wall time in GMT plus pInZone, then written as wall
				// time in GMT plus pOutZone. For example, 12:00:00 at +8:00 becomes 04:00:00 at
				// +0:00.
				logDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + pInZone));
				Date curDate = logDateFormat.parse(pDate);
				logDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + pOutZone));
				String dateString = logDateFormat.format(curDate);
				// The converted text is parsed and then formatted in the default time zone, so
				// this last step changes only the pattern, not the wall time.
				logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				curDate = logDateFormat.parse(dateString);
				logDateFormat = new SimpleDateFormat(pDefFormat);
				return logDateFormat.format(curDate);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		} else
			return null;
	}

	public static Date parseDate(String str) {
		try {
			// Returns null when the start of str does not parse as MM-dd-yyyy.
			// DateFormat.parse(String) ignores text after a valid prefix.
			SimpleDateFormat fmt = getFormat("MM-dd-yyyy");
			return fmt.parse(str);
		} catch (ParseException ex) {
			return null;
		}
	}

	public static String formatDashDate(Date date) {
		if (date != null) {
			return getFormat("MM-dd-yyyy").format(date);
		} else {
			return null;
		}
	}
	public static String formatDashDate2(Date date) {
		if (date != null) {
			return getFormat("MM-dd-yyyy").format(date);
		} else {
			return null;
		}
	}

	public static String formatSqlDashDate(java.sql.Date date) {
		if (date != null) {
			return getFormat("MM-dd-yyyy").format(new Date(date
					.getTime()));
		} else {
			return null;
		}
	}

	public static String formatDateTimeSlash(Date date) {
		if (date != null) {
			return getFormat("MM/dd/yyyy HH:mm").format(date);
		} else {
			return null;
		}
	}

	/**
	 *
	 * @param date Date对象
	 * @param context 上下文
	 * @return String型时间，不包括年。
	 */
	public static String formatDateWithoutYear(Date date, Context context) {
		String result = null;
		if (date == null) {
			result = "";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			// The pattern comes from a string resource, so the output follows the current
			// configuration. A null date gives an empty string, not null.
			String dateStr = context.getResources().getString(R.string.pull_refresh_listview_date_format_without_year);
			dateFormat.applyPattern(dateStr);
			result = dateFormat.format(date);
		}
		return result;
	}

	/**
	 *
	 * @param date Date对象
	 * @param context 上下文
	 * @return String型生日。
	 */
	public static String formatBirthday(Date date, Context context) {
		String result = null;
		if (date == null) {
			result = "";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			String dateStr = context.getResources().getString(R.string.birthday_date_format);
			dateFormat.applyPattern(dateStr);
			result = dateFormat.format(date);
		}
		return result;
	}

	public static Date createDate(int year, int month, int day) {
		// The deprecated Date constructor counts years from 1900 and months from 0, so month here
		// is 1-based. Out-of-range values roll over; for example, month 13 lands in January of the
		// next year.
		return new Date(year - 1900, month - 1, day);
	}



	public static String formatSqlDateTimeSlash(java.sql.Date date) {
		if (date != null) {
			return getFormat("MM/dd/yyyy HH:mm").format(new Date(date
					.getTime()));
		} else {
			return null;
		}
	}

	public static Date now() {
		return new Date(System.currentTimeMillis());
	}

	public static String formatWithPattern(Date du, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		// Builds a new formatter on each call instead of using the per-thread cache, with the
		// default time zone set explicitly.
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(du);
	}

	public static Date parseDateTime(String timeStr) {
		Date date = null;
		try {
			SimpleDateFormat datefmtYMD = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
			// Text longer than 12 characters (the 10 of yyyy-MM-dd plus 2) is read with a time
			// part; shorter text is read as a date only. Parsing with a ParsePosition returns null
			// on a mismatch instead of throwing.
			if (timeStr.length() > "yyyy-MM-dd".length() + 2) {
				datefmtYMD.applyPattern("yyyy-MM-dd HH:mm:ss");
			} else {
				datefmtYMD.applyPattern("yyyy-MM-dd");
			}
			date = datefmtYMD.parse(timeStr, new ParsePosition(0));
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return date;
	}

	public static Date addDays(Date date, int numDays) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Relies on the lenient Calendar, so an out-of-range day rolls into another month. For
		// example, day 30 plus 5 in a 31-day month gives day 4 of the next month. The time of day
		// is kept.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + numDays);
		return calendar.getTime();
	}

	public static Date subtractDays(Date date, int numDays) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Same rollover in the other direction. For example, day 3 minus 5 is day -2, which
		// becomes day 28 when the previous month has 30 days.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - numDays);
		return calendar.getTime();
	}
	/**
	 *
	 * desc:   信用卡输入格式化: 格式为：MM/YY
	 *
	 * @param input 当前输入的内容
	 * @param preInput 最后输入的内容
	 * @return output 格式化后的内容
	 */
	public static String formatExpiryInput(String input, String preInput) {
		String output = input;
		try {
			// The length picks the step: first digit, month, slash, first year digit, second year
			// digit, or overlong text. Integer.parseInt on a non-digit throws
			// NumberFormatException, which is not caught here; only a ParseException from the year
			// check yields an empty string.
			switch (output.length()) {
				case 1:
					// 个位数大于1的，在字符串前添一位0
					if (Integer.parseInt(output) >= 2) {
						output = '0' + output + '/';
					}
					break;
				case 2:
					// 两位数以内的，出来加上 / 分割符号外，大于12都删除最后一位
					if (Integer.parseInt(output) > 12 || Integer.parseInt(output) < 1) {
						output = output.substring(0, 1);
					} else {
						output = output + '/';
					}
					break;
				case 3:
					// 三位数，把第三位以 / 方式分割
					if (!"/".equalsIgnoreCase(output.substring(2, 3))) {
						output = output.substring(0, 2) + '/' + output.substring(2, 3);
					}
					break;
				case 4:
					// 四位数（年份首位），小于当前年份的十位数时删除第四位
					if (output.endsWith("/")) {
						output = preInput;
						break;
					}

					int year = getPreviousMonthEnd().get(Calendar.YEAR);
					String thisyear = String.valueOf(year);
					// The typed first year digit is compared with the tens digit of the year from
					// getPreviousMonthEnd. If that tens digit is 2, a typed 1 is dropped and the
					// text goes back to "MM/".
					if (Integer.parseInt(output.substring(3, 4)) < Integer.parseInt(thisyear.substring(2, 3))) {
						output = output.substring(0, 3);
					}
					break;
				case 5:
					// Text whose slash is not at index 2 reverts to preInput.
					if (output.indexOf("/") != 2) {
						output = preInput;
						break;
					}
					Calendar calendar = getPreviousMonthEnd();
					int iyear = calendar.get(Calendar.YEAR);
					String syear = String.valueOf(iyear);
					// 年份的前两位
					String cyear = syear.substring(0, 2);
					// "MM/YY" gets the current century inserted so that it parses as MM/yyyy,
					// giving the first day of that month. A month before the current one falls
					// before the end of the previous month and loses its last digit; the current
					// month passes.
					String fullDate = output.substring(0, 3) + cyear + output.substring(3, 5);
					Date loc_date = monthYearFormat.parse(fullDate);
					if (loc_date.before(calendar.getTime())) {
						output = output.substring(0, 4);
					}
					break;
				default:
					// Longer text is cut back to the five MM/YY characters, or reverts when the
					// slash is misplaced. An empty string passes through unchanged.
					if (output.length() > 5) {
						if (output.indexOf("/") == 2) {
							output = output.substring(0, 5);
						} else {
							output = preInput;
						}
					}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			output = "";
		}
		return output;
	}


	/**
	 *
	 * desc:   日期输入格式化: 格式为：MM/DD/YYYY
	 *
	 * @param input 当前输入的内容
	 * @param preInput 最后输入的内容
	 * @return output 格式化后的内容
	 */
	public static String formatExpiryDateInput(String input, String preInput) {
		String output = input;
		int day = 0;
		try {
			// Same stepwise scheme as formatExpiryInput, extended with a day and a four-digit
			// year. Lengths 7 to 9 accept year digits without any check.
			switch (output.length()) {
				case 1:
					// 个位数大于1的，在字符串前添一位0
					if (Integer.parseInt(output) >= 2) {
						output = '0' + output + '/';
					}
					break;
				case 2:
					// 两位数以内的，出来加上 / 分割符号外，大于12都删除最后一位
					if (Integer.parseInt(output) > 12 || Integer.parseInt(output) < 1) {
						output = output.substring(0, 1);
					} else {
						output = output + '/';
					}
					break;
				case 3:
					// 三位数，把第三位以 / 方式分割
					if (!"/".equalsIgnoreCase(output.substring(2, 3))) {
						output = output.substring(0, 2) + '/' + output.substring(2, 3);
					}
					break;
				case 4:
					// 判断日期的合理范围 0-3
					int day_7 = Integer.parseInt(output.substring(3));
					// A first day digit of 4 or more cannot start a valid day, so it is padded;
					// for example, "12/5" becomes "12/05/".
					if (day_7 >= 4) {
						output = output.substring(0, 3) + "0" + day_7 + '/';
					}
					break;
				case 5:// 日期
					// 判断日期的合理范围 1-31
					day = Integer.parseInt(output.substring(3));
					// For example, "12/31" becomes "12/31/", while "12/32" and "12/00" lose their
					// last digit.
					if (day > 31 || day < 1) {
						output = output.substring(0, 4);
					} else {
						output = output + '/';
					}
					break;
				case 6:
					// 六位数，把第六位以 / 方式分割
					if (!"/".equalsIgnoreCase(output.substring(5, 6))) {
						// For example, "12/312" becomes "12/31/2".
						output = output.substring(0, 5) + '/' + output.substring(5, 6);
					}
					break;
				case 7:
				case 8:
				case 9:
					break;
				case 10:
					// 日期输入完成，开始校验
					if (output.indexOf("/") != 2) {
						output = preInput;
						break;
					}
					// 当前时间
					Calendar cal = getTodayCalendar();
					String month = output.substring(0, 2);
					day = Integer.parseInt(output.substring(3, 5));
					// The day limit comes from that month in the current calendar year, not the
					// typed year. A day over the limit trims the text back to "MM/".
					if (day > getDaysInMonth(cal.get(Calendar.YEAR), Integer.parseInt(month))) {
						output = output.substring(0, 3);
					} else {
						Date loc_date = monthDayYearFormat.parse(output);

						// 晚于今天的日期删除年份
						if (loc_date.after(cal.getTime())) {
							output = output.substring(0, 6);
						}
					}
					break;
				default:
					// 超过十位时截断
					if (output.length() > 10) {
						if (output.indexOf("/") == 2) {
							output = output.substring(0, 10);
						} else {
							output = preInput;
						}
					}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			output = "";
		}
		return output;
	}

	/**
	 * 获取上个月的最后一天
	 *
	 * @return
	 */
	public static Calendar getPreviousMonthEnd() {
		Calendar loc_lastDate = Calendar.getInstance();
		// Day 0 of the current month rolls back to the last day of the previous month, at 00:00.
		// This set overload leaves seconds and milliseconds at their current values.
		loc_lastDate.set(loc_lastDate.get(Calendar.YEAR), loc_lastDate.get(Calendar.MONTH), 0, 0, 0);
		return loc_lastDate;
	}

	/**
	 * 获取今天的日历，时和分清零
	 *
	 * @return
	 */
	public static Calendar getTodayCalendar() {
		Calendar loc_lastDate = Calendar.getInstance();
		// Hour and minute are zeroed, but seconds and milliseconds are kept from now, so the
		// result is slightly after midnight.
		loc_lastDate.set(loc_lastDate.get(Calendar.YEAR), loc_lastDate.get(Calendar.MONTH), loc_lastDate.get(Calendar.DAY_OF_MONTH), 0, 0);
		return loc_lastDate;
	}

	/**
	 * 获取星期的英文名
	 *
	 * @return
	 */
	public static String getDayOfWeekName() {
		String loc_name = "";
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			loc_name = "Monday";
			break;
		case Calendar.TUESDAY:
			loc_name = "Tuesday";
			break;
		case Calendar.WEDNESDAY:
			loc_name = "Wednesday";
			break;
		case Calendar.THURSDAY:
			loc_name = "Thursday";
			break;
		case Calendar.FRIDAY:
			loc_name = "Friday";
			break;
		case Calendar.SATURDAY:
			loc_name = "Saturday";
			break;
		case Calendar.SUNDAY:
			loc_name = "Sunday";
			break;
		}
		return loc_name;
	}

	/**
	 * 获取月份英文名
	 *
	 * @param pInt 月份int值
	 * @param pIsShort true 为简写 false 为全写
	 * @return
	 */
	public static String getMonthName(int pInt, boolean pIsShort) {
		String loc_name = "";
		switch (pInt) {
		case 1:
			loc_name = pIsShort ? "Jan" : "January";
			break;
		case 2:
			loc_name = pIsShort ? "Feb" : "February";
			break;
		case 3:
			loc_name = pIsShort ? "Mar" : "March";
			break;
		case 4:
			loc_name = pIsShort ? "Apr" : "April";
			break;
		case 5:
			loc_name = pIsShort ? "May" : "May";
			break;
		case 6:
			loc_name = pIsShort ? "Jun" : "June";
			break;
		case 7:
			loc_name = pIsShort ? "Jul" : "July";
			break;
		case 8:
			loc_name = pIsShort ? "Aug" : "August";
			break;
		case 9:
			loc_name = pIsShort ? "Sep" : "September";
			break;
		case 10:
			loc_name = pIsShort ? "Oct" : "October";
			break;
		case 11:
			loc_name = pIsShort ? "Nov" : "November";
			break;
		case 12:
			loc_name = pIsShort ? "Dec" : "December";
			break;
		default:
			// Numbers outside 1 to 12 come back as their decimal text; for example, 13 gives "13".
			loc_name = pInt + "";
		}
		return loc_name;
	}

	public static int daysBetweenMillis(long now, long returnDate) {
		// 86400000 is the number of milliseconds in a day. Integer division truncates toward zero
		// before abs, so 1.9 days gives 1 and the argument order does not matter.
		long numDays = (returnDate - now ) / 86400000;
		return Math.abs((int)(numDays));
	}
	
	public static Calendar toCalendar(Date date) {
		Calendar temp = Calendar.getInstance();
		temp.setTime(date);
		return temp;
	}

	/**
	 * format 服务器时间转换为指定格式
	 *
	 * @param pServerTime 服务器时间戳
	 * @param pDefaultFormat 默认格式
	 * @return
	 */
	public static String formatTimestamp(String pServerTime, String pDefaultFormat) {
		if (pServerTime == null || pServerTime.isEmpty() || "null".equals(pServerTime)) {
			return "";
		}
		if (pDefaultFormat == null || pDefaultFormat.isEmpty()) {
			pDefaultFormat = Full_Time_Format;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pDefaultFormat);
		// Appending "000" turns a seconds string into milliseconds; for example, "1" becomes 1000
		// ms. Text that is not a number throws NumberFormatException, and the literal "null" is
		// treated as empty.
		Date curDate = new Date(Long.parseLong(pServerTime + "000"));// 获取时间戳转为时间毫秒--->单位毫秒
		return formatter.format(curDate);
	}

	public static String formatTimestampMillis(long pTimestamp, String pDefaultFormat) {

		if (pDefaultFormat == null || pDefaultFormat.isEmpty()) {
			pDefaultFormat = Full_Time_Format;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(pDefaultFormat);
		Date curDate = new Date(pTimestamp);// 获取时间戳转为时间毫秒--->单位毫秒
		return formatter.format(curDate);
	}

	/**
	 * 将string类型的日期转时间戳(单位秒)
	 *
	 * @param pTimestamp 日期字符串
	 * @param pDefaultFormat 日期格式
	 * @return 时间戳字符串
	 */
	public static String parseToTimestampSeconds(String pTimestamp, String pDefaultFormat) {
		long timestamp = 0l;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(pDefaultFormat);
			Date date = formatter.parse(pTimestamp);
			// Any failure, including a null or bad pattern or unparseable text, returns an empty
			// string rather than "0".
			timestamp = date.getTime() / MILLION_SECONDS_PER_SECOND;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
        return String.valueOf(timestamp);
    }

	/**
	 * 计算两个日期之间相差的天数   date2 - date1
	 *
	 * @param date1
	 * @param date2
	 * @return int型天数
	 */
	public static int daysBetween(Date date1, Date date2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		long time1 = cal.getTimeInMillis();
		cal.setTime(date2);
		long time2 = cal.getTimeInMillis();
		// Truncates toward zero, so a span under 24 hours counts as 0. parseInt throws
		// NumberFormatException if the day count exceeds int range.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	/**
	 * 判断两个日期是否为同一天
	 *
	 * @param date1
	 * @param date2
	 * @return true - 同一天；false - 不同一天
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		// Compared in the default time zone, so the same two instants can share a day in one zone
		// and not in another.
		boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);

		return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取某个月的天数
	 *
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDaysInMonth(int year, int month) {
	    Calendar mycal = Calendar.getInstance();
	    mycal.set(Calendar.YEAR, year);
	    mycal.set(Calendar.MONTH, month - 1);
	    mycal.set(Calendar.DAY_OF_MONTH, 1);
	    // roll changes only DAY_OF_MONTH, so day 1 wraps to the month's last day without moving
	    // into the previous month. For example, month 2 in a leap year gives 29.
	    mycal.roll(Calendar.DAY_OF_MONTH, -1);
	    return mycal.get(Calendar.DAY_OF_MONTH);

	}
}
