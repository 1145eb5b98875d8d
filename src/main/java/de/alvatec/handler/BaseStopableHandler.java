/*
 * Base for long-running handlers that keeps a stop flag, a progress handler and a text output. It
 * reads an image with the file type chosen from its extension, and writes one under an extension
 * chosen from the image type.
 */
package de.alvatec.handler;

import de.alvatec.bild.Bild;
import de.alvatec.files.ImageWriter;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FileUtil;

import java.io.IOException;

/**
 * Baseclass for stoppable handlers
 * 
 */
public class BaseStopableHandler implements StopableHandler
{
	/**
	 * Cleared by the constructor and raised only by stop(); stopping takes effect only where
	 * processing code reads it.
	 */
	protected boolean         stop;
  protected ProgressHandler progressHandler;
  protected TextOutput      textOutput;
  
  public BaseStopableHandler(ProgressHandler progressHandler, TextOutput textOut)
  {
  	this.progressHandler = progressHandler;
    this.textOutput      = textOut;
    this.stop = false;
  }
	
  /**
   * Stoppt die Verarbeitung möglichst bald
   */
  @Override
  public void stop()
  {
  	stop = true;
  }
  
  protected Bild readBildFromFile(String fname) throws IOException
  {
    return FileUtil.readImage(fname, GuiHelper.getFileTypeFromExtension(fname));
  }
  
  /**
   * Replaces the part after the last dot, so img.cr2 of TYPE_RAW becomes img.rtif; a type without
   * a case throws before anything is written, and the returned name is the one used.
   */
  protected String writeBild(Bild b, String fname) throws IOException
  {
    String outFname = null;

    switch(b.getType())
    {
      case TYPE_FITS_GREY: 
      case TYPE_FITS_RGB:
      {
        outFname = GuiHelper.setExtension(fname, ".fit");
        break;
      }
      case TYPE_TIFF_GREY: 
      case TYPE_TIFF_RGB:
      {
        outFname = GuiHelper.setExtension(fname, ".tif");
        break;
      }
      case TYPE_RAW:
      {
        outFname = GuiHelper.setExtension(fname, ".rtif");
        break;
      }
      default:
      {
        throw new IOException("Unexpected type:"+b.getType().getName());      
      }
    }

    ImageWriter imgWriter = new ImageWriter(null);
    imgWriter.write(b, outFname);

    return outFname;
  }

}
