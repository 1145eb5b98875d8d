/*
 * Abstract base for a multi-channel image whose samples live in int arrays indexed
 * data[channel][row][column], with 16-bit values as the upper bound. After pixel data is loaded or
 * changed, calcStats recomputes the brightness extremes, the non-zero average, per-channel minimum
 * and mean, and the histogram background, and other methods such as findSunCenter and
 * calcBackGround read those results. It also holds detected stars, star-triangle matches sorted by
 * getAd(), probes, bloom positions and a FITS header created on first use. Stars go through
 * initTheStars, then addStar, then createStarArray before the array is sorted, printed or saved.
 * Subclasses supply TIFF loading, combining, flat division and greyscale conversion.
 */
package de.alvatec.bild;

import de.alvatec.combination.CombinationBase;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.match.Star;
import de.alvatec.match.StarTriangle;
import de.alvatec.util.SLogger;

import java.awt.Dimension;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JInternalFrame;

public abstract class Bild
{
  public static final int PIX_MAX_VAL_16_BIT = 0xffff;
  public static final int PIX_MAX_VAL_8_BIT = 0xff;
  protected JInternalFrame theFrame;
  /**
   * Stars keyed by pixel position, so adding a star at an occupied position replaces the earlier
   * one; null until initTheStars.
   */
  protected Hashtable<Dimension, Star> theStars;
  /**
   * Pixel samples as [channel][row][column]; row count is len and column count is width.
   */
  protected int[][][] data;
  protected int width;
  protected int len;
  protected int sampPerPix;
  protected int bitsPerSamp;
  protected int photometric;
  protected boolean bigEnd;
  protected String fname;
  protected double avgBrightness;
  protected double maxBrightness;
  protected double minBrightness;
  protected double avgFWHM;
  protected double maxBrightnessRatio;
  protected double minBrightnessRatio;
  protected int[] minValPerChannel;
  protected int[] avgValPerChannel;
  protected int starCount;
  protected Star[] starArray;
  protected Vector<Dimension> vBlooms;
  protected Background backGround;
  protected List<Probe> lProbes;
  /**
   * Kept in ascending getAd() order by addMatch; each entry is a copy of the match passed in.
   */
  protected List<StarTriangle> matches;
  protected FitsHeader fitsHeader;
  protected ProgressHandler progressHandler;
  protected StarTriangle st;
  protected double zoom;
  protected int rowsPerStrip;
  protected int bytesPerRow;
  protected int compression;
  protected BildType type;
  private boolean changedSinceSave = false;

  /**
   * Defaults: zoom 1.0, 16 bits per sample, no stars, and an empty match list with room for 20
   * entries.
   */
  public Bild()
  {
    this.starCount = 0;
    this.zoom = 1.0D;
    this.matches = new ArrayList<StarTriangle>(20);
    this.bitsPerSamp = 16;
  }

  /**
   * Copies every pixel sample into new arrays and copies the header keywords into a fresh header;
   * stars, matches and probes are not carried over. Statistics are then recomputed from the copied
   * pixels.
   */
  public Bild(Bild bild)
  {
    this();
    this.data = new int[bild.sampPerPix][bild.len][bild.width];
    this.len = bild.len;
    this.width = bild.width;
    this.bitsPerSamp = bild.bitsPerSamp;
    this.bigEnd = bild.bigEnd;
    this.sampPerPix = bild.sampPerPix;
    this.type = bild.type;
    this.photometric = bild.photometric;
    getFitsHeader().cpyHeader(bild.fitsHeader);
    for (int i = 0; i < this.len; i++) {
      for (int j = 0; j < this.width; j++) {
        for (int k = 0; k < this.sampPerPix; k++) {
          this.data[k][i][j] = bild.data[k][i][j];
        }
      }
    }
    this.fname = bild.getFname();
    calcStats();
  }

  /**
   * Allocates a zero-filled l x w pixel array with the source's format and file name but copies
   * neither pixels nor header, so calcStats yields all-zero statistics until data is written.
   */
  public Bild(Bild bild, int l, int w)
  {
    this();

    this.len = l;
    this.width = w;
    this.bitsPerSamp = bild.bitsPerSamp;
    this.bigEnd = bild.bigEnd;
    this.sampPerPix = bild.sampPerPix;
    this.type = bild.type;
    this.photometric = bild.photometric;
    this.data = new int[bild.sampPerPix][l][w];

    this.fname = bild.getFname();

    calcStats();
  }

