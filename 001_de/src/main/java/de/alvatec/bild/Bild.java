package de.alvatec.bild;

import de.alvatec.fits.FitsException;
import de.alvatec.fits.FitsFile;
import de.alvatec.fits.FitsHDUnit;
import de.alvatec.fits.FitsHeader;
import de.alvatec.fits.FitsKeyword;
import de.alvatec.fits.FitsMatrix;
import de.alvatec.gui.GuiHelper;
import de.alvatec.match.Star;
import de.alvatec.match.StarTriangle;
import de.alvatec.match.Trans;
import de.alvatec.tiff.TiffOutputStream;
import de.alvatec.tiff.TiffReader;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;

public abstract class Bild {
	// constants for various image types
	public static final int TYPE_TIFF_RGB = 0;
	public static final int TYPE_TIFF_GREY = 1;
	public static final int TYPE_FITS = 2;
	
	protected int type;					// picture type 
	protected String fname;
	protected int width, len;							// width and length in pixis
	protected int screenWidth, screenLen; 			// width and length as drawn on screen
	protected int zoom;								// zoom factor
	protected int bitsPerSamp;						// bits per sample
	protected int compression;						// type of compression
	protected int photometric;						// photometric interpretation
	protected int rowsPerStrip;
	protected int sampPerPix;						// samples per pixel: 3=RGB, 1=greyscale
	protected int bytesPerRow;
	protected boolean bigEnd;						// bigEndian? 
	protected double minBrighnessRatio;
	protected double maxBrighnessRatio;
	protected double maxBrightness;
	protected double minBrightness;
	protected double avgBrightness;
	protected double avgFWHM;
	protected Star[] starArray;
	protected Hashtable theStars;
	protected int starCount = 0; 					// amount of found stars

	protected JInternalFrame theFrame;
	protected RegParams theParams;
	protected Vector matches;
	protected StarTriangle st;
	

	public Bild() {
		super();
		zoom = 1;
		theParams = RegParams.instance();
		matches = new Vector(20);	
		// New images default to 16 bits per sample. The TiffReader constructor overwrites this.
		bitsPerSamp = 16; // default für neue Bilder
	}

	/**
	 * getDataFromTiffReader must fill the pixel data before calcStats reads it. A TiffReader type
	 * other than 0 or 1 leaves type at its default 0, which is TYPE_TIFF_RGB.
	 */
	public Bild(TiffReader tr) {
		this();
		fname = tr.getFname();
		if (tr.getImgType() == 0) type = TYPE_TIFF_RGB;
		if (tr.getImgType() == 1) type = TYPE_TIFF_GREY;
		width = tr.getWidth();
		len = tr.getLen();
		bitsPerSamp = tr.getBitsPerSamp();
		sampPerPix = tr.getSampPerPix();
		getDataFromTiffReader(tr);
		calcStats();
	}
	/**
	 * 	draws all match stars
	 * @param xoff
	 * @param yoff
	 * @param g
	 */
	public void drawMatches(int xoff, int yoff, Graphics g) {
		StarTriangle st;
		g.setColor(Color.pink);
		for (int i=0;i<matches.size();i++) {
			st = (StarTriangle) matches.get(i);
			if (st.isVerified()) g.setColor(Color.cyan);
			else
				g.setColor(Color.orange);
			drawTriangle(st, xoff, yoff, g);
		}
	}
	/**
	 * 	calculate the total sum of weight
	 * @param weight -
	 * @param n - amount of img
	 * @return
	 */
	protected double calcSumWeight(double[] weight, int n) {
		double sum=0;
		for (int i=0;i<n;i++) {
			sum += weight[i];
		}
		return sum;
	}

	/**
	 * 	prepare blending
	 * @param bilder
	 * @param frameIndices
	 * @param weight
	 * @return the blended image
	 * @throws IllegalDimensionException
	 */
	public Bild blend(Bild[] bilder, int[] frameIndices, double[] weight) throws IllegalDimensionException {
		// This image's size and RGB type are the reference. Only frames named in frameIndices are
		// checked, and the first mismatch throws before any blending starts.
		boolean bRGB = isRGB();
		for (int i=0;i<frameIndices.length;i++) {
			if (width != bilder[frameIndices[i]].getWidth() || len != bilder[frameIndices[i]].getLen()) 
				throw new IllegalDimensionException(bilder[frameIndices[i]].getFname());
			if (bRGB != bilder[frameIndices[i]].isRGB())
				throw new IllegalDimensionException("Images have different types!");				
		}
		Bild resImg = doBlend(bilder, frameIndices, weight);
		return resImg;
	}
	
	/**
	 * 	prepare sigma combine
	 * @param bilder
	 * @param frameIndices
 	 * @throws IllegalDimensionException
	 */
	public Bild sigmaCombine(Bild[] bilder, int[] frameIndices) throws IllegalDimensionException {
		// Same checks as blend: every frame listed in frameIndices must match this image's size
		// and RGB type.
		boolean bRGB = isRGB();
		for (int i=0;i<frameIndices.length;i++) {
			if (width != bilder[frameIndices[i]].getWidth() || len != bilder[frameIndices[i]].getLen()) 
				throw new IllegalDimensionException(bilder[frameIndices[i]].getFname());
			if (bRGB != bilder[frameIndices[i]].isRGB())
				throw new IllegalDimensionException("Images have different types!");				
		}
		Bild resImg = doSigmaCombine(bilder, frameIndices);
		return resImg;
	}
	
