/*
 * Derives a tangent-plane world coordinate solution for an image and writes it into the image's
 * FITS header. It uses a fitted Trans and a list of matched star pairs. solve() maps the center
 * pixel, and points 1000 pixels away along each axis, through the Trans and then to RA/Dec around
 * the catalog center. It estimates the pixel scale from star-pair distances, builds the CD matrix
 * from that scale and the rotation angle, and sets each element's sign from the measured
 * differences. It then calls updateFitsHeader(). Results stay in fields for the getters, so
 * solve() must run before they, or updateFitsHeader(), are used.
 */
package de.alvatec.platesolve;

import de.alvatec.bild.Bild;
import de.alvatec.catalog.CatalogStar;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.CoordinateTransformer;
import de.alvatec.combination.MedianCombination;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.match.Star;
import de.alvatec.match.StarPair;
import de.alvatec.match.Trans;
import de.alvatec.util.SLogger;
import de.alvatec.util.Version;

import java.util.List;

public class PlateSolver {

	private Bild theBild;
	private Trans theTrans;
	private Coordinate center;
	private List<StarPair> pairList;
	
	/**
	 * Stays null until solve() runs, so updateFitsHeader() called earlier fails when it
	 * dereferences this.
	 */
	private Coordinate imgCenterRaDec;
	/**
	 * Reference pixel, set by solve() to half the image width and length.
	 */
	private double crpix1;
	private double crpix2;
	private double cd1_1;
	private double cd1_2;
	private double cd2_1;
	private double cd2_2;
	/**
	 * Pixel scale in degrees per pixel; cdeltArcsec holds the same value in arcsec and is what
	 * calcCDMatrix reads.
	 */
	private double cdelt1;
	private double cdelt2;
	private double cdeltArcsec;
	private double rotationAngle;
	/**
	 * Focal length in mm; solve() only sets it when the header has XPIXSZ, otherwise it keeps 0 or
	 * the value from setFocalLength.
	 */
	private double focalLength;
	
	/**
	 * @param center the center of the catalog coordinates
	 */
	public PlateSolver(Bild theBild, Trans theTrans, Coordinate center, List<StarPair> pairList) {
		// Only stores the references; no computation happens until solve().
		this.theBild = theBild;
		this.theTrans = theTrans;
		this.center = center;
		this.pairList = pairList;
	}
	
