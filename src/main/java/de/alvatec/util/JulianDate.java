/*
 * Converts calendar dates and times to Julian Dates and extracts the day, month or year back from
 * a Julian Date. getJD(Calendar) shifts local time to UT using the zone and daylight offsets, then
 * calls the numeric form. The numeric form switches between Julian and Gregorian rules at the
 * cutover coded as a jjjjmmtt number. get reverses a Julian Date into one selected field.
 */
package de.alvatec.util;

import java.util.Calendar;

/**
 * Helper class for Julian dates
 */
public class JulianDate {

	public static final int DAY = 0;
	public static final int MONTH = 1;
	public static final int YEAR = 2;

	public static double getCurJD() {
		Calendar jetzt = Calendar.getInstance();
		return getJD (jetzt);
	}

	public static double getJD(Calendar c) {
		int jahr = c.get(Calendar.YEAR);
		int monat = c.get(Calendar.MONTH) + 1;
		int tag = c.get(Calendar.DAY_OF_MONTH);
		int stunde = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sekunde = c.get(Calendar.SECOND);
		int gmtOffset = c.get(Calendar.ZONE_OFFSET);
		int dstOffset = c.get(Calendar.DST_OFFSET);
		// Offsets are in milliseconds. Subtracting whole minutes converts local time to UT, and the
		// minute may go negative.
		minute -= gmtOffset / (60 * 1000);
		minute -= dstOffset / (60 * 1000);
		return getJD (tag, monat, jahr, stunde, minute, sekunde);
	}

	public static String getCurJDString() {
		return Double.toString(getCurJD());
	}

	public static double getJD(long timeinmillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeinmillis);
		return getJD (cal);
	}

	public static double getJD(int tag, int monat, int jahr, int stunde,
			int minute, int sekunde) {
		// ************************************************
		// Fallunterscheidung fuer den Gregorianischen /
		// Julianischen Kalender
		int a;
		int b;
		int d = monat;
		int y = jahr;
		// January and February are counted as months 13 and 14 of the previous year, so any leap
		// day falls at the end of the counted year.
		int m = (d < 3) ? d + 12 : d;
		int j = (d < 3) ? y - 1 : y;
		// Vergleich Datum mit Einfuehrungsdatum des
		// Greg. Kalenders
		int j1 = j * 10000;
		int j2 = m * 100;
		int j3 = j1 + j2 + tag;
		if (j3 <= 15821004) {
			a = 0;
		} else {
			// Gregorian correction 2 - century + century/4. For j = 2024 this gives a = 20, b = 5
			// and a = 2 - 20 + 5 = -13.
			a = (int) ((double) j / 100);
			b = (int) (a / 4.0);
			a = 2 - a + b;
		}
		// ************************************************
		// Bestimmung Julianisches Datum
		double dtag = tag + (stunde * 3600 + minute * 60 + sekunde) / 86400.0;
		d = (int) (365.25 * (double) (j + 4716));
		b = (int) (30.6001 * (double) (m + 1));
		// Julian Days begin at noon, hence the .5 in the constant.
		return d + b + dtag + a - 1524.5;
	}

	public static int get(double jd, int options) {
		int k, u, z, a, b, c, d, e, m;
		// Adding 0.5 moves the day boundary from noon to midnight before truncating. Values of z
		// below 2299161 skip the century correction.
		z = (int) (jd + 0.5);
		if (z < 2299161)
			a = z;
		else {
			k = (int) ((z - 1867216.25) / 36524.25);
			a = z + 1 + k - k / 4;
		}
		b = a + 1524;
		c = (int) ((b - 122.1) / 365.25);
		d = 365 * c + c / 4;
		e = (int) ((b - d) / 30.6001);
		if (options == DAY) {
			return (b - d - (int) (30.6001 * e));
		}
		// e is 14 or 15 for January and February, which map to months 1 and 2. In the year step,
		// (7 + m) / 10 is 1 for months 3 to 12 and 0 for months 1 and 2, so months 3 to 12
		// subtract one more year.
		m = e - 1 - 12 * (e / 14);
		if (options == MONTH) {
			return (m);
		}
		u = c - 4715 - (7 + m) / 10;
		if (options == YEAR) {
			return (u);
		}
		// Any options value other than DAY, MONTH or YEAR gives -1.
		return -1;
	}

}
