package de.alvatec.catalog;

import java.util.List;

/**
 * Interface for a catalog connector<br>
 */
public interface CatalogConnector {

    /**
     * Reads the data<br>
     *
     * @param raHH  RA hour
     * @param raMM  RA minutes
     * @param raSS  RA seconds
     * @param deDD  DE degree
     * @param deMM  DE arcminutes
     * @param deSS  DE arcseconds
     * @param fov   field of view
     * @param limit limit query
     * @return list of catalogstars
     * @throws NoCatalogDataException in case of error
     */
    List<CatalogStar> readData(final String raHH, final String raMM, final String raSS, final String deDD,
                               final String deMM, final String deSS, final String fov, int limit)
            throws NoCatalogDataException;

    /**
     * Reads the data<br>
     *
     * @param skyCenter coordinate of the center of the sky
     * @param fov       field of view
     * @param limit     limit query
     * @return list of catalogstars
     * @throws NoCatalogDataException in case of error
     */
    List<CatalogStar> readData(final Coordinate skyCenter, final String fov, final int limit)
            throws NoCatalogDataException;

    /**
     * Reads the data<br>
     *
     * @param sourceURL connection to catalog source
     * @param fov       field of view
     * @param limit     limit query
     * @return list of catalogstars
     * @throws NoCatalogDataException in case of error
     */
    List<CatalogStar> readData(final String sourceURL, final String fov, final int limit)
            throws NoCatalogDataException;

    /**
     * Return coordinate of center of field<br>
     *
     * @return coordinate
     */
    Coordinate getCenter();
}
