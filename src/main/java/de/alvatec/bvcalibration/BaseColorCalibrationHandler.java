package de.alvatec.bvcalibration;

import de.alvatec.base.ColorIndex;
import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.combination.MedianCombination;
import de.alvatec.combination.SigmaClipper;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.match.Star;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Functionality for B-V calibration. 
 * 
 * <p> The main methods perform the following tasks:
 *<p>
 *  <ul>
 *   <li><b>calcFactors()</b>
 *        Calculates the colour factors of a star from its channel values
 *        and the given colour index.
 *   </li>
 *   <li><b>equalizeBackground()</b>
 *        @see BackgroundEqualizer
 *   </li>
 *   <li><b>getStarCalibrationData()</b>
 *       Help function to get calibration data (r, g, b)
 *   </li>
 * </ul>
 *
 *
 * <p>
 *  A child class is <b>BVCalibHandlerManual</b>.
 * </p>
 *
 */
public class BaseColorCalibrationHandler extends BaseActionHandler implements MouseListener
{
  
  /**
   * Saturation level of the camera. Pixels at or above this level are
   * considered saturated.
   */
  public static final int SATURATION_LEVEL = 64000;
  
  /**
   * Sigma factor for sigma combination.
   */
  public static final double SIGMA = 1.6;
  
  /**
   * Shared with subclasses, which drive the main step counter.
   */
  protected ProgressHandler progressHandler;
  
  /**
   * Global parameter object. 
   */
  protected RegParams theParams = RegParams.instance();
  
  /**
   * Constructor if a text output object is available.
   * @param display Image window
   * @param output Output to be shown on a JTextArea
   * @param progressHandler A JProgressBar will be shown to the user
   */
  protected BaseColorCalibrationHandler(ImageDisplay display, TextOutput output, ProgressHandler progressHandler)
  {
    super(display, output);
    this.progressHandler = progressHandler;
  }
  
  
  /**
   * Constructor without text output.
   * @param display Image window
   * @param progressHandler Progress bar
   */
  protected BaseColorCalibrationHandler(ImageDisplay display, ProgressHandler progressHandler)
  {
    super(display);
    this.progressHandler = progressHandler;
  }
  
  /**
   * Calculate colour factors of a star.
   *
   * @param starValues Measured values of the star in the 3 channels
   * @param ci Colour index of the star in the calibration star catalogue
   * @return Calculated color factors
   */
  public double[] calcFactors(double[] starValues, ColorIndex ci)
  {
    // ci must not be null, since it is read before any check.
    SLogger.log("ColorIndex: " + ci.getBv());
    double[] r = null;
    // Returns null unless there are exactly three values and none of them is zero.
    if ((starValues != null) && (starValues.length == 3))
    {
      SLogger.log("StarValues: " + starValues[0] + "," + starValues[1] + "," + starValues[2] + ",");
      if ((starValues[0] != 0) && (starValues[1] != 0) && (starValues[2] != 0))
      {
        r = new double[3];
        // The measured flux is divided by its middle channel, then each catalogue factor is
        // divided by that ratio. Example: flux 200, 100, 50 gives ratios 2, 1, 0.5, and catalogue
        // factors 1, 1, 1 then give 0.5, 1, 2.
        if (((starValues[0] >= starValues[1]) && (starValues[0] <= starValues[2]))
            || ((starValues[0] >= starValues[2]) && (starValues[0] <= starValues[1])))
        {
          r[0] = 1;
          r[1] = starValues[1] / starValues[0];
          r[2] = starValues[2] / starValues[0];
        }
        else if (((starValues[1] >= starValues[0]) && (starValues[1] <= starValues[2]))
            || ((starValues[1] >= starValues[2]) && (starValues[1] <= starValues[0])))
        {
          r[1] = 1;
          r[0] = starValues[0] / starValues[1];
          r[2] = starValues[2] / starValues[1];
        }
        else if (((starValues[2] >= starValues[0]) && (starValues[2] <= starValues[1]))
            || ((starValues[2] >= starValues[1]) && (starValues[2] <= starValues[0])))
        {
          r[2] = 1;
          r[0] = starValues[0] / starValues[2];
          r[1] = starValues[1] / starValues[2];
        }
        // This is the inverse of the flux ratio: a channel twice as bright as the middle one gets
        // half its catalogue factor.
        r[0] = ci.getRedFactor() / r[0];
        r[1] = ci.getGreenFactor() / r[1];
        r[2] = ci.getBlueFactor() / r[2];

        SLogger.log("factors: " + r[0] + ", " + r[1] + ", " + r[2]);
      }
      else
      {
        SLogger.log("factors are invalid");
      }
    }
    return r;
  }
  
