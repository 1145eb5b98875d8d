package de.alvatec.raw.debayer;

import de.alvatec.bild.Background;
import de.alvatec.bild.RGBBackground;
import de.alvatec.bild.RGBBild;
import de.alvatec.bvcalibration.BackgroundEqualizer;
import de.alvatec.chnlmult.ChnlMultThreadRunner;

/**
 * Applies per-channel factors and then a background offset to an RGB frame. The settings passed to
 * the constructor decide how both steps work.
 */
public class ColorCorrector
{
  private DebayerSettings rawDebayerParams;
  
  public ColorCorrector(DebayerSettings rawDebParams)
  {
    rawDebayerParams = rawDebParams;
  }

  /**
   * This method applies the rgb-color correction followed by the background correction.
   * 
   * @param bild2Work
   * @return resulting corrected rgb-bild. Could be the bild2Work instance itself!
   */
  public RGBBild doColorCorretion(RGBBild bild2Work)
  {
    RGBBild result = bild2Work;
    
    // A new frame is made only when scaling happens. Equal manual factors skip scaling, so the
    // input instance itself goes on to the background step.
    if (!this.rawDebayerParams.isFactorsEqual() || rawDebayerParams.isAutoFactors())
    {
      result = new RGBBild(bild2Work, bild2Work.getLen(), bild2Work.getWidth());
      result.getFitsHeader().cpyHeader(bild2Work.getFitsHeader());
      
      if (rawDebayerParams.isAutoFactors())
      {
        // Automatic factors come from the per-channel averages of the input frame, not of the
        // result.
        RGBBackground bg = new RGBBackground(bild2Work.getAvgValPerChannel());
        bg.calcFactors();
        new ChnlMultThreadRunner(bild2Work, result, bg.getFr(), bg.getFg(), bg.getFb());
      }
      else
      {
        new ChnlMultThreadRunner(bild2Work, result, rawDebayerParams.getFactorRedAsDouble(), rawDebayerParams.getFactorGreenAsDouble(),
                                 rawDebayerParams.getFactorBlueAsDouble());
      }
    }
    // When no scaling took place, this works on the caller's frame, so manual offsets change it in
    // place.
    result = correctBackground(result);
    
    return result;
  }
  
  /**
   * This method applies the background-color-correction, either automatically or with the configured offsets.
   * 
   * @param bild2Work
   * @return corrected bild. Could be the bild2Work instance itself!
   */
  public RGBBild correctBackground(final RGBBild bild2Work)
  {
    RGBBild result = bild2Work;
    
    if (rawDebayerParams.isAutoOffset())
    {
      Background backGround = result.getBackGround();
      result = new BackgroundEqualizer().equalizeBackground(bild2Work, backGround);
    }
    else
    {
      int[] bg = new int[3];
      
      bg[0] = rawDebayerParams.getOffsetRed();
      bg[1] = rawDebayerParams.getOffsetGreen();
      bg[2] = rawDebayerParams.getOffsetBlue();
      
      result.addOffset(new Background(bg), true);
    }
    return result;
  }
}
