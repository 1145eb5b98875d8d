package de.alvatec.bild;

import de.alvatec.fits.FitsConst;
import de.alvatec.fits.FitsException;
import de.alvatec.fits.FitsFile;
import de.alvatec.fits.FitsHDUnit;
import de.alvatec.fits.FitsHeader;
import de.alvatec.fits.FitsKeyword;
import de.alvatec.fits.FitsMatrix;
import de.alvatec.match.Star;
import de.alvatec.match.Trans;
import de.alvatec.tiff.TiffOutputStream;
import de.alvatec.tiff.TiffReader;
import de.alvatec.util.SLogger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;

/**
 * This class holds the data (colored) of an image and implements
 * some image processing methods.<br>
 * Most methods are pixelwise operations working on every single pixel!
 */
public class RGBBild extends Bild {

  /**
   * Red color plane of the image
   */
  private int[][] r;

  /**
   * green color plane of the image
   */
  private int[][] g;

  /**
   * blue color plane of the image
   */
  private int[][] b;

  /**
   * Create a new instance.
   */
  public RGBBild() {
    super();
    // Photometric 2 with three samples per pixel is the TIFF RGB layout. The planes stay null
    // until a size is given.
    this.photometric = 2;
    this.theStars = null;
    this.st = null;
    this.sampPerPix = 3;
  }

  /**
   * Create a new RGBBild with certain dimensions. Data matrices are created.
   *
   * @param len   Number of rows
   * @param width Number of columns
   */
  public RGBBild(int len, int width) {
    this();
    r = new int[len][width];
    g = new int[len][width];
    b = new int[len][width];
    this.len = len;
    this.width = width;
  }

  /**
   * Copy constructor
   *
   * @param aBild
   */
  public RGBBild(RGBBild aBild) {
    this();
    r = new int[aBild.len][aBild.width];
    g = new int[aBild.len][aBild.width];
    b = new int[aBild.len][aBild.width];
    this.len = aBild.len;
    this.width = aBild.width;
    this.bitsPerSamp = aBild.bitsPerSamp;
    this.bigEnd = aBild.bigEnd;
    this.sampPerPix = aBild.sampPerPix;
    this.type = aBild.type;

    // This is a deep copy, so later changes to either image do not affect the other.
    for (int i = 0; i < len; i++) {
      for (int j = 0; j < width; j++) {
        this.r[i][j] = aBild.r[i][j];
        this.g[i][j] = aBild.g[i][j];
        this.b[i][j] = aBild.b[i][j];
      }
    }
    this.fname = aBild.getFname();
    calcStats();
  }


  /**
   * Create a new RGBBild from a given TiffReader object.
   *
   * @param tr TiffReader Object
   */
  public RGBBild(TiffReader tr) {
    super(tr);
    this.photometric = 2;
    this.theStars = null;
    this.st = null;
  }


  /**
   * Get Data from TiffReader instance.
   *
   * @param tr TiffReader instance
   */
  public void getDataFromTiffReader(TiffReader tr) {
    // Only the planes are taken over. width, len and the sample format are not updated here.
    this.r = tr.getR();
    this.g = tr.getG();
    this.b = tr.getB();
  }

  /**
   * De-allocates memory for all data arrays.
   */
  protected void destroyData() {
    // Afterwards every pixel method throws NullPointerException until the planes are assigned
    // again.
    r = null;
    g = null;
    b = null;
  }


  /**
   * write the three color planes as separate fits files
   * into a given directory. The filenames get a
   * prefix indicating the color plane.
   *
   * @param dir   directory to write to
   * @param fname filename without extensions
   */
  public void writeAsSplitedFits(String dir, String fname) throws IOException {
    final String extension = ".fit";
    // Short.MIN_VALUE is widened to int before Math.abs, so zero is 32768.0. This offset maps
    // signed 16-bit storage back to 0..65535.
    double zero = Math.abs(Short.MIN_VALUE);
    try {
      // FITS lists the fastest-varying axis first, so the first axis is the column count, and the
      // pixels are filled row by row to match.
      int[] naxis = new int[2];
      naxis[0] = width;
      naxis[1] = len;
      int nax = naxis[0] * naxis[1];
      short[] data = new short[nax];
      int n = 0;
      // red
      for (int i = 0; i < len; i++) {
        for (int j = 0; j < width; j++) {
          // Adding 32768 and casting to short keeps the low 16 bits, which are the same bits as
          // subtracting 32768. With BZERO = 32768 a reader gets the value back: 0 is stored as
          // -32768 and 65535 as 32767. Values outside 0..65535 wrap.
          data[n] = (short) (r[i][j] - Short.MIN_VALUE);
          n++;
        }
      }
      FitsHDUnit hdu0 = null;
      // BITPIX 16 means signed 16-bit integers in FITS, which is why the planes are shifted into
      // the short range.
      FitsMatrix mtx0 = new FitsMatrix(16, naxis);
      mtx0.setShortValues(0, data);
      FitsHeader hdr0 = mtx0.getHeader();
      FitsKeyword kw;
      kw = new FitsKeyword("BSCALE", 1.0, "BSCALE value");
      hdr0.addKeyword(kw);
      kw = new FitsKeyword("BZERO", zero, "BZERO value");
      hdr0.addKeyword(kw);
      hdr0.addKeyword(new FitsKeyword("", ""));
      hdr0.addKeyword(new FitsKeyword("DATE", new Date(), "Date of writing"));
      hdu0 = new FitsHDUnit(hdr0, mtx0);
      FitsFile file = new FitsFile();
      file.addHDUnit(hdu0);
      int noHDU = file.getNoHDUnits();
      SLogger.debug("FITS file has " + noHDU + " HDUnits");
      // dir is used as a prefix unchanged, so it must already end with a path separator. The plane
      // letter goes in front of the name, e.g. "R_m42.fit".
      file.writeFile(dir + "R_" + fname + extension);

      // green
      naxis = new int[2];
      naxis[0] = width;
      naxis[1] = len;
      nax = naxis[0] * naxis[1];
      data = new short[nax];
      n = 0;
      n = 0;
      for (int i = 0; i < len; i++) {
        for (int j = 0; j < width; j++) {
          data[n] = (short) (g[i][j] - Short.MIN_VALUE);
          n++;
        }
      }
      hdu0 = null;
      mtx0 = new FitsMatrix(16, naxis);
      mtx0.setShortValues(0, data);
      hdr0 = mtx0.getHeader();
      kw = new FitsKeyword("BSCALE", 1.0, "BSCALE value");
      hdr0.addKeyword(kw);
      kw = new FitsKeyword("BZERO", zero, "BZERO value");
      hdr0.addKeyword(kw);
      hdr0.addKeyword(new FitsKeyword("", ""));
      hdr0.addKeyword(new FitsKeyword("DATE", new Date(), "Date of writing"));
      hdu0 = new FitsHDUnit(hdr0, mtx0);
      file = new FitsFile();
      file.addHDUnit(hdu0);
      noHDU = file.getNoHDUnits();
      SLogger.debug("FITS file has " + noHDU + " HDUnits");
      file.writeFile(dir + "G_" + fname + extension);

      // blue
      naxis = new int[2];
      naxis[0] = width;
      naxis[1] = len;
      nax = naxis[0] * naxis[1];
      data = new short[nax];
      n = 0;
      n = 0;
      for (int i = 0; i < len; i++) {
        for (int j = 0; j < width; j++) {
          data[n] = (short) (b[i][j] - Short.MIN_VALUE);
          n++;
        }
      }
      hdu0 = null;
      mtx0 = new FitsMatrix(16, naxis);
      mtx0.setShortValues(0, data);
      hdr0 = mtx0.getHeader();
      kw = new FitsKeyword("BSCALE", 1.0, "BSCALE value");
      hdr0.addKeyword(kw);
      kw = new FitsKeyword("BZERO", zero, "BZERO value");
      hdr0.addKeyword(kw);
      hdr0.addKeyword(new FitsKeyword("", ""));
      hdr0.addKeyword(new FitsKeyword("DATE", new Date(), "Date of writing"));
      hdu0 = new FitsHDUnit(hdr0, mtx0);
      file = new FitsFile();
      file.addHDUnit(hdu0);
      noHDU = file.getNoHDUnits();
      SLogger.debug("FITS file has " + noHDU + " HDUnits");
      file.writeFile(dir + "B_" + fname + extension);

    } catch (FitsException e) {
      // A FITS error is only reported. A failure stops the remaining planes, and files already
      // written stay on disk.
      System.err.println("Error: FITS problem in writing >" + fname + "<");
    } catch (IOException e) {
      System.err.println("Error: cannot write file >" + fname + "<");
      throw e;
    }
    SLogger.debug("RGBBild.writeAsFits() beendet!");
  }

