/*
 * Aligns a second star image to a first by matching star triangles between the two images.
 * do_register finds stars in the second image, gets a transform from a Match object and resamples
 * that image to the first image's size. findMatch is a separate path that builds sorted triangle
 * arrays from each image's stars in up to three passes: by brightness, by distance to the centre
 * and by distance to the origin. It pairs triangles whose (xt, yt) values lie within 0.002 of each
 * other and adds each pair to both images' match lists, so index i in one list belongs with index
 * i in the other. verifyMatches then filters the pairs by scale ratio and rotation angle, and
 * calcBestMatchIndices picks the two pairs whose scale is nearest the median.
 */
package de.alvatec.match;

import de.alvatec.bild.Bild;
import de.alvatec.bild.NoTriangleException;
import de.alvatec.util.SLogger;

import java.util.Arrays;

public class MatchFinderTS implements Runnable {
	
	/**
	 * bild1 is the reference image; bild2 is the image to align, and do_register replaces it with
	 * its transformed copy.
	 */
	private Bild bild1;
	private Bild bild2;
	/**
	 * Holds the result of the last do_register call; it is null before any call and after a call
	 * that found no transform.
	 */
	private Bild registeredImage;

	/**
	 * These arrays are read from the images in init, so init must run after both images are set.
	 */
	private Star[] sa1;
	private Star[] sa2;
	
	private RegParams theParams = RegParams.instance();
	
	/**
	 * Each array holds only non-null triangles in their natural sort order and is rebuilt in every
	 * pass of findMatch; findMatchingST binary-searches tSpace2, so tSpace2 must stay sorted.
	 */
	private StarTriangle[] tSpace1;
	private StarTriangle[] tSpace2;
	
	/**
	 * These are positions in the images' match lists, not in the triangle arrays; both stay 0 when
	 * there are no matches.
	 */
	private int bestMatchIndex, secondBestMatchIndex;
	
	private boolean rotated;
	
	public MatchFinderTS() {
		
	}
	
	public MatchFinderTS(Bild b1, Bild b2)
	{
		this();
		rotated = false;
		this.bild1 = b1;
		this.bild2 = b2;
		
		init();
	}
	
	/**
	 * Clears the results of an earlier run and reloads the star arrays, so call it again whenever
	 * bild1 or bild2 changes.
	 */
	public void init()
	{
		secondBestMatchIndex = 0;
		bestMatchIndex = 0;
		registeredImage = null;
		sa1 = bild1.getStarArray();
		sa2 = bild2.getStarArray();
	}
	
	public void run() {
		
	}
	
	/**
	 * Resamples to bild1's width and length so the result lines up pixel for pixel with the
	 * reference image.
	 */
	public Bild do_register() {
		
		int counter = 0;
		
		bild2.findStars();
		Match myMatch = new Match();
		myMatch.setBild1(bild1);
		myMatch.setBild2(bild2);
		
		Trans theTrans = myMatch.findTrans();

		if (theTrans != null) {
			theTrans.print();
			
			if (theParams.getBicubicInterpol()) {
				bild2 = bild2.transformInterpol(theTrans, bild1.getWidth(), bild1.getLen());
			} else {
				bild2 = bild2.transform(theTrans, bild1.getWidth(), bild1.getLen());
			}
		} else {
			// Without a transform the method returns null, and registeredImage is also set to
			// null.
			SLogger.debug("theTrans is null");
			bild2 = null;
		}
		registeredImage = bild2;
		return bild2;
	}
		
	/**
	 * Law of cosines: returns the angle opposite side a, in degrees. For a=3, b=4, c=5 the cosine
	 * is (16+25-9)/40 = 0.8, which gives about 36.87 degrees.
	 */
	protected double calcAngle(double a, double b, double c)
	{
		double acos;
		double cosine;
		
		cosine = (Math.pow(b, 2) + Math.pow(c, 2) - Math.pow(a, 2)) / (2 * b * c);
		acos = Math.acos(cosine);
		return Math.toDegrees(acos);
	}
	
