package de.alvatec.files.raw;

/**
 * Meta data read from a raw file
 */
public class RawMetaData
{
	
	/**
	 * Path of the TIFF intermediate, set only after a successful conversion.
	 */
	public String fName;
	
	public String camera;
	
	// Radiometry
	/** ISO speed, e.g. "100" */
	public String iso;
	
	/** Exposure in seconds */
	public double exposure;
	
	/** Focal length ratio, e.g. "f/4.5" */
	public String focalRatio;
	
	/** Focal length, e.g. 4.1 */
	public double focalLength;
	
	/** Raw colors, e.g. RG/GB for Bayer */
	public String rawColors;
	
	/** RawColors Pattern (RG/GB) */
	public String filterPattern;
	
	/** Red daylight multiplier */
	public double daylightMultRed;
	
	/** Green daylight multiplier */
	public double daylightMultGreen;
	
	/** Blue daylight multiplier */
	public double daylightMultBlue;
	
	/** Top overscan margin */
	public int marginTop;
	/** Left overscan margin */
	public int marginLeft;
	
	
	
}
