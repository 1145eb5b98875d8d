/*
 * Static helpers for dates held as strings: reordering between day-month-year and year-month-day
 * layouts with or without dots, comparing day/month/year int arrays, and formatting the current
 * clock time or java.sql values. Most converters slice fixed character positions without checks,
 * so a short input throws StringIndexOutOfBoundsException, a null input throws
 * NullPointerException, and a wrong layout silently gives a wrong string.
 */
package de.alvatec.util;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Datum {

	private Datum() {
	}

	/**
	 * converts a date "jjjjmmtt" to "tt.mm.jjjj"
	 * 
	 * @param date, to be converted (not checked)
	 * 
	 * @return converted date
	 */
	public static String revertDateNoDot(String date) {
		// Characters 0-3 are taken as the year, 4-5 as the month and 6 onward as the day.
		return date.substring(6) + "." + date.substring(4, 6) + "."	+ date.substring(0, 4);
	}

	/**
	 * Etwas lahme Routine: Vergleicht zwei Datumsangaben im Format {tt,mm,jjjj}
	 * 
	 * @param  datum1
	 * @param  datum2
	 * @return true, wenn Datum2 gleich oder spaeter ist als Datum1
	 */
	public static boolean date1GEdate2(int[] datum1, int[] datum2) {
		// is either the date array not present or its length is unexpected?
		if (datum1 == null || datum1.length != 3 || datum2 == null
				|| datum2.length != 3) {
			// A null or wrongly sized array gives false, the same answer as datum2 being earlier.
			return false;
		}

		// Compares the year (index 2) first, then the month, then the day, stopping at the first
		// field that differs. Equal dates fall through to true.
		if (datum2[2] > datum1[2])
			return true;
		else if (datum2[2] < datum1[2])
			return false;

		if (datum2[1] > datum1[1])
			return true;
		else if (datum2[1] < datum1[1])
			return false;

		if (datum2[0] > datum1[0])
			return true;
		else if (datum2[0] < datum1[0])
			return false;

		return true;
	}

	/**
	 * Wandelt das Format des Datums tt.mm.jjjj in jjjjmmtt
	 * 
	 */
	public static String tt_mm_jjjjTOjjjmmtt(String dates) {
		// Expects dots at positions 2 and 5: the year comes from index 6 onward, the month from
		// 3-4 and the day from 0-1, joined without separators.
		return dates.substring(6) + dates.substring(3, 5) + dates.substring(0, 2);
	}

	/**
	 * Wandelt das Format des Datums ttmmjjjj in jjjjmmtt
	 * 
	 */
	public static String ttmmjjjjTOjjjjmmtt (String dates) {
		// The year comes from index 4 onward, the month from 2-3 and the day from 0-1.
		return dates.substring(4) + dates.substring(2,4) + dates.substring(0,2);
	}

	public static String ttmmjjjjTOtt_mm_jjjj (String dates) {
		return Datum.dateNoDot(dates);
	}

	public static String ttmmjjjjTOjjjj_mm_tt (String date) {
		// Uses the same slicing as ttmmjjjjTOjjjjmmtt but joins with dots, giving jjjj.mm.tt.
		return date.substring(4) + "." + date.substring(2,4) + "." + date.substring(0, 2);
	}

	public static String tt_mm_jjjjTOjjjj_mm_tt (String date) {
		// Returns the input unchanged, including null, unless it is exactly 10 characters with
		// dots at positions 2 and 5. The digits themselves are not checked.
		if (date == null)
			return date;
		if (date.length() != 10)
			return date;
		if (!date.substring(2,3).equals("."))
			return date;
		if (!date.substring(5, 6).equals("."))
			return date;
		// seems to be a valid date, proceed

		return date.substring(6) + "." + date.substring(3,5) + "." + date.substring(0, 2);
	}

	
	/**
	 * converts a date "ttmmjjjj" to "tt.mm.jjjj"
	 * 
	 * @param date, to be converted (not checked)
	 * 
	 * @return converted date
	 */
	public static String dateNoDot(String date) {
		return date.substring(0, 2) + "." + date.substring(2, 4) + "."	+ date.substring(4);
	}

	private static String fmt(int i) {
		// Pads non-negative values below 10 to two digits. Larger values such as years or
		// milliseconds pass through unpadded.
		if (i < 10)
			return "0" + i;
		return "" + i;
	}

	public static String getDateString(Date d) {
		if (d == null)
			return "";
		// Builds a new SimpleDateFormat on every call, using the default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		return sdf.format(d);
	}

	public static String getDateStringYMD(Date d) {
		if (d == null)
			return "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		return sdf.format(d);
	}

	public static String getDateStringYYMMDD() {
		Calendar calendar = Calendar.getInstance();
		// substring(2, 4) keeps the last two digits of a four-digit year. Calendar.MONTH counts
		// from 0, hence the +1.
		return fmt(calendar.get(Calendar.YEAR)).substring(2, 4) + "."
				+ fmt(calendar.get(Calendar.MONTH) + 1) + "."
				+ fmt(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static String getDateStringYMDorNull(Date d) {
		String string = getDateStringYMD(d);
		// Turns the empty string that getDateStringYMD returns for null back into null.
		if (string.length() == 0)
			return null;
		return string;
	}

	public static String getTimestampString(Timestamp ts) {
		if (ts == null)
			return "";
		// Two spaces separate the date and the time in this pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm:ss");
		return sdf.format(ts);
	}

	public static String getDate() {
		Calendar calendar = Calendar.getInstance();
		// All fields are read from one Calendar instance, so they describe the same moment.
		return fmt(calendar.get(Calendar.DAY_OF_MONTH)) + "."
				+ fmt(calendar.get(Calendar.MONTH) + 1) + "."
				+ fmt(calendar.get(Calendar.YEAR));
	}

	public static String getShortDate() {
		Calendar calendar = Calendar.getInstance();
		return fmt(calendar.get(Calendar.DAY_OF_MONTH))
				+ fmt(calendar.get(Calendar.MONTH) + 1)
				+ fmt(calendar.get(Calendar.YEAR));
	}

	public static String getTime() {
		Calendar calendar = Calendar.getInstance();
		return fmt(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ fmt(calendar.get(Calendar.MINUTE)) + ":"
				+ fmt(calendar.get(Calendar.SECOND));
	}

	public static String getDateTime() {
		return getDate() + " " + getTime();
	}

	public static String getTimeInMillis() {
		Calendar calendar = Calendar.getInstance();
		// Returns a clock string hh:mm:ss:ms, not a millisecond count. Milliseconds get at most
		// one leading zero, so 7 ms prints as 07 and 123 ms as 123.
		return fmt(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ fmt(calendar.get(Calendar.MINUTE)) + ":"
				+ fmt(calendar.get(Calendar.SECOND)) + ":"
				+ fmt(calendar.get(Calendar.MILLISECOND));
	}

	public static String getShortTime() {
		Calendar calendar = Calendar.getInstance();
		return fmt(calendar.get(Calendar.HOUR_OF_DAY))
				+ fmt(calendar.get(Calendar.MINUTE))
				+ fmt(calendar.get(Calendar.SECOND));
	}

	public static String yyyy_mm_ddTo_dd_mm_yyyy(String d1) {
		// Expects separators at positions 4 and 7: the day comes from index 8 onward, the month
		// from 5-6 and the year from 0-3.
		return d1.substring(8) + "." + d1.substring(5, 7) + "." + d1.substring(0, 4);
	}

	public static String yyyymmddTo_dd_mm_yyyy(String d1) {
		return d1.substring(6) + "." + d1.substring(4, 6) + "." + d1.substring(0, 4);
	}

	public static long getTimestamp() {
		// Milliseconds since the epoch for the current moment.
		return Calendar.getInstance().getTime().getTime();
	}

	public static String hhmmss2hhmm(String fromTable) {
		// Keeps the first five characters, which is hh:mm from hh:mm:ss.
		return fromTable.substring(0, 5);
	}

}
