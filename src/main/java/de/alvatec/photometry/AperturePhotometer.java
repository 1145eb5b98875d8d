package de.alvatec.photometry;

import de.alvatec.bild.Bild;
import de.alvatec.combination.SigmaClipper;
import de.alvatec.match.Star;
import de.alvatec.photometry.settings.PhotometricData;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

public class AperturePhotometer {

	private double apertureDefaultRadius;
	private double apertureDefaultGap;
	private double apertureDefaultAnnulus;
	private double apertureFactor;
	private int saturationLevel;
	
	private double apertureRadius;
	private double apertureGap;
	
	public AperturePhotometer(int saturationLevel) {
		
		this.saturationLevel = saturationLevel;
		// A radius of -1 marks "not yet chosen". The first calcFlux call fixes radius and gap, and
		// every later star reuses them.
		this.apertureRadius = -1;
		
		this.apertureDefaultGap = RegParams.instance().getPmApertureGap();
		apertureGap = apertureDefaultGap;
		this.apertureDefaultRadius = RegParams.instance().getPmApertureDefaultRadius();
		// The default outer ring radius follows the fwhm-mode shape: ring width equals the radius.
		this.apertureDefaultAnnulus = 2d * this.apertureDefaultRadius + this.apertureDefaultGap;
		this.apertureFactor = RegParams.instance().getPmApertureFactor();
		
	}
	
	public AperturePhotometer(int saturationLevel, int radius, int gap, int annulus) {
		
		this.saturationLevel = saturationLevel;
		this.apertureRadius = -1;
		
		this.apertureDefaultGap = gap;
		apertureGap = apertureDefaultGap;
		this.apertureDefaultRadius = radius;
		this.apertureDefaultAnnulus = annulus;
		this.apertureFactor = RegParams.instance().getPmApertureFactor();
		
	}
	
