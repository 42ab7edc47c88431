/*
 * Writes crash reports to a file in the app's internal files directory and reads them back. The
 * constructor captures whatever default handler exists at that moment, and uncaughtException
 * forwards every crash to it after the report is written.
 */
package com.sytevio.utils.exception;

import com.sytevio.BaseInit;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: appends the crash (time, thread, stack trace) to a log file in the
 * app's files directory, then passes the exception on to the handler that was the default before
 * (which ends the process). Install with
 * {@code Thread.setDefaultUncaughtExceptionHandler(new UnCheckedExceptiondHandler())}.
 */
public class UnCheckedExceptiondHandler implements Thread.UncaughtExceptionHandler {

	private static final String LOG_NAME = "crash.log";

	/**
	 * Whatever default handler was installed when this object was built. When it is null, the
	 * crash is only written to the log file.
	 */
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public UnCheckedExceptiondHandler() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written first, because the previous handler may end the process without
		// returning.
		writeLog(thread, ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	private static File getLogFile() {
		return new File(BaseInit.ctx.getFilesDir(), LOG_NAME);
	}

	private static void writeLog(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Each entry holds a timestamp and the thread name, then the full stack trace, then a
		// blank line that separates it from the next entry.
		pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " thread "
				+ thread.getName());
		ex.printStackTrace(pw);
		pw.println();
		pw.flush();
		FileOutputStream out = null;
		try {
			// Append mode keeps earlier crashes, so the file grows with each one.
			out = new FileOutputStream(getLogFile(), true);
			out.write(sw.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			// A write failure is only logged, so the crash still reaches the previous handler.
			L.e("writeLog " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The crash log written so far; "" when there is none.
	 */
	public static String readLog() {
		File file = getLogFile();
		if (!file.exists())
			return "";
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Returns the whole file as text through StrUtil.readText. An I/O error also gives "",
			// the same as a missing file.
			return StrUtil.readText(in);
		} catch (IOException e) {
			L.e("readLog " + e.getMessage());
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
