/*
 * Erases every star in an image's star list by overwriting a disc around each star with a local
 * background level, changing the image in place. The disc radius is twice the star's FWHM. For
 * each sample channel, the fill value is the annulus background that AperturePhotometer measures
 * between radius+4 and radius+8, raised to at least the image's global background sample.
 */
package de.alvatec.starremoval;

import de.alvatec.bild.Bild;
import de.alvatec.match.Star;
import de.alvatec.photometry.AperturePhotometer;

public class StarRemover {

	private Bild theBild;

	public StarRemover(Bild bild) {
		this.theBild = bild;
	}

	public void removeStars() {
		Star[] starArray = theBild.getStarArray();
		for (Star s : starArray) {
			removeStar(s);
		}
	}

	private void removeStar(Star s) {
		int minX, maxX, minY, maxY;
		// Example: an FWHM of 3.5 gives radius 7.0, so a star at (100.4, 50) is scanned over x
		// 93..107 and y 43..57.
		double radius = s.getFwhm()*2;

		int[] replaceVal = calcReplacementValues2(s, radius);

		minX = (int) Math.round(s.getX() - radius);
		maxX = (int) Math.round(s.getX() + radius);
		minY = (int) Math.round(s.getY() - radius);
		maxY = (int) Math.round(s.getY() + radius);
		// The whole disc loop sits inside one try. When setData throws
		// ArrayIndexOutOfBoundsException, the rest of that star's disc is skipped, not just the
		// offending pixel.
		try {
			for (int j = minY; j <= maxY; j++) {
				for (int i = minX; i <= maxX; i++) {
					// Only pixels within radius of the star centre are replaced. The corners of
					// the bounding square keep their values.
					if (s.calcDistance(i, j) <= radius) {
						theBild.setData(i, j, replaceVal);
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// stop at the image border
		}
	}

	/**
	 * Each channel gets the rounded annulus background, floored at the global background sample.
	 * Example: an annulus of 812.6 with a background of 830 gives 830, and an annulus of 1203.4
	 * gives 1203.
	 */
	private int[] calcReplacementValues2(Star star, double radius) {
		int[] replVals = new int[theBild.getSampPerPix()];

		int saturationLevel = 64000;
		// The saturation level is fixed, and the aperture radius is the removal radius rounded to
		// an int.
		AperturePhotometer apr = new AperturePhotometer (saturationLevel, (int)Math.round(radius), 2, 2);
		double[] annulusBg = apr.calcAnnulusBackground (theBild, star, radius+4, radius+8);

		for (int s=0; s<theBild.getSampPerPix(); s++) {
			replVals[s] = (int)Math.round(annulusBg[s]);
			if (replVals[s] < theBild.getBackGround().getSamples()[s]) {
				replVals[s] = theBild.getBackGround().getSamples()[s];
			}
		}
		return replVals;
	}

	/**
	 * Averages each channel over the pixels inside the bounding square but outside the circle,
	 * which are the square's corners. A pixel that throws out of bounds is skipped on its own,
	 * without ending the scan.
	 */
	private int[] calcReplacementValues(Star s, double radius) {
		double[] sumVal = new double [theBild.getSampPerPix()];
		int[] replaceVal = new int[theBild.getSampPerPix()];
		int minX = (int) Math.round(s.getX() - radius);
		int maxX = (int) Math.round(s.getX() + radius);
		int minY = (int) Math.round(s.getY() - radius);
		int maxY = (int) Math.round(s.getY() + radius);
		int count = 0;
		for (int j = minY; j <= maxY; j++) {
			for (int i = minX; i <= maxX; i++) {
				try {
					if (s.calcDistance(i, j) > radius) {
						replaceVal = theBild.getData(i, j);
						for (int sc=0; sc<theBild.getSampPerPix(); sc++) 
							sumVal[sc] += (double)replaceVal[sc];
						count += 1;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
		}
		// When no pixel was counted, the zero-filled array created at the start is returned.
		if (count > 0) {
			for (int sc=0; sc<theBild.getSampPerPix(); sc++) { 
				replaceVal[sc] = (int)Math.round(sumVal[sc]/count);
			}
		}
		return replaceVal;
	}

}
