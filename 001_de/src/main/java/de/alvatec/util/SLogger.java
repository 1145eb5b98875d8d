/*
 * Static console logger that filters calls by a numeric level and tags each line with a category
 * such as (LOG), (DEBUG) or (ERROR). Level-checked and tagged calls all funnel through out, which
 * prefixes the value of Datum.getDateTime(); print and println pass text through with no tag or
 * prefix. Each line goes to standard output and also to a shared StatusFrame once setStatusFrame
 * has registered one.
 */
package de.alvatec.util;

import de.alvatec.gui.StatusFrame;

public class SLogger {
	public static final int DEBUG_LOW = 10;
	public static final int DEBUG_MED = 9;
	public static final int DEBUG_HIGH = 8;

	public static final int MESSAGE = 5;

	public static final int LOG_LOW = 4;
	public static final int LOG_MED = 3;
	public static final int LOG_HIGH = 2;

	public static final int ERROR = 1;

	public static final int FATAL_ERROR = 0;

	/**
	 * Lower numbers are more severe; a call passes when its level is at most this value, so with
	 * 10 every constant above, LOG_OFF included, passes.
	 */
	public static final int DEBUG_LEVEL = 10;
	public static final int LOG_OFF = -1;

	/**
	 * Shared by all callers; while null, output goes to the console only.
	 */
	private static StatusFrame statusFrame;

	public static void msg(final int level, final String message) {
		if (level <= DEBUG_LEVEL) {
			out("(MESSAGE)\t" + message);
		}
	}

	public static void log(final int level, final String message) {
		if (level <= DEBUG_LEVEL) {
			out("(LOG)\t" + message);
		}
	}

	public static void log(final String message) {
		out("(LOG)\t" + message);
	}

	public static void debug(final int level, final String message) {
		if (level <= DEBUG_LEVEL) {
			out("(DEBUG)\t" + message);
		}
	}

	public static void debug(final String message) {
		// Passes DEBUG_LEVEL itself, so the check in debug(int, String) lets it through.
		debug(DEBUG_LEVEL, message);
	}

	public static void error(final Exception e) {
		out("(FATAL_ERROR)\t" + e.getMessage());
		final StackTraceElement[] te = e.getStackTrace();
		// Each stack frame becomes its own timestamped FATAL_ERROR line after the message line.
		for (int i = 0; i < te.length; i++) {
			out("(FATAL_ERROR)\t" + te[i].toString());
		}
	}

	public static void error(final int level, final String message) {
		if (level <= DEBUG_LEVEL) {
			// Only levels 1 and 0 print; any other level, such as LOG_LOW, passes the check above
			// and then prints nothing.
			if (level == ERROR) {
				out("(ERROR)\t" + message);
			}
			if (level == FATAL_ERROR) {
				out("(FATAL_ERROR)\t" + message);
			}
		}
	}

	public static void print(final String message){
		if (statusFrame != null) {
			statusFrame.print(message);
		}
		System.out.print( message );
	}
	
	public static void println(final String message){
		if (statusFrame != null) {
			statusFrame.println(message);
		}
		System.out.println( message );
	}
	
	private static void out(final String message) {
		if (statusFrame != null) {
			// The timestamp is fetched separately here and for the console line below.
			statusFrame.println(Datum.getDateTime() + " : " + message);
		}
		System.out.println(Datum.getDateTime() + " : " + message);
	}

	/**
	 * @return Returns the statusFrame.
	 */
	public static StatusFrame getStatusFrame() {
		return statusFrame;
	}

	/**
	 * @param statusFrame
	 *            The statusFrame to set.
	 */
	public static void setStatusFrame(final StatusFrame statusFrame) {
		SLogger.statusFrame = statusFrame;
	}
}