	/**
	 * Returns the difference between the directions of two star-to-star segments, one in each
	 * image, in the range -360 to 360, or -1000.0 when either direction is undefined.
	 */
	protected double calcRotationAngle(Star s1b1, Star s2b1, Star s1b2, Star s2b2)
	{
		double xdiff1 = s2b1.dx - s1b1.dx;
		double ydiff1 = s2b1.dy - s1b1.dy;
		double xdiff2 = s2b2.dx - s1b2.dx;
		double ydiff2 = s2b2.dy - s1b2.dy;
		double dist1 = s1b1.calcDistance(s2b1);
		double dist2 = s1b2.calcDistance(s2b2);
		// The y leg is the side opposite the angle, so the result is the segment's angle to the x
		// axis, between 0 and 90. For xdiff=4 and ydiff=3 it is 36.87.
		double a1 = calcAngle(Math.abs(ydiff1), Math.abs(xdiff1), dist1);
		double a2 = calcAngle(Math.abs(ydiff2), Math.abs(xdiff2), dist2);

		// Maps the 0 to 90 angle onto 0 to 360 by the signs of the legs. For xdiff=-4 and ydiff=3
		// the result is 180-36.87 = 143.13.
		if (xdiff1 < 0) {			
			if (ydiff1 < 0) {
				a1 = 180.0 + a1;
				SLogger.debug("Fall 1");
			} else {
				a1 = 180.0 - a1;
				SLogger.debug("Fall 2");
			}
		} else {
			if (ydiff1 < 0) {
				a1 = 360.0 - a1;
				SLogger.debug("Fall 3");
			}
			else {
				SLogger.debug("Fall 4");
			}
		}

		if (xdiff2 < 0) {
			
			if (ydiff2 < 0) {
				a2 = 180.0 + a2;
				SLogger.debug("Fall 1");
			} else {
				a2 = 180.0 - a2;
				SLogger.debug("Fall 2");
			}
		} else {
			if (ydiff2 < 0) {
				a2 = 360.0 - a2;
				SLogger.debug("Fall 3");
			}
			else {
				SLogger.debug("Fall 4");
			}
		}
		
		SLogger.debug("a1=" + a1 + ", a2=" + a2);
		// A zero x leg or zero distance gives a zero denominator in calcAngle, and acos then
		// returns NaN; calcMedianAngle skips the -1000.0 sentinel.
		if (Double.isNaN(a1 - a2)) return -1000.0;
		else return (a1 - a2);
	}	

