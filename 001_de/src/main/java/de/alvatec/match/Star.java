package de.alvatec.match;

import java.awt.Dimension;
import java.util.Comparator;

/**
 * A Star instance can also serve as the Comparator. The order comes from that instance's
 * sortCriteria, not from the stars being compared.
 */
public class Star implements Comparator {

	/**
	 * Class for the representation of a found Star
	 */

	protected int		x;
	protected int		y;
	protected double		dx;
	protected double		dy;
	protected int		index;
	protected double		fwhm;
	protected double 	bright;
	private	int		matchId;
	private double 	originDistance;
	private double 	centerDistance = 0;
	/**
	 * Defaults to SORT_CENTER_DISTANCE.
	 */
	private int			sortCriteria = 1; 
	public static final int SORT_ORIGIN_DISTANCE = 0;
	public static final int SORT_CENTER_DISTANCE = 1;
	public static final int SORT_BRIGHTNESS = 2;
	public static final int SORT_FWHM = 3;

	/**
	 * empty consructor
	 */
	public Star () {
		
	}

	/**
	 * constructor which takes x and y coordinates
	 * @param x x koord
	 * @param y y koord
	 */
	public Star(double x, double y) {
		// Keeps the exact position in dx and dy and the rounded pixel in x and y. Math.round
		// rounds halves up, so 2.5 gives 3 and -2.5 gives -2. originDistance is not computed here
		// and stays 0.
		this();
		this.x = (int)Math.round(x);
		this.y = (int)Math.round(y);
		this.dx = x;
		this.dy = y;
		this.fwhm = 0.0D;
		this.bright = 0.0D;
	}

	/**
	 * constructor which takes integer x and y coordinates, full width at half maximum and brightness
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param f full width at half maximum
	 * @param b brightness
	 */
	public Star (int x, int y, double f, double b) {
		this();
		this.x = x;
		this.y = y;
		this.dx = x;
		this.dy = y;
		this.fwhm = f;
		this.bright = b;
		this.originDistance = calcOriginDistance();
	}
	
	public Star (int x, int y, double b) {
		this();
		this.x = x;
		this.y = y;
		this.dx = x;
		this.dy = y;
		this.fwhm = 0.0D;
		this.bright = b;
		this.originDistance = calcOriginDistance();
	}
	
	public Dimension getPos() {
		return new Dimension(x,y);
	}

	/**
	 * Sorts ascending by origin distance, center distance and brightness, and descending by fwhm.
	 * Equal values, NaN values and unknown criteria all give 0. Throws ClassCastException for
	 * arguments that are not Star.
	 */
	public int compare (Object a, Object b) {
		int erg = 0;
		Star as = (Star)a;
		Star bs = (Star)b;
		switch (sortCriteria) {
		case SORT_ORIGIN_DISTANCE:
			if (as.originDistance > bs.originDistance) {
				erg = 1;
			} else if (as.originDistance < bs.originDistance) {
				erg = -1;
			} else 
				erg = 0;
			break;

		case SORT_CENTER_DISTANCE:
			if (as.centerDistance > bs.centerDistance) {
				erg = 1;
			} else if (as.centerDistance < bs.centerDistance) {
				erg = -1;
			} else 
				erg = 0;
			break;

		case SORT_BRIGHTNESS:
			if (as.bright < bs.bright) {
				erg = -1;
			} else if (as.bright > bs.bright) {
				erg = 1;
			} else 
				erg = 0;
			break;
				
		case SORT_FWHM:
			if (as.fwhm < bs.fwhm) {
				erg = 1;
			} else if (as.fwhm > bs.fwhm) {
				erg = -1;
			} else 
				erg = 0;
			break;

		default:
		}
		return erg;
	}

	/**
	 * Compares the rounded pixels, so stars at 2.6 and 3.4 count as the same position.
	 */
	public boolean isSamePos(Star st) {
		if (st.x == this.x && st.y == this.y) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the exact dx and dy; for example, (0,0) to (3,4) gives 5.
	 */
	public double calcDistance (Star st2 ) {
		double aQuadrat = dx - st2.dx;
		aQuadrat *= aQuadrat;
		double bQuadrat = dy - st2.dy;
		bQuadrat *= bQuadrat;
		double distance = Math.sqrt(aQuadrat+bQuadrat);
		return distance;
	}
	
	public double calcOriginDistance() {
		double aQuadrat = this.getDx();
		aQuadrat *= aQuadrat;
		double bQuadrat = this.getDy();
		bQuadrat *= bQuadrat;
		return Math.sqrt(aQuadrat+bQuadrat);
	}

	/**
	 * @return the x
	 */
	public int getX() {
		return x;
	}

	/**
	 * @param x the x to set
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}

	/**
	 * @param y the y to set
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return the fwhm
	 */
	public double getFwhm() {
		return fwhm;
	}

	/**
	 * @param fwhm the fwhm to set
	 */
	public void setFwhm(double fwhm) {
		this.fwhm = fwhm;
	}

	/**
	 * @return the bright
	 */
	public double getBright() {
		return bright;
	}

	/**
	 * @param bright the bright to set
	 */
	public void setBright(double bright) {
		this.bright = bright;
	}

	/**
	 * @return the originDistance
	 */
	public double getOriginDistance() {
		return originDistance;
	}

	/**
	 * @param originDistance the originDistance to set
	 */
	public void setOriginDistance(double originDistance) {
		this.originDistance = originDistance;
	}

	/**
	 * @return the centerDistance
	 */
	public double getCenterDistance() {
		return centerDistance;
	}

	/**
	 * @param centerDistance the centerDistance to set
	 */
	public void setCenterDistance(double centerDistance) {
		this.centerDistance = centerDistance;
	}

	/**
	 * @return the sortCriteria
	 */
	public int getSortCriteria() {
		return sortCriteria;
	}

	/**
	 * @param sortCriteria the sortCriteria to set
	 */
	public void setSortCriteria(int sortCriteria) {
		this.sortCriteria = sortCriteria;
	}

	/**
	 * @return the dx
	 */
	public double getDx() {
		return dx;
	}

	/**
	 * @param dx the dx to set
	 */
	public void setDx(double dx) {
		this.dx = dx;
	}

	/**
	 * @return the dy
	 */
	public double getDy() {
		return dy;
	}

	/**
	 * @param dy the dy to set
	 */
	public void setDy(double dy) {
		this.dy = dy;
	}

	/**
	 * @return the matchId
	 */
	public int getMatchId() {
		return matchId;
	}

	/**
	 * @param matchId the matchId to set
	 */
	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
