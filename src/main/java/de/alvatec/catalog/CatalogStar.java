package de.alvatec.catalog;

import de.alvatec.match.Star;
import de.alvatec.photometry.settings.PhotometricData;

/**
 * A star with catalog data (designation, B and V magnitudes and an RA/Dec position in degrees) on
 * top of the image position from Star.
 */
public class CatalogStar extends Star {

	/** catalog designation of star (like PPM or Tycho) */
	private String designation;

	/** Magnitude in B */
	private double magB;

	/** Magnitude in V */
	private double magV;

	private Coordinate coordRaDec;

	public CatalogStar() {
	}

	@SuppressWarnings({ "SameParameterValue" })
	public CatalogStar(final String designation, final double ra, final double de) {
		super(ra, de);
		// Only this constructor and setCoordRaDec set coordRaDec. Stars from the other
		// constructors keep it null, and calcDistanceDeg on them throws NullPointerException.
		coordRaDec = new Coordinate(ra, de);
		this.designation = designation;
	}

	public CatalogStar(final String designation, final int dx, final int dy, final double fwhm, final double brightness) {
		super(dx, dy, fwhm, brightness);
		this.designation = designation;
	}

	public CatalogStar(final int dx, final int dy, final double fwhm) {
		super(dx, dy, fwhm);
	}

	/**
	 * Create a new CatalogStar object from a star object
	 * 
	 * @param star
	 *            star to copy position, FWHM, brightness and photometric data from
	 */
	public CatalogStar(final Star star) {
		// Designation, magnitudes and RA/Dec are not copied. Photometric data goes into a new
		// PhotometricData instance instead of sharing the reference.
		super(star.getDx(), star.getDy());
		setFwhm(star.getFwhm());
		setBrightness(star.getBrightness());
		if (star.getPhotometricData() != null) {
			setPhotometricData(new PhotometricData(star.getPhotometricData()));
		}
	}

	/***********************************************************************************************************
	 * calculates distance in degree
	 * 
	 * @param star1
	 *            other star
	 * @return distance in degree
	 */
	public double calcDistanceDeg(final CatalogStar star1) {
		// Plain Euclidean difference of RA and Dec in degrees, with no cos(Dec) factor and no wrap
		// at 360; e.g. (10, 20) to (13, 24) gives 5.
		final double dx = coordRaDec.x - star1.getCoordRaDec().x;
		final double dx2 = dx * dx;
		final double dy = coordRaDec.y - star1.getCoordRaDec().y;
		final double dy2 = dy * dy;
		return Math.sqrt(dx2 + dy2);
	}

	/***********************************************************************************************************
	 * Return BV= B-V in magnitudes
	 * 
	 * @return BV=B-V in magnitudes
	 */
	public double getBV() {
		// Colour index; e.g. B 10.5 and V 10.0 give 0.5. Both magnitudes stay 0 until set.
		return magB - magV;
	}

	/***********************************************************************************************************
	 * Get Magnitude in B in [Mag]
	 * 
	 * @return Magnitude B in [Mag]
	 */
	public double getMagB() {
		return magB;
	}

	/***********************************************************************************************************
	 * Set magnitude B in [Mag]
	 * 
	 * @param magB
	 *            Magnitude B in [Mag]
	 */
	public void setMagB(final double magB) {
		this.magB = magB;
	}

	public double getMagV() {
		return magV;
	}

	public void setMagV(final double magV) {
		this.magV = magV;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(final String designation) {
		this.designation = designation;
	}

	/***********************************************************************************************************
	 * @return String
	 */
	public String toString() {
		return designation + " " + super.toString() + ", " + magB + ", " + magV;
	}

	/***********************************************************************************************************
	 * Getter for property 'coordRaDec'.
	 * 
	 * @return Value for property 'coordRaDec'.
	 */
	public Coordinate getCoordRaDec() {
		return coordRaDec;
	}

	/***********************************************************************************************************
	 * Setter for property 'coordRaDec'.
	 * 
	 * @param coordRaDec
	 *            Value to set for property 'coordRaDec'.
	 */
	public void setCoordRaDec(final Coordinate coordRaDec) {
		this.coordRaDec = coordRaDec;
	}

}
