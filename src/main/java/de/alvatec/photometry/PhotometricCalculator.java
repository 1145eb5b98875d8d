package de.alvatec.photometry;

import de.alvatec.catalog.CatalogStar;
import de.alvatec.match.Star;
import de.alvatec.match.StarType;
import de.alvatec.util.SLogger;

import java.util.List;

public class PhotometricCalculator {

	private double z;
	
	public PhotometricCalculator() {
		
	}
	
	/**
	 * 
	 * @param flux measured flux
	 * @return instrumental magnitude
	 */
	public double calcInstrumentalMag(double flux) {
		// The flux must be positive: zero gives +infinity and a negative flux gives NaN. Flux 100
		// gives −5.0 (Pogson: 2.5 magnitudes per factor 10 in flux).
		return -2.5 * Math.log10(flux);
	}
	
	/**
	 * 
	 * @param mag instrumental magnitude
	 * @return apparent magnitude using the current zeropoint
	 */
	public double calcApparentMag(double mag) {
		return mag + z;
	}
	
	/**
	 * Averages the zeropoint over all reference stars in the list.
	 * 
	 * @param list stars to use
	 */
	public void calcConstZ(List<CatalogStar> list) {
		
		double z = 0;
		int num = 0;
		
		for (Star s : list) {
		
				// Only reference stars count, and each needs its flux and catalogue magnitude set.
				if (s.getPhotometricData().getType() == StarType.TYPE_REFERENCE) {
					z += this.calcConstantZ(this.calcInstrumentalMag(s.getPhotometricData().getFlux()), s.getPhotometricData().getAppMag());
					num++;
				}
		}
		// With no reference star this is 0/0, which gives NaN.
		this.z = z / (double) num;
		SLogger.log("Combined Z="+this.z);
	}
	
	/** Calculates the zeropoint to convert the instrumental magnitude to apparent one.
	 * 
	 * @param mag instrumental magnitude
	 * @param appMag apparent magnitude
	 */
	public double calcConstantZ(double mag, double appMag) {
		
		// This also overwrites the field, so calcApparentMag then uses this star's zeropoint.
		// Instrumental −5.02 and apparent 12.0 give 17.02.
		z = -mag + appMag;
		
		return z;
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}
	
	
}
