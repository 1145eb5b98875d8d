package de.alvatec.catalog;

import de.alvatec.match.Star;
import de.alvatec.util.SLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * These methods can be used to analyze and manipulate catalog data<br>
 */
public class CoordinateUtil {

	/**
	 * Sort the transmitted list and return the nb stars with highest
	 * brightness<br>
	 * 
	 * @param cl
	 *            list of catalogstars to be reduced
	 * @param nbOfStars
	 *            number of remaining stars, can be less if list is too short
	 * @return reduced list of stars to top x
	 */
	public static List<CatalogStar> sortAndShrinkList(final List<CatalogStar> cl, final int nbOfStars) {
		List<CatalogStar> ret = new ArrayList<CatalogStar>();
		// comparator for sorting; the stars are taken from the end of the sorted array
		Star byBrightness = new Star();
		// Sorts ascending by Star's criterion 2 and takes entries from the end, so the result
		// holds the last nbOfStars entries in reverse sorted order. E.g. 5 stars and nbOfStars 3
		// give indices 4, 3, 2. The input list is not reordered, and a non-positive count gives an
		// empty list.
		byBrightness.setSortCriteria(Star.SORT_BRIGHTNESS);
		CatalogStar[] masterA = new CatalogStar[cl.size()];
		cl.toArray(masterA);
		Arrays.sort(masterA, byBrightness);
		int storage = (masterA.length < nbOfStars ? masterA.length : nbOfStars);
		for (int indi = masterA.length - 1; indi >= masterA.length - storage && indi >= 0; indi--) {
			ret.add(masterA[indi]);
			SLogger.log(masterA[indi].toString());
		}
		return ret;
	}

	/**
	 * Transform list of CatalogStars from RA, Dec to Image coordinates<br>
	 * 
	 * @param cl
	 *            list if stars to be converted
	 * @param xyC
	 *            center coordinates of skypatch
	 * @param scale
	 *            scale of pixel ("/px)
	 * @return list of catalogstars with RaDec and Image coordinates
	 */
	public static List<CatalogStar> transformRaDecToImageCoordinates(final List<CatalogStar> cl,
			final Coordinate xyC, final double scale) {
		// Changes each star in place and returns the same list; every star must have coordRaDec
		// set.
		for (CatalogStar starCur : cl) {
			Coordinate xy = transformRaDecToImageCoordinates(starCur, xyC, scale);
			starCur.setDx(xy.x);
			starCur.setDy(xy.y);
			handleMagAndFWHM(starCur);
		}
		return cl;
	}

	/**
	 * Transform a CatalogStar from RA, Dec to Image coordinates<br>
	 * 
	 * @param starCur
	 *            star to be converted
	 * @param xyC
	 *            center coordinates of skypatch
	 * @param scale
	 *            scale of pixel ("/px)
	 * @return image coordinates of the star
	 */
	public static Coordinate transformRaDecToImageCoordinates(final CatalogStar starCur, final Coordinate xyC,
			final double scale) {
		Coordinate xy = CoordinateTransformer.convRaDecToXY(xyC.x, xyC.y, starCur.getCoordRaDec());
		xy.mult(scale);
		return xy;
	}

	/**
	 * Handle magnitude (from catalog data) and create a fake FWHM using linear
	 * function FWHM = 20.0 + factor * mag<br>
	 * 
	 * @param star
	 *            input and output star
	 * @return star with new fwhm
	 */
	@SuppressWarnings({ "SameParameterValue" })
	public static CatalogStar handleMagAndFWHM(final CatalogStar star) {
		double factor = -1.0;
		if (star != null) {
			// Brightness = 20 - V, e.g. V 8 gives 12, so brighter stars get larger values; FWHM is
			// set to the same number.
			star.setBrightness(20 + factor * star.getMagV());
			star.setFwhm(star.getBrightness());
		}
		return star;
	}

	/**
	 * Calculate true center position from star positions<br>
	 * 
	 * @param cl
	 *            list of stars with star positions
	 * @param centerOri
	 *            original center position
	 * @param fov
	 *            field of view setup string
	 * @return coordinate of true center
	 */
	public static Coordinate calcCenterFromStarPositions(final List<CatalogStar> cl, final Coordinate centerOri,
			final String fov) {
		Coordinate center = centerOri;
		try {
			double dfov = Double.parseDouble(fov);
			// Returns centerOri unchanged when fov is not a number or this check fails; a null
			// centerOri throws NullPointerException.
			if (center.x + dfov / 60.0 / 2 < 24 && center.x - dfov / 60.0 / 2 > 0) {
				center = calcCenterFromStarPositions(cl);
			}

		} catch (NumberFormatException ne) {
			SLogger.warn("FOV could not be parsed: " + fov);
		}
		return center;
	}

	/**
	 * Calculate true center position from star positions<br>
	 * 
	 * @param cl
	 *            list of stars with star positions
	 * @return coordinate of true center
	 */
	public static Coordinate calcCenterFromStarPositions(final List<CatalogStar> cl) {
		// Returns null only when the list itself is null.
		Coordinate ret = null;
		if (cl != null) {
			double yMin = Double.POSITIVE_INFINITY;
			double yMax = Double.NEGATIVE_INFINITY;
			double xMin = Double.POSITIVE_INFINITY;
			double xMax = Double.NEGATIVE_INFINITY;

			for (CatalogStar star : cl) {
				if (star.getDy() < yMin) {
					yMin = star.getDy();
				}
				if (star.getDy() > yMax) {
					yMax = star.getDy();
				}
				if (star.getDx() < xMin) {
					xMin = star.getDx();
				}
				if (star.getDx() > xMax) {
					xMax = star.getDx();
				}
			}
			// Midpoint of the bounding box of dx/dy rather than the mean position, so a single
			// outlier shifts it. An empty list leaves the infinities in place and gives NaN on
			// both axes.
			ret = new Coordinate(xMin + (xMax - xMin) / 2, yMin + (yMax - yMin) / 2);
		}
		return ret;
	}
}