  /**
   * writes the image in RGB strip to file.<br>
   * Pixel order:
   * <pre>
   * r_0_0,g_0_0,b_0_0,r_0_1,g_0_1,b_0_1,...,r_0_n,g_0_n,b_0_n
   * </pre>
   * A "." is written for every line to STDOUT to indicate
   * the progress of the saving process!<br>
   * A "#" will be written at the end.
   *
   * @param ras TiffOutputStream to write to
   * @throws IOException if writing cannot be done
   */
  protected void writeTiffStrip(TiffOutputStream ras) throws IOException {
    int theBytes[] = new int[3];
    for (int y = 0; y < len; y++) {
      for (int x = 0; x < width; x++) {
        // Only 16 and 8 bits per sample are written. Any other depth writes no pixel data.
        if (bitsPerSamp == 16) {
          // Each 16-bit sample goes out as two bytes, in the order getByteArray returns them.
          theBytes = getByteArray(r[y][x]);
          ras.write(theBytes[0]);
          ras.write(theBytes[1]);
          theBytes = getByteArray(g[y][x]);
          ras.write(theBytes[0]);
          ras.write(theBytes[1]);
          theBytes = getByteArray(b[y][x]);
          ras.write(theBytes[0]);
          ras.write(theBytes[1]);
        } else if (bitsPerSamp == 8) {
          ras.write(r[y][x]);
          ras.write(g[y][x]);
          ras.write(b[y][x]);
        }
      }
      sleep(0);
      SLogger.print(".");

    }
    SLogger.println("#");
  }


  /**
   * Read color data from a TIFF file with an instance of
   * <TT>TiffReader</TT>.
   *
   * @param fname Name of file to read
   * @throws IOException if a problem is recognized during reading
   */
  public void readFromTiff(String fname) throws IOException {
    // fname is set before reading, so it changes even when reading fails.
    this.fname = fname;
    try {
      TiffReader tr = new TiffReader(fname);
      this.type = 0;
      tr.readFromTiff();
      this.r = tr.getR();
      this.g = tr.getG();
      this.b = tr.getB();
      this.width = tr.getWidth();
      this.len = tr.getLen();
      this.bitsPerSamp = tr.getBitsPerSamp();
      this.sampPerPix = tr.getSampPerPix();
      calcStats();

    } catch (IOException e) {
      SLogger.debug("RGBBild.readFromTiff() IOException! " + e.getMessage());
      throw e;
    }
  }


  /**
   * Read FITS file.
   *
   * @param fname filename to read from
   * @throws IOException if a problem is recognized during reading
   */
  public void readFromFits(String fname) throws IOException {
    this.fname = fname;
    FitsFile file = null;
    this.type = 2;
    try {
      // read and display header
      file = new FitsFile(fname);
      int noHDU = file.getNoHDUnits();
      SLogger.debug("FITS file has " + noHDU + " HDUnits");
      for (int i = 0; i < noHDU; i++) {
        FitsHDUnit hdu = file.getHDUnit(i);
        FitsHeader hdr = hdu.getHeader();

        int noKw = hdr.getNoKeywords();
        int type = hdr.getType();
        int size = (int) hdr.getDataSize();
        SLogger.debug("  " + i + ": >" + hdr.getName() + "< of type >"
                + FitsConst.getType(type) + "< with " + noKw + " keywords"
                + " and " + size + " bytes of data");
        SLogger.debug("   Keywords:");

        Enumeration keywords = hdr.getKeywords();
        while (keywords.hasMoreElements()) {
          FitsKeyword kw = (FitsKeyword) keywords.nextElement();
          SLogger.debug("     " + kw.getName());
          switch (kw.getType()) {
            case 1:
              SLogger.debug("(C) " + kw.getComment());
              break;
            case 2:
              SLogger.debug("(S)= '" + kw.getString() + "'");
              break;
            case 3:
              SLogger.debug("(B)= " + kw.getBool());
              break;
            case 4:
              SLogger.debug("(I)= " + kw.getInt());
              break;
            case 5:
              SLogger.debug("(R)= " + kw.getReal());
              break;
            case 6:
              SLogger.debug("(D)= " + kw.getString());
              break;
          }
          if (kw.getComment().length() > 0 && kw.getType() != 1) {
            System.out.print(" / " + kw.getComment());
          }
        }
        // Only HDUs of type 1 are read as pixel data. If several are, the last one replaces the
        // earlier planes.
        if (type == 1) {
          SLogger.debug("\n  Check data matrix - compute mean and rms");
          FitsMatrix dm = (FitsMatrix) hdu.getData();
          int[] naxis = dm.getNaxis();
          double[] crval = dm.getCrval();
          double[] crpix = dm.getCrpix();
          double[] cdelt = dm.getCdelt();
          SLogger.debug("  Dimension of matrix: " + naxis.length);
          for (int n = 0; n < naxis.length; n++) {
            SLogger.debug("   Axis " + n + ": " + naxis[n]
                    + ",  " + crpix[n] + ",  " + crval[n]
                    + ",  " + cdelt[n]);
          }
          int nval = dm.getNoValues();
          if (nval > 0) {
            int ncol = naxis[0];
            // This divides the total value count by the columns: a 100 x 50 matrix gives 5000
            // values and 50 rows. Further axes only add rows.
            int nrow = nval / ncol;
            this.width = ncol;
            this.len = nrow;
            r = new int[len][width];
            g = new int[len][width];
            b = new int[len][width];
            // The FITS data is a single plane and is copied into r, g and b alike, so the image
            // becomes gray.
            bitsPerSamp = 16;
            sampPerPix = 1;
            SLogger.debug(" Npixel,row,col: " + nval + ", " + nrow + ", " + ncol);
            // statistics
            double mean = 0;
            double rms = 0;
            int npix = 0;
            int nv = 0;
            int off = 0;
            long time = System.currentTimeMillis();
            // Read row by row
            float[] data = new float[ncol];
            for (int nr = 0; nr < nrow; nr++) {
              // read a row
              try {
                dm.getFloatValues(off, ncol, data);
                for (int n = 0; n < ncol; n++) {
                  // Floats are rounded to the nearest integer, with halves going to even (2.5
                  // gives 2).
                  b[nr][n] = g[nr][n] = r[nr][n] = (int) Math.rint(data[n]);
                }
              } catch (FitsException e) {
                throw e;
              }
              // off advances by one row each time, so later rows stay aligned.
              off += ncol;
            }
            mean = mean / npix;
            rms = rms / npix - mean * mean;
            rms = 0 < rms ? Math.sqrt(rms) : 0;
            float dtime = (float) (1000.0 * (System.currentTimeMillis() - time) / nval);
            SLogger.debug("  Mean: " + (float) mean
                    + ", rms: " + (float) rms + ", Time: " + dtime
                    + " S/Mp, Pixels: " + npix);
          }
        }
      }
    } catch (FitsException e) {
      SLogger.debug("RGBBild.readFromTiff() FitsException! " + e.getMessage());
      throw new IOException(e.getMessage());
    } catch (IOException e) {
      SLogger.debug("RGBBild.readFromTiff() IOException! " + e.getMessage());
      throw e;
    }
    calcStats();
  }