	/**
	 * Logs, for each pair, the s1 star mapped through the Trans and convXYToRaDec next to the
	 * coordinate of the CatalogStar in s2, numbered from 0.
	 */
	public void printStarPairs(List<StarPair> l) {
		
		int c = 0;
		for(StarPair p : l) {
			Star s1 = p.s1;
			double x1 = s1.getDx();
			double y1 = s1.getDy();
			double x2 = theTrans.calcX(x1, y1);
			double y2 = theTrans.calcY(x1, y1);
			Coordinate res = CoordinateTransformer.convXYToRaDec(center, x2, y2);
			SLogger.log("Img Star " + "[" + c + "]:" + res.toString());
			CatalogStar cs = (CatalogStar)p.s2;
			SLogger.log("Cat Star " + "[" + c + "]:" + cs.getCoordRaDec());
			c++;
		}
	}
	
	
	public void solve() {
		
		// calculate the RaDec coord for the center pixel
		imgCenterRaDec = null;
		double w = theBild.getWidth();
		double l = theBild.getLen();
		// Floating-point halves, so a width of 3001 gives crpix1 = 1500.5; width 3000 and length
		// 2000 give 1500 and 1000.
		crpix1 = w/2.;
		crpix2 = l/2.;
				
		// transform to XY coord according to the following matched transformation
		double x1 = theTrans.calcX(crpix1, crpix2);
		double x2 = theTrans.calcY(crpix1, crpix2);
		imgCenterRaDec = CoordinateTransformer.strictXYToRaDec(center, x1, x2);
		
		SLogger.log("Bild center RA DEC: " + imgCenterRaDec.toString());
		
		
		// calculate the RaDec difference for 1000pixels shift along x
		double dx = 1000;
		double x = crpix1 + dx;
		double y = crpix2;
		x1 = theTrans.calcX(x, y);
		x2 = theTrans.calcY(x, y);
		Coordinate ra1 = CoordinateTransformer.strictXYToRaDec(center, x1, x2);
		// Change per pixel along image x; only the signs of rax, decx, ray and decy are used
		// below.
		double rax = (ra1.x - imgCenterRaDec.x) / dx;
		double decx = (ra1.y - imgCenterRaDec.y) / dx;
		// calculate the RaDec difference for 1000pixels shift along y
		dx =1000;
		x = crpix1;
		y = crpix2 + dx;
		x1 = theTrans.calcX(x, y);
		x2 = theTrans.calcY(x, y);
		Coordinate ra2 = CoordinateTransformer.strictXYToRaDec(center, x1, x2);
		double ray = (ra2.x - imgCenterRaDec.x) / dx;
		double decy = (ra2.y - imgCenterRaDec.y) / dx;
		
		// Kept for the getter; calcCDMatrix reads the angle from theTrans again.
		rotationAngle = theTrans.getRotationAngle();
		
		// calc CDELT from stars
		this.calcCDELTFromStarPairs();
		
		// calc CD-Matrix from CDELT	
		this.calcCDMatrix();
		
		// set the sign of the CD-Matrix elements
		if (rax > 0.) {
			cd1_1 = Math.abs(cd1_1);
		} else {
			cd1_1 = -1. * Math.abs(cd1_1);
		}
		
		if (ray > 0.) {
			cd1_2 = Math.abs(cd1_2);
		} else {
			cd1_2 = -1. * Math.abs(cd1_2);
		}
		
		if (decx > 0.) {
			cd2_1 = Math.abs(cd2_1);
		} else {
			cd2_1 = -1. * Math.abs(cd2_1);
		}
		
		if (decy > 0.) {
			cd2_2 = Math.abs(cd2_2);
		} else {
			cd2_2 = -1. * Math.abs(cd2_2);
		}
		
		
		// calculate the focal length
		FitsHeader fh = theBild.getFitsHeader();
		// Skipped when there is no header or no XPIXSZ; the divisor is the scale in arcsec, so a
		// zero scale gives an infinite result.
		if (fh != null && fh.getKeyword("XPIXSZ") != null) {
			// focal length in mm
			focalLength = 206.2648 * fh.getKeyword("XPIXSZ").getReal() / (cdelt1 * 3600.);
		}
		
		// update Fits header
		updateFitsHeader();	
		
	}

	
	/**
	 * Uses scale -s on axis 1 and +s on axis 2, rotates by the Trans angle, then divides by 3600
	 * for degrees. Example: s = 2 arcsec at 0° gives cd1_1 = -2/3600, cd2_2 = 2/3600,
	 * off-diagonals 0; at 90° cd1_2 = cd2_1 = -2/3600 and the diagonal is 0. The locals named
	 * cdelt1..cdelt4 hide the fields and leave them unchanged.
	 */
	private void calcCDMatrix() {
		double cd = 1.;
		double cdelt1 = -cdeltArcsec;
		double cdelt2 = 0.;
		double cdelt3 = 0.;
		double cdelt4 = cdeltArcsec;
		double crota = Math.toRadians(theTrans.getRotationAngle());

		
		this.cd1_1 = cd * (cdelt1 * Math.cos(crota) - cdelt3 * Math.sin(crota));
		this.cd1_2 = cd * (cdelt2 * Math.cos(crota) - cdelt4 * Math.sin(crota));
		this.cd2_1 = cdelt3 * Math.cos(crota) + cdelt1 * Math.sin(crota);
		this.cd2_2 = cdelt4 * Math.cos(crota) + cdelt2 * Math.sin(crota);
		
		this.cd1_1 = this.cd1_1 / 3600.;
		this.cd1_2 = this.cd1_2 / 3600.;
		this.cd2_1 = this.cd2_1 / 3600.;
		this.cd2_2 = this.cd2_2 / 3600.;		
		
	}

	
	/**
	 * Ratios come from consecutive pairs i and i+1. With 10 or more pairs only the first half is
	 * used, otherwise all of them. E.g. 12 pairs give bound 6 and ratios for i = 0..4, while 8
	 * pairs give 8/2 = 4 < 5, so bound becomes 8 and i runs 0..6.
	 */
	private void calcCDELTFromStarPairs() {
		cdelt1 = 0.;
		
		
		double[] arr = new double[pairList.size()];
		int c = 0;
		int bound = pairList.size()/2;
		if (bound < 5) bound = pairList.size();
		
		for(int i=0; i < bound - 1; i++) {
			
			StarPair first = pairList.get(i);
			StarPair second = pairList.get(i+1);
			try {
				// Pairs closer than 10 image pixels throw and are skipped, so c can end below the
				// array length.
				double cdelt = this.calcCDELTFromStarPairs(first, second);
				arr[c] = cdelt;
				c++;
			} catch (IllegalArgumentException e) {
				// distance too small, just ignore
			}
		}
		
		MedianCombination med = new MedianCombination(true);
		// Clipped median of the ratios, treated as degrees per pixel: the arcsec value is this
		// times 3600.
		cdelt1 = med.calcClip(arr);
		this.cdeltArcsec = cdelt1*3600.;
		SLogger.log("cdelt = " + cdelt1 + "deg or " +  (cdelt1*3600.) + " arcsec");
		// Both axes get the same scale.
		this.cdelt2 = cdelt1;
	}


