package de.alvatec.gui;

/**
 * MonochromeConversionType
 *
 */
public enum MonochromeConversionType {
	/**
	 * Each constant holds a display name, returned by getConversionName(), for a way of converting
	 * an image to monochrome.
	 */
	AVERAGE("Average"),
	CLASSIC("Classic"),
	LUMINANCE("Luminance"),
	CUSTOM("Custom");
	
	private String conversionName;
	
	private MonochromeConversionType(String name) {
		this.conversionName = name;
	}

	/**
	 * @return Returns the conversionName.
	 */
	public String getConversionName() {
		return conversionName;
	}
	
}