  public Bild(TiffReader tr)
  {
    this();
    this.fname = tr.getFname();

    // Image type 0 gives RGB and 1 gives grey; an intermediate-file extension overrides either to
    // RAW, and any other type code leaves the type unset unless that override applies.
    if (tr.getImgType() == 0) {
      this.type = BildType.TYPE_TIFF_RGB;
    }
    if (tr.getImgType() == 1) {
      this.type = BildType.TYPE_TIFF_GREY;
    }
    if (GuiHelper.getFileTypeFromExtension(this.fname).equals(FileType.INTERMEDIATE)) {
      this.type = BildType.TYPE_RAW;
    }
    this.width = tr.getWidth();
    this.len = tr.getLen();
    this.bitsPerSamp = tr.getBitsPerSamp();
    this.sampPerPix = tr.getSampPerPix();

    // Only the channel level is allocated; loadDataFromTiffReader must fill the rows before
    // calcStats reads them.
    this.data = new int[this.sampPerPix][][];

    // Must run before calcStats, which reads every row of every channel.
    loadDataFromTiffReader(tr);
    calcStats();
  }

  public abstract void toBW();

  public abstract void loadDataFromTiffReader(TiffReader reader);

  public abstract Bild doCombine(Bild[] images, int[] indices, CombinationBase mode)
    throws IllegalDimensionException;

  public abstract Bild doFlat(Bild flat)
    throws IllegalDimensionException;

  public void addFitsHistory(String sh)
  {
    // History lines are prefixed with "RenteBex: ".
    String s = new StringBuilder().append("RenteBex: ").append(sh).toString();
    addFitsKeyword(new FitsKeyword("HISTORY", s));
  }

  /**
   * Creates the header lazily through getFitsHeader, so the null check only matters if
   * setFitsHeader(null) was called.
   */
  @Deprecated
  public void addFitsKeyword(FitsKeyword fk)
  {
    if (this.fitsHeader == null) {
      this.fitsHeader = getFitsHeader();
    }
    this.fitsHeader.addKeyword(fk);
  }

  // Background per channel = most frequent pixel value below twice the average brightness
  protected Background calcBackGround()
  {
    // One 65536-bin histogram per channel, covering every 16-bit value; a sample above 65535
    // throws inside the try, is logged, and is left out of the count.
    int[] peakValues = new int[this.sampPerPix];
    int[][] histogram = new int[this.sampPerPix][65536];

    for (int row = 0; row < this.len; row++) {
      for (int col = 0; col < this.width; col++) {
        int val = 0;
        for (int ch = 0; ch < this.sampPerPix; ch++) {
          try {
            val = this.data[ch][row][col];
            if (val >= 0)
              histogram[ch][val] += 1;
          }
          catch (Throwable t) {
            SLogger.error(SLogger.ERROR, "Fehler: l=" + row + ", w=" + col + ", i=" + ch + ", val =" + val + ", " + t.getMessage()); }
        }
      }
    }
      int[] hMax = new int[this.sampPerPix];

      // Depends on avgBrightness, so calcStats must set that before calling this. Example:
      // avgBrightness 1200 gives limit 2400, so values 1 to 2399 are searched.
      int limit = (int)(this.avgBrightness * 2.0D);
      limit = limit < 65535 ? limit : 65535;

      // Value 0 is skipped so zero (empty) pixels never become the background; strict comparison
      // keeps the lowest value on ties, and a channel with no counts in range stays at 0.
      for (int value = 1; value < limit; value++) {
        for (int channel = 0; channel < this.sampPerPix; channel++) {
          if (histogram[channel][value] > hMax[channel])
          {
            hMax[channel] = histogram[channel][value];
            peakValues[channel] = value;
          }
        }
      }

    return new Background(peakValues);
  }

