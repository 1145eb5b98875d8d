package de.alvatec.raw.debayer;

import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.chnlmult.ChnlMultThreadRunner;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

public class RawDeBayerer
{
  ProgressHandler progressHandler;
  
  public RawDeBayerer(ProgressHandler progressHandler)
  {
    super();
    this.progressHandler = progressHandler;
  }
  
  /***
   * This method deBayeres a RAW bayer layout file into a RGB frame.
   * 
   * @param bwBild
   * @return the deBayered RGB frame
   */
  public RGBBild deBayer(RGBBild bwBild)
  {
    RGBBild result = new RGBBild(bwBild);
    result.setType(BildType.TYPE_TIFF_RGB);
    
    new RawDeBayerThreadRunner(bwBild, result, progressHandler);
    
    return result;
  }
  
  /**
   * Scales all three channels of rgbImg in place, since source and target are the same frame: by
   * 16 for 12 bits or by 4 for 14 bits. It then debayers; any other depth is only logged and
   * debayered unscaled.
   */
  public RGBBild deBayerWithStretchTo16Bit(RGBBild rgbImg, int rawBitDepth)
  {
    switch (rawBitDepth)
    {
      case 12:
        new ChnlMultThreadRunner(rgbImg, rgbImg, 16.0d, 16.0d, 16.0d);
        break;
      case 14:
        new ChnlMultThreadRunner(rgbImg, rgbImg, 4.0d, 4.0d, 4.0d);
        break;
      default:
        SLogger.log("Unexpected calRawNumberOfBits="+rawBitDepth);
        break;
    }
    
    return this.deBayer(rgbImg);
  }
}
