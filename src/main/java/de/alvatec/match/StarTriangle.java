package de.alvatec.match;

import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Class represent a triangle made out of three stars of an image. 
 *
 */
public class StarTriangle implements Comparable, Comparator{

	protected Star s1;
	protected Star s2;
	protected Star s3;
	
	/**
	 * After construction as1s2 is the smallest angle (at s3) and as2s3 the largest (at s1), all in
	 * degrees.
	 */
	protected double as1s2;		// angle between s1-s2, sign of angle is not given
	protected double as1s3;		// angle between s1-s3, sign of angle is not given
	protected double as2s3;		// angle between s2-s3, sign of angle is not given
	
	/**
	 * After construction ds1s2 <= ds1s3 <= ds2s3.
	 */
	protected double ds1s2;		// distance S1 - S2
	protected double ds1s3;		// distance S1 - S3
	protected double ds2s3;		// distance S2 - S3
	
	protected double xt;
	protected double yt;
	protected double tsDistance;

	protected double ad;		// absolute angle difference between this triangle and the triangle
								// it was matched with in equals()
	
	private double aT;
	private double vhT;
	
	private boolean verified;
	
	protected int id;
	
	protected int index;
	protected double a_length;
	protected double ba;
	protected double ca;
	protected int a_index;		// Constructor sorts the incoming indices and distributes them 
	protected int b_index;		// to the s1-s3 values accordingly. So these indices might permute the
	protected int c_index;		// order in which they were passed.

    protected int match_id;
	
	/**
	 * Constructor.
	 */
	public StarTriangle() {
		super();
		
		// Tolerances are read once here, so later changes to RegParams do not affect triangles
		// already built.
		MatchSettings theParams = RegParams.instance().getMatchSettings();
		aT = theParams.getAngleTolerance();
		vhT = theParams.getDistanceRatioTolerance();
		tsDistance = 0.0;
		verified = false;
	}

	/**
	 * Copy constructor.
	 */
	public StarTriangle(StarTriangle st) {
		this();

		s1 = st.s1;
		s2 = st.s2;
		s3 = st.s3;
		
		ds1s2 = st.ds1s2;
		ds1s3 = st.ds1s3;
		ds2s3 = st.ds2s3;
		
		as1s2 = st.as1s2;
		as1s3 = st.as1s3;
		as2s3 = st.as2s3;
		
		verified = st.verified;
		
		ad = st.ad;
		xt = st.xt;
		yt = st.yt;
		tsDistance = st.tsDistance;
		
		a_length = st.a_length;
		ba = st.ba;
		ca = st.ca;
		index = st.index;
		a_index = st.a_index;
		b_index = st.b_index;
		c_index = st.c_index;
		id = st.id;
		match_id = st.match_id;
	}

	/**
	 * Constructor; constucts a triangle out of the three given stars and the given IDs.
	 * 
	 * @param st1
	 * @param id1
	 * @param st2
	 * @param id2
	 * @param st3
	 * @param id3
	 * @throws NoTriangleException
	 */
	public StarTriangle(Star st1, int id1, Star st2, int id2, Star st3, int id3) throws NoTriangleException {
		
		this();
		
		double[] sides = new double[3];
		
		s1 = st1;
		s2 = st2;
		s3 = st3;
		a_index = id1;
		b_index = id2;
		c_index = id3;
        match_id = -1;
		
		ds1s2 = st1.calcDistance(s2);
		
		// A zero distance means two stars coincide. Rejecting it keeps the side ratios and
		// calcAngle free of division by zero.
		if(ds1s2 == 0.0) {
			throw new NoTriangleException();
		}
		
		ds1s3 = st1.calcDistance(s3);

		if(ds1s3 == 0.0) {
			throw new NoTriangleException();
		}
		
		ds2s3 = st2.calcDistance(s3);
		
		if(ds2s3 == 0.0) {
			throw new NoTriangleException();
		}
		
		sides[0] = ds1s2;
		sides[1] = ds1s3;
		sides[2] = ds2s3;
		
		// Sorting ascending makes the shape key independent of the order in which the stars were
		// passed.
		Arrays.sort(sides);
		
		// Both ratios lie in (0, 1] with xt >= yt; sides 3, 4, 5 give 0.8 and 0.6. ba and ca hold
		// the same values.
		xt = sides[1] / sides[2];
		yt = sides[0] / sides[2];
		
		a_length = sides[2];
		ba = sides[1] / a_length;
		ca = sides[0] / a_length;
		
		// Each star goes to the slot opposite the side of matching length. If ds1s2 is longest,
		// st3 touches neither end of it and becomes s1. Its index moves with it.
		if(sides[2] == ds1s2) {
			s1 = st3;
			a_index = id3;
		}
		if(sides[2] == ds1s3) {
			s1 = st2;
			a_index = id2;
		}
		if(sides[2] == ds2s3) {
			s1 = st1;
			a_index = id1;
		}
		
		if(sides[1] == ds1s2 && s1 != st3) {
			s2 = st3;
			b_index = id3;
		}
		if(sides[1] == ds1s3 && s1 != st2) {
			s2 = st2;
			b_index = id2;
		}
		if(sides[1] == ds2s3 && s1 != st1) {
			s2 = st1;
			b_index = id1;
		}
		
		if(sides[0] == ds1s2 && s1 != st3 && s2 != st3) {
			s3 = st3;
			c_index = id3;
		}
		if(sides[0] == ds1s3 && s1 != st2 && s2 != st2) {
			s3 = st2;
			c_index = id2;
		}
		if(sides[0] == ds2s3 && s1 != st1 && s2 != st1) {
			s3 = st1;
			c_index = id1;
		}
		
		// The side fields now follow the relabelled stars: ds1s2 lies between the new s1 and s2,
		// opposite s3.
		ds1s2 = sides[0];
		ds1s3 = sides[1];
		ds2s3 = sides[2];
		
		// Each call passes the opposite side first; sides 3, 4, 5 give about 36.87, 53.13 and 90
		// degrees.
		as1s2 = calcAngle(ds1s2, ds1s3, ds2s3);
		as1s3 = calcAngle(ds1s3, ds2s3, ds1s2);
		as2s3 = calcAngle(ds2s3, ds1s2, ds1s3);

	} // StarTriangle