  /**
   * Subtract an image. The resulting image is 'forced' to be
   * positive. I.e every color value below zero becomes zero.<br>
   * A "~", resp, "#" is written to STDOUT to indicate progress.
   *
   * @param sub the image to subtract
   * @return new RGBBild
   * @throws IllegalDimensionException
   */
  public Bild subtract(Bild sub) throws IllegalDimensionException {
    // Throws ClassCastException if sub is not an RGBBild. Dimensions are checked only after the
    // result is allocated at this image's size.
    RGBBild rgb = (RGBBild) sub;
    RGBBild resImg = new RGBBild(len, width);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.type = type;

    checkDimensions(this, sub);
    for (int y = 0; y < len; y++) {
      SLogger.print("~");
      for (int x = 0; x < width; x++) {
        // Negative differences are clamped to 0, e.g. 10 - 25 gives 0.
        resImg.r[y][x] = (r[y][x] - rgb.r[y][x] >= 0) ? r[y][x] - rgb.r[y][x] : 0;
        resImg.g[y][x] = (g[y][x] - rgb.g[y][x] >= 0) ? g[y][x] - rgb.g[y][x] : 0;
        resImg.b[y][x] = (b[y][x] - rgb.b[y][x] >= 0) ? b[y][x] - rgb.b[y][x] : 0;
      }
    }
    SLogger.println("#");
    resImg.calcStats();
    return (resImg);
  }

  /**
   * Blend a set of Files (Tiff) into this image.<br>
   * Every pixel becomes the plain average of the corresponding
   * pixels of all files.
   *
   * @param files     an array of File
   * @throws IOException               if exception during reading occurs
   * @throws IllegalDimensionException when at least one image does not match
   *                                   in dimension or type to the others.
   */
  public void blendFiles(File[] files) throws IllegalDimensionException, IOException {
    int numfiles = files.length;

    SLogger.debug("blending Files...");

    int i, j, k;
    TiffReader[] tr = new TiffReader[numfiles];
    int[][][] rows = new int[numfiles][][];
    double rot;
    double blau;
    double gruen;
    try {
      // Only the header and directory are read up front. The first file fixes size and sample
      // format; the others must match its size and have image type 0.
      for (i = 0; i < numfiles; i++) {
        tr[i] = new de.alvatec.tiff.TiffReader(files[i].getAbsolutePath());
        tr[i].readTiffHeader();
        tr[i].readIfd();
        if (i == 0) {
          this.width = tr[i].getWidth();
          this.len = tr[i].getLen();
          this.r = new int[len][width];
          this.g = new int[len][width];
          this.b = new int[len][width];
          this.bitsPerSamp = tr[i].getBitsPerSamp();
          this.sampPerPix = tr[i].getSampPerPix();
        } else {
          if (this.width != tr[i].getWidth() || this.len != tr[i].getLen()) {
            throw (new IllegalDimensionException(tr[i].getFname()));
          }
          if (tr[i].getImgType() != 0) {
            throw (new IllegalDimensionException("Images have different types!"));
          }
        }
      }
      // they all have same dimension and type
      for (j = 0; j < len; j++) {
        SLogger.print(".");
        // Rows are read in lockstep, one per reader for each image row, so only one row per file
        // is held in memory.
        for (i = 0; i < numfiles; i++) {
          rows[i] = tr[i].readRow();
        }
        for (k = 0; k < width; k++) {
          blau = 0.0;
          gruen = 0.0;
          rot = 0.0;
          for (i = 0; i < numfiles; i++) {
            // Each row entry holds a pixel's three samples, at index 0, 1 and 2 for red, green and
            // blue.
            rot += rows[i][k][0];
            gruen += rows[i][k][1];
            blau += rows[i][k][2];
          }
          // The mean is truncated: 10 and 11 give 10.
          r[j][k] = (int) (rot / numfiles);
          g[j][k] = (int) (gruen / numfiles);
          b[j][k] = (int) (blau / numfiles);
        }
      }
      SLogger.println("#");
      calcStats();
      setFname("BlendedFiles.tif");
      SLogger.debug("blending Files finished!");

    } catch (IOException e) {
      SLogger.debug("blendFiles Exception: " + e);
      throw (e);
    }

  }

  /**
   * Sigma-combine a set of Files (Tiff) into this image.<br>
   * The sigma parameter is taken from the Parameters object theParams.
   *
   * @param files an array with references to TIFF files
   * @throws IOException
   * @throws IllegalDimensionException
   */
  public void sigmaCombineFiles(File[] files) throws IllegalDimensionException, IOException {
    int numfiles = files.length;
    // sigma and the black-border setting come from theParams, which must be set before calling.
    double sigma = theParams.getCombineSigma();
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();

    SLogger.debug("blending Files...");

    int i, j, k;
    TiffReader[] tr = new TiffReader[numfiles];
    int rdata[] = new int[numfiles];
    int gdata[] = new int[numfiles];
    int bdata[] = new int[numfiles];
    int[][][] rows = new int[numfiles][][];

    try {
      for (i = 0; i < numfiles; i++) {
        tr[i] = new de.alvatec.tiff.TiffReader(files[i].getAbsolutePath());
        tr[i].readTiffHeader();
        tr[i].readIfd();
        if (i == 0) {
          this.width = tr[i].getWidth();
          this.len = tr[i].getLen();
          this.r = new int[len][width];
          this.g = new int[len][width];
          this.b = new int[len][width];
          this.bitsPerSamp = tr[i].getBitsPerSamp();
          this.sampPerPix = tr[i].getSampPerPix();
        } else {
          if (this.width != tr[i].getWidth() || this.len != tr[i].getLen()) {
            throw (new IllegalDimensionException(tr[i].getFname()));
          }
          if (tr[i].getImgType() != 0) {
            throw (new IllegalDimensionException("Images have different types!"));
          }
        }
      }
      // they all have same dimension and type
      SigmaClipper sc = new SigmaClipper(sigma, ignoreBlackBorder);
      for (j = 0; j < len; j++) {
        SLogger.print(".");
        for (i = 0; i < numfiles; i++) {
          rows[i] = tr[i].readRow();
        }
        for (k = 0; k < width; k++) {
          for (i = 0; i < numfiles; i++) {
            rdata[i] = rows[i][k][0];
            gdata[i] = rows[i][k][1];
            bdata[i] = rows[i][k][2];
          }
          // calcSigmaClip receives the same buffers for every pixel and channel, refilled before
          // each call.
          r[j][k] = sc.calcSigmaClip(rdata);
          g[j][k] = sc.calcSigmaClip(gdata);
          b[j][k] = sc.calcSigmaClip(bdata);

        }
      }
      calcStats();
      sc.printStats();
      setFname("SigmaCombinedFiles.tif");
      SLogger.println("#");
      SLogger.debug("sigma combining Files finished!");

    } catch (IOException e) {
      SLogger.debug("sigmaCombineFiles Exception: " + e);
      throw (e);
    }

  }

