/*
 * Queries the VizieR NOMAD catalog over HTTP for stars inside a circle around a center point and
 * turns each returned text row into a CatalogStar. All three public readData overloads end in the
 * protected readData(String). That method opens the connection, skips the header up to the "---"
 * separator, and hands each following row to parseCatalogLine until the stream ends or a line
 * starts with "#". The public overloads store the center and the magnitude limit in fields first,
 * because parseCatalogLine filters with _faintestMag while reading.
 */
package de.alvatec.catalog;

import de.alvatec.util.HttpUtil;
import de.alvatec.util.SLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Diese Klasse liest die Sternpositionen aus dem Katalog "Nomad" uebers Internet
 * aus beim Vizier Service.
 * <p>
 * URL fuer Vizier: http://vizier.u-strasbg.fr/viz-bin/asu-txt
 */

public class VizierHttpConnector extends BaseHttpConnector implements CatalogConnector {
	/**
	 * Zero point for the brightness value: parseCatalogLine sets brightness to this minus the V
	 * magnitude, so V = 12.0 gives 8.5.
	 */
	public static final double FAINTEST_MAG = 20.5;

	/**
	 * The base query fixes the output columns to ID, RA, Dec, B and V in that order, which
	 * parseCatalogLine relies on, and caps the reply at 200000 rows; callers append the radius,
	 * the center and the V limit.
	 */
	private static final String SERVER_URL_OBJECT =
		   "http://vizier.u-strasbg"
			+ ".fr/viz-bin/asu-txt?-source=NOMAD"
			+ "&-out.meta=-h-u-D"
			+ "&-out=NOMAD1%20RAJ2000%20DEJ2000%20Bmag%20Vmag"
			+ "&-out.max=200000";

	/* (non-Javadoc)
     * @see de.alvatec.catalog.CatalogConnector#readData(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int)
     */
    public List<CatalogStar> readData(String ra_h, String ra_min, String ra_sec,
									  String dec_d, String dec_arcm, String dec_arcs,
									  String arcminradius, int faintestMag)
       throws NoCatalogDataException {

		// Stored before anything else so that parseCatalogLine, called later from
		// readData(String), filters with this limit.
		_faintestMag = faintestMag;
		// A non-numeric radius throws NumberFormatException here, which is unchecked and is not
		// turned into NoCatalogDataException.
		int rad = Integer.parseInt(arcminradius);
		Coordinate c = new Coordinate(ra_h, ra_min, ra_sec, dec_d, dec_arcm, dec_arcs);
		center = c;

		// The center is sent as x and y joined by an encoded space and a plus sign. The Vmag
		// constraint asks the server only for stars brighter than the limit, and parseCatalogLine
		// applies the same cut again.
		String request = VizierHttpConnector.SERVER_URL_OBJECT
				+ "&-c.rm="
				+ rad
				+ "&-c="
				+ c.x + "%20" + "+" + c.y
				+ "&Vmag=<" + faintestMag;


		SLogger.log("URL: " + request);
		List<CatalogStar> returnValue = readData(request);

		// An empty result is treated as a failure, so callers never receive an empty list from
		// this overload.
		if ( returnValue == null || returnValue.size() < 1 )
			throw new NoCatalogDataException("No stars received from Vizier.");

		return returnValue;
	}

    /* (non-Javadoc)
     * @see de.alvatec.catalog.CatalogConnector#readData(de.alvatec.catalog.Coordinate, java.lang.String, int)
     */
    public List<CatalogStar> readData(Coordinate c, String arcminradius, int faintestMag) throws NoCatalogDataException {
		// center is assigned before the null check, so a null coordinate clears it; the method
		// then returns null without throwing or contacting the server.
		_faintestMag = faintestMag;
		center = c;

		if ( c == null )
			return null;

		int rad = Integer.parseInt(arcminradius);
		String request = VizierHttpConnector.SERVER_URL_OBJECT
				+ "&-c.rm="
				+ rad
				+ "&-c="
				+ c.x + "%20" + "+" + c.y
				+ "&Vmag=<" + faintestMag;

		SLogger.log("URL: " + request);
		List<CatalogStar> returnValue = readData(request);

		if ( returnValue == null || returnValue.size() < 1 )
			throw new NoCatalogDataException("No stars received from Vizier.");

    	return returnValue;
	}

	/**
	 * Liest die Sterne um ein Objekt, dessen Name
	 * ueber den NameResolver aufgeloest wird.
	 *
	 * @param name String Name nach SIMBAD Konvention
	 * @return <code>List</code> mit Sterndaten
	 */
    public List<CatalogStar> readData(String name, String radius, int faintestmag) throws NoCatalogDataException {
    	Coordinate nameCoord = null;
    	NameResolver nres = new NameResolver();

    	// If NameResolver cannot resolve the name, this ends in NoCatalogDataException; otherwise
    	// the coordinate overload does the query and the empty-result check.
    	nameCoord = nres.resolveName(name);
    	if ( nameCoord != null ) {
    		center = nameCoord;
       		return readData(nameCoord, radius, faintestmag);
    	}

    	throw new NoCatalogDataException("Name [" + name + "] could not be found by NameResolver.");
	}


