/*
 * Holds a sky position as RA in degrees (x) and Dec in degrees (y), built directly or from
 * hour/degree, minute and second strings, and turns it back into those parts. Each getter first
 * rounds the angle to whole seconds and then takes its part from that count, so the degree or
 * hour, minute and second parts always agree after a carry. The formatting methods only join the
 * getters' results.
 */
package de.alvatec.catalog;

import java.util.StringTokenizer;

public class Coordinate {
	public double x;

	public double y;

	public Coordinate() {
	}

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Coordinate(String raHH, String raMM, String raSS, String deDD, String deMM, String deSS) {
		calcFromStrings(raHH, raMM, raSS, deDD, deMM, deSS);
	}

	/**
	 * Each string must hold at least three whitespace-separated tokens, otherwise nextToken throws
	 * NoSuchElementException.
	 */
	public Coordinate(String raRaStr, String deDeStr) {
		java.util.StringTokenizer raTok = new StringTokenizer(raRaStr);
		final String raHH = raTok.nextToken();
		final String raMM = raTok.nextToken();
		final String raSS = raTok.nextToken();
		StringTokenizer deTok = new StringTokenizer(deDeStr);
		final String deDD = deTok.nextToken();
		final String deMM = deTok.nextToken();
		final String deSS = deTok.nextToken();
		calcFromStrings(raHH, raMM, raSS, deDD, deMM, deSS);
	}

	/**
	 * For RA, one hour is 15 degrees, one minute 1/4 degree and one second 1/240 degree, so "12",
	 * "30", "0" gives 187.5.
	 */
	private void calcFromStrings(String raHH, String raMM, String raSS, String deDD, String deMM, String deSS) {
		// calc ra
		x = 15.0 * Double.parseDouble(raHH);
		x += Double.parseDouble(raMM) / 4.0;
		x += Double.parseDouble(raSS) / 240.0;
		// calc. de
		y = Double.parseDouble(deDD);
		// copySign also sees the sign of "-0", so "-0 30 0" gives -0.5 instead of +0.5; minutes
		// and seconds are added to the magnitude before the sign is restored.
		boolean sign = (Math.copySign(1.0, y) < 0 ? true : false);
		if (sign) {
			y = -y;
		}
		y += Double.parseDouble(deMM) / 60.0;
		y += Double.parseDouble(deSS) / 3600.0;
		if (sign) {
			y = -y;
		}
	}

	/**
	 * @return String
	 */
	public String getDeDD() {
		// Gives whole degrees of the rounded arc seconds: -12.5 becomes 45000 s, and 45000 / 3600
		// = 12, so the result is "-12".
		String ret = "-";
		if (y < 0) {
			ret += Math.round(-y * 3600) / 3600;
		} else {
			ret = "+" + Math.round(y * 3600) / 3600;
		}
		return ret;
	}

	/**
	 * @return String
	 */
	public String getDeMM() {
		double d = y;
		// take absolute value
		if (d < 0) {
			d = -d;
		}
		long deSecs = Math.round(d * 3600);
		// Whole minutes of the rounded arc seconds, so a carry from getDeSS is included.
		int deMin = (int) (deSecs / 60 % 60);
		return "" + deMin;
	}

	/**
	 * @return String
	 */
	public String getDeSS() {
		double d = y;
		// take absolute value
		if (d < 0) {
			d = -d;
		}
		long deSecs = Math.round(d * 3600);
		return "" + (int) (deSecs % 60);
	}

	/**
	 * @return String
	 */
	public String getRaHH() {
		double d = x;
		// Rounds to seconds of time (240 per degree) before the long division: 187.5 gives 45000
		// s, so 12 hours, and then getRaMM gives 30 and getRaSS gives 0.
		return "" + (int) (Math.round(d * 240) / 3600);
	}

	/**
	 * @return String
	 */
	public String getRaMM() {
		double d = x;
		int raH = (int) (d / 15.0);
		long raSecs = Math.round(d * 240);
		return "" + (int) (raSecs / 60 % 60);
	}

	/**
	 * @return String
	 */
	public String getRaSS() {
		double d = x;
		int raH = (int) (d / 15.0);
		long raSecs = Math.round(d * 240);
		return "" + (int) (raSecs % 60);
	}

	/**
	 * Scales both components in place; transformRaDecToImageCoordinates uses it to turn projected
	 * offsets into image coordinates.
	 */
	public void mult(final double ff) {
		x *= ff;
		y *= ff;
	}

	/**
	 * Shows the raw degrees first, then the six sexagesimal parts, all separated by spaces.
	 */
	public String toString() {
		String ret = "" + x + " " + y + " " + getRaHH() + " " + getRaMM() + " " + getRaSS();
		ret += " " + getDeDD() + " " + getDeMM() + " " + getDeSS();
		return ret;
	}

	@SuppressWarnings({ "UnusedDeclaration" })
	public String getFormatedRaDecString() {
		return "RA=" + getFormatedRaString() + " DE=" + getFormatedDecString();
	}

	public String getFormatedRaString() {
		return "" + getRaHH() + "h " + getRaMM() + "' " + getRaSS() + "\"";
	}

	public String getFormatedDecString() {
		return "" + getDeDD() + "° " + getDeMM() + "' " + getDeSS() + "\"";
	}

	/**
	 * Return RA string without any special characters<br>
	 * 
	 * @return formated RA string
	 */
	public String getSimpleFormatedRaString() {
		return "" + getRaHH() + " " + getRaMM() + " " + getRaSS();
	}

	/**
	 * Return Dec string without any special characters<br>
	 * 
	 * @return formated Dec string
	 */
	public String getSimpleFormatedDecString() {
		return "" + getDeDD() + " " + getDeMM() + " " + getDeSS();
	}

}