  /**
   * @param bilder       Bild-Array
   * @param frameIndices Index des jeweiligen Bildes
   * @param weight       Gewicht, mit dem das Bild gewichtet wird
   * @return ein RGBBild mit gewichteten Mittelwert der frameIndices
   */
  protected Bild doBlend(Bild[] bilder, int[] frameIndices, double[] weight) {
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();

    RGBBild resImg = cpyBildParam();
    RGBBild[] tmp = cpyBildArray(bilder);
    double sumWeight = calcSumWeight(weight, frameIndices.length);
    for (int l = 0; l < this.len; l++) {
      SLogger.print(".");
      for (int w = 0; w < this.width; w++) {
        double blau = 0;
        double gruen = 0;
        double rot = 0;
        double tempSumWeight = sumWeight;

        // weight is indexed by the position in frameIndices, not by the frame number.
        for (int i = 0; i < frameIndices.length; i++) {
          double tr = tmp[frameIndices[i]].r[l][w];
          double tg = tmp[frameIndices[i]].g[l][w];
          double tb = tmp[frameIndices[i]].b[l][w];
          // A pixel that is zero or negative in all three channels is left out, and its weight is
          // removed from the divisor. The remaining frames still give a weighted mean. Example:
          // with weights 1 and 3 and the second frame black there, the result is rot / 1.
          if (ignoreBlackBorder && tr <= 0 && tg <= 0 && tb <= 0) {
            tempSumWeight -= weight[i];
          } else {
            rot += tr * weight[i];
            gruen += tg * weight[i];
            blau += tb * weight[i];
          }
        }
        // The cast truncates toward zero. There is no dimension check here, so each selected frame
        // must be at least len x width.
        resImg.r[l][w] = (int) (rot / tempSumWeight);
        resImg.g[l][w] = (int) (gruen / tempSumWeight);
        resImg.b[l][w] = (int) (blau / tempSumWeight);
      }
    }
    SLogger.println("#");
    return (resImg);
  }

  /**
   * See documentation of sigmaCombine Files. This does the same job, but
   * with Images already read.
   */
  public Bild doSigmaCombine(Bild[] bilder, int[] frameIndices) throws IllegalDimensionException {
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();
    double sigma = theParams.getCombineSigma();

    RGBBild resImg = cpyBildParam();
    RGBBild[] tmp = cpyBildArray(bilder);
    int[] rtmparray = new int[frameIndices.length];
    int[] gtmparray = new int[frameIndices.length];
    int[] btmparray = new int[frameIndices.length];
    // All selected frames are checked for size and RGB type before any pixel is computed.
    for (int i = 0; i < frameIndices.length; i++) {
      SLogger.debug("frameInices[" + i + "]=" + frameIndices[i]);
      if ((tmp[frameIndices[i]].len != this.len) || (tmp[frameIndices[i]].width != this.width)) {
        throw (new IllegalDimensionException(tmp[frameIndices[i]].getFname()));
      }
      if (!tmp[frameIndices[i]].isRGB()) {
        throw (new IllegalDimensionException("Images have different types!"));
      }
    }
    // they all have same dimension and type
    SigmaClipper sc = new SigmaClipper(sigma, ignoreBlackBorder);
    for (int l = 0; l < this.len; l++) {
      SLogger.print(".");
      for (int w = 0; w < this.width; w++) {
        for (int i = 0; i < frameIndices.length; i++) {
          rtmparray[i] = tmp[frameIndices[i]].r[l][w];
          gtmparray[i] = tmp[frameIndices[i]].g[l][w];
          btmparray[i] = tmp[frameIndices[i]].b[l][w];
        }
        resImg.r[l][w] = sc.calcSigmaClip(rtmparray);
        resImg.g[l][w] = sc.calcSigmaClip(gtmparray);
        resImg.b[l][w] = sc.calcSigmaClip(btmparray);
      }
    }
    SLogger.println("#");
    sc.printStats();
    return (resImg);
  }


  /**
   * Copies sample format, compression, photometric and type, but not pixel data, bigEnd or the
   * file name. The planes start at 0.
   */
  private RGBBild cpyBildParam() {
    RGBBild resImg = new RGBBild(len, width);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.compression = compression;
    resImg.photometric = photometric;
    resImg.type = type;
    return resImg;
  }