  /**
   * Wrapper to background equalize.
   * 
   * @param bild The image to be corrected
   * @param bn The background
   */
  public void equalizeBackground(RGBBild bild, Background bn)
  {
    // textOutput may be null here, in which case the messages are skipped.
    if (this.textOutput != null)
      this.textOutput.print("Equalize background ..");
    BackgroundEqualizer beq = new BackgroundEqualizer();
    beq.equalizeBackground(bild, bn);
    if (this.textOutput != null)
      this.textOutput.println("Done!");
  }
  
  
  /**
   * Get data for one star.
   * <p>
   * Calls getStarCalibrationData(bild, s, SATURATION_LEVEL);
   *
   * @param bild 3 in 1 RGB image
   * @param s Single star data as a Star
   * @return Corrected pixel values in R, G and B channel in 1d array
   */
  public double[] getStarCalibrationData(Bild bild, Star s)
  {
    return getStarCalibrationData(bild, s, BaseColorCalibrationHandler.SATURATION_LEVEL);
  }
  
  
  /**
   * Makes median combination of the 3*n possible color factors.
   * 
   * @param factors 2d array containing all the color factors
   * @param len dimension of the array
   * @return Data containing the equation factors needed to convert to r, g, b
   */
  public double[] medianFactors(double[][] factors, int len)
  {
    double[] result = new double[3];
    int i = 0;
    int j = 0;
    // textOutput must be set, because it is used here without a null check.
    this.textOutput.print("Average factors ..");
    MedianCombination median = new MedianCombination(true);
    double[] vals = new double[len];
    try
    {
      for (j = 0; j < 3; j++)
      {
        for (i = 0; i < len; i++)
        {
          // factors needs at least len rows of three entries. A shorter array is caught below and
          // yields null.
          vals[i] = factors[i][j];
        }
        result[j] = median.calcClip(vals);
      }
      SLogger.log("averaged factors: " + result[0] + ", " + result[1] + ", " + result[2]);
      this.textOutput.println("Done!");
      this.textOutput.println("averaged factors: " + result[0] + ", " + result[1] + ", " + result[2]);
    }
    catch (IndexOutOfBoundsException ioobe)
    {
      SLogger.error(SLogger.ERROR, "IndexOutOfBounds: " + ioobe.getMessage());
      SLogger.error(SLogger.ERROR, "i=" + i + ", j=" + j + ", n=" + len + ", factors length=" + factors.length);
      SLogger.error (ioobe);
      result = null;
    }
    return result;
  }
  
  
  /**
   * Sigma combine colour factors.
   * 
   * @param factors 2d array containing all the color factors
   * @param len dimension of the array
   * @return Data containing the equation factors needed to convert to r, g, b
   */
  public double[] sigmaFactors(double[][] factors, int len)
  {
    double[] result = new double[3];
    // As in medianFactors, textOutput must be set, but an index error here is not caught.
    this.textOutput.print("Sigma combine factors ..");
    SigmaClipper clipper = new SigmaClipper(SIGMA, true);
    double[] vals = new double[len];
    for (int j = 0; j < 3; j++)
    {
      for (int i = 0; i < len; i++)
      {
        vals[i] = factors[i][j];
      }
      result[j] = clipper.calcClip(vals);
    }
    SLogger.log("Sigma combined factors: " + result[0] + ", " + result[1] + ", " + result[2]);
    this.textOutput.println("Done!");
    this.textOutput.println("Sigma combined factors: " + result[0] + ", " + result[1] + ", " + result[2]);

    return result;
  }
  
