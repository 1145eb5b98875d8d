package de.alvatec.catalog;

import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;

/**
 * Coordinate Transformation methods<br>
 */
public class CoordinateTransformer {

    /**
     * Convert RA and Dec into projected xy coordinates relative to the image center<br>
     *
     * @param ra0       RA of center of image in degree
     * @param dec0      dec of center of image in degree
     * @param ra        RA of star to be converted in degree
     * @param dec       dec of star to be converted in degree
     * @return pixel xy position
     */
    public static Coordinate convRaDecToXY(final double ra0, final double dec0, final double ra, final double dec) {
        // dRa0 holds the centre declination in radians and dCosAlpha holds the RA offset in
        // radians.
        final double dRa0 = Math.toRadians(dec0);
        final double dDec = Math.toRadians(dec);
        final double dCosAlpha = Math.toRadians(ra - ra0);

        Coordinate ret = new Coordinate();
        // Gnomonic (TAN) projection onto the plane tangent at the centre. The result is in radians
        // on that plane, so the centre maps to (0, 0) and callers scale it. x is negated, so RA
        // greater than the centre gives negative x. The shared denominator is the cosine of the
        // angular distance from the centre: it reaches zero 90 degrees away and turns negative
        // beyond that.
        ret.x = -(Math.cos(dDec) * Math.sin(dCosAlpha)) /
                (Math.cos(dRa0) * Math.cos(dDec) * Math.cos(dCosAlpha) + Math.sin(dRa0) * Math.sin(dDec));
        ret.y = -((Math.sin(dRa0) * Math.cos(dDec) * Math.cos(dCosAlpha) -
                Math.cos(dRa0) * Math.sin(dDec)) /
                (Math.cos(dRa0) * Math.cos(dDec) * Math.cos(dCosAlpha) + Math.sin(dRa0) * Math.sin(dDec)));
        return ret;
    }

    /**
     * Convert RA and Dec into projected xy coordinates relative to the image center<br>
     * convenience method<br>
     *
     * @param ra0     RA of center of image in degree
     * @param de0     dec of center of image in degree
     * @param radec   coordinate of star to be converted
     * @return pixel xy position, null if radec is null
     */
    public static Coordinate convRaDecToXY(final double ra0, final double de0, final Coordinate radec) {
        Coordinate ret = null;
        if (radec != null) {
            ret = convRaDecToXY(ra0, de0, radec.x, radec.y);
        }
        return ret;
    }

    /**
     * convenience method for convRaDecToXY<br>
     *
     * @param radecCenter RA and dec of center of image in degree
     * @param radec       RA and dec of star to be converted in degree
     * @return pixel xy position
     */
    public static Coordinate convRaDecToXY(final Coordinate radecCenter, final Coordinate radec) {
        return convRaDecToXY(radecCenter.x, radecCenter.y, radec.x, radec.y);
    }

    /**
     * Return the center coordinate from a FITS header<br>
     *
     * @param fitsHeader FITS header of image
     * @return center coordinate
     */
    public static Coordinate getCoordFromFitsHeader(final FitsHeader fitsHeader) throws NoCatalogDataException {
        Coordinate coord = null;
        // WCS reference values take precedence over OBJCTRA/OBJCTDEC; either path can still return
        // null if its keyword pair is incomplete.
        if (fitsHeader.hasWCS()) {
            coord = getImgCenterRaDec(fitsHeader);
        } else if (fitsHeader.hasObjCoordinates()) {
            coord = getObjectRaDec(fitsHeader);
        } else {
            throw new NoCatalogDataException("No ccordinates found in FITS header!");
        }
        return coord;
    }