  /**
   * Mean FWHM over all stars in theStars, or 0 when there are none; a non-zero set of stars also
   * writes the mean to the REGAFWHM header keyword.
   */
  protected double calcAvgFWHM()
  {
    double starFwhmSum = 0.0D;
    if ((this.theStars != null) && (!this.theStars.isEmpty())) {
      Iterator<Star> starIterator = this.theStars.values().iterator();
      while (starIterator.hasNext()) {
        Star curStar = starIterator.next();
        starFwhmSum += curStar.getFwhm();
      }
      starFwhmSum /= this.theStars.size();
      FitsHeader fh = getFitsHeader();
      if (fh != null) {
        fh.addOrReplaceKeyword(new FitsKeyword("REGAFWHM", starFwhmSum, "avg. FWHM"));
      }
    }
    return starFwhmSum;
  }

  /**
   * Adds the background sample of each channel to that channel, clamped to 0..65535; with
   * onlyBrightPixel, samples equal to 0 are left alone. Example: 65500 + 100 becomes 65535, and 50
   * + (-80) becomes 0. A channel-count mismatch only logs an error and changes nothing.
   */
  public void addOffset(Background bg, boolean onlyBrightPixel)
  {
    int[] val = bg.getSamples();
    int i;
    int j;
    int k;
    if (val.length == getSampPerPix()) {
      SLogger.log(new StringBuilder().append("Adding offset: ").append(bg).toString());
      for (i = 0; i < this.len; i++) {
        for (j = 0; j < this.width; j++) {
          for (k = 0; k < getSampPerPix(); k++) {
            if ((!onlyBrightPixel) || (this.data[k][i][j] > 0))
            {
              this.data[k][i][j] += val[k];
              this.data[k][i][j] = (this.data[k][i][j] <= PIX_MAX_VAL_16_BIT ? this.data[k][i][j] : PIX_MAX_VAL_16_BIT);
              this.data[k][i][j] = (this.data[k][i][j] >= 0 ? this.data[k][i][j] : 0);
            }
          }
        }
      }
      SLogger.log("Adding offset done");
      // Statistics and background are rebuilt because every shifted sample changes them.
      calcStats();
      addFitsHistory("offset added");
    } else {
      SLogger.error(SLogger.ERROR, "Offset does NOT match number of samples per pixel");
    }
  }

  /**
   * Copies this image into neubild moved by (bx, by); neubild.data must already hold at least nh
   * rows and nw columns per channel, since it is not allocated here.
   */
  public Bild shiftXY(Bild neubild, int nw, int nh, int bx, int by)
  {
    long l = System.currentTimeMillis();
    SLogger.log("shifting image...");
    SLogger.debug(new StringBuilder().append("nw=").append(nw).toString());
    SLogger.debug(new StringBuilder().append("nh=").append(nh).toString());
    SLogger.debug(new StringBuilder().append("x=").append(bx).toString());
    SLogger.debug(new StringBuilder().append("y=").append(by).toString());

    by *= -1;
    bx *= -1;

    neubild.bitsPerSamp = this.bitsPerSamp;
    neubild.sampPerPix = this.sampPerPix;
    neubild.type = this.type;

    for (int i = 0; i < nh; i++)
    {
      int srcY = i + by;
      for (int j = 0; j < nw; j++)
      {
        int srcX = j + bx;
        if ((srcX < 0) || (srcY < 0) || (srcX >= this.width) || (srcY >= this.len))
        {
          for (int k = 0; k < this.sampPerPix; k++) {
            neubild.data[k][i][j] = 0;
          }
        }
        else
        {
          for (int k = 0; k < this.sampPerPix; k++) {
            neubild.data[k][i][j] = this.data[k][srcY][srcX];
          }
        }
      }
      // Pauses for zero milliseconds once per row; interruption is ignored.
      sleep(0);
    }
    neubild.calcStats();
    
    long l2 = System.currentTimeMillis();
    SLogger.debug(new StringBuilder().append("ShiftXY done in ").append(l2 - l).append("ms").toString());
    return neubild;
  }

  /**
   * Fills the half-open ranges [minW, maxW) by [minH, maxH) with farbe, which needs one entry per
   * channel; an out-of-range index stops the fill with pixels before it already written.
   */
  public void fillRect(int minW, int minH, int maxW, int maxH, int[] farbe)
  {
    try
    {
      for (int i = minH; i < maxH; i++) {
        for (int j = minW; j < maxW; j++)
          for (int k = 0; k < this.sampPerPix; k++)
            this.data[k][i][j] = farbe[k];
      }
    }
    catch (IndexOutOfBoundsException e) {
      SLogger.error(e);
    }
  }