	public abstract Bild doSigmaCombine(Bild[] bilder, int[] frameIndices) throws IllegalDimensionException;
	protected abstract Bild doBlend(Bild[] bilder, int[] frameIndices, double[] weight);
	/**
	 * 	calculate the bilder grayscale value at the x,y position
	 * @param x
	 * @param y
	 * @return - grayscale value
	 */
	protected abstract double calcBrightnes(int x, int y);
	/**
	 * 	transform the bild with the given Trans - matrix
	 * @param t - transformation matrix
	 * @param xOffset - translation in direction x
	 * @param yOffset - translation in direction y
	 * @return the transformed image
	 */
	public abstract Bild transform(Trans t, int xOffset, int yOffset);
	/**
	 * 	transform the bild with the given Trans - matrix
	 * @param t - transformation matrix
	 * @param xOffset - translation in direction x
	 * @param yOffset - translation in direction y
	 * @return the transformed image
	 */
	public abstract Bild transformInterpol(Trans t, int xOffset, int yOffset);
	public abstract Bild subtract(Bild b) throws IllegalDimensionException;
	/**
	 * 	creates and return a BufferedImage from the image
	 * @return - the BufferedImage
	 */
	public abstract BufferedImage getBufferedImage();
	/**
	 * 	creates and return a BufferedImage from the image
	 * @param sWidth - the screen width (to display on screen)
	 * @param sLen - the screen length
	 * @return - the BufferedImage
	 */
	public abstract BufferedImage getBufferedImage(int sWidth, int sLen);

	/**
	 * get a BufferedImage of the bild
	 * @param sWidth - screen width
	 * @param sLen
	 * @param zoom - zoom factor
	 * @return the bufferedImage
	 */
	public abstract BufferedImage getBufferedImage(int sWidth, int sLen, int zoom);
	/**
	 * 	converts the image to black/white
	 */
	public abstract void toBW();
	/**
	 * 	copies all data from a TiffReader to this Bild
	 * @param tr
	 */
	public abstract void getDataFromTiffReader(TiffReader tr);
	/**
	 * 	reads the file as TIFF
	 * @param fname
	 * @throws IOException
	 */
	public abstract void readFromTiff(String fname) throws IOException;
	/**
	 * 	writes the unpacked data as TIFF image strip
	 * @param tos
	 * @throws IOException
	 */
	protected abstract void writeTiffStrip(TiffOutputStream tos) throws IOException;
	/**
	 * 	reads the file as FITS
	 * @param fname
	 * @throws IOException
	 */
	public abstract void readFromFits(String fname) throws IOException;
	/**
	 * 	rotate the bild by using the desired rotation point
	 * @param x - rotation point X coord
	 * @param y - rotation point Y coord
	 * @param bClockWise - Clockwise or counterclockwise rotation
	 * @return
	 */
	public abstract Bild rotate(int x, int y, boolean bClockWise);
	/**
	 * 	does the flat-field combining
	 * @param flat - the flat frame
	 * @return - the new image devided by flat
	 */
	public abstract Bild doFlat(Bild flat);
	/**
	 * 	does the median combining of all frames from the array
	 * @param frames - array of Bilds
	 * @param medIndices - array of indices of frames to combine
	 * @return the combined image
	 */
	public abstract Bild medianCombine(Bild[] frames, int[] medIndices) throws IllegalDimensionException;	
	/**
	 * 	blends the files
	 * @param fnames
	 * @throws IOException
	 * @throws IllegalDimensionException
	 */
	public abstract void blendFiles(File[] fnames) throws IOException, IllegalDimensionException;	
	/**
	 * 	sigma combine the files
	 * @param fnames
	 * @throws IOException
	 * @throws IllegalDimensionException
	 */
	public abstract void sigmaCombineFiles(File[] fnames) throws IOException, IllegalDimensionException;	
	/**
	 * 	median combine the files
	 * @param fnames
	 * @throws IOException
	 * @throws IllegalDimensionException
	 */
	public abstract void medianCombineFiles(File[] fnames) throws IOException, IllegalDimensionException;	
	/**
	 * delete the big plane data arrays - called by finalize method
	 */
	protected abstract void destroyData();
	/**
	 * 	add a match to the matches array, sorted by getAd()
	 * @param t
	 */
	public void addMatch(StarTriangle t) {
		int i;
		StarTriangle aT;
		for (i=0;i<matches.size();i++) {
			aT=(StarTriangle) matches.elementAt(i);
			if (t.getAd()<=aT.getAd()) break; 
		}		
		matches.insertElementAt(new StarTriangle(t), i);
	}
	/**
	 * get all indices of the stars in matches list.
	 * 
	 * @return
	 */
	public Hashtable getMatchStarIndices() {
		// Used as a set: key and value are both the star index, so a star shared by several
		// triangles appears once.
		Hashtable ht = new Hashtable();
		StarTriangle t;
		Star s;
		int n = matches.size();
		for (int i=0;i<n;i++) {
			t = (StarTriangle)getMatch(i);
			s = t.getS1();
			ht.put(new Integer(s.getIndex()), new Integer(s.getIndex()));
			s = t.getS2();
			ht.put(new Integer(s.getIndex()), new Integer(s.getIndex()));
			s = t.getS3();
			ht.put(new Integer(s.getIndex()), new Integer(s.getIndex()));
		}
		return ht;
	}
	/**
	 * get the desired match
	 * @param idx
	 * @return
	 */
	public StarTriangle getMatch(int idx) {
		return (StarTriangle)matches.elementAt(idx);
	}
	
