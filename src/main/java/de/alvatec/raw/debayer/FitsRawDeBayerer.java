package de.alvatec.raw.debayer;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

/**
 * Turns a single-channel Bayer frame into RGB, using the layout given by firstRowRed and
 * firstPixGreen. deBayer runs multi-threaded, while work and smoothHueTransition run on the
 * calling thread.
 */
public class FitsRawDeBayerer
{
  private ProgressHandler progressHandler;
  private boolean firstRowRed;
  private boolean firstPixGreen;
  
  /**
   * This class deBayers a BW loaded RAW non-RGB frame.
   * 
   * @param firstRowRed
   * @param firstPixGreen
   * @param progressHandler
   */
  public FitsRawDeBayerer(boolean firstRowRed, boolean firstPixGreen, ProgressHandler progressHandler)
  {
    super();
    this.progressHandler = progressHandler;
    this.firstRowRed = firstRowRed;
    this.firstPixGreen = firstPixGreen;
  }
  
  /***
   * 
   * @param bwBild RAW frame
   * @return the RGB frame deBayered.
   */
  public RGBBild deBayer(BWBild bwBild)
  {
    RGBBild result = new RGBBild(bwBild.getLen(), bwBild.getWidth());
    result.getFitsHeader().cpyHeader(bwBild.getFitsHeader());
    result.setType(BildType.TYPE_FITS_RGB);
    
    new FitsRawDeBayerThreadRunner(bwBild, result, firstRowRed, firstPixGreen, progressHandler);
    
    // Replaces the name the thread runner set, so the result name is DB_ plus the source frame's
    // name.
    result.setFname("DB_" + bwBild.getFname());
    result.calcStats();
    result.addFitsHistory("RAW debayering");
    
    return result;
  }
  
  /**
   * Method to deBayer RAW frame into a RGB frame.
   * Before deBayering, the data of the RAW frame is stretched in place according to rawBitDepth.
   * 
   * rawBitDepth has to be 12 or 14 bit, for any other value no stretch is conducted.
   * 
   * @param bwBild - the Bild as BW frame
   * @param rawBitDepth - the raw bit depth according to which the frame has to be stretched up to 16 Bit.
   * @return the RGB frame deBayered.
   */
  public RGBBild deBayerWithStretchTo16Bit(BWBild bwBild, int rawBitDepth)
  {
    // For unknown depths the multiplier stays 1, so the loop below leaves values unchanged apart
    // from clamping.
    int stretchFactor = 1;    
    switch (rawBitDepth)
    {
      case 12:
        // The 12-bit maximum 4095 times 16 is 65520, just under the 16-bit limit.
        stretchFactor = 16;
        break;
      case 14:
        stretchFactor = 4;
        break;
      default:
        SLogger.log("Unexpected calRawNumberOfBits="+rawBitDepth);
        break;
    }
    
    // we already stretch bayer BW frame, not deBayered RGB frame,
    // because we don't need to process 3 times the data this way!
    int[][][] bayerImgData = bwBild.getData();
    int newValue;
    
    for (int y=0; y<bwBild.getLen(); y++)
    {
      for (int x = 0; x < bwBild.getWidth(); x++)
      {
        newValue = bayerImgData[0][y][x]*stretchFactor;
        // Any product above 65535 is clamped to the 16-bit maximum.
        if (newValue <= 65535)
        {
          bayerImgData[0][y][x] = newValue;
        }
        else
        {
          bayerImgData[0][y][x] = 65535;
        }
      }
    }
    
    RGBBild result = this.deBayer(bwBild);
    result.addFitsHistory("stretch to 16 bit");
    
    return result;
  }
    