  /**
   * Uses maxBrightness from calcStats, so stats must be current: pixels above a third of it count
   * as disc. The top and bottom bright rows bound y, the leftmost first bright pixel of any row
   * gives the left edge, and the right edge is the furthest first dim pixel after a bright run.
   */
  public Star findSunCenter()
  {
    int middleWidthLimit1 = 999999;
    int middleWidthLimit2 = 0;
    int middleHeightLimit1 = 999999;
    int middleHeightLimit2 = 0;
    int iYLine = 0;
    int iXLine = 0;
    double brightness = 0.0D;

    boolean isRowReferenceSun = false;
    boolean isColumnReferenceSun = false;

    for (int j = 0; j < this.len; j++) {
      isRowReferenceSun = false;
      for (int i = 0; i < this.width; i++)
      {
        brightness = calcBrightnes(i, j);
        if (brightness > this.maxBrightness / 3.0D) {
          if ((!isRowReferenceSun) && (i < middleWidthLimit1)) {
            middleWidthLimit1 = i;
            isRowReferenceSun = true;
          }
          if (!isColumnReferenceSun) {
            middleHeightLimit1 = j;
            isColumnReferenceSun = true;
          }
          // Overwritten for every bright pixel, so it ends as the last row containing one.
          middleHeightLimit2 = j;
        }
        else if (isRowReferenceSun && (i > middleWidthLimit2)) {
          middleWidthLimit2 = i;
          break;
        }
      }
    }
    SLogger.debug(new StringBuilder().append("xmin = ").append(middleWidthLimit1).toString());
    SLogger.debug(new StringBuilder().append("xmax = ").append(middleWidthLimit2).toString());
    SLogger.debug(new StringBuilder().append("y = ").append(iYLine).toString());

    // Midpoint of the bounds. Example: bright rows 100 to 300 and columns 150 to 349, with column
    // 350 dim, give y = 100 + 200/2 = 200 and x = 150 + 200/2 = 250.
    int middleHeight = middleHeightLimit1 + (middleHeightLimit2 - middleHeightLimit1) / 2;
    int middleWidth = middleWidthLimit1 + (middleWidthLimit2 - middleWidthLimit1) / 2;

    // The brightness passed on is the value of the last pixel examined in the scan.
    return new Star(middleWidth, middleHeight, brightness);
  }

  public double calcBrightnes(int i, int j)
  {
    return BildHelper.calcBrightnes(getData(i, j), this.sampPerPix);
  }

  /**
   * toUse holds indices into bilder; every selected image must match this image in width, length
   * and RGB-ness before the subclass combine runs.
   */
  public Bild combine(Bild[] bilder, int[] toUse, CombinationBase mode)
    throws IllegalDimensionException
  {
    int i = 0;
    boolean colorCheck = isRGB();
    // Progress is sized to one step per row of this image.
    initProgress();

    for (i = 0; i < toUse.length; i++) {
      if ((this.width != bilder[toUse[i]].getWidth()) || (this.len != bilder[toUse[i]].getLen())) {
        throw new IllegalDimensionException(bilder[toUse[i]].getFname());
      }
      if (colorCheck != bilder[toUse[i]].isRGB()) {
        throw new IllegalDimensionException("Images have different types!");
      }
    }
    return doCombine(bilder, toUse, mode);
  }

  protected void incrementProgress()
  {
    if (this.progressHandler != null)
      this.progressHandler.countMainStep();
  }

  protected void initProgress()
  {
    if (this.progressHandler != null)
      this.progressHandler.setSteps(this.len, 1);
  }

  public void addProbe(Probe rect)
  {
    if (this.lProbes == null) {
      this.lProbes = new ArrayList<Probe>();
    }
    this.lProbes.add(rect);
  }

  /**
   * Finds the first match whose getAd() is at least the new one and inserts before it, keeping
   * ascending order. Example: values 1, 3, 5 and a new 3 give insertion at index 1.
   */
  public void addMatch(StarTriangle match)
  {
    int i = 0;
    for (i = 0; i < this.matches.size(); i++) {
      StarTriangle tt = this.matches.get(i);
      if (match.getAd() <= tt.getAd())
      {
        break;
      }
    }
    this.matches.add(i, new StarTriangle(match));
  }