	/**
	 * Constructor; constucts a triangle out of the three given stars.
	 *  
	 * @param st1
	 * @param st2
	 * @param st3
	 * @throws NoTriangleException
	 */
    public StarTriangle(Star st1, Star st2, Star st3) throws NoTriangleException {
		
		this();

		double[] sides = new double[3];
		
		// Same normalisation as the indexed constructor, without the index fields.
		s1 = st1;
		s2 = st2;
		s3 = st3;
        match_id = -1;
		
		ds1s2 = st1.calcDistance(s2);
		
		if(ds1s2 == 0.0) {
			throw new NoTriangleException();
		}
		
		ds1s3 = st1.calcDistance(s3);

		if(ds1s3 == 0.0) {
			throw new NoTriangleException();
		}
		
		ds2s3 = st2.calcDistance(s3);
		
		if(ds2s3 == 0.0) {
			throw new NoTriangleException();
		}
		
		sides[0] = ds1s2;
		sides[1] = ds1s3;
		sides[2] = ds2s3;
		
		Arrays.sort(sides);
		
		xt = sides[1] / sides[2];
		yt = sides[0] / sides[2];
		
		a_length = sides[2];
		ba = sides[1] / a_length;
		ca = sides[0] / a_length;
		
		if(sides[2] == ds1s2) {
			s1 = st3;
		}
		if(sides[2] == ds1s3) {
			s1 = st2;
		}
		if(sides[2] == ds2s3) {
			s1 = st1;
		}
		
		if(sides[1] == ds1s2 && s1 != st3) {
			s2 = st3;
		}
		if(sides[1] == ds1s3 && s1 != st2) {
			s2 = st2;
		}
		if(sides[1] == ds2s3 && s1 != st1) {
			s2 = st1;
		}
		
		if(sides[0] == ds1s2 && s1 != st3 && s2 != st3) {
			s3 = st3;
		}
		if(sides[0] == ds1s3 && s1 != st2 && s2 != st2) {
			s3 = st2;
		}
		if(sides[0] == ds2s3 && s1 != st1 && s2 != st1) {
			s3 = st1;
		}
		
		ds1s2 = sides[0];
		ds1s3 = sides[1];
		ds2s3 = sides[2];
		
		as1s2 = calcAngle(ds1s2, ds1s3, ds2s3);
		as1s3 = calcAngle(ds1s3, ds2s3, ds1s2);
		as2s3 = calcAngle(ds2s3, ds1s2, ds1s3);
		
	} // StarTriangle


	/**
     * Compare operator.
     * 
     * Compares two triangles by their side ratio 'ba'. 
     */
    public int compare(Object first, Object second) {
    	int erg = 0;
    	// Orders by ba only, so different shapes with equal ba compare as 0. Arguments that are
    	// not StarTriangle throw ClassCastException.
    	StarTriangle as = (StarTriangle)first;
    	StarTriangle bs = (StarTriangle)second;
    	if(as.ba > bs.ba) {
    		return 1;
    	}
    	if(as.ba < bs.ba) {
    		return -1;
    	}
    	return erg;
    }
    
    /**
     * Compares by the side ratio 'ba'.
     */
	public int compareTo(Object o) {
		// Matches compare(), so sorting by either gives the same order.
		StarTriangle t = (StarTriangle) o;
		
		if(ba > t.ba) {
			return 1;
		}
		if(ba < t.ba) {
			return -1;
		}
		return 0;
	}
    