    /**
     * Return the calculated FOV in degree from a FITS header<br>
     *
     * @param fitsHeader FITS header
     * @return FOV in degree
     * @throws NoCatalogDataException in case of error
     */
    public static double getFOVFromFitsHeader(final FitsHeader fitsHeader) throws NoCatalogDataException {
        double ret = 0.0;
        if (fitsHeader != null) {
            final FitsKeyword key1 = fitsHeader.getKeyword("XPIXSZ");
            final FitsKeyword key2 = fitsHeader.getKeyword("YPIXSZ");
            final FitsKeyword key3 = fitsHeader.getKeyword("FOCALLEN");
            final FitsKeyword key4 = fitsHeader.getKeyword("NAXIS1");
            final FitsKeyword key5 = fitsHeader.getKeyword("NAXIS2");
            if (key1 != null && key2 != null && key3 != null && key4 != null && key5 != null) {
                // XPIXSZ is taken as micrometres, so dividing by 1000 gives mm to match FOCALLEN.
                final double pixSize1 = key1.getReal() / 1000; // convert to
                // mm
                final double pixSize2 = key2.getReal() / 1000;
                final double focalLength = key3.getReal();
                // Dividing by zero would give Infinity rather than throw, hence the explicit
                // check.
                if (key3.getReal() == 0) {
                    throw new NoCatalogDataException("FOCALLEN in FITS-Header is zero! Could not calculate FOV");
                }
                // 206265 divided by the focal length in mm gives arcsec per mm; multiplied by the
                // pixel size this is arcsec per pixel.
                double dx = 206265.0 / focalLength * pixSize1;
                double dy = 206265.0 / focalLength * pixSize2;
                double w = dx * key4.getReal();
                double h = dy * key5.getReal();
                // Diagonal of the frame in arcsec, divided by 60. Example: 9 µm pixels, 1000 mm
                // and 1000 x 1000 pixels give 1.856"/px, a diagonal of about 2625" and a result of
                // about 43.75.
                double d = Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));
                ret = d / 60.0;
            } else {
                throw new NoCatalogDataException("FITS-Header does not contain all keywords to calculate FOV!");
            }
        } else {
            throw new NoCatalogDataException("No FITS-Header found to calculate FOV!");
        }
        return ret;
    }

    /**
     * Calculate focal length from header <br>
     * F = 206 * pixsize / resolution [ arcsec/pix] <br>
     *
     * @param fitsHeader FITS header of file
     * @return focal length
     */
    public static double calcFocaLength(final FitsHeader fitsHeader) {
        double ret = 0.0;
        if (fitsHeader != null) {
            final FitsKeyword pixSizeKey = fitsHeader.getKeyword("XPIXSZ");
            final FitsKeyword resKey = fitsHeader.getKeyword("CDELT1");
            if (pixSizeKey != null && resKey != null) {
                double pixSize = pixSizeKey.getReal();
                // CDELT1 is degrees per pixel; multiplying by 3600 gives arcsec per pixel.
                double resolution = resKey.getReal() * 3600.0;
                // With the pixel size in micrometres the result is in mm, e.g. 9 µm at 1.856"/px
                // gives about 1000. The result is 0 when either keyword is missing; a CDELT1 of
                // zero divides to Infinity.
                ret = 206.2648 * pixSize / resolution;
            }
        }
        return ret;
    }


    /**
     * Get center RA and Dec from FITS header<br>
     *
     * @param fitsHeader fits header with required keyword
     * @return coordinate RA and Dec
     */
    public static Coordinate getImgCenterRaDec(final FitsHeader fitsHeader) {
        Coordinate coord = null;
        final FitsKeyword ra = fitsHeader.getKeyword("CRVAL1");
        final FitsKeyword dec = fitsHeader.getKeyword("CRVAL2");
        if (ra != null && dec != null) {
            coord = new Coordinate(ra.getReal(), dec.getReal());
        }
        return coord;
    }

    /**
     * Get object RA and Dec from FITS header<br>
     *
     * @param fitsHeader fits header with required keyword
     * @return coordinate RA and Dec
     */
    public static Coordinate getObjectRaDec(final FitsHeader fitsHeader) {
        Coordinate coord = null;
        final FitsKeyword ra = fitsHeader.getKeyword("OBJCTRA");
        final FitsKeyword dec = fitsHeader.getKeyword("OBJCTDEC");
        if (ra != null && dec != null) {
            coord = new Coordinate(ra.getString(), dec.getString());
        }
        return coord;
    }

    /**
     * Transform X and Y to RA and Dec using TAN projection<br>
     * There is no output check and in case of typical mistakes wrong coordinates may be returned<br>
     *
     * @param coordinate coordinate of the projection center
     * @param x          x coordinat for transformation
     * @param y          y coordinat for transformation  in
     * @return ra and dec in [deg]
     */
    public static Coordinate convXYToRaDec(final Coordinate coordinate, final double x, final double y) {
        Coordinate ret = null;
        double ra0 = coordinate.x;
        double dec0 = coordinate.y;
        double ra0rad = Math.toRadians(ra0);
        double dec0rad = Math.toRadians(dec0);
        // ra
        double ra = ra0rad + Math.atan2(-x, Math.cos(dec0rad) - y * Math.sin(dec0rad));
        // dec
        double dec = Math.asin((Math.sin(dec0rad) + y * Math.cos(dec0rad)) / Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + 1.0));
        ret = new Coordinate(Math.toDegrees(ra), Math.toDegrees(dec));
        return ret;
    }

    /**
     * Transform X and Y to RA and Dec using TAN projection<br>
     * Instead of the normal Math class StrictMath is used<br>
     * There is no output check and in case of typical mistakes wrong coordinates may be returned<br>
     *
     * @param coordinate coordinate of the projection center
     * @param x          x coordinat for transformation
     * @param y          y coordinat for transformation  in
     * @return ra and dec in [deg]
     */
    public static Coordinate strictXYToRaDec(final Coordinate coordinate, final double x, final double y) {
        // StrictMath returns the same bits on every JVM, whereas Math may use platform-specific
        // results.
        Coordinate ret = null;
        double ra0 = coordinate.x;
        double dec0 = coordinate.y;
        double ra0rad = StrictMath.toRadians(ra0);
        double dec0rad = StrictMath.toRadians(dec0);
        // ra
        double ra = ra0rad + StrictMath.atan2(-x, StrictMath.cos(dec0rad) - y * StrictMath.sin(dec0rad));
        // dec
        double dec = Math.asin((StrictMath.sin(dec0rad) + y * StrictMath.cos(dec0rad)) / StrictMath.sqrt(StrictMath.pow(x, 2) + StrictMath.pow(y, 2) + 1.0));
        ret = new Coordinate(StrictMath.toDegrees(ra), StrictMath.toDegrees(dec));

        return ret;
    }


    /**
     * Calculate RA and Dec from pixel position according to WCS standard<br>
     * <b>Method works only for FITS files with TAN projection</b><br>
     *
     * @param coordinate xy pixel position
     * @param fitsHeader fits header set<br>
     * @return ra and dec in [deg], null if no CRPIX1 is given or the projection is not TAN
     */
    public static Coordinate convPixToWCS(final Coordinate coordinate, final FitsHeader fitsHeader) throws IllegalArgumentException {

        Coordinate ret = null;
        // These defaults are overwritten whenever CRPIX1 exists; without CRPIX1 the method returns
        // null.
        double CRPIX1 = 1.0;
        double CRPIX2 = 1.0;
        FitsKeyword key = fitsHeader.getKeyword("CRPIX1");
        if (key != null) {
            // Any missing CRPIX2, CRVAL, CD, NAXIS2 or CTYPE keyword raises NullPointerException
            // here, which is rethrown as IllegalArgumentException.
            try {
                CRPIX1 = key.getReal();
                CRPIX2 = fitsHeader.getKeyword("CRPIX2").getReal();
                final double CRVAL1 = fitsHeader.getKeyword("CRVAL1").getReal();
                final double CRVAL2 = fitsHeader.getKeyword("CRVAL2").getReal();
                final double CD1_1 = fitsHeader.getKeyword("CD1_1").getReal();
                final double CD1_2 = fitsHeader.getKeyword("CD1_2").getReal();
                final double CD2_1 = fitsHeader.getKeyword("CD2_1").getReal();
                final double CD2_2 = fitsHeader.getKeyword("CD2_2").getReal();
                final int naxis2 = fitsHeader.getKeyword("NAXIS2").getInt();
                // calc deltaX and deltaY
                if (fitsHeader.getKeyword("CTYPE1").getString().equals("RA---TAN") &&
                        fitsHeader.getKeyword("CTYPE2").getString().equals("DEC--TAN")) {

                    double dX = coordinate.x - CRPIX1;
                    // Simplifies to coordinate.y - CRPIX2, because NAXIS2 cancels out.
                    double dY = naxis2 - CRPIX2 - (naxis2 - coordinate.y);
                    // The CD matrix maps pixel offsets to degrees on the tangent plane; these are
                    // converted to radians for the inverse projection.
                    double xi = Math.toRadians(CD1_1 * dX + CD1_2 * dY);
                    double eta = Math.toRadians(CD2_1 * dX + CD2_2 * dY);
                    double cosa = Math.cos(Math.toRadians(CRVAL2));
                    double sina = Math.sin(Math.toRadians(CRVAL2));
                    ret = new Coordinate();
                    double r = cosa - eta * sina;
                    double xinv = Math.atan(xi / r);
                    ret.y = 180.0 / Math.PI * Math.atan(Math.cos(xinv) * (sina + eta * cosa) / r);
                    ret.x = CRVAL1 + Math.toDegrees(xinv);
                    // test required parameters for wrap and mirror
                    if (r < 0.0) {
                        ret.x += 180.0;
                        ret.y = -ret.y;
                    }
                    // Keeps RA in the range [0, 360).
                    if (ret.x >= 360.0) {
                        ret.x -= 360.0;
                    }
                    if (ret.x < 0.0) {
                        ret.x += 360.0;
                    }
                }
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        return ret;
    }

    /**
     * Calculate pixel value from RA and Dec according to WCS standard<br>
     * A coarse grid search is followed by a fine search around the best grid point<br>
     * There is no output check and in case of typical mistakes wrong coordinates may be returned<br>
     *
     * @param coordinate ra and dec in [deg]
     * @param fitsHdr    fits header
     * @return pixel value
     */
    public static Coordinate convRaDecToPix(final Coordinate coordinate, final FitsHeader fitsHdr) {
        Coordinate ret = null;
        // Brute-force inversion of convPixToWCS. It first checks a grid every 50 pixels, then
        // every pixel in a 100 x 100 window that starts 50 pixels before the best grid point,
        // clipped to the image. A 2000 x 1500 image needs 1200 conversions plus up to 10000 more.
        // If convPixToWCS returns null (non-TAN header), calcSphericDistance throws.
        final int maxX = fitsHdr.getKeyword("NAXIS1").getInt();
        final int maxY = fitsHdr.getKeyword("NAXIS2").getInt();
        final double width = 50.0;
        Coordinate xy = new Coordinate();
        double dist = Double.MAX_VALUE;
        ret = new Coordinate();
        // find coarse pixel position
        for (int y = 0; y < maxY; y += width) {
            for (int x = 0; x < maxX; x += width) {
                xy.x = x;
                xy.y = y;
                Coordinate xyWCS = convPixToWCS(xy, fitsHdr);
                double dd = calcSphericDistance(xyWCS, coordinate);
                if (dd < dist) {
                    dist = dd;
                    ret.x = x;
                    ret.y = y;
                }
            }
        }
        // find exact pixel position
        int rx = (int) (ret.x - width);
        int x0 = rx >= 0 ? rx : 0;
        int ry = (int) (ret.y - width);
        int y0 = ry >= 0 ? ry : 0;
        dist = Double.MAX_VALUE;
        for (int y = y0; y < y0 + 2 * width && y < maxY; y++) {
            for (int x = x0; x < x0 + 2 * width && x < maxX; x++) {
                xy.x = x;
                xy.y = y;
                Coordinate dWCS = convPixToWCS(xy, fitsHdr);
                double dd = calcSphericDistance(dWCS, coordinate);
                if (dd < dist) {
                    dist = dd;
                    ret.x = x;
                    ret.y = y;
                }
            }
        }
        return ret;
    }

    /**
     * Calculate spherical distance in degree between the two given coordinates<br>
     *
     * @param p1pix position 1
     * @param p2pix position 2
     * @return distance  in degree
     */
    public static double calcSphericDistance(final Coordinate p1pix, final Coordinate p2pix) {
        final double ra1 = Math.toRadians(p1pix.x);
        final double dec1 = Math.toRadians(p1pix.y);
        final double ra2 = Math.toRadians(p2pix.x);
        final double dec2 = Math.toRadians(p2pix.y);
        // Spherical law of cosines. For near-identical points, rounding can push cosd slightly
        // above 1, and acos then returns NaN, which never wins a < comparison.
        final double cosd = Math.sin(dec1) * Math.sin(dec2) + Math.cos(dec1) * Math.cos(dec2) * Math.cos(ra2 - ra1);
        final double d = Math.acos(cosd);
        return Math.toDegrees(d);
    }
}