  /**
   * Used as a set: the star indices of all three vertices of every match, with each repeated index
   * stored once.
   */
  public Hashtable<Integer, Integer> getMatchStarIndices()
  {
    Hashtable th = new Hashtable();
    int max = this.matches.size();
    for (int i = 0; i < max; i++) {
      StarTriangle st = getMatch(i);
      Star s = st.getS1();
      th.put(new Integer(s.getIndex()), new Integer(s.getIndex()));
      s = st.getS2();
      th.put(new Integer(s.getIndex()), new Integer(s.getIndex()));
      s = st.getS3();
      th.put(new Integer(s.getIndex()), new Integer(s.getIndex()));
    }
    return th;
  }

  public StarTriangle getMatch(int ix)
  {
    return this.matches.get(ix);
  }

  public StarTriangle getFirstVerifiedMatch()
  {
    for (int i = 0; i < this.matches.size(); i++) {
      StarTriangle st = getMatch(i);
      if (st.isVerified()) {
        return st;
      }
    }
    return null;
  }

  public int getNumMatches()
  {
    return this.matches.size();
  }

  public void clearAll()
  {
    clearMatches();
    clearTheStars();
    clearProbes();
  }

  public void clearProbes()
  {
    if (this.lProbes != null) {
      this.lProbes.clear();
    }
    this.lProbes = null;
  }

  private void clearTheStars()
  {
    if (this.theStars != null) {
      this.theStars.clear();
    }
    this.theStars = null;
    this.starArray = null;
    this.starCount = 0;
  }

  public void initTheStars()
  {
    clearTheStars();
    this.theStars = new Hashtable<Dimension, Star>();
  }

  /**
   * Replaces the list as well as clearing it, so a list obtained earlier through getMatches no
   * longer tracks this image.
   */
  public void clearMatches()
  {
    this.matches.clear();
    this.matches = new ArrayList<StarTriangle>(20);
  }

  public void removeInvalidMatches()
  {
    int i = 0;
    SLogger.log("removing invalid matches...");
    // The index advances only when a match is kept, because remove shifts the next element into
    // position i.
    while (i < this.matches.size()) {
      if (!getMatch(i).isVerified())
        this.matches.remove(i);
      else
        i++;
    }
  }

  public void printStarArray()
  {
    for (int i = 0; i < this.starCount; i++) {
      SLogger.log(new StringBuilder().append("X=").append(this.starArray[i].getX())
              .append(", Y=").append(this.starArray[i].getY())
              .append(", B=").append(this.starArray[i].getBrightness())
              .append(", FWHM=").append(this.starArray[i].getFwhm()).toString());
    }
    SLogger.log(new StringBuilder().append("Anzahl Sterne im array: ").append(this.starCount).toString());
  }

  /**
   * Star acts as the comparator, ordering by the given sort criterion; starArray must exist from
   * createStarArray.
   */
  public void sortStarArray(int sortOrder) {
    Star sterne = new Star();
    sterne.setSortCriteria(sortOrder);
    Arrays.sort(this.starArray, sterne);
  }

  /**
   * Requires initTheStars first. The count rises even when a star at the same position is
   * replaced; createStarArray later resets it to the real size.
   */
  public void addStar(Star s) {
    this.theStars.put(s.getPos(), s);
    this.starCount += 1;
  }

  /**
   * Copies the stars in Hashtable enumeration order, which is unspecified, so sortStarArray is
   * needed for a defined order; also updates avgFWHM and its header keyword.
   */
  public void createStarArray() {
    if (this.theStars != null) {
      this.starArray = new Star[this.theStars.size()];
      Enumeration<Star> en = this.theStars.elements();
      int count = 0;
      while (en.hasMoreElements()) {
        Star s = en.nextElement();
        this.starArray[count] = s;
        count++;
      }
      this.starCount = count;
      this.avgFWHM = calcAvgFWHM();
    }
    else {
      this.starCount = 0;
    }
  }