  /**
   * Single thread version of the deBayering.
   * 
   * @param srcBild
   * @param resultBild
   * @return the deBayered resultBild
   */
  public RGBBild work(Bild srcBild, RGBBild resultBild)
  {
    // The layout flags flip once per row and greenPix once per pixel, so one 2x2 Bayer cell
    // repeats across the frame.
    boolean redRow = this.firstRowRed;
    boolean rowStartsGreen = this.firstPixGreen;
    int[] rgb = new int[3];
    
    // rgb[2]...blue
    // rgb[0]...red
    // rgb[1]...green
    
    for (int y=0; y<srcBild.getLen(); y++)
    {
      boolean greenPix = rowStartsGreen;
      for (int x = 0; x < srcBild.getWidth(); x++)
      {
        // On the border a neighbour lies outside the frame. If getData then throws
        // IndexOutOfBoundsException, rgb keeps the previous pixel's values plus any channel set
        // before the throw, and that is what gets written.
        try
        {
          if (greenPix)
          {
            // current pixel was measured GREEN
            
            rgb[1] = srcBild.getData(x, y)[0]; // screen.
            
            // On a red row a green pixel has red to its left and right and blue above and below.
            // On a blue row this is reversed.
            if (redRow)
            {
              // target interpolated value for red
              rgb[0] = (int) ((srcBild.getData(x-1, y)[0] + srcBild.getData(x+1, y)[0])/2.0);
              
              // target interpolated value for blue
              rgb[2] = (int) ((srcBild.getData(x, y-1)[0] + srcBild.getData(x, y+1)[0])/2.0);
            }
            else
            {
              // target interpolated value for blue
              rgb[2] = (int) ((srcBild.getData(x-1, y)[0] + srcBild.getData(x+1, y)[0])/2.0);
              
              // target interpolated value for red
              rgb[0] = (int) ((srcBild.getData(x, y-1)[0] + srcBild.getData(x, y+1)[0])/2.0);
            }
          }
          else
          {
            // current pixel was non green.
            
            // target interpolated value for green
            rgb[1] = (int) ((srcBild.getData(x-1, y)[0] + srcBild.getData(x+1, y)[0] +
                             srcBild.getData(x, y-1)[0] + srcBild.getData(x, y+1)[0])/4.0);
            
            // A red or blue pixel has the opposite colour on all four diagonals.
            if (redRow)
            {
              // current pixel was measured RED
              
              rgb[0] = srcBild.getData(x, y)[0]; // screen.
              
              // target interpolated value for blue
              rgb[2] = (int) ((srcBild.getData(x-1, y-1)[0] + srcBild.getData(x+1, y+1)[0] +
                               srcBild.getData(x-1, y+1)[0] + srcBild.getData(x+1, y-1)[0])/4.0);
            }
            else
            {
              // current pixel was measured BLUE
              
              rgb[2] = srcBild.getData(x, y)[0]; // screen.
              
              // target interpolated value for red
              rgb[0] = (int) ((srcBild.getData(x-1, y-1)[0] + srcBild.getData(x+1, y+1)[0] +
                               srcBild.getData(x-1, y+1)[0] + srcBild.getData(x+1, y-1)[0])/4.0);
            }
          }
        }
        catch (IndexOutOfBoundsException e)
        {}
        
        greenPix = !greenPix;
        resultBild.setData(x, y, rgb);
      }
      
      redRow = !redRow;
      rowStartsGreen = !rowStartsGreen;
      
      if (progressHandler != null)
      {
        progressHandler.countSubStep();
      }
    }
    return resultBild;
  }
  