	/**
	 * Each pass adds matches to both images' lists in step. Later passes run only while the count
	 * stays below 50 or 100. Exceptions, including interrupts during the sleeps, go to the outer
	 * catch and end the search before verification.
	 */
	public void findMatch()
	{
		int matchCount = 0;
		int maxLoopIdx = theParams.getMaxNumStars();
		// With fewer than three stars this size is negative, and the array allocation throws into
		// the outer catch.
		int maxIdx1 = Math.min(bild1.getStarCount() - 3, maxLoopIdx);
		int maxIdx2 = Math.min(bild2.getStarCount() - 3, maxLoopIdx);
		StarTriangle st1 = new StarTriangle();
		StarTriangle st2 = new StarTriangle();
		int idx;
		
		try {
			tSpace1 = new StarTriangle[maxIdx1];
			tSpace2 = new StarTriangle[maxIdx2];

		SLogger.debug("findMatch started!");

			if (theParams.getSearchBrightness()) { 
				
				// sort by brightness
				bild1.sortStarArray(2);
				bild2.sortStarArray(2);
				SLogger.debug("findMatch first stage: bright triangles!");
				
				// Indices at or past length-3 get no triangle and leave null slots; sortTriangles
				// later removes them.
				for (int i = 0; i < maxIdx1; i++) {
					try {					
						st1 = getBrightStarTriangle(i, sa1);
						tSpace1[i] = st1;
						Thread.sleep(1);
					} catch (NoTriangleException nte) { 
						SLogger.debug("NoTriangleException.");
					}
				}
				tSpace1 = sortTriangles(tSpace1);
				
				for (int i = 0; i < maxIdx2; i++) {
					try {					
						st2 = getBrightStarTriangle(i, sa2);
						tSpace2[i] = st2;
						Thread.sleep(1);
					} catch (NoTriangleException nte) { 
						SLogger.debug("NoTriangleException.");
					}
				}
				tSpace2 = sortTriangles(tSpace2);
				
				// Each i is checked on its own, so one tSpace2 triangle can be paired with several
				// tSpace1 triangles.
				for (int i = 0; i < tSpace1.length; i++) {
					idx = findMatchingST(i);
					if (idx >= 0) {
						bild1.addMatch(tSpace1[i]);
						bild2.addMatch(tSpace2[idx]);
						bild1.setSt(tSpace1[i]);
						bild2.setSt(tSpace2[idx]);
						matchCount++;
						Thread.sleep(0);
					}
				}
				SLogger.debug("--------------------------------------------------------");
				SLogger.debug("findMatch after first section! matchCount=" + matchCount); 
				SLogger.debug("--------------------------------------------------------");
				Thread.sleep(1000);
				// The count is reset from bild1's list, so matches that were already there count
				// toward the thresholds below.
				matchCount = bild1.getNumMatches();
			}

			if (theParams.getSearchCenterDistance() && matchCount < 50) {
				
				// sort by distance to the center
				bild1.sortStarArray(1);
				bild2.sortStarArray(1);
				
				tSpace1 = new StarTriangle[maxIdx1];
				tSpace2 = new StarTriangle[maxIdx2];

				for (int i = 0; i < maxIdx1; i++) {
					try {					
						// In this pass and the next, each triangle is a star plus its two nearest
						// neighbours within the half-interval window of the sorted array.
						st1 = getCloseStarTriangle(i, sa1);
						tSpace1[i] = st1;
						Thread.sleep(0);
					} catch (NoTriangleException nte) { 
						SLogger.debug("NoTriangleException.");
					}
				}
				tSpace1 = sortTriangles(tSpace1);
				
				for (int i = 0; i < maxIdx2; i++) {
					try {					
						st2 = getCloseStarTriangle(i, sa2);
						tSpace2[i] = st2;
						Thread.sleep(0);
					} catch (NoTriangleException nte) { 
						SLogger.debug("NoTriangleException.");
					}
				}
				tSpace2 = sortTriangles(tSpace2);
				
				for (int i = 0; i < tSpace1.length; i++) {
					idx = findMatchingST(i);
					if (idx >= 0) {
						bild1.addMatch(tSpace1[i]);
						bild2.addMatch(tSpace2[idx]);
						bild1.setSt(tSpace1[i]);
						bild2.setSt(tSpace2[idx]);
						matchCount++;
						Thread.sleep(0);
					}
				}	
				SLogger.debug("--------------------------------------------------------");
				SLogger.debug("findMatch after second section! matchCount=" + matchCount); 
				SLogger.debug("--------------------------------------------------------");
			}
			
			if (theParams.getSearchOriginDistance() && matchCount < 100) { 
				
				// sort by distance to the origin
				bild1.sortStarArray(0);
				bild2.sortStarArray(0);
				
				tSpace1 = new StarTriangle[maxIdx1];
				tSpace2 = new StarTriangle[maxIdx2];

				for (int i = 0; i < maxIdx1; i++) {
					try {					
						st1 = getCloseStarTriangle(i, sa1);
						tSpace1[i] = st1;
						Thread.sleep(0);
					} catch (NoTriangleException nte) { 
						SLogger.debug("NoTriangleException.");
					}	
				}
				tSpace1 = sortTriangles(tSpace1);
				
				for (int i = 0; i < maxIdx2; i++) {
					try {					
						st2 = getCloseStarTriangle(i, sa2);
						tSpace2[i] = st2;
						Thread.sleep(0);
					} catch (NoTriangleException nte) { 
						SLogger.debug("NoTriangleException.");
					}
				}
				tSpace2 = sortTriangles(tSpace2);
				
				for (int i = 0; i < tSpace1.length; i++) {
					idx = findMatchingST(i);
					if (idx >= 0) {
						bild1.addMatch(tSpace1[i]);
						bild2.addMatch(tSpace2[idx]);
						bild1.setSt(tSpace1[i]);
						bild2.setSt(tSpace2[idx]);
						matchCount++;
						Thread.sleep(0);
					}
				}
				SLogger.debug("--------------------------------------------------------");
				SLogger.debug("findMatch after third section! matchCount=" + matchCount); 
				SLogger.debug("--------------------------------------------------------");
			}
						
  			// Verification only changes the verified flags on the last pass, so matches are
  			// removed again here before the best indices are chosen.
  			verifyMatches();

  			Thread.sleep(1000);
			bild1.removeInvalidMatches();
			bild2.removeInvalidMatches();

			SLogger.debug("findMatch ended! Final matchCount=" + bild1.getNumMatches()); 
			
			calcBestMatchIndices();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the index in tSpace2 of the triangle closest to tSpace1[i] in the (xt, yt) plane, or
	 * -1 if none is within eps. It also writes that distance into both triangles and updates each
	 * image's current triangle through setSt.
	 */
	private int findMatchingST(int i)
	{
		double aQuadrat;
		double bQuadrat;
		double xt1, yt1, xt2, yt2;
		double distance, minDistance;
		double eps = 0.002;
		int minIndex, result, idx;
		
		result = -1;

		StarTriangle st1 = tSpace1[i];
		bild1.setSt(st1);
		idx = Arrays.binarySearch(tSpace2, st1);
		// A miss returns -(insertion point)-1, so negating it gives insertion point+1. For -5 the
		// search is centred on 5.
		if (idx < 0) idx = -idx;
		
		xt1 = st1.xt;
		yt1 = st1.yt;

		try {
			minDistance = 1.0;
			minIndex = idx;
			// The window covers 20 positions, idx-10 to idx+9, clipped to the array. With idx=5 it
			// checks 0 to 14.
			for (int j = idx - 10; j < idx + 10; j++) {
				if (j >= 0 && j < tSpace2.length) {
					bild2.setSt(tSpace2[j]);
					xt2 = tSpace2[j].xt;
					yt2 = tSpace2[j].yt;

					aQuadrat = Math.pow((xt1 - xt2), 2);
					bQuadrat = Math.pow((yt1 - yt2), 2);
					distance = Math.sqrt(aQuadrat + bQuadrat);
					// Since eps is below minDistance's start value of 1.0, eps is what limits
					// acceptance; ties keep the earlier j.
					if (distance < eps && distance < minDistance) {
						minDistance = distance;
						st1.setTsDistance(distance);
						tSpace2[j].setTsDistance(distance);
						result = j;
					}
				}
			}
		} catch (IndexOutOfBoundsException iobe) {
			iobe.printStackTrace();
		}
	    		  	 		
		return result;
	}
	
	/**
	 * Moves the non-null entries to the front in order and cuts the array to that count, because
	 * Arrays.sort fails on nulls.
	 */
	private StarTriangle[] sortTriangles(StarTriangle[] ts)
	{
		int n = 0;
		for (int i = 0; i < ts.length; i++) {
			if (ts[i] != null) ts[n++] = ts[i];
		}
		ts = Arrays.copyOf(ts, n);
		Arrays.sort(ts);
		return ts;
	}
	
	/**
	 * Runs three filters, removing matches between them: xt below 0.9 in both triangles, then
	 * scale near the median, then rotation near the median angle.
	 */
	public void verifyMatches()
	{
		StarTriangle b1m1, b2m1;
		Star s1b1, s2b1, s1b2, s2b2;
		double avgScaleFactor = 0.0;
		double medianScaleFactor = 0.0;
		double medianAngle = 0.0;
		double scaleFactor, dist1, dist2, angle;
		int vecSize = bild1.getNumMatches();
		int i = 0;

		SLogger.debug("Verifying Matches...");
		try {
			for (i = 0; i < vecSize; i++) {
				b1m1 = bild1.getMatch(i);
				b2m1 = bild2.getMatch(i);
				if (b1m1.xt < 0.9 && b2m1.xt < 0.9) {
					b1m1.setVerified(true);
					b2m1.setVerified(true);
				}
			}
			bild1.removeInvalidMatches();
			bild2.removeInvalidMatches();
			// Removal can shrink the lists, so the size is read again before each filter.
			vecSize = bild1.getNumMatches();
			
			if (theParams.getSameScale()) {
				medianScaleFactor = 1.0;
			} else {
				medianScaleFactor = calcMedianScaleFactor();
				SLogger.debug("medianScaleFactor=" + medianScaleFactor);
			}
			
			for (i = 0; i < vecSize; i++) {
				b1m1 = bild1.getMatch(i);
				b2m1 = bild2.getMatch(i);
				dist1 = b1m1.s2.calcDistance(b1m1.s3);
				dist2 = b2m1.s2.calcDistance(b2m1.s3);
				scaleFactor = dist1/dist2;
				if (theParams.getSameScale()) medianScaleFactor = 1.0;
				// The tolerance is 4% of the median. With a median of 1.0, a ratio of 1.05 is off
				// by 0.05 > 0.04 and is rejected, while 1.03 passes.
				if (Math.abs(medianScaleFactor - scaleFactor) > (medianScaleFactor/25.0)) {
					b1m1.setVerified(false);
					b2m1.setVerified(false);
					SLogger.debug("Verify scale failed i=" + i);			  	
				} else {
					b1m1.setVerified(true);
					b2m1.setVerified(true);
					SLogger.debug("Verify ok i=" + i);			  	
				}
			}
			bild1.removeInvalidMatches();
			bild2.removeInvalidMatches();
			vecSize = bild1.getNumMatches();
			
			medianAngle = calcMedianAngle();
			
			SLogger.debug("medianAngle=" + medianAngle);
			// The median is NaN when no pair has a defined angle; the angle filter is then skipped
			// and the flags from the scale filter stand.
			if (!Double.isNaN(medianAngle)) {
				for (i = 0; i < vecSize; i++) {
							  	
					b1m1 = bild1.getMatch(i);
				  	b2m1 = bild2.getMatch(i);
					s1b1 = b1m1.getS2();
				  	s2b1 = b1m1.getS3();
				  	s1b2 = b2m1.getS2();
				  	s2b2 = b2m1.getS3();
		
				  	angle = calcRotationAngle(s1b1, s2b1, s1b2, s2b2);
		
				  	// The directions are compared modulo 360, and a pair is rejected when they
				  	// differ by more than 90 degrees.
				  	double diff = Math.abs(medianAngle - angle) % 360.0;
				  	if (Math.min(diff, 360.0 - diff) > 90.0) {
				  		b1m1.setVerified(false);
				  		b2m1.setVerified(false);
				  		SLogger.debug("Verify failed i=" + i);			  	
				  	} else {
				  		b1m1.setVerified(true);
				  		b2m1.setVerified(true);
				  		SLogger.debug("Verify ok i=" + i);			  	
				  	}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SLogger.debug("vecsize = " + vecSize + ", i = " + i);		
		}
	}
	
	/**
	 * Ranks matches by how far their s2-s3 scale ratio is from the median. The median is used even
	 * when same scale is configured.
	 */
	private void calcBestMatchIndices()
	{
		double sf, cur;
		StarTriangle b1m1, b2m1;
		
		double best = 999, second = 999;
		int  bestIdx = 0, secondIdx = 0;
		
		int vecSize = bild1.getNumMatches();
      
		double medianScaleFactor = calcMedianScaleFactor();
		
		for (int i = 0; i < vecSize; i++) {
			b1m1 = bild1.getMatch(i);
			b2m1 = bild2.getMatch(i);
			
			double dist1 = b1m1.s2.calcDistance(b1m1.s3);
  			double dist2 = b2m1.s2.calcDistance(b2m1.s3);
  			sf = dist1/dist2;
  			
  			cur = Math.abs(sf - medianScaleFactor);
  			
  			// A value equal to best updates neither slot. With no matches, or a NaN median, both
  			// indices stay 0.
  			if (cur < best) {
  				second = best;
  				secondIdx = bestIdx;
  				best = cur;
  				bestIdx = i;
  			} else if ((cur > best) && (cur < second)) {
  				second = cur;
  				secondIdx = i;
  			}
		}
		
		bestMatchIndex = bestIdx;
		secondBestMatchIndex = secondIdx;
	}
	
	/**
	 * Builds the median of the rotation angles over all current matches, leaving out undefined
	 * angles; it returns NaN if none remain.
	 */
	private double calcMedianAngle()
	{		
		int vecSize = bild1.getNumMatches();
		double ang[] = new double[vecSize];
		int n = 0;
		Star s1b1, s2b1, s1b2, s2b2;
		StarTriangle b1m1, b2m1;
		
		for (int i = 0; i < vecSize; i++) {
			b1m1 = bild1.getMatch(i);
  			b2m1 = bild2.getMatch(i);
  			s1b1 = b1m1.getS2();
  			s2b1 = b1m1.getS3();
  			s1b2 = b2m1.getS2();
  			s2b2 = b2m1.getS3();
  			
  			double angle = calcRotationAngle(s1b1, s2b1, s1b2, s2b2);
  			if (angle != -1000.0) ang[n++] = angle;
		}
		
		ang = Arrays.copyOf(ang, n);
		Arrays.sort(ang);
   			
		return calcMedian(ang);
	}
	
	/**
	 * Each ratio compares the s2-s3 distance in bild1's triangle to that in bild2's, so 2.0 means
	 * bild1's stars are twice as far apart.
	 */
	private double calcMedianScaleFactor()
	{
		StarTriangle b1m1, b2m1;
		int vecSize = bild1.getNumMatches();
		
		double[] sf = new double[vecSize];
		
		for (int i = 0; i < vecSize; i++) {
			b1m1 = bild1.getMatch(i);
			b2m1 = bild2.getMatch(i);
			double dist1 = b1m1.s2.calcDistance(b1m1.s3);
			double dist2 = b2m1.s2.calcDistance(b2m1.s3);
			sf[i] = dist1/dist2;		
		}	
		
		Arrays.sort(sf);
		
		double medianScaleFactor = calcMedian(sf);
		
		return medianScaleFactor;
	}
	
	/**
	 * Expects a sorted array. Length 5 gives ar[2]; length 4 gives (ar[1]+ar[2])/2.
	 */
	private double calcMedian(double[] ar)
	{
		boolean oddIndices;
		double median;
		int len = ar.length;
		
		oddIndices = (len/2) * 2 != len;
		int medIndex = oddIndices ? len/2 : len/2 - 1;

		if (len == 2) medIndex = 0;
		if (len == 1) medIndex = 0;
		// Checked after medIndex is set, but before any array access, so an empty array returns
		// NaN instead of reading index -1.
		if (len == 0) return Double.NaN;
		
		if (oddIndices) median = ar[medIndex];
		else median = (ar[medIndex] + ar[medIndex + 1])/2.0;
		
		return median;	
	}
	
	/**
	 * Takes the arithmetic mean of the same ratios; with no matches this is 0/0, which is NaN.
	 */
	private double calcAvgScaleFactor()
	{
		StarTriangle b1m1, b2m1;
		
		double avgScaleFactor = 0.0;
		int vecSize = bild1.getNumMatches();
		
		for (int i = 0; i < vecSize; i++) {
			b1m1 = bild1.getMatch(i);
  			b2m1 = bild2.getMatch(i);
  			double dist1 = b1m1.s2.calcDistance(b1m1.s3);
  			double dist2 = b2m1.s2.calcDistance(b2m1.s3);
  			avgScaleFactor += dist1/dist2;		
		}	
		// Unlike the median, the mean shifts with a single wrong pair.
		avgScaleFactor = avgScaleFactor / vecSize;
		SLogger.debug("avgScaleFactor=" + avgScaleFactor);
			
		return avgScaleFactor;
	}
	
	/**
	 * Searches only the window from sIdx-hI up to, but not including, sIdx+hI, clipped to the
	 * array. This keeps the cost per star bounded and uses the array's current sort order as a
	 * locality hint.
	 */
	private StarTriangle getCloseStarTriangle(int sIdx, Star[] ar) throws NoTriangleException 
	{
		int i;
		int hI = theParams.getHalfIntervall();
		int closestIdx, secondIdx;
		int startIdx = (sIdx - hI < 0) ? 0 : sIdx - hI;
		int endIdx = (sIdx + hI >= ar.length) ?  ar.length : sIdx + hI;
		double curDist, closest, secondclosest;
		
		closest = secondclosest = Double.MAX_VALUE;
		closestIdx = secondIdx = 0;	
		
		for (i = startIdx; i < endIdx; i++) {
			curDist = ar[sIdx].calcDistance(ar[i]);
			// With <= a later star at equal distance takes the closest slot and moves the earlier
			// one to second.
			if (curDist <= closest && i != sIdx) {
				secondIdx = closestIdx;
				secondclosest = closest;
				closestIdx = i;
				closest = curDist;
			} else if (curDist <= secondclosest && i != sIdx) {
				secondIdx = i;
				secondclosest = curDist;
			}
		}
		
		// If the window holds no other star, both neighbour indices stay 0; NoTriangleException
		// from here reaches the caller, which skips that slot.
		return new StarTriangle(
			ar[sIdx], sIdx, 
			ar[closestIdx], closestIdx,
			ar[secondIdx], secondIdx
			);
	}
	
	/**
	 * Forms a triangle from three stars in a row in the brightness-sorted array.
	 */
	private StarTriangle getBrightStarTriangle(int sIdx, Star[] ar) throws NoTriangleException 
	{
		StarTriangle st = null;
		
		// Returns null rather than throwing when the triple would reach index length-3 or beyond.
		if (sIdx < ar.length - 3)
			st = new StarTriangle(
				ar[sIdx], sIdx, 
				ar[sIdx + 1], sIdx + 1,
				ar[sIdx + 2], sIdx + 2
				);	
		return st;
	}
	
	public Bild getRegisteredImage()
	{
		return registeredImage;
	}
	
	/**
	 * Pauses for ms milliseconds; any exception, including an interrupt, is discarded.
	 */
	private void sleep(int ms)
	{
		try {
			Thread.sleep(ms);
		} catch (Exception e)
		{
			
		}
	}

}