  /**
   * Collects, column by column, each pixel brighter than bloomBarrier plus its dim upper and lower
   * neighbours and its right neighbour when that is at or below both barriers. Positions can
   * repeat, and each call starts a new vector.
   */
  public void findBloom(int bloomBarrier, int ignoreBarrier)
  {
    this.vBlooms = new Vector<Dimension>();
    SLogger.log("Searching blooms start.");
    for (int i = 0; i < this.width; i++) {
      for (int j = 0; j < this.len; j++) {
        double br = calcBrightnes(i, j);
        if (br > bloomBarrier) {
          if ((j - 1 >= 0) && (calcBrightnes(i, j - 1) <= bloomBarrier)) {
            Dimension dim = new Dimension(i, j - 1);
            this.vBlooms.addElement(dim);
          }

          Dimension dim = new Dimension(i, j);
          this.vBlooms.addElement(dim);
          if ((j + 1 < this.len) && (calcBrightnes(i, j + 1) <= bloomBarrier)) {
            dim = new Dimension(i, j + 1);
            this.vBlooms.addElement(dim);
          }

          if (i + 1 < this.width) {
            double bright_right = calcBrightnes(i + 1, j);
            if ((bright_right <= bloomBarrier) && (bright_right <= ignoreBarrier)) {
              dim = new Dimension(i + 1, j);
              this.vBlooms.addElement(dim);
            }
          }
        }
      }
    }
    SLogger.log("Searching blooms finished.");
  }

  /**
   * Compares only width and length; channel count and type are not checked.
   */
  public static void checkDimensions(Bild img1, Bild img2)
    throws IllegalDimensionException
  {
    if ((img1.width != img2.width) || (img1.len != img2.len))
      throw new IllegalDimensionException(new StringBuilder().append(img1.getFname()).append(" | ").append(img2.getFname()).toString());
  }

  /**
   * maxBrightness and minBrightness cover every pixel, while avgBrightness averages only pixels
   * whose brightness is above 0. Example: brightness values 0, 100 and 300 give minimum 0, maximum
   * 300 and average 200.
   */
  public void calcStats()
  {
    double sumBrightness = 0.0D;
    long bNonZeroPixel = 0L;
    this.maxBrightness = 0.0D;
    this.minBrightness = 65536.0D;
    double[] sumDown = new double[this.sampPerPix];
    // The per-channel arrays are allocated only on the first call and sized by sampPerPix at that
    // time.
    if (this.minValPerChannel == null) {
      this.minValPerChannel = new int[this.sampPerPix];
      this.avgValPerChannel = new int[this.sampPerPix];
    }
    for (int i = 0; i < this.sampPerPix; i++) {
      // Start value for the minimum search; zero samples are ignored, so a channel with no
      // non-zero sample keeps 99999.
      this.minValPerChannel[i] = 99999;
      sumDown[i] = 0.0D;
    }

    for (int j = 0; j < this.len; j++) {
      for (int i = 0; i < this.width; i++) {
        double val = calcBrightnes(i, j);
        if (val > this.maxBrightness) {
          this.maxBrightness = val;
        }
        if (val < this.minBrightness) {
          this.minBrightness = val;
        }
        if (val > 0.0D) {
          sumBrightness += val;
          bNonZeroPixel += 1L;
        }
        for (int k = 0; k < this.sampPerPix; k++) {
          sumDown[k] += this.data[k][j][i];
          if ((this.data[k][j][i] < this.minValPerChannel[k]) && (this.data[k][j][i] > 0)) {
            this.minValPerChannel[k] = this.data[k][j][i];
          }
        }
      }
    }

    for (int k = 0; k < this.sampPerPix; k++) {
      // This mean includes zero samples; for an empty image the division yields NaN, which
      // Math.round turns into 0.
      this.avgValPerChannel[k] = ((int)Math.round(sumDown[k] / (this.len * this.width)));
      SLogger.log(new StringBuilder().append("AvgVal channel[").append(k).append("] = ").append(this.avgValPerChannel[k]).toString());
    }

    this.avgBrightness = (sumBrightness / (bNonZeroPixel > 0L ? bNonZeroPixel : 1L));

    // Must follow the avgBrightness assignment, because the background search limit is derived
    // from it.
    this.backGround = calcBackGround();
    SLogger.log(new StringBuilder().append("MinVal = ").append(this.minBrightness).toString());
    SLogger.log(new StringBuilder().append("MaxVal = ").append(this.maxBrightness).toString());
    SLogger.log(new StringBuilder().append("AvgVal = ").append(this.avgBrightness).toString());
    SLogger.log(new StringBuilder().append("BckGnd = ").append(this.backGround).toString());
  }

