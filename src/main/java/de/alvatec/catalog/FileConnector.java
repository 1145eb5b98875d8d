/*
 * Reads stars from a local pipe-separated file and returns those inside a square box around a
 * center given in sexagesimal parts. readData opens the file into the shared br field, then calls
 * readStar repeatedly, which pulls one line at a time through that reader, so br must be set
 * before readStar runs. The scan stops at the first star whose x lies beyond the box, which relies
 * on the file being sorted by x. getCenter and the other two readData overloads return null.
 */
package de.alvatec.catalog;

import de.alvatec.util.SLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FileConnector implements CatalogConnector {

	/**
	 * Path opened anew on each coordinate query.
	 */
	private String catalogFileName;

	/**
	 * Shared with readStar; only valid during one readData call and closed in its finally block.
	 */
	private BufferedReader br;

	public FileConnector(String catalogFileName) {
		this.catalogFileName = catalogFileName;
	}

	@Override
	public List<CatalogStar> readData(String raH, String raMin, String raSec,
			String decDeg, String decMin, String decSec, String radius,
			int faintestMag) throws NoCatalogDataException {

		Coordinate coord = new Coordinate(raH, raMin, raSec, decDeg, decMin,
				decSec);

		// Radius in dezimaler Darstellung in Grad
		double radD = Double.parseDouble(radius) / 60;

		// radD is the radius string divided by 60, so "30" gives 0.5; it is applied to both axes,
		// so the search area is a square, not a circle.
		List<CatalogStar> result = new ArrayList<CatalogStar>();

		try {
			FileReader fileReader = new FileReader(catalogFileName);
			br = new BufferedReader(fileReader);
			try {

			// Box bounds, e.g. x = 10.0 with radD 0.5 gives x from 9.5 to 10.5.
			double minX = coord.x - radD;
			double maxX = coord.x + radD;
			double maxY = coord.y + radD;
			double minY = coord.y - radD;

			CatalogStar star = null;

			// Ends at end of file, on an empty line (readStar returns null), or when the else
			// branch clears star.
			do {
				star = readStar();
				if (star != null) {
					// Stars with x below minX are read and skipped; only an x above maxX stops the
					// scan.
					if (star.getDx() <= maxX) {
						if (star.getDx() >= minX && star.getDy() >= minY
								&& star.getDy() <= maxY) {
							// TODO nach mv filtern
							result.add(star);
						}

					} else {
						// Sterne sind nach RA sortiert.
						// Sobald eine x-Koordinate größer als die obere Grenze
						// ist,
						// braucht man nicht weiterzulesen.
						star = null;
					}
				}
			} while (star != null);

			} finally {
				br.close();
				fileReader.close();
			}

		} catch (IOException e) {
			// The IOException is logged and wrapped, so callers see only NoCatalogDataException.
			SLogger.error(e);
			throw new NoCatalogDataException(e);
		}

		return result;
	}

	/**
	 * Reads one line from br and maps fields 1 to 5 to name, x, y, B and V magnitude; extra fields
	 * are ignored and a short line leaves the rest unset.
	 */
	private CatalogStar readStar() throws IOException {

		CatalogStar star = null;

		String line = br.readLine();
		if (line == null) {
			return null;
		} else {
			// StringTokenizer skips empty fields, so in "a||1.5" the value 1.5 counts as field 2.
			StringTokenizer st = new StringTokenizer(line, "|");
			int pos = 1;
			while (st.hasMoreTokens()) {

				String s = st.nextToken();

				// The star is created on field 1, so each later case has a non-null star to fill.
				switch (pos) {
				case 1:
					// Name
					star = new CatalogStar();
					star.setDesignation(s);
					break;
				case 2:
					// RA
					star.setDx(Double.parseDouble(s));
					break;
				case 3:
					// DEC
					star.setDy(Double.parseDouble(s));
					break;
				case 4:
					star.setMagB(Double.parseDouble(s));
					break;
				case 5:
					star.setMagV(Double.parseDouble(s));
					break;
				}

				pos++;
			} // while token

		}

		return star;
	}

	@Override
	public List<CatalogStar> readData(String name, String radius,
			int faintestMag) throws NoCatalogDataException {
		// nicht implementiert
		return null;
	}

	@Override
	public Coordinate getCenter() {
		// TODO implementieren
		return null;
	}

	@Override
	public List<CatalogStar> readData(Coordinate object, String radius,
			int faintestMag) throws NoCatalogDataException {
		// TODO implementieren
		return null;
	}

}