  /**
   * Chooses which factor becomes 1; the ratios between the three stay the same. bo must not be
   * null, since a switch on a null enum throws.
   */
  public double[] normFactors(double[] factors, BVNormalizationOption bo)
  {
    double[] r = null;
    SLogger.log("normFactors..." + bo);
    switch (bo)
    {
      case ON_HIGHEST:
        r = this.normFactorsOnHighest(factors);
        break;
      case ON_MIDDLE:
        r = this.normFactorsOnMiddle(factors);
        break;
      case ON_LOWEST:
        r = this.normFactorsOnLowest(factors);
        break;
    }
    SLogger.log("normFactors done");
    SLogger.log("Normalized factors: " + r[0] + ", " + r[1] + ", " + r[2]);
    if (this.textOutput != null)
      this.textOutput.println("Normalized factors: " + r[0] + ", " + r[1] + ", " + r[2]);
    return r;
  }
  
  
  /**
   * <p> Makes the highest value one and divides the 2 other components of the 3 B-V equations
   *  by this highest value.
   * </p>
   *
   * @param factors The 3 factors of the B-V color equations
   * @return The divided factors
   */
  private double[] normFactorsOnHighest(double[] factors)
  {
    double[] r = new double[3];
    // Example: 0.5, 1, 2 gives 0.25, 0.5, 1. If no branch matches, as with NaN values, all three
    // stay 0.
    if ((factors[0] >= factors[1]) && (factors[0] >= factors[2]))
    {
      r[0] = 1;
      r[1] = factors[1] * (1.0 / factors[0]);
      r[2] = factors[2] * (1.0 / factors[0]);
    }
    else if ((factors[1] >= factors[0]) && (factors[1] >= factors[2]))
    {
      r[1] = 1;
      r[0] = factors[0] * (1.0 / factors[1]);
      r[2] = factors[2] * (1.0 / factors[1]);
    }
    else if ((factors[2] >= factors[0]) && (factors[2] >= factors[1]))
    {
      r[2] = 1;
      r[0] = factors[0] * (1.0 / factors[2]);
      r[1] = factors[1] * (1.0 / factors[2]);
    }
    return r;
  }
  
  /**
   * Makes the lowest value one and divides the 2 other components of the 3 B-V equations
   *  by this lowest value.
   *
   * @param factors The 3 factors of the B-V color equations
   * @return The divided factors
   */
  private double[] normFactorsOnLowest(double[] factors)
  {
    double[] r = new double[3];
    // Example: 0.5, 1, 2 gives 1, 2, 4.
    if ((factors[0] <= factors[1]) && (factors[0] <= factors[2]))
    {
      r[0] = 1;
      r[1] = factors[1] * (1.0 / factors[0]);
      r[2] = factors[2] * (1.0 / factors[0]);
    }
    else if ((factors[1] <= factors[0]) && (factors[1] <= factors[2]))
    {
      r[1] = 1;
      r[0] = factors[0] * (1.0 / factors[1]);
      r[2] = factors[2] * (1.0 / factors[1]);
    }
    else if ((factors[2] <= factors[0]) && (factors[2] <= factors[1]))
    {
      r[2] = 1;
      r[0] = factors[0] * (1.0 / factors[2]);
      r[1] = factors[1] * (1.0 / factors[2]);
    }
    return r;
  }
  /**
   * <p> Makes the middle value one and divides the 2 other components of the 3 B-V equations
   *  by this middle value.
   *
   * @param factors Array containing the color factors
   * @return The divided factors
   */
  private double[] normFactorsOnMiddle(double[] factors)
  {
    double[] r = new double[3];
    // Example: 0.5, 1, 2 stays 0.5, 1, 2, since 1 is already the middle value.
    if (((factors[0] >= factors[1]) && (factors[0] <= factors[2]))
        || ((factors[0] <= factors[1]) && (factors[0] >= factors[2])))
    {
      r[0] = 1;
      r[1] = factors[1] * (1.0 / factors[0]);
      r[2] = factors[2] * (1.0 / factors[0]);
    }
    else if (((factors[1] >= factors[0]) && (factors[1] <= factors[2]))
        || ((factors[1] <= factors[0]) && (factors[1] >= factors[2])))
    {
      r[1] = 1;
      r[0] = factors[0] * (1.0 / factors[1]);
      r[2] = factors[2] * (1.0 / factors[1]);
    }
    else if (((factors[2] >= factors[0]) && (factors[2] <= factors[1]))
        || ((factors[2] <= factors[0]) && (factors[2] >= factors[1])))
    {
      r[2] = 1;
      r[0] = factors[0] * (1.0 / factors[2]);
      r[1] = factors[1] * (1.0 / factors[2]);
    }
    return r;
  }