	/**
	 * get the first verified star triangle match
	 * (from the best matches).
	 * if not found, return null !!!!!!!!
	 * @return
	 */
	public StarTriangle getFirstVerifiedMatch() {
		StarTriangle st; 
		for (int i=0;i<matches.size();i++){
			st = getMatch(i); 
			if (st.isVerified()) return st;
		}
		return null;
	}
	
	/**
	 * 	returns the amount of matches found
	 * @return
	 */
	public int getNumMatches() {
		return matches.size();
	}
	/**
	 * clears all stars, matches etc.
	 */
	public void clearAll() {
		clearMatches();
		clearTheStars();
	}
	/**
	 * destroys all star objects
	 *
	 */
	public void clearTheStars() {
		// After this, theStars and starArray are null until findStars runs again.
		if (theStars!=null) theStars.clear();
		theStars = null;
		starArray = null;
		starCount = 0;
	}
	/**
	 * destroys all matches objects
	 *
	 */
	public void clearMatches() {
		// A fresh Vector replaces the cleared one.
		matches.removeAllElements();
		matches = new Vector(20);	
	}
	/**
	 * 	removes all not verified matches
	 *
	 */	
	public void removeInvalidMatches() {
		int i=0;
		SLogger.debug("removing invalid matches...");
		// The index advances only when a match is kept, because removal shifts later elements
		// down.
		while (i < matches.size()) {
			if (!getMatch(i).isVerified()) {
				matches.removeElementAt(i);				
			} else i++;	
		}
		
	}
	
	/**
	 * 	draws the given star triangle in given color (Graphics may have a color)
	 * @param st
	 * @param xoff
	 * @param yoff
	 * @param g
	 */
	protected void drawTriangle(StarTriangle st, int xoff, int yoff, Graphics g) {
			// Star S1 is always drawn red. The other stars and the edges use the colour the caller
			// set, which is restored first.
			Color c;
			c = g.getColor();
			g.setColor(Color.red);	
			// The cast applies to getFwhm before the multiply. The +1 keeps the size at least 1
			// even after division by zoom.
			drawCircle(xoff+st.getS1().getX()/zoom, yoff+st.getS1().getY()/zoom, (int)st.getS1().getFwhm()*2/zoom+1, g);
			
			g.setColor(c);	
			drawCircle(xoff+st.getS2().getX()/zoom, yoff+st.getS2().getY()/zoom, (int)st.getS2().getFwhm()*2/zoom+1, g);
			drawCircle(xoff+st.getS3().getX()/zoom, yoff+st.getS3().getY()/zoom, (int)st.getS3().getFwhm()*2/zoom+1, g);
			g.drawLine(xoff+st.getS1().getX()/zoom, yoff+st.getS1().getY()/zoom, xoff+st.getS2().getX()/zoom, yoff+st.getS2().getY()/zoom);
			g.drawLine(xoff+st.getS1().getX()/zoom, yoff+st.getS1().getY()/zoom, xoff+st.getS3().getX()/zoom, yoff+st.getS3().getY()/zoom);
			g.drawLine(xoff+st.getS2().getX()/zoom, yoff+st.getS2().getY()/zoom, xoff+st.getS3().getX()/zoom, yoff+st.getS3().getY()/zoom);
		
	}
	
	/**
	 * 	draws the stored triangle, if available
	 * @param xoff
	 * @param yoff
	 * @param g
	 */
	public void drawTheTriangle(int xoff, int yoff, Graphics g) {
		if (st!=null) {
			g.setColor(Color.green);	
			drawTriangle(st, xoff, yoff, g);
		}
		
	}
	/**
	 * 	helper to draw circles
	 * @param x
	 * @param y
	 * @param r
	 * @param g
	 */
	protected void drawCircle(int x, int y, int r, Graphics g) {
		// r is used as the oval's width and height, so it is a diameter. The circle is shifted by
		// r/2 to centre it on (x,y). Zero becomes 2 so something is still drawn.
		if (r==0) r=2;
		x-=(r/2);
		y-=(r/2);
		g.drawOval(x,y,r,r);
	}
	/**
	 * 	prints the starArray
	 */
	public void printStarArray() {
		for (int i=0;i<starCount;i++) {
			SLogger.debug( "B="+starArray[i].getBright()+", " +
				"FWHM="+starArray[i].getFwhm()+", " +
				"OD=" +starArray[i].getOriginDistance()+", " +
				"CD=" +starArray[i].getCenterDistance());
		}
		SLogger.debug( "Anzahl Sterne im array: "+starCount);
	}
	
