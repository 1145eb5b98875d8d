/*
 * Queries an archive server for Tycho-2 stars around a named object, a sexagesimal center or a
 * decimal Coordinate, passing the radius into the URL as radmax. Each URL goes to the inherited
 * readData(String), and an empty or null result becomes NoCatalogDataException. parseCatalogLine
 * reads whitespace fields, converts sexagesimal RA and Dec to degrees with parseRA and parseDec,
 * and drops stars fainter than V 19.
 */
package de.alvatec.catalog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Use this connector to access Tycho2 catalog.
 */
public class Tycho2HttpConnector extends BaseHttpConnector implements CatalogConnector {

	/**
	 * Coordinate queries leave object empty and append ra, dec and radmax.
	 */
	private static final String SERVER_URL_COORDINATES = "http://archive.eso.org/skycat/servers/ASTROM_res?catalogue=ASTROM_cat&epoch=2000.0&chart=0&object=&CAT=TYC2&format=8";
	/**
	 * Ends with "object=" so the encoded name can be appended directly.
	 */
	private static final String SERVER_URL_OBJECT = "http://archive.eso.org/skycat/servers/ASTROM_res?catalogue=ASTROM_cat&epoch=2000.0&chart=0&CAT=TYC2&format=8&object=";

	public Tycho2HttpConnector() {
	}

	public List<CatalogStar> readData(String name, String radius,
			int faintestMag) throws NoCatalogDataException {
		// Name is URL-encoded; radius goes into the URL as given.
		String url = SERVER_URL_OBJECT + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&radmax=" + radius;

		List<CatalogStar> result = readData(url);

		if (result == null || result.size() < 1) {
			throw new NoCatalogDataException("No stars received from ESO.");
		}
		return result;
	}

	public List<CatalogStar> readData(String raH, String raMin, String raSec,
			String decDeg, String decMin, String decSec, String radius,
			int faintestMag) throws NoCatalogDataException {

		// Astromcat erlaubt die Anfrage anhand der Koordinaten in der Form
		// ra=22+53+07.99&dec=46+44+58.79&radmax=30
		String url = SERVER_URL_COORDINATES + "&ra=" + raH + "+" + raMin + "+"
				+ raSec + "&dec=" + decDeg + "+" + decMin + "+" + decSec
				+ "&radmax=" + radius;

		// In the URL query, '+' stands for a space, so each part is sent space-separated.
		List<CatalogStar> result = readData(url);

		if (result == null || result.size() < 1) {
			throw new NoCatalogDataException("No stars received from ESO.");
		}
		return result;
	}

	/**
	 * Fields 1, 4, 5, 6 and 7 are designation, RA, Dec, B and V magnitude; other fields are
	 * ignored.
	 */
	public CatalogStar parseCatalogLine(String line) {
		CatalogStar star = null;

		String designation = null;
		Double dx = Double.NaN;
		Double dy = Double.NaN;
		Double magB = Double.NaN;
		Double magV = Double.NaN;

		StringTokenizer st = new StringTokenizer(line);

		int pos = 1;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();

			switch (pos) {
			case 1:
				designation = s;
				break;
			case 4:
				// RA
				dx = parseRA(s);
				break;
			case 5:
				// DEC
				dy = parseDec(s);
				break;
			case 6:
				magB = Double.parseDouble(s);
				break;
			case 7:
				magV = Double.parseDouble(s);
				break;
			}
			pos++;
		}

		if (!dx.isNaN()) {
			star = new CatalogStar(designation, dx, dy);
			// Brightness is 20 − V, e.g. V 9.0 gives 11.0; it is also used as the fwhm.
			star.setBrightness(20 + magV * -1);
			star.setMagB(magB);
			star.setMagV(magV);
			star.setFwhm(star.getBrightness());

			// A missing V stays NaN and NaN > 19 is false, so such a star is kept.
			if (magV > 19) {
				// Schwache Sterne werden gefiltert
				star = null;
			}
		}

		return star;
	}

	/**
	 * Wandelt die RA (z.B. +22:53:07.99) in Grad um.
	 */
	private double parseRA(String s) {
		// "22:53:07.99" gives 22·15 = 330, plus 53/4 = 13.25, plus 7.99/240 ≈ 0.0333, about
		// 343.2833 degrees.
		double ra = Double.NaN;

		StringTokenizer st2 = new StringTokenizer(s, ":");
		// Erstes Token: x15
		if (st2.hasMoreTokens()) {
			ra = Double.parseDouble(st2.nextToken()) * 15;
			// Zweites Token: x1/4
			if (st2.hasMoreTokens()) {
				ra = ra + Double.parseDouble(st2.nextToken()) / 4;

				// Drittes Token: * 1/240 (15 * 1/3600)
				if (st2.hasMoreTokens()) {
					ra = ra + Double.parseDouble(st2.nextToken()) / 240;
				}
			}
		}
		return ra;
	}

	/**
	 * Wandelt die Dec (z.B. 46:44:58.79) in Grad um.
	 */
	private double parseDec(String s) {
		double dec = Double.NaN;

		StringTokenizer st2 = new StringTokenizer(s, ":");
		// Erstes Token: Grad
		if (st2.hasMoreTokens()) {
			dec = Double.parseDouble(st2.nextToken());

			// copySign erkennt auch -0 (z.B. -00:30:00)
			boolean sin = Math.copySign(1.0, dec) < 0;
			if (sin) {
				dec = dec * -1;
			}

			// Zweites Token: Minuten
			if (st2.hasMoreTokens()) {
				dec = dec + Double.parseDouble(st2.nextToken()) / 60;

				// Drittes Token: Sekunden
				if (st2.hasMoreTokens()) {
					// "-46:44:58.79" gives 46 + 0.7333 + 0.0163 = 46.7497, returned as −46.7497.
					dec = dec + Double.parseDouble(st2.nextToken()) / 3600;
				}
			}

			if (sin) {
				dec = -1 * dec;
			}
		}
		return dec;
	}

	public List<CatalogStar> readData(Coordinate object, String radius,
			int faintestMag) throws NoCatalogDataException {
		// Unlike the sexagesimal overload, ra and dec are sent as decimal degrees.
		String url = SERVER_URL_COORDINATES + "&ra=" + object.x + "&dec="
				+ object.y + "&radmax=" + radius;

		List<CatalogStar> result = readData(url);

		if (result == null || result.size() < 1) {
			throw new NoCatalogDataException("No stars received from ESO.");
		}
		return result;
	}
}