	/* (non-Javadoc)
	 * @see de.alvatec.catalog.CatalogConnector#parseCatalogLine(java.lang.String)
	 */
	public CatalogStar parseCatalogLine(String zeile)
	{
		CatalogStar retVal = null;
		String id = null;
		Double xpos = Double.NaN;
		Double ypos = Double.NaN;
		Double magB = Double.NaN;
		Double magV = Double.NaN;

		// Null and comment lines yield null, which readData(String) skips.
		if ( zeile != null && ! zeile.startsWith("#") )
		{
			try
			{
				// Whitespace-separated tokens map by position to ID, RA, Dec, B and V; any extra
				// tokens are ignored.
				StringTokenizer st = new StringTokenizer(zeile);
				int counter = 1;

				while ( st.hasMoreTokens() )
				{
					String s = st.nextToken();
					switch ( counter )
					{

					case 1: { id = s; break; }
					case 2: { xpos = Double.parseDouble(s); break; }
					case 3: { ypos = Double.parseDouble(s); break; }
					case 4: { magB = Double.parseDouble(s); break; }
					case 5: { magV = Double.parseDouble(s); break; }
					}

					counter++;
				}
			}
			catch (NumberFormatException e)
			{
				// A bad number stops parsing: values read before it are kept and the rest stay
				// NaN.
				SLogger.error(SLogger.ERROR, "Parsing error: " + e.getMessage());
				SLogger.error(SLogger.ERROR, "Line=" + zeile);
			}

			// Rows without a parsable first coordinate are dropped.
			if ( !xpos.isNaN() )
			{
				// Comparisons with NaN are false, so a row missing either magnitude is dropped
				// here as well.
				if ( magB < 29 && magV < 29 )
				{
					if ( magV < _faintestMag )
					{
						retVal = new CatalogStar(id, xpos, ypos);
						// Brightness and FWHM both become FAINTEST_MAG minus V, so brighter stars
						// get larger values.
						retVal.setBrightness(VizierHttpConnector.FAINTEST_MAG + (magV * -1));
						retVal.setMagB(magB);
						retVal.setMagV(magV);
						retVal.setFwhm(retVal.getBrightness());
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Diese Methode ueberlaedt die Methode der Basisklasse fuer
	 * das Vizier Format.
	 *
	 * @see de.alvatec.catalog.BaseHttpConnector#readData(String)
	 */
	protected List<CatalogStar> readData(String query) throws NoCatalogDataException
	{
		InputStream istream;
		List<CatalogStar> clusterData = null;

		try {

			// connection is the base-class field, so the finally block can disconnect it on every
			// path.
			connection = HttpUtil.makeConnection(query);

			if ( connection == null ) {
				SLogger.error(SLogger.ERROR, "Could not establish HTTP connection to " + query);
				throw new NoCatalogDataException("Could not establish HTTP connection to " + query);
			}

			int returncode = connection.getResponseCode();

			if ( returncode != HttpURLConnection.HTTP_OK ) {
				SLogger.error(SLogger.ERROR, "HTTP Returncode = " + returncode);
				throw new NoCatalogDataException("Could not get data from [" + query + "].|HTTP Returncode = " + returncode
						+ " " + connection.getResponseMessage());
			}

			istream = connection.getInputStream();
			clusterData = new ArrayList<CatalogStar>();
			BufferedReader reader =
				new BufferedReader(new InputStreamReader(istream));
			String line = reader.readLine();

			int cnt = 0;
			int lineCount = 0;

			// Header lines are echoed to the log. The "---" line itself is never parsed, because
			// the next loop reads a fresh line before it parses anything.
			while ( line != null && !line.startsWith("---") ) { // read and just print the header
				line = reader.readLine();
				SLogger.println(line);
			}

			// The loop stops at the end of the stream or after a line starting with "#";
			// parseCatalogLine returns null for that line, so it adds nothing.
			while ( (line != null) && (line.startsWith("#") != true) )
			{
					line = reader.readLine();

					if ( line != null )
					{
						CatalogStar sd = parseCatalogLine(line);

						if ( sd != null )
						{
							clusterData.add(sd);
							lineCount++;
							cnt++;
						}

						// Prints one progress mark for every ten accepted stars.
						if ( cnt == 10 ) {
							SLogger.print("*");
							cnt = 0;
						}
					}
			}

			SLogger.println(""); // NEWLINE
			SLogger.log("Lines read " + lineCount + ", stars extracted " + clusterData.size());
		} catch ( Exception e ) { // the buck stops here
			SLogger.error(e);
			throw new NoCatalogDataException(e.getMessage());
		} finally {
			if ( connection != null )
				connection.disconnect();
		}

		return clusterData;
	} // end readData(String)

	/**
	 * Magnitude limit set by the public overloads and read in parseCatalogLine; a star must have V
	 * strictly below it.
	 */
	private int _faintestMag;
}