  /**
   * Debayering variant which first interpolates the green channel and then derives red and blue
   * from the ratio of the raw pixels to the interpolated green values.
   * 
   * @param srcBild
   * @param resultBild
   * @return deBayered RGBBild according to Bayer layout defined by firstRowRed and firstPixGreen
   */
  public RGBBild smoothHueTransition(Bild srcBild, RGBBild resultBild)
  {
    boolean redRow = this.firstRowRed;
    boolean rowStartsGreen = this.firstPixGreen;
    int[] rgb = new int[3];
    
    // rgb[2]...blue
    // rgb[0]...red
    // rgb[1]...green
    
    // first step: fill all gaps with green.
    for (int y=0; y<srcBild.getLen(); y++)
    {
      boolean greenPix = rowStartsGreen;
      for (int x = 0; x < srcBild.getWidth(); x++)
      {
        try
        {
          if (greenPix)
          {
            rgb[1] = srcBild.getData(x, y)[0]; // screen.
          }
          else
          {
            // target interpolated value for green
            rgb[1] = (int) ((srcBild.getData(x-1, y)[0] + srcBild.getData(x+1, y)[0] +
                             srcBild.getData(x, y-1)[0] + srcBild.getData(x, y+1)[0])/4.0);
          }
          // Green is stored at full value in this pass. The second pass reads this value back as
          // its green.
        }
        catch (IndexOutOfBoundsException e)
        {}
        
        greenPix = !greenPix;
        resultBild.setData(x, y, rgb);
      }
      
      redRow = !redRow;
      rowStartsGreen = !rowStartsGreen;
    }
    
    // second step: - set gaps correspond to ratio srcBild pixels and resultBild-gaps
    redRow = this.firstRowRed;
    // Both flags are reset because the first loop left them toggled once per row.
    rowStartsGreen = this.firstPixGreen;
    // This pass needs the complete green plane from the first pass, so the two loops cannot be
    // merged.
    for (int y=0; y<srcBild.getLen(); y++)
    {
      boolean greenPix = rowStartsGreen;
      for (int x = 0; x < srcBild.getWidth(); x++)
      {
        try
        {
          // Green is written back unchanged, so neighbours still read the first-pass green after
          // this pixel is rewritten.
          rgb[1] = resultBild.getData(x, y)[1];
          
          if (greenPix)
            {
              // current pixel was measured GREEN
              // we have to look the ratio of surrounding pixels of current pixel from srcBild to pixels of same spot of current resultBild
              
              if (redRow)
              {
                // Each ratio divides a raw value by an interpolated green. A zero green throws
                // ArithmeticException, which the RuntimeException handler logs, and the pixel then
                // receives the previous rgb values.
                rgb[0] = (int) (resultBild.getData(x, y)[1]/2.0*(ratio(srcBild.getData(x-1, y)[0], resultBild.getData(x-1, y)[1]) + 
                                ratio(srcBild.getData(x+1, y)[0], resultBild.getData(x+1, y)[1]))); // target interpolated value for red
                rgb[2] = (int) (resultBild.getData(x, y)[1]/2.0*(ratio(srcBild.getData(x, y-1)[0], resultBild.getData(x, y-1)[1]) + 
                                ratio(srcBild.getData(x, y+1)[0], resultBild.getData(x, y+1)[1]))); // target interpolated value for blue
              }
              else
              {
                // target interpolated value for blue
                rgb[2] = (int) (resultBild.getData(x, y)[1]/2.0*(ratio(srcBild.getData(x-1, y)[0], resultBild.getData(x-1, y)[1]) + 
                                ratio(srcBild.getData(x+1, y)[0], resultBild.getData(x+1, y)[1])));
                
                // target interpolated value for red
                rgb[0] = (int) (resultBild.getData(x, y)[1]/2.0*(ratio(srcBild.getData(x, y-1)[0], resultBild.getData(x, y-1)[1]) + 
                                ratio(srcBild.getData(x, y+1)[0], resultBild.getData(x, y+1)[1])));
              }
            }
            else
            {
              // current pixel was non green.              
              
              if (redRow)
              {
                // current pixel was measured RED
                  
                rgb[0] = srcBild.getData(x, y)[0]; // screen.
                
                // target interpolated value for blue
                rgb[2] = (int) (resultBild.getData(x, y)[1]/4.0*(ratio(srcBild.getData(x-1, y-1)[0], resultBild.getData(x-1, y-1)[1]) + 
                                ratio(srcBild.getData(x+1, y+1)[0], resultBild.getData(x+1, y+1)[1]) + 
                                ratio(srcBild.getData(x-1, y+1)[0], resultBild.getData(x-1, y+1)[1]) + 
                                ratio(srcBild.getData(x+1, y-1)[0], resultBild.getData(x+1, y-1)[1])));
              }
              else
              {
                // current pixel was measured BLUE
                
                rgb[2] = srcBild.getData(x, y)[0]; // screen.
                
                // target interpolated value for red
                rgb[0] = (int) (resultBild.getData(x, y)[1]/4.0*(ratio(srcBild.getData(x-1, y-1)[0], resultBild.getData(x-1, y-1)[1]) + 
                                ratio(srcBild.getData(x+1, y+1)[0], resultBild.getData(x+1, y+1)[1]) + 
                                ratio(srcBild.getData(x-1, y+1)[0], resultBild.getData(x-1, y+1)[1]) + 
                                ratio(srcBild.getData(x+1, y-1)[0], resultBild.getData(x+1, y-1)[1])));
              }
            }
        }
        catch (IndexOutOfBoundsException e)
        {}
        catch (RuntimeException e)
        {
          SLogger.error(SLogger.ERROR, "RuntimeException: X="+x+", Y="+y+", "+e.getMessage());
        }
        greenPix = !greenPix;
        resultBild.setData(x, y, rgb);
      }
      
      redRow = !redRow;
      rowStartsGreen = !rowStartsGreen;
      
      // Only the second pass counts progress, one substep per row.
      if (progressHandler != null)
      {
        progressHandler.countSubStep();
      }
    }
    return resultBild;
  }
  
  private static double ratio(int raw, int green)
  {
    if (green == 0)
    {
      throw new ArithmeticException("/ by zero");
    }
    return (double) raw / green;
  }
}