	/**
	 * Returns catalog spherical distance per image pixel between two pairs. It throws
	 * IllegalArgumentException when the s1 stars lie under 10 pixels apart.
	 */
	private double calcCDELTFromStarPairs(StarPair first, StarPair second) throws IllegalArgumentException {
		double cdeltr = 0.;
		
		CatalogStar cs1 = (CatalogStar)first.s2;
		Star s1 = first.s1;
		CatalogStar cs2 = (CatalogStar)second.s2;
		Star s2 = second.s1;
		double distCat = CoordinateTransformer.calcSphericDistance(cs1.getCoordRaDec(), cs2.getCoordRaDec());
		double distImg = s1.calcDistance(s2);
		if (distImg < 10.) throw new IllegalArgumentException();
		cdeltr = distCat / distImg;
		return cdeltr;
	}
	
	
	public Coordinate getImgCenterRaDec() {
		return imgCenterRaDec;
	}

	public double getCd1_1() {
		return cd1_1;
	}

	public double getCd1_2() {
		return cd1_2;
	}

	public double getCd2_1() {
		return cd2_1;
	}

	public double getCd2_2() {
		return cd2_2;
	}
	
	public double getRotationAngle() {
		return rotationAngle;
	}

	/**
	 * Expects solve() to have run and the header to exist; unlike solve(), no null check is made
	 * here.
	 */
	public void updateFitsHeader() {
		FitsHeader fh = theBild.getFitsHeader();
		// These two HISTORY lines use addKeyword, so each call adds them again.
		fh.addKeyword(new FitsKeyword("HISTORY", "Platesolved by Rentebex V" + Version.getVersionStr(), ""));
		fh.addKeyword(new FitsKeyword("HISTORY", "Matched " + this.pairList.size() + " stars from NOMAD catalog", ""));
		fh.addOrReplaceKeyword(new FitsKeyword("HISTORY", "Rotation angle = " + theTrans.getRotationAngle(), ""));
		fh.addOrReplaceKeyword(new FitsKeyword("HISTORY", "calculated focal length = " + this.focalLength  + "mm", ""));
		
		fh.addOrReplaceKeyword(new FitsKeyword("WCSAXES", 2, "Number of WCS axes"));
		fh.addOrReplaceKeyword(new FitsKeyword("RADECSYS", "FK5", "J2000"));
		fh.addOrReplaceKeyword(new FitsKeyword("EQUINOX", 2000., "J2000"));
		fh.addOrReplaceKeyword(new FitsKeyword("CTYPE1", "RA---TAN", "R.A. in tangent plane projection"));
		fh.addOrReplaceKeyword(new FitsKeyword("CTYPE2", "DEC--TAN", "DEC in tangent plane projection"));
		fh.addOrReplaceKeyword(new FitsKeyword("CRPIX1", crpix1, "Reference point axis 1"));
		fh.addOrReplaceKeyword(new FitsKeyword("CRPIX2", crpix2, "Reference point axis 2"));
		fh.addOrReplaceKeyword(new FitsKeyword("CRVAL1", imgCenterRaDec.x, "value at reference point"));
		fh.addOrReplaceKeyword(new FitsKeyword("CRVAL2", imgCenterRaDec.y, "value at reference point"));
		fh.addOrReplaceKeyword(new FitsKeyword("CUNIT1", "deg     ", "unit is degrees"));
		fh.addOrReplaceKeyword(new FitsKeyword("CUNIT2", "deg     ", "unit is degrees"));
		fh.addOrReplaceKeyword(new FitsKeyword("CD1_1", cd1_1, "change in RA per pixel along first axis evaluated at reference pixel"));
		fh.addOrReplaceKeyword(new FitsKeyword("CD1_2", cd1_2, "change in RA per pixel along second axis evaluated at reference pixel"));
		fh.addOrReplaceKeyword(new FitsKeyword("CD2_1", cd2_1, "change in DEC per pixel along first axis evaluated at reference pixel"));
		fh.addOrReplaceKeyword(new FitsKeyword("CD2_2", cd2_2, "change in DEC per pixel along second axis evaluated at reference pixel"));
		fh.removeKeyword("CDELT1");
		fh.removeKeyword("CDELT2");
		// The scale fields are written as CDELT1/CDELT2 after any old entries are removed.
		fh.addOrReplaceKeyword(new FitsKeyword("CDELT1", cdelt1, "Coordinate increment per pixel"));
		fh.addOrReplaceKeyword(new FitsKeyword("CDELT2", cdelt2, "Coordinate increment per pixel"));
		// Center coordinates are also written as formatted RA and Dec strings.
		fh.addOrReplaceKeyword(new FitsKeyword("OBJCTRA", imgCenterRaDec.getSimpleFormatedRaString(), "Nominal Right Ascension of center of image"));
		fh.addOrReplaceKeyword(new FitsKeyword("OBJCTDEC", imgCenterRaDec.getSimpleFormatedDecString(), "Nominal Declination of center of image"));		
	}

	public double getFocalLength() {
		return focalLength;
	}

	/**
	 * solve() overwrites this when the header has XPIXSZ.
	 */
	public void setFocalLength(double focalLength) {
		this.focalLength = focalLength;
	}
}
