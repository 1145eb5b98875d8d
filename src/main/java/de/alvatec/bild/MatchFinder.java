/*
 * Aligns a second image to a first and cross-checks star triangle matches between the two images.
 * registerSun finds the sun center in each image and shifts the second image by the difference.
 * The result is kept in registeredImage, which stays null until registerSun has run. verifyMatches
 * walks the parallel match lists of both images, builds one derived triangle per image for each
 * pair of matches, and marks a match pair as verified when the two derived triangles are equal.
 */
package de.alvatec.bild;

import de.alvatec.match.NoTriangleException;
import de.alvatec.match.Star;
import de.alvatec.match.StarTriangle;
import de.alvatec.util.SLogger;

public class MatchFinder implements Runnable {

	private Bild bild1;
	private Bild bild2;
	private Bild registeredImage;

	public MatchFinder() {
	}

	public MatchFinder(RGBBild bild1, RGBBild bild2) {
		this();
		this.bild1 = bild1;
		this.bild2 = bild2;
		this.registeredImage = null;
	}
	
	public MatchFinder(Bild bild1, Bild bild2) {
		this();
		this.bild1 = bild1;
		this.bild2 = bild2;
		this.registeredImage = null;
	}

	public void run() {
	}
	
	
	/**
	 * Simple registration method that shifts the second image so that
	 * the sun centers of both images are aligned.
	 * 
	 * @return new aligned image
	 */
	public Bild registerSun() {
		Star sunCenter1 = this.bild1.findSunCenter();
		Star sunCenter2 = this.bild2.findSunCenter();
		
		// Offset is first minus second, e.g. sun x=120 in the first image and x=100 in the second
		// gives xdiff=20.
		int xdiff = sunCenter1.getX()-sunCenter2.getX();
		int ydiff = sunCenter1.getY()-sunCenter2.getY();
		
		Bild target = null;
		
		// The target keeps the second image's color type but takes the first image's length and
		// width, so the result has the first frame's size.
		if (this.bild2 instanceof RGBBild){
			target = new RGBBild(this.bild2, this.bild1.getLen(), this.bild1.getWidth());
		}
		else {
			target = new BWBild(this.bild2, this.bild1.getLen(), this.bild1.getWidth());
		}
		
		Bild bild = bild2.shiftXY(target, this.bild1.getWidth(), this.bild1.getLen(), xdiff, ydiff);
		
		// Kept so getRegisteredImage can return it later.
		registeredImage = bild;
		return bild;
	}
	
	/**
	 * Law of cosines, giving in degrees the angle opposite side a; e.g. a=5, b=3, c=4 gives
	 * (9+16-25)/24=0, so 90°.
	 */
	protected double calcAngle(double a, double b, double c) {
		return Math.toDegrees(Math.acos((Math.pow(b,2)+Math.pow(c,2)-Math.pow(a,2))/(2.0*b*c)));
	}
	
	public void verifyMatches() {
		// The count comes from the first image only; bild2 is read with the same indices, so its
		// match list needs at least this many entries.
		int vecsize = bild1.getNumMatches();
		int i=0;
		
		try {
			for (i=0; i<vecsize; i++) {
				StarTriangle st1 = bild1.getMatch(i);
				StarTriangle st2 = bild2.getMatch(i);
				bild1.setSt(st1);
				bild2.setSt(st2);
				
				// Compares match i with every other match j, scanning downward, and stops at the
				// first pair that verifies.
				for (int j=vecsize-1; j>=0; j--) {
					if (i == j) {
						continue;
					}
					StarTriangle st1b = bild1.getMatch(j);
					StarTriangle st2b = bild2.getMatch(j);
					
					if (st1.equals(st1b) || st2.equals(st2b)) {
						continue;
					}
					
					try {
						
						// Triangle "around" Stern 1
						Star s1a = st1.getS1();
						// Builds a triangle from st1's first vertex and st1b's second and third
						// vertices. A borrowed vertex at the same position as s1a is swapped for
						// another, so the triangle does not reuse that point.
						Star s1b = st1b.getS2();
						Star s1c = st1b.getS3();
						if (s1a.isSamePos(s1b)) {
							s1b = st1.getS2();
						}
						if (s1a.isSamePos(s1c)) {
							s1c = st1b.getS1();
						}
						StarTriangle t1 = new StarTriangle(s1a, s1b, s1c);

						// Triangle around star 2
						Star s2a = st2.getS1();
						// The second image's triangle uses the same vertex choices, so that t1 and
						// t2 are corresponding triangles.
						Star s2b = st2b.getS2();
						Star s2c = st2b.getS3();
						if (s2a.isSamePos(s2b)) {
							s2b = st2.getS2();
						}
						if (s2a.isSamePos(s2c)) {
							s2c = st2b.getS1();
						}
						StarTriangle t2 = new StarTriangle(s2a, s2b, s2c);

						if (t1.equals(t2)) {
							SLogger.log("Match verified! i="+i);
							t1.debug();
							t2.debug();
							st1.setVerified(true);
							st2.setVerified(true);
							break;
						}
					}
					catch (NoTriangleException te) {
						// A combination that forms no triangle is skipped, and the search goes on
						// with the next j.
						SLogger.log("NoTriangleException!");
					}
				}

				SLogger.log("verify! i="+i);
				// Pauses 1 ms per outer match; an interruption is caught by the outer handler and
				// ends the whole verification.
				Thread.sleep(1L);
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any exception stops all remaining matches; the log records the index i reached.
			SLogger.error(SLogger.ERROR, "vecsize = "+vecsize+", i = "+i);
		}
	}

	/**
	 * Null until registerSun has been called.
	 */
	public Bild getRegisteredImage() {
		return this.registeredImage;
	}

}