  /**
   * Median-combine a set of Files (Tiff) into this image.<br>
   * The result contains the median value of each pixel of the input images.
   * The images in the given file set must be homogeneous, i.e. they must have
   * the same size and number format.<br>
   * Can be used to suppress transient features,
   * or as a crude combination method.
   *
   * @param files Set of Images
   * @throws IOException               when an IO exception occurs during image reading
   * @throws IllegalDimensionException when not all images have same dimension, type
   *                                   or number format
   */
  public void medianCombineFiles(File[] files) throws IOException, IllegalDimensionException {
    int numfiles = files.length;

    SLogger.debug("median Combine Files...");
    // With an odd count this is the middle index, e.g. 5 files give 2. With an even count the
    // index moves to the lower middle, e.g. 4 files give 1, and indices 1 and 2 are averaged.
    boolean oddIndices = ((numfiles / 2) * 2) != numfiles;
    int medIndex = numfiles / 2;
    // even count: average of the two middle values
    if (!oddIndices) medIndex = numfiles / 2 - 1;

    int i, j, k;
    TiffReader[] tr = new TiffReader[numfiles];
    int rot[] = new int[numfiles];
    int gruen[] = new int[numfiles];
    int blau[] = new int[numfiles];
    int[][][] rows = new int[numfiles][][];

    try {
      for (i = 0; i < numfiles; i++) {
        tr[i] = new de.alvatec.tiff.TiffReader(files[i].getAbsolutePath());
        tr[i].readTiffHeader();
        tr[i].readIfd();
        if (i == 0) {
          this.width = tr[i].getWidth();
          this.len = tr[i].getLen();
          this.r = new int[len][width];
          this.g = new int[len][width];
          this.b = new int[len][width];
          this.bitsPerSamp = tr[i].getBitsPerSamp();
          this.sampPerPix = tr[i].getSampPerPix();
        } else {
          if (this.width != tr[i].getWidth() || this.len != tr[i].getLen()) {
            throw (new IllegalDimensionException(tr[i].getFname()));
          }
          if (tr[i].getImgType() != 0) {
            throw (new IllegalDimensionException("Images have different types!"));
          }
        }
      }
      // they all have same dimension and type
      for (j = 0; j < len; j++) {
        SLogger.print(".");
        for (i = 0; i < numfiles; i++) {
          rows[i] = tr[i].readRow();
        }
        for (k = 0; k < width; k++) {
          for (i = 0; i < numfiles; i++) {
            rot[i] = rows[i][k][0];
            gruen[i] = rows[i][k][1];
            blau[i] = rows[i][k][2];
          }
          Arrays.sort(rot);
          Arrays.sort(gruen);
          Arrays.sort(blau);
          if (oddIndices) {
            r[j][k] = rot[medIndex];
            g[j][k] = gruen[medIndex];
            b[j][k] = blau[medIndex];
          } else {
            // The integer average truncates: 7 and 10 give 8.
            r[j][k] = (rot[medIndex] + rot[medIndex + 1]) / 2;
            g[j][k] = (gruen[medIndex] + gruen[medIndex + 1]) / 2;
            b[j][k] = (blau[medIndex] + blau[medIndex + 1]) / 2;
          }

        }
      }
      calcStats();
      setFname("medianCombinedFiles.tif");
      SLogger.println("#");
      SLogger.debug("median Combine Files finished!");

    } catch (IOException e) {
      SLogger.debug("medianCombineFiles Exception: " + e);
      throw (e);
    }

    // release memory for arrays
    rows = null;
    tr = null;
    rot = null;
    gruen = null;
    blau = null;
    System.gc();
  }


  /**
   * See documentation of medianCombineFiles(). This does the same job, but
   * with Images already read.
   */
  public Bild medianCombine(Bild[] bilder, int[] frameIndices) throws IllegalDimensionException {
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();

    RGBBild[] tmp = cpyBildArray(bilder);
    int tfi, tr, tg, tb;
    SLogger.debug("calc Median of images...");
    // Are there odd number of images to be combined?
    boolean oddIndices = ((frameIndices.length / 2) * 2) != frameIndices.length;
    int medIndex = frameIndices.length / 2;
    if (frameIndices.length == 2) medIndex = 0;

    RGBBild resImg = cpyBildParam();
    int rot[] = new int[frameIndices.length];
    int gruen[] = new int[frameIndices.length];
    int blau[] = new int[frameIndices.length];
    int i, j;
    double sumWeight = 0;
    for (i = 0; i < frameIndices.length; i++) {
      SLogger.debug("frameInices[" + i + "]=" + frameIndices[i]);
      if ((bilder[frameIndices[i]].len != this.len) || (bilder[frameIndices[i]].width != this.width)) {
        throw (new IllegalDimensionException(bilder[frameIndices[i]].getFname()));
      }
      if (!bilder[frameIndices[i]].isRGB()) {
        throw (new IllegalDimensionException("Images have different types!"));
      }
    }
    // they all have same dimension and type
    for (int l = 0; l < this.len; l++) {
      SLogger.print(".");
      for (int w = 0; w < this.width; w++) {
        // The arrays are refilled completely for each pixel before sorting, so reusing them
        // carries nothing over between pixels.
        tfi = frameIndices.length;
        j = 0;
        for (i = 0; i < tfi; i++) {
          tr = tmp[frameIndices[i]].r[l][w];
          tg = tmp[frameIndices[i]].g[l][w];
          tb = tmp[frameIndices[i]].b[l][w];
          rot[i] = tr;
          gruen[i] = tg;
          blau[i] = tb;
          // A frame counts toward the median only if at least one channel is positive. Without
          // ignoreBlackBorder every frame counts.
          if (!ignoreBlackBorder || (tr > 0 || tg > 0 || tb > 0)) j++;
        }
        if (j == 0) j = frameIndices.length;  // 0 Images...take all images
        // Each channel is sorted on its own, so the three median channels may come from different
        // frames.
        Arrays.sort(rot);
        Arrays.sort(gruen);
        Arrays.sort(blau);
        // if 0 Pixels with real values are found, the median index is based
        // on the number of images...
        oddIndices = ((j / 2) * 2) != j;
        medIndex = j / 2;
        // Sorting is ascending, so frames counted as black sit at the low end, and the median is
        // taken from the top end among the j counted values. Example: 5 frames with 2 black give j
        // = 3 and medIndex = 5 - 1 - 1 = 3, the middle of indices 2..4. With j = 4, medIndex is 2
        // and indices 2 and 3 are averaged.
        medIndex = (frameIndices.length - medIndex) - 1;
        // This agrees with the general formula above. For j = 2 the two top values are averaged,
        // and for j = 1 the top value alone is taken.
        if (j == 2) medIndex = frameIndices.length - 2;
        if (j == 1) medIndex = frameIndices.length - 1;
        if (oddIndices) {
          resImg.r[l][w] = rot[medIndex];
          resImg.g[l][w] = gruen[medIndex];
          resImg.b[l][w] = blau[medIndex];
        } else {
          resImg.r[l][w] = (rot[medIndex] + rot[medIndex + 1]) / 2;
          resImg.g[l][w] = (gruen[medIndex] + gruen[medIndex + 1]) / 2;
          resImg.b[l][w] = (blau[medIndex] + blau[medIndex + 1]) / 2;
        }
      }
    }
    SLogger.println("#");
    return (resImg);
  }


  /**
   * Multiply the three color channels of an image with factors.
   * The result is "limited" to 255 (or 65535), i.e. values larger than
   * this are set to 255!
   *
   * @param aBild a RGBBild
   * @param fr    red multiplyer
   * @param fg    green multiplyer
   * @param fb    blue multiplyer
   */
  public void chnlMultiplikation(RGBBild aBild, double fr, double fg, double fb) {
    int val;
    int high = 0xff;
    if (bitsPerSamp == 16) high = 0xffff;
    for (int l = 0; l < this.len; l++) {
      SLogger.print(".");
      for (int w = 0; w < this.width; w++) {
        // Reads from aBild and writes into this image, looping over this image's size. Only the
        // upper bound is clamped: at 8 bits, 200 * 1.5 = 300 becomes 255. Values truncate toward
        // zero.
        val = (int) (aBild.r[l][w] * fr);
        r[l][w] = val > high ? high : val;
        val = (int) (aBild.g[l][w] * fg);
        g[l][w] = val > high ? high : val;
        val = (int) (aBild.b[l][w] * fb);
        b[l][w] = val > high ? high : val;
      }
    }
    SLogger.println("#");
  }


