/*
 * Holds the tunable limits of one star search, read by StarFinder.findStars and findLocalStar. The
 * brightness ratios are fractions of the image's brightest pixel, the FWHM limits bound accepted
 * star widths, and radius sets the search window half-width.
 */
package de.alvatec.starfinder;

public class StarFinderSettings {

	private double minBrightnessRatio, // Brightness-Param. in % /Verhältnis [max] 1
				maxBrightnessRatio;
	private int fwhmFactor,
				radius;
	private boolean autoMinBrightnessRatio;
	private double fwhmLowLimit;
	
	
	public StarFinderSettings() {
		minBrightnessRatio = 0.2;
		// With auto on, findStars ignores minBrightnessRatio and uses zero, so the threshold falls
		// to the background-based floor; the 0.2 then only matters once auto is turned off.
		autoMinBrightnessRatio = true;
		maxBrightnessRatio = 0.8;
		// findStars drops stars whose FWHM is at least fwhmFactor times the average; with 4 and an
		// average of 3.9 the limit is 15.6.
		fwhmFactor = 4;
		fwhmLowLimit = 1.5;
		radius = 10;
	}
	
	public double getMinBrightnessRatio() {
		return minBrightnessRatio;
	}
	public void setMinBrightnessRatio(double minBrightnessRatio) {
		this.minBrightnessRatio = minBrightnessRatio;
	}
	public boolean isAutoMinBrightnessRatio() {
		return autoMinBrightnessRatio;
	}
	public void setAutoMinBrightnessRatio(boolean autoMinBrightness) {
		this.autoMinBrightnessRatio = autoMinBrightness;
	}
	public double getMaxBrightnessRatio() {
		return maxBrightnessRatio;
	}
	public void setMaxBrightnessRatio(double maxBrightnessRatio) {
		this.maxBrightnessRatio = maxBrightnessRatio;
	}
	public int getFwhmFactor() {
		return fwhmFactor;
	}
	public void setFwhmFactor(int fwhmFactor) {
		this.fwhmFactor = fwhmFactor;
	}
	public double getFwhmLowLimit() {
		return fwhmLowLimit;
	}

	public void setFwhmLowLimit(double fwhmLowFactor) {
		this.fwhmLowLimit = fwhmLowFactor;
	}

	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("autoMBR=");
		sb.append(this.autoMinBrightnessRatio);
		sb.append(", fwhmFactor=");
		sb.append(this.fwhmFactor);
		sb.append(", fwhmLowLimit=");
		sb.append(this.fwhmLowLimit);
		sb.append(", maxBR=");
		sb.append(this.maxBrightnessRatio);
		sb.append(", minBR=");
		sb.append(this.minBrightnessRatio);
		sb.append(", radius=");
		sb.append(this.radius);
		return sb.toString();
	}
	
}