  /**
   * Writes one line per star to the file name plus ".txt": index, the position's height and width,
   * and the brightness cut to two decimals without rounding. Any failure is logged and not
   * rethrown.
   */
  public void saveStarArray()
  {
    try {
      FileWriter fw = new FileWriter(new StringBuilder().append(getFname()).append(".txt").toString());
      for (int i = 0; i < this.starCount; i++) {
        fw.write(new StringBuilder().append("").append(i).append("\t\t").append(this.starArray[i].getPos().getHeight()).append("\t\t").append(this.starArray[i].getPos().getWidth()).toString());
        String bright = new StringBuilder().append("").append(this.starArray[i].getBrightness()).toString();
        // Keeps up to two digits after the point. Example: "1234.5678" becomes "1234.56", while
        // "12.5" is too short for two and stays "12.5".
        bright = bright.substring(0, bright.indexOf(".") + 3 <= bright.length() ? bright.indexOf(".") + 3 : bright.indexOf(".") + 2);
        fw.write(new StringBuilder().append("\t\t").append(bright).append("\n").toString());
      }
      fw.close();
      SLogger.log(new StringBuilder().append("Anzahl Sterne im array: ").append(this.starCount).toString());
    }
    catch (Exception e)
    {
      SLogger.error(e);
    }
  }

  /**
   * Cubic B-spline kernel written as a sum of truncated cubes. Example: fr(0) = (8 - 4)/6 = 0.667,
   * and fr(1) = (27 - 32 + 6)/6 = fr(-1) = 1/6.
   */
  protected double fr(double arg)
  {
    double v2 = arg + 2.0D;
    double v1 = arg + 1.0D;
    v2 = v2 > 0.0D ? v2 * v2 * v2 : 0.0D;
    v1 = v1 > 0.0D ? 4.0D * (v1 * v1 * v1) : 0.0D;
    double v0 = arg > 0.0D ? 6.0D * (arg * arg * arg) : 0.0D;
    double v1neg = arg - 1.0D;
    v1neg = v1neg > 0.0D ? 4.0D * (v1neg * v1neg * v1neg) : 0.0D;
    return (v2 - v1 + v0 - v1neg) / 6.0D;
  }

  /**
   * Positive part: returns arg when above 0, otherwise 0.
   */
  protected double fp(double arg)
  {
    return 0.0D < arg ? arg : 0.0D;
  }

  public StarTriangle getSt()
  {
    return this.st;
  }

  /**
   * The field is set before the repaint, so a failed repaint, such as one with no frame set, is
   * caught and ignored and the new value stays.
   */
  public void setSt(StarTriangle st)
  {
    try {
      this.st = st;
      this.theFrame.repaint();
    }
    catch (Exception localException)
    {
    }
  }

  protected void sleep(int ix)
  {
    try {
      Thread.sleep(ix);
    }
    catch (Exception localException) {
    }
  }

  /**
   * Empties matches, stars and probes and drops the pixel arrays when the object is collected.
   */
  @Override
  public void finalize() throws Throwable {
    SLogger.log("Bild finalize() called.");
    clearAll();
    destroyData();
    super.finalize();
  }

  /**
   * Only the TIFF and FITS RGB types count as colour; RAW and grey types do not.
   */
  public boolean isRGB()
  {
    return (this.type == BildType.TYPE_TIFF_RGB) || (this.type == BildType.TYPE_FITS_RGB);
  }

  public int[][][] getData()
  {
    return this.data;
  }

  public void setData(int[][][] data) {
    this.data = data;
  }

  /**
   * Takes column first, then row, the reverse of the array's index order; daten needs one entry
   * per channel.
   */
  public void setData(int w, int l, int[] daten) {
    for (int i = 0; i < this.sampPerPix; i++)
      this.data[i][l][w] = daten[i];
  }

  /**
   * Returns a new array with this pixel's sample from each channel, column first, then row.
   */
  public int[] getData(int w, int l)
  {
    int[] daten = new int[this.sampPerPix];
    for (int i = 0; i < this.sampPerPix; i++) {
      daten[i] = this.data[i][l][w];
    }
    return daten;
  }