  /**
   * Make a black and white image from an RGBBild.
   * All three color values are set to the same value (the average.).
   */
  public void toBW() {
    int val;
    for (int l = 0; l < this.len; l++) {
      for (int w = 0; w < this.width; w++) {
        // This is the rounded mean: 10, 11 and 11 give 10.67, which becomes 11.
        val = (int) Math.round((r[l][w] + g[l][w] + b[l][w]) / 3.);
        b[l][w] = g[l][w] = r[l][w] = val;
      }
    }
  }


  /**
   * Make an image free from vignetting using a flat frame.<br>
   * The general formula is shown whenXjN is the intensity at point X,j with normal illumination and
   *
   * <pre>
   * XjN = Xj / (Pj*F + D) where F is the value of the prime flat frame
   * j is the gain index and D is the dark frame, gathered at the same
   * gain and exposure settings (temperature, etc)
   * </pre>
   * The resulting image is normalized to the average brightness
   * value of the flat frame.
   * <p/>
   * The flat image has to be prepared as follows:
   * <pre>
   * Take n flat frames at the same CCD-temperature. Take only pictures of
   * a white screen or of an screen with no brightness structures.
   * (1) for each picture (rgb): F = F - D  (-> one for each color r,g,b)
   * (p) for each picture (r, g, b): F = sum(F)/n (-> one for each, r, g, b)
   * (p) for each picture (r, g, b): F = F./max(F(:)); (normalize to 1.0)
   *        where max(F(:)) is the maximum value of the entire array
   * </pre>
   *
   * @param flat A flat frame for flat fielding (rgb format needed)
   * @return the corrected image (rgb)
   */
  public Bild doFlat(Bild flat) {
    int val;
    int maxval = 0xff;
    RGBBild myFlat = (RGBBild) flat;
    RGBBild resImg = new RGBBild(len, width);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.compression = compression;
    resImg.photometric = photometric;
    resImg.type = type;
    // The flat's avgBrightness is recomputed first, because it scales every pixel.
    flat.calcStats();
    if (bitsPerSamp == 16) {
      maxval = 0xffff;
    }
    for (int l = 0; l < this.len; l++) {
      SLogger.print("-");
      for (int w = 0; w < this.width; w++) {
        // Example: average 120, pixel 90 and flat pixel 100 give 108, which is then capped at
        // maxval.
        val = (int) Math.round(flat.avgBrightness * r[l][w] / myFlat.r[l][w]);
        resImg.r[l][w] = val <= maxval ? val : maxval;
        val = (int) Math.round(flat.avgBrightness * g[l][w] / myFlat.g[l][w]);
        resImg.g[l][w] = val <= maxval ? val : maxval;
        val = (int) Math.round(flat.avgBrightness * b[l][w] / myFlat.b[l][w]);
        resImg.b[l][w] = val <= maxval ? val : maxval;
      }
    }
    SLogger.println("#");
    return (resImg);
  }


  /**
   * Create a BufferedImage out of this image.
   * The BufferedImage is of type TYPE_INT_RGB.<br>
   * The resulting image size depends on the magnification parameter zoom,
   * which is stored in <TT>this.zoom</TT> in addition.
   * <br>
   * If the image is of bitsPerSample 16, the uppermost 8 bits
   * are used for display (i.e. value/256)!<br>
   * <br>
   *
   * @param black
   * @param white
   * @param zoom  zoom>1 -> The image is reduced in size by the zoom factor
   *
   * @return the created BufferedImage object
   * @see BufferedImage in AWT/Java docs
   */
  public BufferedImage getBufferedImage(int black, int white, int zoom) {
    double mult;
    this.zoom = zoom;
    // This is integer division: width 1001 at zoom 2 gives 500 columns. zoom must be at least 1.
    // Only every zoom-th pixel is sampled, with no averaging.
    this.screenWidth = width / zoom;
    this.screenLen = len / zoom;

    BufferedImage bi = new BufferedImage(screenWidth, screenLen, BufferedImage.TYPE_INT_RGB);
    int tr, tg, tb;
    int rgb;
    int i, j;
    int iz, jz;
    // black..white maps linearly onto 0..255. When black equals white, the factor falls back to
    // 255 instead of dividing by zero.
    if (white - black != 0) {
      mult = 255.0 / (white - black);
    } else {
      mult = 255.0;
    }
    if (bitsPerSamp == 8) {
      for (i = 0; i < screenLen; i++) {
        iz = i * zoom;
        for (j = 0; j < screenWidth; j++) {
          jz = j * zoom;
          tr = (int) (mult * (r[iz][jz] - black));
          tg = (int) (mult * (g[iz][jz] - black));
          tb = (int) (mult * (b[iz][jz] - black));
          tr = tr > 0 ? tr : 0;
          tg = tg > 0 ? tg : 0;
          tb = tb > 0 ? tb : 0;
          tr = tr < 256 ? tr : 255;
          tg = tg < 256 ? tg : 255;
          tb = tb < 256 ? tb : 255;
          // Packs the channels as 0xRRGGBB, the layout TYPE_INT_RGB expects.
          rgb = 0x00010000 * tr + 0x00000100 * tg + tb;

          bi.setRGB(j, i, rgb);
        }
      }
    }
    // For any bit depth other than 8 or 16 no pixel is set, and the image stays black.
    if (bitsPerSamp == 16) {
      for (i = 0; i < screenLen; i++) {
        iz = i * zoom;
        for (j = 0; j < screenWidth; j++) {
          jz = j * zoom;
          // The 16-bit value is reduced to its upper 8 bits before black is subtracted, so black
          // and white are on the 0..255 scale here too. Example: 51200 / 256 = 200; with black 100
          // and white 300 this gives (200 - 100) * 1.275 = 127.
          tr = (int) (mult * ((r[iz][jz] / 256) - black));
          tg = (int) (mult * ((g[iz][jz] / 256) - black));
          tb = (int) (mult * ((b[iz][jz] / 256) - black));
          tr = tr > 0 ? tr : 0;
          tg = tg > 0 ? tg : 0;
          tb = tb > 0 ? tb : 0;
          tr = tr < 256 ? tr : 255;
          tg = tg < 256 ? tg : 255;
          tb = tb < 256 ? tb : 255;
          rgb = 0x00010000 * tr + 0x00000100 * tg + tb;
          bi.setRGB(j, i, rgb);
        }
      }
    }
    return bi;
  }


  /**
   * Create a BufferedImage out of this image.
   * The BufferedImage is of type TYPE_INT_RGB. Large images raise
   * the stored zoom factor; otherwise the current zoom is kept.
   *
   * @param black
   * @param white
   *
   * @return the created BufferedImage object
   * @see BufferedImage in AWT/Java docs
   */
  public BufferedImage getBufferedImage(int black, int white) {
    // The checks run in increasing order, so the last one that matches wins; a 2500-pixel-wide
    // image gets zoom 4. Smaller images keep the stored zoom.
    if (width > 1024 || len > 800) {
      zoom = 2;
    }
    if (width > 1200 || len > 1000) {
      zoom = 3;
    }
    if (width > 2200 || len > 2000) {
      zoom = 4;
    }
    return getBufferedImage(black, white, zoom);
  }


  /**
   * Create a BufferedImage out of this image.
   * The BufferedImage is of type TYPE_INT_RGB.<br>
   * The values are mapped with black = 0 and white = 255.
   *
   * @return the created BufferedImage object
   * @see BufferedImage in AWT/Java docs
   */
  public BufferedImage getBufferedImage() {
    return (getBufferedImage(0, 255));
  }