	/**
	 * 	sorts the star array according to criteria presented in Star object
	 * @param sortCriteria - defined by consnts in Star-class.
	 */
	public void sortStarArray(int sortCriteria) {
		Star myStar = new Star();
		myStar.setSortCriteria(sortCriteria);
		Arrays.sort(starArray, myStar);
	}
	/**
	 * 	Scans the image for all stars based on Max-Search-Filter
	 *
	 */
	public void findStars() {
		double maxBright = 0;
		double sumfwhm = 0;
		clearTheStars(); // delete star hashtable and array
		theStars = new Hashtable();
		minBrighnessRatio = theParams.getMinBrighnessRatio();
		maxBrighnessRatio = theParams.getMaxBrighnessRatio();
		int fwhmFactor = theParams.getFwhmFactor();
		starCount = 0;
		avgFWHM = 0.0;
		int mbYPos = 0;
		int mbXPos = 0;
		double lowerBrightThreshold = maxBrightness*minBrighnessRatio;
		double upperBrightThreshold = maxBrightness*maxBrighnessRatio;
		int i;
		////////////////////////////////////////
		// scanne das gesamte Bild
		for (i=0;i<len;i++) {
			for (int j=0;j<width;j++) {
				double curBright = calcBrightnes(j, i);
				if (curBright > lowerBrightThreshold 
					&& curBright < upperBrightThreshold) { 	// pixel liegt im richtigen
														// Helligkeitsbereich ?
					Star myStar=findLocalStar(j,i);
					if (myStar != null) {
						theStars.put(myStar.getPos(), myStar);
						starCount++;
						sumfwhm += myStar.getFwhm();
					}
				}
			}
		}
		////////////////////////////////////////
		// ermittle Sterndurchschnittliche Größe (FWHM)
		avgFWHM = sumfwhm / (double) starCount;
		SLogger.debug( "Anzahl Sterne: "+ starCount);
		SLogger.debug( "Durchn. FWHM: "+ (avgFWHM));
		////////////////////////////////////////
		// bereinige hashtable die für jede position 
		// alle sterne entält um sterne größer als
		// fwhmFactor*FWHMavg zu eliminieren
		double fwhmThreshold = fwhmFactor * avgFWHM;
		Enumeration en = theStars.elements();

		i=0;
		while (en.hasMoreElements()) {
			Star myStar = (Star)en.nextElement();
			if ((myStar.getFwhm() < fwhmThreshold)
				&& (myStar.getFwhm() > 0.0)){
			i++;
				
			} else
				theStars.remove(myStar.getPos());
		}
		starCount = i;
		starArray = new Star[starCount];
		en = theStars.elements();
		i=0;
		double cx = (double)width/2.0; // center of image X
		double cy = (double)len/2.0; // center of image Y
		// The same fwhm test is repeated here, and starCount is set from what was actually copied.
		// Each kept star also receives its distance from the image centre.
		while (en.hasMoreElements()) {
			Star myStar = (Star)en.nextElement();
			if ((myStar.getFwhm() < fwhmThreshold)
				&& (myStar.getFwhm() > 0.0)){
				double aQuadrat = Math.pow((myStar.getX()-cx),2);
				double bQuadrat = Math.pow((myStar.getY()-cy),2);
				double distance = Math.sqrt((aQuadrat+bQuadrat));
				myStar.setCenterDistance(distance);
				starArray[i]=myStar;
				i++;
			}
		}
		starCount=i;
		Star myStar = new Star();
	}
	/**
	 * 	Sucht um die Filterposition den hellsten Stern und ermittelt seine FWHM.
	 * @param x - X-Pos des Filters
	 * @param y - Y_Pos des Filters
	 * @return - Das Sterneobjekt, wenn nicht vorhanden, wird null zurückgegeben.
	 */
	protected Star findLocalStar(int x, int y) {
		// Starts at the image average, so only pixels brighter than average can become a
		// candidate.
		double maxBright = avgBrightness; // beste Helligkeit im Filterbereich
		double fwhm = 1.0; // die schlußendlich ermittelte FWHM in X- und Y-Richtung
		int centXPos = 0;
		int centYPos = 0;
		Star aStar = null;
		boolean invalid = false;
		double centdXPos = 0;
		double centdYPos = 0;
		int radius = theParams.getRadius(); // Filterradius
		double upperBrightThreshold = maxBrightness*maxBrighnessRatio;
try {
		// The window holds (2*radius)^2 = 4*radius^2 pixels, so poscount can never overflow these
		// arrays.
		int [] mbXPos = new int [4*radius*radius];
		int [] mbYPos = new int [4*radius*radius];
		int poscount = 0;
		////////////////////////////////////////
		// ermittle alle Pixis mit der größten
		// Helligkeit <MAXEBRIGHT im Filterbereich.
		if (((y-radius)>0 && (y+radius)<(len-1)) && ((x-radius)>0 && (x+radius)<(width-1))) {
			int i;
			for (i=y-radius;i<y+radius;i++) {
				for (int j=x-radius;j<x+radius;j++) {
					double curBright = calcBrightnes(j, i);	
					if (curBright>maxBright) {
						maxBright = curBright;
						poscount = 0;
						mbXPos[poscount]=j;
						mbYPos[poscount]=i;	
						poscount++;
					}
					else if (curBright == maxBright) {
						// Ties are collected only after some pixel beat the average, so a flat,
						// dark window adds no positions.
						if (maxBright>0) {
							mbXPos[poscount]=j;
							mbYPos[poscount]=i;
							poscount++;
						}
					}
				}
			}
			if (maxBright<upperBrightThreshold) { // Helligkeit muss kleiner als MaxBright*Maxhelligkeitsratio sein
				////////////////////////////////////////
				// ermittle den Durchschnittswert
				// alle Pixis (deren Helligkeit = maxBright)
				// validiere die X,Y-Koordinate
				for (i=0;i<poscount;i++) {
					centXPos += mbXPos[i];
					centYPos += mbYPos[i];	
				}
				// This is integer division, so the mean is truncated before rounding: positions 10
				// and 11 give 21/2 = 10. With one position the sum is already that position. With
				// none the centre stays 0, which fails the edge test below and marks the result
				// invalid.
				if (poscount > 1) {
					centXPos = Math.round(centXPos/poscount);
					centYPos = Math.round(centYPos/poscount);
				}
				////////////////////////////////////////
				// ermittle X/Y-FWHM
				if (((centYPos-radius)>0 && (centYPos+radius)<(len-1))
					&& ((centXPos-radius)>0 && (centXPos+radius)<(width-1))) { // liege ich mind. einen Radius weg vom Rand?
					// Walks out from the centre in each of four directions until brightness falls
					// below maxBright/1.5. A direction that never falls within radius adds 0.
					int tempfwhm = 0;
					// Y nach oben
					for (i=centYPos;i<centYPos+radius;i++) {
						double curBright = calcBrightnes(centXPos, i);
						
						if (curBright < (maxBright/1.5)) {
							tempfwhm = i-centYPos;
							break;
						}
					}
					int ymax = centYPos + tempfwhm;
					fwhm += tempfwhm;
					tempfwhm = 0;
					// Y nach unten
					for (i=centYPos;i>centYPos-radius;i--) {
						double curBright = calcBrightnes(centXPos, i);
						if (curBright < (maxBright/1.5)) {
							tempfwhm = centYPos-i;
							break;
						}
					}
					int ymin = centYPos - tempfwhm;
					fwhm += tempfwhm;
					tempfwhm = 0;
					// X nach unten
					for (i=centXPos;i>centXPos-radius;i--) {
						double curBright = calcBrightnes(i, centYPos);
						
						if (curBright < (maxBright/1.5)) {
							tempfwhm = centXPos-i;
							break;
						}
					}
					int xmin = centXPos-tempfwhm;
					fwhm += tempfwhm;
					tempfwhm = 0;
					//	X nach oben
					for (i=centXPos;i<centXPos+radius;i++) {
						double curBright = calcBrightnes(i, centYPos);
						
						if (curBright < (maxBright/1.5)) {
		  					tempfwhm = i-centXPos;
							break;
						}
					}
					int xmax = centXPos+tempfwhm;
					fwhm += tempfwhm;
					// fwhm starts at 1.0, so distances 2,2,3,3 give (1+10)/2 = 5.5.
					fwhm /= 2.0;
					////////////////////////////////////////
					// ermittle den neuen, genauen Sternmittelpunkt
					centXPos = (int)(Math.round((double)(xmin+xmax)/2.0));
					centYPos = (int)(Math.round((double)(ymin+ymax)/2.0));
					centdXPos = ((double)(xmin+xmax)/2.0);
					centdYPos = ((double)(ymin+ymax)/2.0);
					// Brightness is scaled by fwhm squared so that wider stars of equal peak rank
					// brighter. The comparison below and the value stored in the Star both use
					// this scaled figure.
					maxBright = maxBright*fwhm*fwhm;
					////////////////////////////////////////
					// filter alle sterne in Centerregion mit geringerer Helligkeit
					for (i=centXPos-radius;i<centXPos+radius;i++) {
						for (int j=centYPos-radius;j<centYPos+radius;j++) {
							// Keys are Dimension(x, y), matching Star.getPos() as used in
							// findStars.
							aStar = (Star)theStars.get(new Dimension(i,j));
							if (aStar != null) {	// an der pos ist ein stern
								if (aStar.getBright() >= maxBright) {
									// An equal or brighter neighbour wins. The break leaves only
									// the inner loop, but invalid is enough to suppress the new
									// star.
									invalid = true;	// flag setzen, dass höheres objekt existiert
									aStar = null;
									
									break; // verlasse for-j
								} else {
									// A dimmer neighbour is removed, and starCount is decreased to
									// keep it in step with theStars.
									theStars.remove(new Dimension(i,j));// lösche aStar aus der hashtable
									starCount--;
									aStar=null;									
								}
							}
						}
					}
				} else { // ich bin zu nah am Rand
					invalid = true;
					aStar = null;
				}
				if (aStar==null && !invalid) {
					aStar=new Star(centXPos, centYPos, fwhm, maxBright);
					aStar.setDx(centdXPos);
					aStar.setDy(centdYPos);   
				}
			}
		}
} catch (Exception e) {e.printStackTrace();}
		return aStar;
	}
	
