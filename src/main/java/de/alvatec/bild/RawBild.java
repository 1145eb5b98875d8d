/*
 * Holds a RAW sensor image in the three channel planes of RGBBild and treats each pixel as one
 * color site of a mosaic, where green sites alternate with red or blue sites. doFlat,
 * normalizeChannels and calcStats all walk the pixels with the same parity flags, plus the same
 * overrides from nonzero channel values, so they agree on which channel a pixel belongs to.
 * calcStats fills the per-channel average, min and max fields. doFlat calls it on the flat image
 * before dividing by that image, and normalizeChannels calls it after scaling so the fields match
 * the new data.
 */
package de.alvatec.bild;

import de.alvatec.files.tiff.TiffReader;
import de.alvatec.util.SLogger;

/**
 * RawBild specializes in dealing with RAW images.
 */
public class RawBild extends RGBBild {
  /**
   * Per-channel statistics, taken only over the sites of that channel; they are set by calcStats
   * and stay zero until it runs, and doFlat reads the averages of the flat image.
   */
  protected double avgRedBrightness;
  protected double avgGreenBrightness;
  protected double avgBlueBrightness;
  protected double maxRedBrightness;
  protected double maxGreenBrightness;
  protected double maxBlueBrightness;
  protected double minRedBrightness;
  protected double minGreenBrightness;
  protected double minBlueBrightness;

  /**
   * Each constructor sets type after super, so the RAW type replaces any value the superclass set.
   */
  public RawBild() {
    super();
    type = BildType.TYPE_RAW;
  }

  public RawBild(int len, int width) {
    super(len, width);
    type = BildType.TYPE_RAW;
  }

  public RawBild(TiffReader ti) {
    super(ti);
    type = BildType.TYPE_RAW;
  }

  @Override
  public Bild doFlat(Bild theFlat) throws IllegalDimensionException {
    boolean evenLine = true;
    boolean evenRow = true;

    int numRedForLine[] = new int[3];
    int point[] = null;
    int maxColor = PIX_MAX_VAL_8_BIT;

    // The cast throws ClassCastException unless the flat is a RawBild, because the flat's channel
    // averages are needed below.
    RawBild flatBild = (RawBild) theFlat;
    int maxval;
    checkDimensions(this, theFlat);

    // The result is a new image that copies this image's header values; this image's pixel data is
    // not changed.
    RGBBild retBild = new RGBBild(len, width);
    retBild.bitsPerSamp = bitsPerSamp;
    retBild.sampPerPix = sampPerPix;
    retBild.compression = compression;
    retBild.photometric = photometric;
    retBild.type = type;
    // Stats must be computed before the loop, because each pixel is scaled by the flat's channel
    // average.
    flatBild.calcStats();

    // Results are clamped to 0..maxColor, which is 65535 for 16 bit and 255 otherwise.
    if (bitsPerSamp == 16) {
      maxColor = PIX_MAX_VAL_16_BIT;
    }

    for (int i = 0; i < len; i++) {
      // evenRow flips per column j and restarts at true on even lines only, so green sites form a
      // checkerboard; evenLine flips per line i and is never reset.
      evenRow = (i % 2 == 0);

      for (int j = 0; j < width; j++) {
        point = getData(j, i);

        // A nonzero channel value overrides the parity: nonzero green forces a green site, nonzero
        // red a red line, and nonzero blue a blue line; blue is checked last, so it wins over red.
        if (point[0] != 0) {
          evenLine = true;
        }
        if (point[1] != 0) {
          evenRow = true;
        }
        if (point[2] != 0) {
          evenLine = false;
        }

        // In the even row we have a G-R
        // In the uneven row a B-G
        if (evenRow) {
          // Multiplying by the flat's average and dividing by the flat pixel keeps the brightness
          // level: average 1000, flat pixel 800 and pixel 400 give 500. A zero flat pixel gives
          // Infinity, which rounds to Long.MAX_VALUE and clamps to maxColor; 0/0 gives NaN, which
          // rounds to 0.
          maxval = (int) Math.min(Math.round(flatBild.avgGreenBrightness * this.data[1][i][j] / flatBild.data[1][i][j]), maxColor);

          if (maxval < 0)
            maxval = 0;
          // Only the channel of this site is written in retBild.
          retBild.data[1][i][j] = maxval;
        } else if (evenLine) {
          maxval = (int) Math.min(Math.round(flatBild.avgRedBrightness * this.data[0][i][j] / flatBild.data[0][i][j]), maxColor);
          if (maxval < 0)
            maxval = 0;
          retBild.data[0][i][j] = maxval;
        } else {
          maxval = (int) Math.min(Math.round(flatBild.avgBlueBrightness * this.data[2][i][j] / flatBild.data[2][i][j]), maxColor);
          if (maxval < 0)
            maxval = 0;
          retBild.data[2][i][j] = maxval;
        }
        evenRow = !evenRow;
      }
      evenLine = !evenLine;
    }

    SLogger.log("doFlat done");
    return retBild;
  }