  /**
   * Creates a test image.<br>
   * Dimension: 256x256, Type: 48bit tiff, gray scale
   */
  public void createTestImage() {
    this.width = 256;
    this.len = 256;
    this.bitsPerSamp = 16;
    this.bigEnd = true;
    this.sampPerPix = 3;
    this.type = 0;
    r = new int[len][width];
    g = new int[len][width];
    b = new int[len][width];

    int val = 0;
    for (int i = 0; i < len; i++) {
      for (int j = 0; j < width; j++) {
        // val runs from 0 to 65535 in row order, so pixel (i, j) holds 256 * i + j, exactly
        // filling the 16-bit range.
        b[i][j] = g[i][j] = r[i][j] = val++;
      }
    }
    setFname("testimg.tif");
    calcStats();
  }


  /**
   * Very simple method to find an image of the sun. The
   * center is returned as a new Star object.
   *
   * @return Star
   */
  public Star findSunCenter() {
    int xmin = 999999;
    int xmax = 000000;
    int ymin = 999999;
    int ymax = 000000;
    int y = 0;
    int x = 0;
    double curBright = 0;
    boolean yflag = false;

    for (int i = 0; i < len; i++) {
      boolean flag = false;
      for (int j = 0; j < width; j++) {
        // calcBrightnes takes the column first, then the row.
        curBright = calcBrightnes(j, i);
        // brightness of a pixel larger than maxBrightness/3 => maybe inside a sun
        if (curBright > (double) maxBrightness / 3) {
          // xmin is the leftmost start of a bright run over all rows. flag marks that the current
          // row is inside a run.
          if (!flag && (j < xmin)) {
            xmin = j;
            flag = true;
          }
          // ymin is the first row with a bright pixel, and ymax the last.
          if (!yflag) {
            ymin = i;
            yflag = true;
          }
          ymax = i;
        } else {
          // xmax is the first dark column after a bright run, kept only if it lies further right.
          // The rest of that row is then skipped.
          if (flag && (j > xmax)) {
            xmax = j;
            flag = false;
            break;
          }
        }
      }
    }
    SLogger.debug("xmin = " + xmin);
    SLogger.debug("xmax = " + xmax);
    SLogger.debug("y = " + y);
    // Midpoints use integer division: xmin 100 and xmax 301 give 200.
    x = xmin + (xmax - xmin) / 2;
    y = ymin + (ymax - ymin) / 2;
    // brightness is that of the last pixel examined
    return (new Star(x, y, curBright));
  }


  /**
   * Return the mean brightness of a pixel.
   *
   * @param x x-position
   * @param y y-position
   *
   * @return double
   */
  protected double calcBrightnes(int x, int y) {
    double erg = 0;
    try {
      try {
        // An out-of-range position is logged and yields 0 instead of throwing.
        erg = (r[y][x] + g[y][x] + b[y][x]) / 3.;
      } catch (Exception e) {
        SLogger.debug("Exception: calcBrightness, x=" + x + ", y=" + y);
        e.printStackTrace();
      }
    } catch (Throwable e) {
    }

    return (erg);
  }


  /**
   * Shift whole image by whole number of pixels, to position
   * x,y in upper left corner.
   * 'Outside'-pixels are set to 0.
   *
   * @param nw
   * @param nh
   * @param x
   * @param y
   *
   * @return the new,smaller image, ready for StarMatcher.
   */
  public RGBBild shiftXY(int nw, int nh, int x, int y) {
    long et;
    long st = System.currentTimeMillis();
    SLogger.debug("shifting image...");
    SLogger.debug("nw=" + nw);
    SLogger.debug("nh=" + nh);
    SLogger.debug("x=" + x);
    SLogger.debug("y=" + y);
    int i, j;
    int ix, iy;
    // After negation the source pixel is (iy - y, ix - x). With x = 5, result column 5 takes
    // source column 0, so the content moves right by x.
    x = -x;
    y = -y;

    RGBBild resImg = new RGBBild(nh, nw);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.type = type;

    for (iy = 0; iy < nh; iy++) {
      i = iy + y;
      for (ix = 0; ix < nw; ix++) {
        j = ix + x;
        if (j < 0 || i < 0 || j >= width || i >= len) {
          resImg.r[iy][ix] = 0;
          resImg.g[iy][ix] = 0;
          resImg.b[iy][ix] = 0;
        } else {
          resImg.r[iy][ix] = r[i][j];
          resImg.g[iy][ix] = g[i][j];
          resImg.b[iy][ix] = b[i][j];
        }
      }
      sleep(0);
    }
    et = System.currentTimeMillis();
    SLogger.debug("ShiftXY done in " + (et - st) + "ms");
    return (resImg);
  }


  /**
   * Use a <TT>Trans</TT> obj to get a transformed picture.<br>
   * For every pixel of the new image the source position is
   * calculated by the transformation; pixels whose source lies
   * outside this image stay 0.
   *
   * @param t    Transformation which should be applied to this image.
   * @param nw
   * @param nh
   *
   * @return Bild
   */
  public Bild transform(Trans t, int nw, int nh) {
    SLogger.debug("transformation start");
    long t1 = System.currentTimeMillis();

    RGBBild resImg = new RGBBild(nh, nw);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.bigEnd = bigEnd;
    resImg.type = type;

    int ix, iy;
    double cx, cy;  // calculated x,y position
    for (int y = 0; y < nh; y++) {
      for (int x = 0; x < nw; x++) {
        // The source position is computed for each destination pixel, so every destination pixel
        // is visited exactly once.
        cx = t.calcX(x, y);
        cy = t.calcY(x, y);
        // The cast truncates toward zero, so a source position of -0.5 becomes 0 and is still
        // taken. Pixels with no source keep 0 from allocation.
        ix = (int) cx;
        iy = (int) cy;
        if (ix < 0 || iy < 0 || ix >= width || iy >= len) {
          // out of region? Do nothing...
        } else {
          resImg.b[y][x] = b[iy][ix];
          resImg.g[y][x] = g[iy][ix];
          resImg.r[y][x] = r[iy][ix];
        }
      }
      SLogger.print(".");
    }
    long t2 = System.currentTimeMillis();
    long tt = t2 - t1;
    SLogger.debug("");
    SLogger.debug("transformation end, time elapsed=" + tt);
    return (resImg);
  }