	/**Calculates the photometric flux from a star. The aperture is always centered with sub-pixel precision on the calculated center.
	 * There are two aperture modes: either the old default mode, where you have an absolute size for the apertures or the fwhm-scaled mode, 
	 * where the apertures are scaled with the fwhm of the stars.
	 * 
	 * @param bild image to measure
	 * @param star star whose flux is measured
	 * @param fwhmscale whether the apertures are scaled with the fwhm of the star
	 * @return background-subtracted flux per sample
	 */
	public double[] calcFlux(Bild bild, Star star, boolean fwhmscale) {
		
		if (this.apertureRadius <= 0) apertureGap = apertureDefaultGap;
		
		double[] ret = new double[bild.getSampPerPix()];
		
		// This is true only on the first call, so the first star measured sets the aperture for
		// all stars. In fwhm mode that means its FWHM times apertureFactor.
		if (this.apertureRadius <= 0) {
			if (fwhmscale) {
				this.apertureRadius = star.getFwhm() * this.apertureFactor;
			} else {
				this.apertureRadius = this.apertureDefaultRadius;
			}
			// The gap is the larger of the star's FWHM and the default gap.
			if (star.getFwhm() > this.apertureDefaultGap)
				this.apertureGap = star.getFwhm();
			else
				this.apertureGap = this.apertureDefaultGap;
		}
		
		double annulus;
		if (fwhmscale) {
			// This is the outer radius of the background ring, whose inner edge is radius+gap. For
			// example, radius 4 and gap 3 give a ring from 7 to 11, so its width equals the
			// radius.
			annulus = 2d * apertureRadius + apertureGap;
		}
		else {
			annulus = this.apertureDefaultAnnulus;
		}
		PhotometricData pmd = new PhotometricData();
		pmd.setApertureRadius(this.apertureRadius);
		pmd.setApertureGap(this.apertureGap);
		pmd.setApertureAnnulus(annulus);
		star.setPhotometricData(pmd);
		
		int xstart = (int) Math.round(star.getX()-this.apertureRadius);
		int xend    = (int) Math.round(star.getX()+this.apertureRadius);
		int ystart = (int) Math.round(star.getY()-this.apertureRadius);
		int yend    = (int) Math.round(star.getY()+this.apertureRadius);
		
		double[] bg = this.calcAnnulusBackground(bild, star, this.apertureRadius+this.apertureGap, annulus);
		
		// NaN means the annulus could not be evaluated, so the image-wide background is used
		// instead.
		if (Double.isNaN(bg[0])) {
			bg = bild.getBackGround().getSamplesAsDoubles();
		}
		
		int[][][] data = bild.getData();
		
		
		
		
		// If the aperture box leaves the image, nothing is summed and the flux stays all zeros.
		if (ystart < 0 || yend >= bild.getLen() 
			|| xstart< 0  || xend >= bild.getWidth() ) {
			SLogger.debug("May run out of bounds, ystart="+ystart+", yend="+yend+", xstart="+xstart+", xend="+xend);
		}
		else {
			
			for (int y = ystart; y <= yend; y++) {
				for (int x = xstart; x <= xend; x++ ) {
					double apr = star.calcDistance(x,y);
					
					// Whole pixels are counted by the distance to their centre. There is no
					// fractional weighting at the aperture edge.
					if (apr <= this.apertureRadius ){
						
						// check if saturated pixel in aperture
						boolean saturated = false;
						// A pixel saturated in any sample is dropped from every sample, so all
						// samples sum over the same pixels.
						simplepix: for (int s=0; s<bild.getSampPerPix(); s++)
						{ if (data[s][y][x] >= this.saturationLevel ) {
							// here should be a more sophisticated elimination of maximum-deviating pixels
							saturated = true;
							break simplepix;
							}
						}
						if (!saturated) {
							for (int s=0; s<bild.getSampPerPix(); s++) {
								ret[s] += (data[s][y][x] - bg[s]);
							}
						}
					}
				}
			}
			
		}
		
		
		return ret;
	}
	
	
	/**
	 * The per-sample fluxes are averaged and stored in the PhotometricData that calcFlux just
	 * attached to the star.
	 */
	public double calcFluxCombined(Bild bild, Star star, boolean fwhmscale) {
		double[] mag2 = this.calcFlux(bild, star, fwhmscale);
		double mag = 0;
		for (int i = 0; i < mag2.length; i++) {
			mag += mag2[i];
		}
		mag /= (double) mag2.length;
		star.getPhotometricData().setFlux(mag);
		return mag;
	}
	
	
	public double[] calcAnnulusBackground(Bild bild, Star star, double minRadius, double maxRadius) {
		
		double[] ret = new double[bild.getSampPerPix()];
		
		int xstart = (int) Math.round(star.getX()-maxRadius);
		int xend    = (int) Math.round(star.getX()+maxRadius);
		int ystart = (int) Math.round(star.getY()-maxRadius);
		int yend    = (int) Math.round(star.getY()+maxRadius);
		
		int[][][] data = bild.getData();
		
		// This reserves 4·max² slots. The ring covers π(max²−min²) pixels, so for max 11 there are
		// 484 slots.
		int sz = (int) Math.round(2* maxRadius *2*maxRadius);
		
		double[][] med = new double[bild.getSampPerPix()][sz]; // size is a guess, use vector?
		
		
		int m = 0; // index for actually used pix
		try {
			for (int y = ystart; y <= yend; y++) {
				for (int x = xstart; x <= xend; x++ ) {
					// An index error skips that pixel. Off-image pixels are dropped, and so are
					// writes beyond the sz slots.
					try {
						double dst = star.calcDistance(x,y);
						
						if (dst <= (maxRadius) && dst >= minRadius ){
							
							// check if saturated pixel in annulus
							boolean saturated = false;
							simplepix: for (int s=0; s<bild.getSampPerPix(); s++)
							{ if (data[s][y][x] >= this.saturationLevel ) {
								// here should be a more sophisticated elimination of maximum-deviating pixels
								saturated = true;
								break simplepix;
								}
							}
							if (!saturated)
							{
								for (int s=0; s<bild.getSampPerPix(); s++) {
									med[s][m] = data[s][y][x];
								}
								m++;
							}
						}
					} catch (ArrayIndexOutOfBoundsException ae) {
						// Stellar center too close to edge. ignoring..
					}
				}
			}
	
			
			// The array is trimmed to the m pixels actually collected.
			double[][] med2 = new double[bild.getSampPerPix()][m];
			
			for (int i = 0; i < m; i++) {
				
				for(int s = 0; s < bild.getSampPerPix(); s++) {
					med2[s][i] = med[s][i];
				}
			}
	
			SigmaClipper cl = new SigmaClipper(1.6d, true);
			for (int s = 0; s < bild.getSampPerPix(); s++) {
				double[] med3 = cl.clipData(med2[s]);
				
				double avg = cl.calcAvg(med3);
				// For example, median 100 and mean 104 give 92. Stars in the ring pull the mean up
				// more than the median.
				ret[s] = 3d*cl.calcMedian(med3) - 2d*avg; // mode estimate from median and mean
				
			}
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			// Stellar center too close to edge
			for (int s = 0; s < bild.getSampPerPix(); s++) {
				ret[s] = Double.NaN;
			} 
		}
		
		
		return ret;
	}
	
}