	/**
	 * Draws the stars defined in theStars hashtable at the
	 * offset coords x and y
	 * @param xoff
	 * @param yoff
	 * @param g
	 */
	public void drawStars(int xoff, int yoff, Graphics g) {
		if (theStars!=null) {
			Enumeration e = theStars.keys();
			while(e.hasMoreElements()) {
				Dimension d = (Dimension) e.nextElement();
				Star s = (Star) theStars.get(d);
				Double db = new Double(s.getFwhm());
				int r = db.intValue();
				// r*2/zoom can reach 0 for small stars or large zoom, and drawCircle then draws
				// size 2.
				drawCircle(xoff+d.width/zoom, yoff+d.height/zoom, r*2/zoom, g);
			}
		}
		
	}
	/**
	 * checks to see, if the dimensions of the two images are the same
	 * @param b1
	 * @param b2
	 */
	public void checkDimensions(Bild b1, Bild b2) throws IllegalDimensionException{
		if (b1.width != b2.width || b1.len != b2.len) 
			throw new IllegalDimensionException(b1.getFname()+" | "+b2.getFname());		
	}
	/**
	 * calculates the min. and max. and average brightness 
	 *
	 */
	public void calcStats() {
		double curBright;
		maxBrightness = 0;
		// Start above the 16-bit maximum of 65535 so the first pixel always sets the minimum.
		minBrightness = 65536; // initial-wert
		double sumBright = 0;
		for (int i=0;i<len;i++) {
			for (int j=0;j<width;j++) {
				curBright = calcBrightnes(j, i);
				if (curBright > maxBrightness) // helleres Pixi gefunden
					maxBrightness = curBright;
				if (curBright < minBrightness) // dunkleres Pixi gefunden
					minBrightness = curBright;
				sumBright += curBright;
			}
		}
		// An empty image gives 0.0/0, which is NaN.
		avgBrightness = sumBright / (len * width);
		SLogger.debug("MinVal = " +minBrightness);
		SLogger.debug("MaxVal = " +maxBrightness);
		SLogger.debug("AvgVal = " +avgBrightness);
	}

