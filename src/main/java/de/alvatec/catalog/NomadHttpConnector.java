/*
 * Queries the NOMAD star catalog by center and radius and turns response lines into CatalogStars.
 * Each query converts the radius from arc minutes to degrees, picks a magnitude limit that gets
 * brighter as the field widens, caps it at faintestMag, builds a URL from the configured NOMAD
 * base, and passes it to the inherited readData(String). Name queries first resolve the name
 * through NameResolver, then reuse the Coordinate overload. An empty or null result becomes
 * NoCatalogDataException.
 */
package de.alvatec.catalog;

import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Use this connector to access the NOMAD star catalog.
 * 
 */
public class NomadHttpConnector extends BaseHttpConnector implements CatalogConnector {

	/**
	 * Default magnitude limit for small fields and the base of brightness: brightness = 20.5 − V.
	 */
	public static final double FAINTEST_MAG = 20.5;

	public NomadHttpConnector() {

	}

	@Override
	public List<CatalogStar> readData(String raH, String raMin, String raSec,
			String decDeg, String decMin, String decSec, String radius,
			int faintestMag) throws NoCatalogDataException {

		// Radius in dezimaler Darstellung in Grad
		double radD = Integer.parseInt(radius) / 60D;

		// E.g. radius "120" gives 2.0 degrees and limit 15.0; with faintestMag 12 the limit
		// becomes 12.
		double magLim = calcLimMagForRadius(radD);
		if (magLim > faintestMag) {
			magLim = faintestMag;
		}

		Coordinate coord = new Coordinate(raH, raMin, raSec, decDeg, decMin,
				decSec);
		// Stored before the request, so it holds even if the fetch throws.
		center = coord;
		// SR is the radius in degrees, RA and DEC the decimal center, fai the magnitude limit.
		String url = RegParams.instance().getNetNomadUrl() + "&SR=" + radD + "&RA=" + coord.x
				+ "&DEC=" + coord.y + "&VERB=1&fai=" + magLim;

		SLogger.log("URL: " + url);

		List<CatalogStar> result = readData(url);

		if (result == null || result.size() < 1) {
			throw new NoCatalogDataException("No stars received from NOMAD.");
		}
		return result;
	}

	public List<CatalogStar> readData(String name, String radius,
			int faintestMag) throws NoCatalogDataException {

		List<CatalogStar> result = null;

		Coordinate coord = new NameResolver().resolveName(name);

		if (coord != null) {
			center = coord;
			// Delegates to the Coordinate overload, which builds the URL again from the resolved
			// center.
			result = readData(coord, radius, faintestMag);
		} else {
			throw new NoCatalogDataException("Name [" + name
					+ "] could not be found by NameResolver.");
		}
		return result;
	}

	/**
	 * Steps from 4.5 at 8 degrees or more up to 19 just above 0.5; exactly 0.5 or less keeps 20.5,
	 * because the last test is strict.
	 */
	private double calcLimMagForRadius(double radD) {

		double magLim = FAINTEST_MAG;

		if (radD >= 8.0) {
			magLim = 4.5;
		} else if (radD >= 5.0) {
			magLim = 6.5;
		} else if (radD >= 4.0) {
			magLim = 10.0;
		} else if (radD >= 3.0) {
			magLim = 12.0;
		} else if (radD >= 2.0) {
			magLim = 15.0;
		} else if (radD >= 1) {
			magLim = 18;
		} else if (radD > 0.5) {
			magLim = 19;
		}
		return magLim;
	}

	/**
	 * Whitespace fields 1, 2, 3, 12 and 13 are name, RA, Dec, B and V; null and "#" lines give
	 * null.
	 */
	public CatalogStar parseCatalogLine(String line) {

		CatalogStar star = null;

		String designation = null;
		Double dx = Double.NaN;
		Double dy = Double.NaN;
		Double magB = Double.NaN;
		Double magV = Double.NaN;

		if (line != null) {
			if (!line.startsWith("#")) {
				try {
					StringTokenizer st = new StringTokenizer(line);

					int pos = 1;
					while (st.hasMoreTokens()) {
						String s = st.nextToken();

						switch (pos) {
						case 1:
							designation = s;
							break;
						case 2:
							// RA
							dx = Double.parseDouble(s);
							break;
						case 3:
							// DEC
							dy = Double.parseDouble(s);
							break;
						case 12:
							magB = Double.parseDouble(s);
							break;
						case 13:
							magV = Double.parseDouble(s);
							break;
						}
						pos++;
					}
				} catch (NumberFormatException e) {
					// On a parse error the values read so far are kept, and the check below
					// decides.
					SLogger.error(SLogger.ERROR, "Parsing error: " + e.getMessage());
					SLogger.error(SLogger.ERROR, "Line=" + line);
				}

				// A missing magnitude stays NaN and fails the comparison, so such lines are
				// dropped, as are values of 29 or more.
				if (!dx.isNaN() && magB < 29 && magV < 29) {
					star = new CatalogStar(designation, dx, dy);
					// E.g. V = 10.5 gives brightness 10.0, which is also used as the fwhm.
					star.setBrightness(FAINTEST_MAG + magV * -1);
					star.setMagB(magB);
					star.setMagV(magV);
					star.setFwhm(star.getBrightness());
				}
			}
		}
		return star;
	}

	public List<CatalogStar> readData(Coordinate coordinate, String radius,
			int faintestMag) throws NoCatalogDataException {
		List<CatalogStar> result = null;

		// A null coordinate returns null without any request.
		if (coordinate != null) {
			// Radius in dezimaler Darstellung in Grad
			double radD = Integer.parseInt(radius) / 60D;

			double magLim = calcLimMagForRadius(radD);

			if (magLim > faintestMag) {
				magLim = faintestMag;
			}

			String url = RegParams.instance().getNetNomadUrl() + "&SR=" + radD + "&RA="
					+ coordinate.x + "&DEC=" + coordinate.y + "&VERB=1&fai="
					+ magLim;

			SLogger.log("URL: " + url);

			result = readData(url);

			if (result == null || result.size() < 1) {
				throw new NoCatalogDataException(
						"No stars received from NOMAD.");
			}
		}
		return result;
	}
}