	/**
	 * Returns the angle in degrees opposite side a, calculated by the law of cosines.
	 * 
	 * @param a Side opposite the corner to be calculated.
	 * @param b First side adjacent to the corner.
	 * @param c Second side adjacent to the corner.
	 * @return
	 */
	protected double calcAngle(double a, double b, double c) {
		// Result is 0 to 180 degrees. b and c must be non-zero, which the constructors ensure.
		double cosine = (Math.pow(b, 2.0) + Math.pow(c, 2.0) - Math.pow(a, 2.0))/(2.0 * b * c);
		cosine = Math.max(-1.0, Math.min(1.0, cosine));

		return Math.toDegrees(Math.acos(cosine));
	}
	
	/**
	 * Indicates weather the triangle could be calculated properly.
	 * 
	 * Mainly there are collocated or nearly collocated stars, which create a nearly degenerated triangle.
	 * 
	 * @return True if the triangle is definitively degenerated.
	 */
	public boolean isFlat() {
		// Any corner under one degree marks nearly collinear stars, whose angles and ratios are
		// too unstable to match.
		if(as1s2 < 1.0) {
			return true;
		}
		if(as1s3 < 1.0) {
			return true;
		}
		if(as2s3 < 1.0) {
			return true;
		}

		return false;
	}
	
	/**
	 * Compares angles and side ratios within the tolerances given by RegParams.
	 *
	 * @param st StarTriangle to compare this triangle with.
	 * @return bool If the triangle can be interpreted as equal.
	 */  
	public boolean equals(StarTriangle st) {
		// This overloads rather than overrides Object.equals, so hash-based collections and
		// equals(Object) callers do not use it.
		if(st == null) {
			return false;
		}
		
		// Corners are compared position by position, which works only because both triangles share
		// the same side order. Tolerances are strict: a difference exactly equal to aT fails.
		if(Math.abs(as1s2 - st.as1s2) < aT) {
			if(Math.abs(as1s3 - st.as1s3) < aT) {
				if(Math.abs(as2s3 - st.as2s3) < aT) {
					// The three ratios checked are shortest/middle, shortest/longest and
					// middle/longest.
					double vh1 = ds1s2 / ds1s3;
					double vh2 = st.ds1s2 / st.ds1s3;
					if(Math.abs(vh1 - vh2) < vhT) {
						SLogger.debug("VH: " + vh1 + " : " + vh2);
						vh1 = ds1s2 / ds2s3;
						vh2 = st.ds1s2 / st.ds2s3;
						
						if(Math.abs(vh1 - vh2) < vhT) {
							SLogger.debug("VH: " + vh1 + " : " + vh2);
							vh1 = ds1s3 / ds2s3;
							vh2 = st.ds1s3 / st.ds2s3;
							
							if(Math.abs(vh1 - vh2) < vhT) {
								SLogger.debug("VH: " + vh1 + " : " + vh2);
								// A match writes the smallest-angle difference into both
								// triangles, so this test also modifies st.
								setAd(Math.abs(as1s2 - st.as1s2));
								st.setAd(ad);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Helpful to get run time status about triangle angles.
	 */
	public void debug() {
		// Throws NullPointerException if s1 was never set.
		SLogger.debug(verified + " alpha: " + as1s2 + " beta:  " + as1s3 + " gamma: " + as2s3 + " S1x:" + s1.getX() + " S1y:" + s1.getY());
	}

	/**
	 * Returns the first star of the triangle.
	 * 
	 * @return
	 */
	public Star getS1() {
		return s1;
	}

	/**
	 * Set the first star of the triangle.
	 * 
	 * @param s1
	 */
	public void setS1(Star s1) {
		this.s1 = s1;
	}

	/**
	 * Returns the second star of the triangle.
	 * 
	 * @return
	 */
	public Star getS2() {
		return s2;
	}

	/**
	 * Set the second star of the triangle.
	 * 
	 * @param s2
	 */
	public void setS2(Star s2) {
		this.s2 = s2;
	}

	/**
	 * Returns the third star of the triangle.
	 * 
	 * @return
	 */
	public Star getS3() {
		return s3;
	}

	/**
	 * Set the third star of the triangle.
	 * 
	 * @param s3
	 */
	public void setS3(Star s3) {
		this.s3 = s3;
	}

	/**
	 * Return true if the triangle has already been verified.
	 * 
	 * @return
	 */
	public boolean isVerified() {
		return verified;
	}

	/**
	 * Set verified flag.
	 * 
	 * @param verified
	 */
	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Returns the angle difference to the matched triangle.
	 * 
	 * @return
	 */
	public double getAd() {
		return ad;
	}

	/**
	 * Set the angle difference to the matched triangle.
	 * 
	 * @param ad
	 */
	public void setAd(double ad) {
		this.ad = ad;
	}

	/**
	 * Returns the distance between this triangle with an search triangle.
	 * 
	 * @return
	 */
	public double getTsDistance() {
		return tsDistance;
	}

	/**
	 * Set the distance between an search triangle and this triangle.
	 * 
	 * @param tsDistance
	 */
	public void setTsDistance(double tsDistance) {
		this.tsDistance = tsDistance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
