package de.alvatec.catalog;

import de.alvatec.util.HttpUtil;
import de.alvatec.util.SLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for HTTP based catalog connectors<br>
 */
public abstract class BaseHttpConnector {

    /**
     * Set by every readData call and kept afterwards, so subclasses can still query it; one
     * instance reuses this field across calls.
     */
    protected HttpURLConnection connection = null;

    protected Coordinate center;

    /**
     * Parse the line string from the HTTP stream and fill catalog star<br>
     *
     * @param line string line
     * @return catalog star, null if no star was found
     */
    public abstract CatalogStar parseCatalogLine(final String line);

    /**
     * Parse the URL for star data<br>
     *
     * @param sourceURL internet adress for stardata
     * @return list of catalogstars
     * @throws NoCatalogDataException exception in case of error
     */
    protected List<CatalogStar> readData(final String sourceURL) throws NoCatalogDataException {
        InputStream is = null;
        try {
            connection = HttpUtil.makeConnection(sourceURL);
            if (connection == null) {
                SLogger.error(SLogger.ERROR, "Could not establish HTTP connection to " + sourceURL);
                throw new NoCatalogDataException("Could not establish HTTP connection to " + sourceURL);
            }
            int resCode = connection.getResponseCode();
            if (resCode != HttpURLConnection.HTTP_OK) {
                SLogger.error(SLogger.ERROR, "HTTP Returncode = " + resCode);
                throw new NoCatalogDataException("Could not get data from [" + sourceURL + "].|HTTP Returncode = "
                        + resCode + " " + connection.getResponseMessage());
            }
            int cnt = 0;
            is = connection.getInputStream();
            List<CatalogStar> cl = new ArrayList<CatalogStar>();
            BufferedReader isr = new BufferedReader(new InputStreamReader(is));
            // the first line is skipped
            String line = isr.readLine();
            int starCount = 0;
            while (line != null) {
                // Reading at the top of the loop means the line read before the loop is never
                // parsed; a null here ends the loop at the next check.
                line = isr.readLine();
                if (line != null) {
                    CatalogStar star = parseCatalogLine(line);
                    if (star != null) {
                        cl.add(star);
                        starCount++;
                        cnt++;
                        // Prints one progress star per ten parsed catalog entries; lines that
                        // parse to null are not counted.
                        if (cnt == 10) {
                            SLogger.print("*");
                            cnt = 0;
                        }
                    }
                }
            }
            SLogger.println("");
            SLogger.log("Lines read " + starCount + ", stars extracted " + cl.size());

            return cl;
        } catch (Exception e) {
            SLogger.error(e);
            throw new NoCatalogDataException(e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                    // nothing more to release
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    public Coordinate getCenter() {
        return center;
    }
}