  /**
   * Does the same as transform(), but does also interpolation in
   * the original image for write values.<br>
   * Using: Interpolation between 16 BestNachbar including x,y (interpolation of
   * factor 4)<br>
   * <pre>
   * x  x  x  x
   * x  o  o  x
   * x  o  o  x
   * x  x  x  x
   * </pre>
   *
   * @param t    Transformation which should be applied to this image.
   * @param nw
   * @param nh
   */
  public Bild transformInterpol(Trans t, int nw, int nh) {
    SLogger.debug("transformation start");
    long t1 = System.currentTimeMillis();

    RGBBild resImg = new RGBBild(nh, nw);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.bigEnd = bigEnd;
    resImg.type = type;

    int ix, iy;
    double cx, cy; // calculated x,y position
    double dx, dy; // fractional part of the position
    double blau, gruen, rot;
    int n, m;
    for (int y = 0; y < nh; y++) {
      for (int x = 0; x < nw; x++) {
        blau = 0;
        gruen = 0;
        rot = 0;
        cx = t.calcX(x, y);
        cy = t.calcY(x, y);
        ix = (int) cx;
        iy = (int) cy;
        // For negative positions the truncation makes dx and dy negative. Example: cx = -0.25
        // gives ix 0 and dx -0.25.
        dx = cx - ix;
        dy = cy - iy;
        blau = 0;
        gruen = 0;
        rot = 0;
        // m and n run from -1 to 2, covering the 4 x 4 neighbourhood around (ix, iy). Each
        // neighbour is weighted by fr of its x and y offsets from the exact position.
        for (m = -1; m < 3; m++) {
          int ixPlusM = ix + m;
          double mdx = m - dx;
          double frmdx = fr(mdx);
          for (n = -1; n < 3; n++) {
            int iyn = iy + n;
            double ndy = n - dy;
            // Neighbours outside the image contribute nothing, and the remaining weights are not
            // rescaled.
            if (ixPlusM < 0 || iyn < 0 || ixPlusM >= width || iyn >= len) {
              // out of region? Do nothing...
            } else {
              double frndy = fr(ndy);
              double frmdxfrndy = frmdx * frndy;
              blau += b[iyn][ixPlusM] * frmdxfrndy;
              gruen += g[iyn][ixPlusM] * frmdxfrndy;
              rot += r[iyn][ixPlusM] * frmdxfrndy;
            }

          }
        }
        // Values are rounded to the nearest integer, with no clamping to the sample range.
        resImg.b[y][x] = (int) (Math.rint(blau));
        resImg.g[y][x] = (int) (Math.rint(gruen));
        resImg.r[y][x] = (int) (Math.rint(rot));
      }
      SLogger.print(".");
    }
    long t2 = System.currentTimeMillis();
    long tt = t2 - t1;
    SLogger.debug("");
    SLogger.debug("transformation end, time elapsed=" + tt);
    return (resImg);
  }


  /**
   * Rotate RGB image by 90 degree to left or right without doing
   * any interpolation.
   *
   * @param nw     New Width of image
   * @param nh     New Height of image
   * @param left   true, when rotation should be done to left, false for right.
   *
   * @return Bild
   *
   * TODO: Does not do something reasonable when size is not squared.
   * Image is truncatd for now!
   */
  public Bild rotate(int nw, int nh, boolean left) {
    int x, y, ix, iy;

    RGBBild resImg = new RGBBild(nh, nw);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.bigEnd = bigEnd;
    resImg.type = type;

    for (y = 0; y < nh; y++) {
      for (x = 0; x < nw; x++) {
        if (left) {
          ix = x;
          iy = nh - y - 1;
        } else {
          ix = nw - x - 1;
          iy = y;
        }
        // The source is indexed as [ix][iy], so ix selects the row. Turning left, result (y, x)
        // comes from source row x, column nh - y - 1.
        resImg.b[y][x] = b[ix][iy];
        resImg.g[y][x] = g[ix][iy];
        resImg.r[y][x] = r[ix][iy];
      }
      sleep(0);
      SLogger.print(".");
    }
    resImg.setFname("rotatedImg");
    resImg.calcStats();
    return (resImg);
  }


  /**
   * Apply a simple sharpening filter to the image.<br>
   * Neighbouring pixels (+- n) are used for
   * the sharpening algorithm.
   *
   * @return RGBBild shapened image
   */
  public RGBBild sharpen(int n) {
    RGBBild resImg = new RGBBild(len, width);
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.type = type;
    int xi, yi;
    try {
      double sm = 0;
      double s = 0;
      double w[][] = new double[2 * n + 1][2 * n + 1];
      double ra;
      // Weights
      for (yi = -n; yi <= n; yi++) {
        for (xi = -n; xi <= n; xi++) {
          // Weights fall off as exp(-2 (r/n)^2), with r the distance from the centre. For n = 1 an
          // edge neighbour gets exp(-2) ≈ 0.135 and a corner gets exp(-4) ≈ 0.018.
          ra = Math.sqrt(Math.pow(xi, 2) + Math.pow(yi, 2)) / n;
          ra = Math.exp(-2 * Math.pow(ra, 2));
          // The kernel is symmetric in xi and yi, so storing it as w[xi][yi] and reading it the
          // same way gives the same result as the transposed order.
          w[xi + n][yi + n] = -ra;
          // sm sums only the neighbours, so after dividing, the neighbour weights add up to -1.
          // For n = 1 the edges are about -0.220 and the corners about -0.030.
          if (xi != 0 || yi != 0) sm += ra;
        }
      }
      for (yi = -n; yi <= n; yi++) {
        for (xi = -n; xi <= n; xi++) {
          w[xi + n][yi + n] = w[xi + n][yi + n] / sm;
          System.out.print("W[" + (xi + n) + "][" + (yi + n) + "]=" + w[xi + n][yi + n] + "  ");
        }
        SLogger.debug("");
      }
      // With the centre set to 2 the kernel sums to 1. A flat area keeps its value, and only
      // differences to the neighbours are amplified.
      w[n][n] = 2;
      SLogger.debug("sm = " + sm);
      // A border n pixels wide is skipped and stays 0 in the result, because the kernel would
      // reach outside the planes there.
      for (int y = n; y < len - n; y++) {
        for (int x = n; x < width - n; x++) {
          double blue = 0;
          double green = 0;
          double red = 0;
          // Sharpening
          for (yi = -n; yi <= n; yi++) {
            for (xi = -n; xi <= n; xi++) {
              red += w[xi + n][yi + n] * r[y + yi][x + xi];
              green += w[xi + n][yi + n] * g[y + yi][x + xi];
              blue += w[xi + n][yi + n] * b[y + yi][x + xi];
            }
          }
          // There is no clamping, so results can be negative or exceed the sample range. The cast
          // truncates toward zero.
          resImg.r[y][x] = (int) red;
          resImg.g[y][x] = (int) green;
          resImg.b[y][x] = (int) blue;
        }
      }
      return (resImg);
    } catch (Exception e) {
      // On any exception the partly filled result is still returned.
      e.printStackTrace();
    }
    return (resImg);
  }

  private RGBBild[] cpyBildArray(Bild[] bilder) {
    int n = bilder.length;
    RGBBild[] tmp = new RGBBild[n];
    for (int i = 0; i < n; i++) {
      // This only casts. The returned array holds the same image objects, and a non-RGB entry
      // throws ClassCastException.
      tmp[i] = (RGBBild) bilder[i];
    }
    return tmp;
  }

  /**
   * The live plane is returned, so changes through it affect this image.
   */
  public int[][] getB() {
    return b;
  }

  /**
   * Only the plane is replaced; len and width are not updated.
   */
  public void setB(int[][] b) {
    this.b = b;
  }

  public int[][] getG() {
    return g;
  }

  public void setG(int[][] g) {
    this.g = g;
  }

  public int[][] getR() {
    return r;
  }

  public void setR(int[][] r) {
    this.r = r;
  }


}
