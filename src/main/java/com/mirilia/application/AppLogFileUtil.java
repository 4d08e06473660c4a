/*
 * Builds names and directory paths for crash files and general log files, and writes text to them
 * through FileNameUtils. Each save overload fills in a default and passes down to its
 * three-argument form, which joins path and name, writes, and returns the full path. Two private
 * helpers compute a cutoff date a configured number of days back.
 */
package com.mirilia.application;

import com.mirilia.utils.FileNameUtils;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class AppLogFileUtil {
	private static final String TAG = AppLogFileUtil.class.getSimpleName();
/**
 * Both day counts are 0, so the cutoff helpers return the current moment.
 */
private static int SAVE_DAYS_LOG_FILE = 0;

	private static int SAVE_DAYS_CARSH_LOG_FILE = 0;



	public static String getCarshLogFileName() {
		return getCarshLogFileName("");
	}

	public static String getCarshLogFileName(String type) {
		// Name shape: crash_, then an optional type plus an underscore, the minute timestamp, an
		// underscore, the epoch millis and .log. The millis suffix keeps apart files written
		// within the same minute.
		StringBuffer buffer = new StringBuffer("crash_");
		if (!StringUtils.isEmpty(type)) {
			buffer.append(type + "_");
		}
		buffer.append(DateUtils.formatDate("yyyy-MM-dd HH:mm", new Date())
				+ "_");
		buffer.append(System.currentTimeMillis() + ".log");
		return buffer.toString();

	}

	public static String getCarshLogFilePath() {
		return FileNameUtils.getBaseDir() + File.separator + "crash"
				+ File.separator;
	}

	public static String getLogFileName() {
		long currentTime = System.currentTimeMillis();
		return "log_" + DateUtils.formatDate("yyyy-MM-dd HH:mm", new Date())
				+ "_" + currentTime + ".log";
	}

	public static String getLogFilePath() {
		return FileNameUtils.getBaseDir() + File.separator + "log"
				+ File.separator;
	}

	public static String saveCarshLogFile(String info) {
		return saveCarshLogFile(getCarshLogFilePath(), info);
	}

	public static String saveCarshLogFile(String path, String info) {
		return saveCarshLogFile(getCarshLogFileName(), path, info);
	}

	public static String saveCarshLogFile(String fileName, String path,
			String info) {
		// The path and the name are joined with no separator added, so path must already end with
		// one, as getCarshLogFilePath ensures.
		String filePath = path + fileName;
		FileNameUtils.writeFile(filePath, info, true);
		return filePath;
	}

	public static String saveLogFile(String info) {
		return saveLogFile(getLogFilePath(), info);
	}

	public static String saveLogFile(String path, String info) {
		return saveLogFile(getLogFileName(), path, info);
	}

	public static String saveLogFile(String fileName, String path, String info) {
		String filePath = path + fileName;
		FileNameUtils.writeFile(filePath, info, true);
		return filePath;
	}

	/**
	 * 若干天前的日期
	 */
	private static Date deleteLogFile() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int days = calendar.get(Calendar.DATE);
		// Calendar is lenient by default, so a day value below 1 rolls back into the previous
		// month instead of failing.
		calendar.set(Calendar.DATE, days - SAVE_DAYS_LOG_FILE);
		date = calendar.getTime();
		return date;
	}

	private static Date deleteCarshLogFile() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int days = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, days - SAVE_DAYS_LOG_FILE);
		date = calendar.getTime();
		return date;
	}
}
