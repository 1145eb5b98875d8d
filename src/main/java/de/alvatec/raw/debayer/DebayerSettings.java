/*
 * Holds the debayer and color-correction options as plain mutable fields with defaults, read and
 * written through getters and setters. Channel factors are stored as integer percentages and
 * turned into multipliers by the AsDouble getters. ColorCorrector reads the factor, offset and
 * auto flags from here. No setter checks its value.
 */
package de.alvatec.raw.debayer;

import de.alvatec.util.SLogger;

public class DebayerSettings
{
  private boolean custom = true;
  private boolean firstRowRed = true;
  private boolean firstPixGreen = false;
  /**
   * Channel factors in percent, so 100 stands for a multiplier of 1.0.
   */
  private int factorRed = 100;
  private int factorGreen = 100;
  private int factorBlue = 100;
  /**
   * When true, ColorCorrector derives the channel multipliers from the image's per-channel
   * averages and ignores the three factors.
   */
  private boolean autoFactors = true;
  /**
   * Per-channel offsets, packed red, green, blue into a Background; ColorCorrector adds them only
   * when autoOffset is false.
   */
  private int offsetRed = 0;
  private int offsetGreen = 0;
  private int offsetBlue = 0;
  private boolean autoOffset = true;
  private boolean stretchRawTo16Bit = true;
  /**
   * Raw bit depth; the deBayerWithStretchTo16Bit methods scale only 12 (by 16) or 14 (by 4), and
   * any other value is logged and left unscaled.
   */
  private int rawNumberOfBits = 12;
  
  /**
   * True when all three percentages match, whatever their value; ColorCorrector then skips the
   * channel multiplication unless autoFactors is set.
   */
  public boolean isFactorsEqual()
  {
    return ((factorBlue == factorGreen) && (factorGreen == factorRed));
  }
                                  
  /**
   * Divides in floating point, so 125 gives 1.25 rather than the 1 that integer division would
   * give.
   */
  public double getFactorRedAsDouble()
  {
    return (double)factorRed/100d;
  }
  public double getFactorGreenAsDouble()
  {
    return (double)factorGreen/100d;
  }
  public double getFactorBlueAsDouble()
  {
    return (double)factorBlue/100d;
  }
  
  /**
   * Logs every field through SLogger, one line each, in a fixed order that differs from the
   * declaration order.
   */
  public void dump()
  {
    SLogger.log("custom = "+custom);
    SLogger.log("rawNumberOfBits = "+rawNumberOfBits);
    SLogger.log("stretchTo16Bit = "+stretchRawTo16Bit);
    SLogger.log("firstPixGreen = "+firstPixGreen);
    SLogger.log("firstRowRed = "+firstRowRed);
    SLogger.log("factorRed = "+factorRed);
    SLogger.log("factorGreen = "+factorGreen);
    SLogger.log("factorBlue = "+factorBlue);
    SLogger.log("autoOffset = "+autoOffset);
    SLogger.log("autoFactors = "+autoFactors);
    SLogger.log("offsetRed = "+offsetRed);
    SLogger.log("offsetGreen = "+offsetGreen);
    SLogger.log("offsetBlue = "+offsetBlue);
  }
  
  public boolean isCustom()
  {
    return custom;
  }
  public void setCustom(boolean custom)
  {
    this.custom = custom;
  }
  public boolean isFirstRowRed()
  {
    return firstRowRed;
  }
  public void setFirstRowRed(boolean firstRowRed)
  {
    this.firstRowRed = firstRowRed;
  }
  public boolean isFirstPixGreen()
  {
    return firstPixGreen;
  }
  public void setFirstPixGreen(boolean firstPixGreen)
  {
    this.firstPixGreen = firstPixGreen;
  }
  public int getFactorRed()
  {
    return factorRed;
  }
  public void setFactorRed(int factorRed)
  {
    this.factorRed = factorRed;
  }
  public int getFactorGreen()
  {
    return factorGreen;
  }
  public void setFactorGreen(int factorGreen)
  {
    this.factorGreen = factorGreen;
  }
  public int getFactorBlue()
  {
    return factorBlue;
  }
  public void setFactorBlue(int factorBlue)
  {
    this.factorBlue = factorBlue;
  }
  public boolean isAutoFactors()
  {
    return autoFactors;
  }
  public void setAutoFactors(boolean autoFactors)
  {
    this.autoFactors = autoFactors;
  }
  public int getOffsetRed()
  {
    return offsetRed;
  }
  public void setOffsetRed(int offsetRed)
  {
    this.offsetRed = offsetRed;
  }
  public int getOffsetGreen()
  {
    return offsetGreen;
  }
  public void setOffsetGreen(int offsetGreen)
  {
    this.offsetGreen = offsetGreen;
  }
  public int getOffsetBlue()
  {
    return offsetBlue;
  }
  public void setOffsetBlue(int offsetBlue)
  {
    this.offsetBlue = offsetBlue;
  }
  public boolean isAutoOffset()
  {
    return autoOffset;
  }
  public void setAutoOffset(boolean autoOffset)
  {
    this.autoOffset = autoOffset;
  }

  public boolean isStretchRawTo16Bit()
  {
    return stretchRawTo16Bit;
  }

  public void setStretchRawTo16Bit(boolean stretchRawTo16Bit)
  {
    this.stretchRawTo16Bit = stretchRawTo16Bit;
  }

  public int getRawNumberOfBits()
  {
    return rawNumberOfBits;
  }

  public void setRawNumberOfBits(int rawNumberOfBits)
  {
    this.rawNumberOfBits = rawNumberOfBits;
  }
}