  /**
   * Averages calculated factors.
   * 
   * @param factors
   *            2d array containing all the color factors
   * @param len
   *            dimension of the array
   * @return Data containing the equation factors needed to convert to r, g, b
   */
  public double[] avgFactors(double[][] factors, int len)
  {
    double[] result = new double[3];
    // This is a plain mean per channel over the first len rows, and each row needs at least three
    // entries.
    for (int i = 0; i < len; i++)
    {
      for (int j = 0; j < 3; j++)
      {
        result[j] = result[j] + factors[i][j];
      }
    }
    for (int j = 0; j < 3; j++)
    {
      // With len 0 each entry is 0/0, which is NaN; this method never returns null.
      result[j] = result[j] / len;
    }
    SLogger.log("averaged factors: " + result[0] + ", " + result[1] + ", " + result[2]);
    return result;
  }
  
  /**
   * Writes all 3 factors to FITS header object.
   * 
   * @param fh The FITS header object of the original image
   * @param factors The 3 scaling factors
   * @return Modified Fitsheader object with added equation factors
   */
  protected FitsHeader addFactorsToFitsHeader(FitsHeader fh, double[] factors)
  {
    // Adds four HISTORY cards to fh itself, in red, green, blue order, and returns the same
    // object.
    fh.addKeyword(new FitsKeyword("HISTORY", "RenteBex: B-V calibration"));
    fh.addKeyword(new FitsKeyword("HISTORY", "RenteBex: Factor red   = " + factors[0]));
    fh.addKeyword(new FitsKeyword("HISTORY", "RenteBex: Factor green = " + factors[1]));
    fh.addKeyword(new FitsKeyword("HISTORY", "RenteBex: Factor blue  = " + factors[2]));
    return fh;

  }
  
  /**
   * Calculate the sum of pixel values in the box of the star.
   * Only pixels with at least half the brightness of the star center and
   * without saturated samples are used; the background is subtracted.
   * 
   * @param bild 3 in 1 RGB image
   * @param s Single star data as a Star
   * @param sl Saturation level
   * @return Corrected pixel values in R, G and B channel in 1d array
   */
  public double[] getStarCalibrationData(Bild bild, Star s, int sl)
  {
    int[] background = bild.getBackGround().getSamples();
    // One sum per sample of a pixel, each starting at zero.
    double[] result = new double[bild.getSampPerPix()];
    double limit = bild.calcBrightnes(s.getX(), s.getY()) / 2.0;
    // The box spans fwhm/2 on each side, rounded and inclusive: x 50.3 with fwhm 4 gives columns
    // 48 to 52. data is indexed [channel][y][x] without bounds checks, so the box must lie inside
    // the image.
    int starXlt = (int) Math.round(s.getX() - (s.getFwhm() / 2.0));
    int starXrt = (int) Math.round(s.getX() + (s.getFwhm() / 2.0));
    int starYup = (int) Math.round(s.getY() - (s.getFwhm() / 2.0));
    int starYdn = (int) Math.round(s.getY() + (s.getFwhm() / 2.0));
    int[][][] data = bild.getData();
    for (int y = starYup; y <= starYdn; y++)
    {
      for (int x = starXlt; x <= starXrt; x++)
      {
        // Only pixels at least half as bright as the star centre count. A pixel is skipped
        // entirely if any of its channels reaches the saturation level.
        if (bild.calcBrightnes(x, y) >= limit)
        {
          boolean ignore = false;
          for (int i = 0; i < bild.getSampPerPix(); i++)
          {
            if (data[i][y][x] >= sl)
            {
              ignore = true;
              break;
            }
          }
          if (ignore == false)
          {
            for (int i = 0; i < bild.getSampPerPix(); i++)
            {
              // Background is subtracted per channel, so a sum can be negative where pixels lie
              // below the background.
              result[i] = result[i] + (double) (data[i][y][x] - background[i]);
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Needed as an empty method to listen to mouse events.
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e)
  {}
  
  public void mousePressed(MouseEvent e)
  {}
  
  public void mouseReleased(MouseEvent e)
  {}
  
  public void mouseEntered(MouseEvent e)
  {}
  
  public void mouseExited(MouseEvent e)
  {}

} // End of class BaseColorCalibrationHandler