  /**
   * Normalize Channels.
   *
   * @param redScale   the red scale
   * @param greenScale the green scale
   * @param blueScale  the blue scale
   */
  public void normalizeChannels(double redScale, double greenScale, double blueScale) {
    boolean evenLine = true;
    boolean evenRow = true;

    int numRedForLine[] = new int[3];
    int point[];
    int maxval;
    int maxColor = PIX_MAX_VAL_8_BIT;

    if (bitsPerSamp == 16) {
      maxColor = PIX_MAX_VAL_16_BIT;
    }

    for (int i = 0; i < len; i++) {
      evenRow = (i % 2 == 0);
      // One dash is printed per line as progress, and a # ends the output after the loop.
      SLogger.print("-");

      for (int j = 0; j < width; j++) {
        point = getData(j, i);

        if (point[0] != 0) {
          evenLine = true;
        }
        if (point[1] != 0) {
          evenRow = true;
        }
        if (point[2] != 0) {
          evenLine = false;
        }

        // In the even row we have a G-R
        // In the uneven row a B-G
        if (evenRow) {
          // Example: green 200 with greenScale 1.5 gives 300, which is stored as 255 in an 8-bit
          // image; a negative scale gives 0.
          maxval = (int) Math.round(data[1][i][j] * greenScale);
          if (maxval < 0)
            maxval = 0;
          data[1][i][j] = maxval <= maxColor ? maxval : maxColor;
        } else if (evenLine) {
          maxval = (int) Math.round(data[0][i][j] * redScale);
          if (maxval < 0)
            maxval = 0;
          data[0][i][j] = maxval <= maxColor ? maxval : maxColor;
        } else {
          maxval = (int) Math.round(data[2][i][j] * blueScale);
          if (maxval < 0)
            maxval = 0;
          data[2][i][j] = maxval <= maxColor ? maxval : maxColor;
        }
        evenRow = !evenRow;
      }
      evenLine = !evenLine;
    }
    SLogger.println("#");
    // Recomputing keeps the avg, min and max fields in step with the scaled data.
    calcStats();
  }

  /**
   * Calculate statistics for the RAW image channels.
   */
  @Override
  public void calcStats() {
    // super.calcStats runs first, then the per-site stats below are computed.
    super.calcStats();
    double sumR = 0;
    double sumG = 0;
    double sumB = 0;
    maxRedBrightness = 0;
    // Minimums start at 65536, above any 16-bit sample, so the first site of each channel replaces
    // them.
    minRedBrightness = 65536;
    maxGreenBrightness = 0;
    minGreenBrightness = 65536;
    maxBlueBrightness = 0;
    minBlueBrightness = 65536;

    int point[] = null;
    boolean evenLine = true;
    boolean evenRow = true;
    int numRedForLine[] = new int[3];

    for (int i = 0; i < len; i++) {
      evenRow = (i % 2 == 0);

      for (int j = 0; j < width; j++) {
        point = getData(j, i);

        if (point[0] != 0) {
          evenLine = true;
        }
        if (point[1] != 0) {
          evenRow = true;
        }
        if (point[2] != 0) {
          evenLine = false;
        }

        // In the even row we have a G-R
        // In the uneven row a B-G
        if (evenRow) {
          if (point[1] > maxGreenBrightness) {
            maxGreenBrightness = point[1];
          }
          if (point[1] < minGreenBrightness) {
            minGreenBrightness = point[1];
          }
          sumG += point[1];
        } else if (evenLine) {
          if (point[0] > maxRedBrightness) {
            maxRedBrightness = point[0];
          }
          if (point[0] < minRedBrightness) {
            minRedBrightness = point[0];
          }
          sumR += point[0];
        } else {
          if (point[2]  > maxBlueBrightness) {
            maxBlueBrightness = point[2];
          }
          if (point[2] < minBlueBrightness) {
            minBlueBrightness = point[2];
          }
          sumB += point[2];
        }
        evenRow = !evenRow;
      }
      evenLine = !evenLine;
    }
    // The divisors assume one red site and one blue site per four pixels and two green sites: a
    // 4x4 image divides the red sum by 4 and the green sum by 8. The integer division truncates,
    // so a 3x3 image divides by 2 and 4; with fewer than four pixels the red divisor is 0, and the
    // double division yields Infinity or NaN.
    avgRedBrightness = sumR / (len * width / 4);
    avgGreenBrightness = sumG / (len * width / 2);
    avgBlueBrightness = sumB / (len * width / 4);

    SLogger.log("avgRedBrightness = " + avgRedBrightness);
    SLogger.log("avgGreenBrightness = " + avgGreenBrightness);
    SLogger.log("avgBlueBrightness = " + avgBlueBrightness);
  }

  /**
   * The getters return the values from the last calcStats run.
   */
  public double getAvgRedBrightness() {
    return avgRedBrightness;
  }

  public double getAvgGreenBrightness() {
    return avgGreenBrightness;
  }

  public double getAvgBlueBrightness() {
    return avgBlueBrightness;
  }

  public double getMaxRedBrightness() {
    return maxRedBrightness;
  }

  public double getMaxGreenBrightness() {
    return maxGreenBrightness;
  }

  public double getMaxBlueBrightness() {
    return maxBlueBrightness;
  }

  public double getMinRedBrightness() {
    return minRedBrightness;
  }

  public double getMinGreenBrightness() {
    return minGreenBrightness;
  }

  public double getMinBlueBrightness() {
    return minBlueBrightness;
  }
}