	public void saveStarArray() {
		String s;
		int str;
		FileWriter fw = null;
		try {
			fw = new FileWriter(getFname()+".txt");
			for (int i=0;i<starCount;i++) {
				fw.write(""+i+"\t\t"+starArray[i].getPos().getHeight()+"\t\t"+starArray[i].getPos().getWidth());
				s = ""+ starArray[i].getBright();
				// Keeps at most two decimals, for example "12.3456" becomes "12.34". Each row is
				// index, y, x: Dimension height holds y and width holds x.
				str =(s.indexOf(".")+3<s.length())?s.indexOf(".")+3:s.indexOf(".")+2;
				s = s.substring(0,str);
				fw.write("\t\t"+s+"\n");
			}
			fw.close();
			SLogger.debug( "Anzahl Sterne im array: "+starCount);
		 } catch (Exception e) {
			SLogger.debug("Error: cannot write star file >"+getFname()+".txt<; "+e);
		 } finally {
			if (fw != null) try { fw.close(); } catch (IOException e) {}
		 }
	}
	/**
	 * 	writes the image as TIFF
	 * @param fname - filename
	 * @throws IOException
	 */
	public void writeAsTiff(String fname) throws IOException {
		this.fname = fname;
		byte[] bar=new byte[255];
		SLogger.debug("Bild.writeAsTiff() Start! fname="+fname);
		TiffOutputStream tos = new TiffOutputStream(fname);
		try {
			writeTiffHeader(tos);
			writeIfd(tos);
			writeTiffStrip(tos);
		} finally {
			tos.close();
		}
		SLogger.debug("Bild.writeAsTiff() beendet! fname="+fname);
	}
		
	/**
	 * TIFF header: byte order "II" (little endian), the magic number 42, then a 4-byte offset to
	 * IFD0. IFD0 is written at 8, directly after the header.
	 */
	protected void writeTiffHeader(TiffOutputStream ras) throws IOException {
		byte[] bar = new byte[5];
		int[] theBytes = new int[5];
		ras.writeByte(0x49); 	// I (intel format)
		ras.writeByte(0x49);	// I
		ras.writeByte(0x2A); 	// = 42
		ras.writeByte(0x00);
		theBytes = getByteArray(8L);
		for (int i=0;i<4;i++)
			ras.write(theBytes[i]);
	}
	
	/**
	 * Writes IFD0 at offset 8. Each entry is 12 bytes: tag (2), type (2), count (4), then value or
	 * offset (4). The entry count written first must equal the number of entries that follow,
	 * which is 12 here.
	 */
	protected long writeIfd(TiffOutputStream ras) throws IOException {
		int[] theBytes = new int[5];
		long offset = 0x08;
		// start IFD0
		theBytes = getByteArray(12);
		ras.write(theBytes[0]); ras.write(theBytes[1]); // number of fields (always 12!!)

			theBytes = getByteArray(257); // 0x101 image length
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray((long) len);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);

