/*
 * Carries the input for one debayer worker: source and result images, the line range it owns, the
 * Bayer layout flags and an optional progress handler. FitsRawDeBayerThreadRunner fills it through
 * setters before constructing FitsRawDebayerThread, which copies the images and handler in its
 * constructor, so every setter must run before that.
 */
package de.alvatec.raw.debayer;

import de.alvatec.base.ThreadParamContainerBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;

public class FitsRawDebayerThreadParamContainer extends ThreadParamContainerBase
{
  private Bild theBild;
  private Bild result;
  /**
   * startLine is inclusive and endLine exclusive; the worker flips both layout flags when
   * startLine is odd, so its first row matches the image's Bayer pattern.
   */
  private int startLine;
  private int endLine;
  private boolean firstRowRed;
  private boolean firstPixGreen;
  private ProgressHandler progressHandler;
  
  public Bild getTheBild()
  {
    return theBild;
  }
  public void setTheBild(Bild theBild)
  {
    this.theBild = theBild;
  }
  
  public Bild getResult()
  {
    return result;
  }
  
  public void setResult(Bild result)
  {
    this.result = result;
  }
  public int getStartLine()
  {
    return startLine;
  }
  public void setStartLine(int startLine)
  {
    this.startLine = startLine;
  }
  public int getEndLine() {
    return endLine;
  }
  public void setEndLine(int endLine)
  {
    this.endLine = endLine;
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
  public ProgressHandler getProgressHandler()
  {
    return progressHandler;
  }
  public void setProgressHandler(ProgressHandler progressHandler)
  {
    this.progressHandler = progressHandler;
  }
}
