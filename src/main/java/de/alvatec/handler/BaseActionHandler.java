/*
 * Holds the image display, and optionally a text output, for handler subclasses; the one-argument
 * constructor leaves textOutput null.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.gui.TextOutput;

/**
 * Baseclass for all handlers
 * 
 */

public class BaseActionHandler 
{
  protected ImageDisplay imgDisplay;
  protected TextOutput   textOutput;
  
  public BaseActionHandler(ImageDisplay display)
  {
    imgDisplay = display;
  }
  
  public BaseActionHandler(ImageDisplay display, TextOutput textout)
  {
    imgDisplay = display;
    textOutput = textout;
  }
  
}