			theBytes = getByteArray(256); // 0x100 image width
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray((long) width);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);

			theBytes = getByteArray(277); // 0x115 samples per pixel
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray((long) sampPerPix);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			
			// Rows per strip equals the image length, so the whole image is one strip.
			theBytes = getByteArray(278); // 0x116 rows per strip
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray((long) len);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);
						
			theBytes = getByteArray(279); // 0x117 strip byte count
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(4); 	// long
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray((long)len*width*sampPerPix*(bitsPerSamp/8)); // bytes in the strip
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			
			theBytes = getByteArray(282); // 0x11a x resolution
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(5); 	// rational
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray(168L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// offset
			ras.write(theBytes[2]); ras.write(theBytes[3]);
	
			theBytes = getByteArray(283); // 0x11b y resolution
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(5); 	// rational
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray(176L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// offset
			ras.write(theBytes[2]); ras.write(theBytes[3]);
	
			// Resolution unit 1 means no absolute unit in the TIFF standard.
			theBytes = getByteArray(296); // 0x128 resolution unit
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);

			// In the TIFF standard, compression 1 means uncompressed data.
			theBytes = getByteArray(259); // 0x103 compression
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);

			theBytes = getByteArray(262); // 0x106 photometric interpretation
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray((long) photometric);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			
			theBytes = getByteArray(273); // 0x111 strip offsets
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(4); 	// long
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
			ras.write(theBytes[2]); ras.write(theBytes[3]);
			theBytes = getByteArray(200L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
			ras.write(theBytes[2]); ras.write(theBytes[3]);

			theBytes = getByteArray(258); // 0x102 bits per sample
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			theBytes = getByteArray(3); 	// short
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			if (type==TYPE_TIFF_RGB) {
				theBytes = getByteArray(3L);
				ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=3
				ras.write(theBytes[2]); ras.write(theBytes[3]);
				// offset to the values written right after the next IFD offset
				theBytes = getByteArray(ras.getFilePointer() + 8L);
				ras.write(theBytes[0]); ras.write(theBytes[1]); 	// offset
				ras.write(theBytes[2]); ras.write(theBytes[3]);
			}
			if (type!=TYPE_TIFF_RGB) {
				theBytes = getByteArray(1L);
				ras.write(theBytes[0]); ras.write(theBytes[1]); 	// length of value=1
				ras.write(theBytes[2]); ras.write(theBytes[3]);
				theBytes = getByteArray((long) bitsPerSamp);
				ras.write(theBytes[0]); ras.write(theBytes[1]); 	// value
				ras.write(theBytes[2]); ras.write(theBytes[3]);
			}

			theBytes = getByteArray(0L);
			ras.write(theBytes[0]); ras.write(theBytes[1]); 	// Next IFD offset=0
			ras.write(theBytes[2]); ras.write(theBytes[3]); 	// wenn nach diesem IFD noch ein IFD folgt, 
																// dann hier den offset (dieser IFD-Pos+len) eintragen...

		if (type==TYPE_TIFF_RGB) {
				theBytes = getByteArray(bitsPerSamp);
				ras.write(theBytes[0]); ras.write(theBytes[1]); // BitsPerSamp red
				theBytes = getByteArray(bitsPerSamp);
				ras.write(theBytes[0]); ras.write(theBytes[1]); // BitsPerSamp green
				theBytes = getByteArray(bitsPerSamp);
				ras.write(theBytes[0]); ras.write(theBytes[1]); // BitsPerSamp blue
			}
		// x and y resolution rationals (1/1 each) at 168 and 176
		ras.seek(168L);
		for (int r=0;r<4;r++) {
			theBytes = getByteArray(1L);
			ras.write(theBytes[0]); ras.write(theBytes[1]);
			ras.write(theBytes[2]); ras.write(theBytes[3]);
		}
		// Pixel data must start exactly at 200, the value written in the strip offsets entry.
		ras.seek(200L);
		return ras.getFilePointer();
	}
	
	/**
	 * simple shortcut-Verfahren. 
	 * prepariert die funktion fr
	 * @param x
	 */
	protected double fr(double x) {
		double t1 = x + 2.0;
		if (t1>0.0) t1 = t1*t1*t1;
		else
			t1 = 0.0;
		double t2 = x + 1.0;
		if (t2>0.0) 
			t2 = 4.0*t2*t2*t2;
		else 
			t2 = 0.0;
		
		double t3;
		if (x>0.0) t3=6.0*x*x*x;
		else
			t3 = 0.0;
		double t4;
		if (x - 1.0 > 0.0) {
			t4 = (x - 1.0);
			t4 = 4.0 * t4 * t4 * t4;
		} else 
				t4 = 0.0 ;
		 
		double result = (t1 - t2 + t3 - t4) / 6.0;
		return result;
		}// fr

	/**
	 * prepariert die funktion fp
	 * @param x
	 */
	protected double fp(double x) {
				return x>0?x:0;	
	}
	

	public StarTriangle getSt() {
		return st;
	}
	/**
	 * 	sets the star-triangle to display
	 * @param st
	 */
	public void setSt(StarTriangle st) {
		// Exceptions are swallowed, for example when no frame is set. st is assigned before
		// repaint, so it is set even then.
		try {
			this.st = st;
			theFrame.repaint();
		} catch(Exception e) {}
	}
	protected void sleep(int ms) {
		try { Thread.sleep(ms); } catch(Exception e) {}
	}
	
	public void finalize() throws Throwable {
		SLogger.debug("Bild finalize() called.");
		// Stars and matches are cleared before the plane data is released.
		clearAll();
		destroyData();
		super.finalize();
	}
	/**
	 * 	calculate 16 bit Integer from two bytes
	 * @param bytes
	 * @return
	 */
	public int calcInt16(int[] bytes) {
        // Assembles two bytes in the order given by bigEnd. For {0x12,0x34} with big endian this
        // yields 0x1234 = 4660.
        if (bigEnd)
            return bytes[0] * 256 + bytes[1];
        else
            return bytes[1] * 256 + bytes[0];
    }
	/**
	 * 	calculate 32 bit Long from 4 bytes
	 * @param bytes
	 * @return
	 */
	public long calcInt32(int[] bytes) {
        // Four-byte version of calcInt16, with the byte order chosen by bigEnd.
        if (bigEnd)
            return (bytes[0] * 16777216) + (bytes[1] * 65536) + (bytes[2] * 256) + (bytes[3]);
        else
            return (bytes[3] * 16777216) + (bytes[2] * 65536) + (bytes[1] * 256) + (bytes[0]);
    }
	/**
	 * 	calculates a 4 byte array from a long
	 * @param val
	 * @return
	 */
	public int[] getByteArray(long val) {
		// Splits val into four bytes, least significant first, which is the order the "II" header
		// declares. For example, 200 gives {200,0,0,0} and 300 gives {44,1,0,0}. It holds only for
		// 0 <= val < 2^32.
		int[] bar = new int[4];
		int tmp = (int) (val / 16777216);
		bar[3] = tmp;
		val -= tmp * 16777216;
		tmp = (int) (val / 65536);
		bar[2] = tmp;
		val -= tmp * 65536;
		tmp = (int) (val / 256);
		bar[1] = tmp;
		val -= tmp * 256; 			
		bar[0] = (int) val;
		return bar;
	}
	/**
	 * 	calculates a 2 byte array from an int
	 * @param val
	 * @return
	 */
	public int[] getByteArray(int val) {
		// Two-byte form of getByteArray, low byte first, so 257 gives {1,1}. An int argument
		// selects this overload and a long argument selects the four-byte one. That is why
		// writeIfd passes tags and types as int literals and counts and values as long literals.
		int[] bar = new int[2];
		int tmp = (int) (val / 256);
		bar[1] = tmp;
		val -= tmp * 256; 			
		bar[0] = (int) val;
		return bar;
	}

	/**
	 * 	writes the image data as FITS file with 16bit intel format
	 * @param fname - filename
	 */
	public void writeAsFits(String fname) throws IOException { //!!!16bit only!!!
		String extension = ".fit";
		int[] naxis = new int[2]; // Axis sizes
		naxis[0] = width; // x-Groesse
		naxis[1] = len; // y-Groesse
		// Pixels are stored row by row, x varying fastest.
		int nax = naxis[0] * naxis[1]; // Achtung: Pixel nach dem FITS-Standard
									// geordnet (x-Achse zuerst, dann y)
		short[] data = new short[nax]; // Array mit Pixel-Daten
		int n = 0; 
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < width; j++) {
				// Shifting by Short.MIN_VALUE maps 0..65535 onto -32768..32767. The BZERO of 32768
				// below restores the original values on read.
				data[n] = (short) (calcBrightnes(j, i) + Short.MIN_VALUE);
				n++; // Zaehler erhoehen
			}
		}
		FitsHDUnit hdu0 = null;
		
		// Create HDU0
		try { 
			FitsMatrix mtx0 = new FitsMatrix(16, naxis); // keine Skalierung

		mtx0.setShortValues(0,data); // hdu0 fuellen

		double zero = Math.abs(Short.MIN_VALUE); // Zero fuer Skalierung

		FitsHeader hdr0 = mtx0.getHeader(); // Header erzeugen
		hdr0.addKeyword(new FitsKeyword("BSCALE", 1., "BSCALE value")); // Skalierung
		hdr0.addKeyword(new FitsKeyword("BZERO", zero, "BZERO value")); // Skalierung
		hdr0.addKeyword(new FitsKeyword("DATE", new Date(), "Date of writing")); // Datum
				// der Entstehung hinzufuegen
		hdu0 = new FitsHDUnit(hdr0, mtx0); // HD-Unit fertigstellen
		} // try
		catch(FitsException e) {
			SLogger.debug("Error: cannot create HDU0;"+e);
			// A header build failure ends the whole program, not just this write.
			System.exit(1);
		}

		FitsFile file = new FitsFile();
		file.addHDUnit(hdu0);
		
		int noHDU = file.getNoHDUnits();
		SLogger.debug("FITS file has "+noHDU+" HDUnits");
		

		// The ".fit" extension is appended only when the name lacks a FITS extension.
		if (GuiHelper.isFitsFileExtension(fname)) { // File to be written is good already
		}
		else {
			fname = fname + extension;
		} // else

		try {
			file.writeFile(fname);
		} // try
		catch(FitsException e) {
			SLogger.debug("Error: FITS problem in writing >"+fname+"<");
		}
		catch(IOException e) {
			SLogger.debug("Error: cannot write file >"+fname+"<");
			throw e;
		} // catch
		SLogger.debug("Bild.writeAsFits("+fname+") beendet!");
	}

	/**
	 * Only TYPE_TIFF_RGB counts as RGB. FITS and grey TIFF images both return false.
	 */
	public boolean isRGB() {
		if (type==TYPE_TIFF_RGB) return true;
		return false;
	}
	
	
	public double getAvgBrightness() {
		return avgBrightness;
	}
	public void setAvgBrightness(double avgBrightness) {
		this.avgBrightness = avgBrightness;
	}
	public double getAvgFWHM() {
		return avgFWHM;
	}
	public void setAvgFWHM(double avgFWHM) {
		this.avgFWHM = avgFWHM;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public double getMaxBrightness() {
		return maxBrightness;
	}
	public void setMaxBrightness(double maxBrightness) {
		this.maxBrightness = maxBrightness;
	}
	public double getMinBrightness() {
		return minBrightness;
	}
	public void setMinBrightness(double minBrightness) {
		this.minBrightness = minBrightness;
	}
	public int getScreenLen() {
		return screenLen;
	}
	public void setScreenLen(int screenLen) {
		this.screenLen = screenLen;
	}
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public Star[] getStarArray() {
		return starArray;
	}
	public void setStarArray(Star[] starArray) {
		this.starArray = starArray;
	}
	public int getStarCount() {
		return starCount;
	}
	
	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}
	public JInternalFrame getTheFrame() {
		return theFrame;
	}
	/**
	 * sets the JIF
	 * @param theFrame
	 */
	public void setTheFrame(JInternalFrame theFrame) {
		this.theFrame = theFrame;
	}
	public RegParams getTheParams() {
		return theParams;
	}
	public void setTheParams(RegParams theParams) {
		this.theParams = theParams;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	/**
	 * @return Returns the zoom.
	 */
	public int getZoom() {
		return zoom;
	}
	/**
	 * @param zoom The zoom to set.
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	/**
	 * @return the bits per sample
	 */
	public int getBitsPerSamp() {
		return bitsPerSamp;
	}
	/**
	 * @param bitsPerSamp the bits per sample to set
	 */
	public void setBitsPerSamp(int bitsPerSamp) {
		this.bitsPerSamp = bitsPerSamp;
	}
}