  protected void destroyData()
  {
    this.data = null;
  }

  public double getAvgBrightness() {
    return this.avgBrightness;
  }

  public void setAvgBrightness(double avgBrightness) {
    this.avgBrightness = avgBrightness;
  }

  public double getAvgFWHM() {
    return this.avgFWHM;
  }

  public void setAvgFWHM(double avgFWHM) {
    this.avgFWHM = avgFWHM;
  }

  public String getFname() {
    return this.fname;
  }

  public void setFname(String fname) {
    this.fname = fname;
  }

  public int getLen() {
    return this.len;
  }

  public void setLen(int len) {
    this.len = len;
  }

  public double getMaxBrightness() {
    return this.maxBrightness;
  }

  public void setMaxBrightness(double maxBrightness) {
    this.maxBrightness = maxBrightness;
  }

  public double getMinBrightness() {
    return this.minBrightness;
  }

  public void setMinBrightness(double minBrightness) {
    this.minBrightness = minBrightness;
  }

  public Star[] getStarArray() {
    return this.starArray;
  }

  public void setStarArray(Star[] starArray) {
    this.starArray = starArray;
  }

  public int getStarCount() {
    return this.starCount;
  }

  public void setStarCount(int starCount) {
    this.starCount = starCount;
  }

  public JInternalFrame getTheFrame() {
    return this.theFrame;
  }

  public void setTheFrame(JInternalFrame theFrame) {
    this.theFrame = theFrame;
  }

  public int getWidth() {
    return this.width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getBitsPerSamp() {
    return this.bitsPerSamp;
  }

  public void setBitsPerSamp(int bitsPerSamp) {
    this.bitsPerSamp = bitsPerSamp;
  }

  public int getSampPerPix() {
    return this.sampPerPix;
  }

  public void setSampPerPix(int sampPerPix) {
    this.sampPerPix = sampPerPix;
  }

  public Background getBackGround() {
    return this.backGround;
  }

  public void setBackGround(Background nUntergrund) {
    this.backGround = nUntergrund;
  }

  public List<Probe> getLProbes() {
    return this.lProbes;
  }

  public void setLProbes(List<Probe> probes) {
    this.lProbes = probes;
  }

  public int[] getMinValPerChannel() {
    return this.minValPerChannel;
  }

  public void setMinValPerChannel(int[] minValPerChannel) {
    this.minValPerChannel = minValPerChannel;
  }

  public ProgressHandler getProgressHandler() {
    return this.progressHandler;
  }

  public void setProgressHandler(ProgressHandler progress) {
    this.progressHandler = progress;
  }

  public Hashtable<Dimension, Star> getTheStars() {
    return this.theStars;
  }

  /**
   * Creates the header on first use bound to this image, so callers never receive null from it.
   */
  public FitsHeader getFitsHeader()
  {
    if (this.fitsHeader == null) {
      this.fitsHeader = new FitsHeader(this);
    }
    return this.fitsHeader;
  }

  public void setFitsHeader(FitsHeader fitsHeader) {
    this.fitsHeader = fitsHeader;
  }

  public double getZoom() {
    return this.zoom;
  }

  public void setZoom(double zoom) {
    this.zoom = zoom;
  }

  public BildType getType() {
    return this.type;
  }

  public void setType(BildType type) {
    this.type = type;
  }

  public boolean isChangedSinceSave() {
    return this.changedSinceSave;
  }

  public void setChangedSinceSave(boolean changedSinceSave) {
    this.changedSinceSave = changedSinceSave;
  }

  public int getPhotometric() {
    return this.photometric;
  }

  public void setPhotometric(int photometric) {
    this.photometric = photometric;
  }

  public boolean isBigEnd() {
    return this.bigEnd;
  }

  public void setBigEnd(boolean bigEnd) {
    this.bigEnd = bigEnd;
  }

  public int[] getAvgValPerChannel() {
    return this.avgValPerChannel;
  }

  public List<StarTriangle> getMatches() {
    return this.matches;
  }
  /**
   * Callers should pass a list sorted by getAd(), since addMatch inserts assuming that order.
   */
  public void setMatches(List<StarTriangle> lst) {
    this.matches = lst;
  }
}
