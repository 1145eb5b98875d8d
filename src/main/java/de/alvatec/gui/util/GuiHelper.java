package de.alvatec.gui.util;

import de.alvatec.files.FileType;
import de.alvatec.files.raw.RawFileType;
import de.alvatec.util.ExtensionFilenameFilter;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicBorders;

/**
* Public helper functions
* 
*/
public class GuiHelper 
{
  // private c`tor to avoid instances
  //
  private GuiHelper() 
  {
    // Note that the constructor is private and the class holds only static members, so it is never
    // instantiated.
    ;
  }

	/**
	 * returns the center of the frame
	 */
	public static Point getFrameCenter(Window window)
	{
		Rectangle rect = window.getBounds();
	  
		return getCenter(rect);
	}

	/**
	 * returns the half center position of the frame
	 */
	public static Point getFrameHalfCenter(Window window)
	{
		Rectangle rect       = window.getBounds();
	  
		return getHalfCenter(rect);
	}

	/**
	 * returns the quarter center position of the frame
	 */
	public static Point getFrameQuarterCenter(Window window)
	{
		Rectangle rect          = window.getBounds();
	  
		return getQuarterCenter(rect);
	}

  /**
	 * returns the point a quarter of the size away from the upper left corner
	 */
	public static Point getHalfCenter(Rectangle rect)
	{ 
		Point centerPoint = new Point();
		
    // This offsets the corner by a quarter of the size. For example, a rect at (100,50) sized
    // 400x200 gives (200,100).
    centerPoint.setLocation((int) (rect.getX() + (rect.getWidth() / 4.0)), (int) (rect.getY() + (rect.getHeight() / 4.0)));
		return centerPoint;
	}

  /**
	 * returns the point an eighth of the size away from the upper left corner
	 */
	public static Point getQuarterCenter(Rectangle rect)
	{ 
		Point centerPoint = new Point();
		
    // This offsets the corner by an eighth of the size. For example, a rect at (100,50) sized
    // 400x200 gives (150,75).
    centerPoint.setLocation((int) (rect.getX() + (rect.getWidth() / 8.0)), (int) (rect.getY() + (rect.getHeight() / 8.0)));
		return centerPoint;
	}

  /**
	 * returns the position of the center of the given frame
	 */
	public static Point getCenter(Rectangle rect)
	{ 
		Point centerPoint = new Point();
		
    // Integer casts truncate. For example, a rect at (100,50) sized 400x200 gives (300,150).
    centerPoint.setLocation((int) (rect.getX() + (rect.getWidth() / 2.0)), (int) (rect.getY() + (rect.getHeight() / 2.0)));
		return centerPoint;
	}

  /**
   * @deprecated use ExtensionFilenameFilter.getExtension
   *  
   *  Tries to find the filename extension inside the given name (everything after a ".")
   */
  @Deprecated
  public static String getExtension(String fname)
  {
    return ExtensionFilenameFilter.getExtension(fname);
  }

  /**
   *  Tries to find the filename inside the given full path
   */
  public static String getFname(String fullname)
  {
    // A null name yields null.
    String fname = null;
    
    if (fullname != null)
    {
      fname = (new File(fullname)).getName();
    }
      
    return fname;
  }

  /**
   *  Tries to find the path inside the given full path
   *  returns "." if no path component is included inside fullname
   */
  public static String getPath(File path)
  {
    String ret = ".";
    
    if (path != null)
    {
      String fullname = path.getPath();
      String fname    = path.getName();
      // Keeps everything before the last name element, including the separator. For example,
      // "data/img.fit" gives "data/".
      ret = fullname.substring(0, fullname.length()-fname.length());
    }
      
    return ret;
  }

  /**
   *  Changes the filename extension inside the given name
   */
  public static String setExtension(String fname, String newextension)
  {
    // Searches the last dot in the whole string, including any directory part. newextension must
    // carry its own dot. For example, "m31.cr2" with ".fit" gives "m31.fit", and a name without a
    // dot just gets it appended.
    int idx = fname.lastIndexOf(".");
    
    if (idx >= 0)
    {
      fname = fname.substring(0, idx);
    }
    
    fname += newextension; 
    return fname;
  }

  /**
   *  Removes any filename extension inside the given name
   */
  public static String removeExtension(String fname)
  {
    int idx = fname.lastIndexOf(".");
    String str = fname;
    
    if (idx >= 0)
    {
      str = str.substring(0, idx);
    }
    
    return str;
  }

  /**
   * Tries to find the right FILE_TYPE for the given FileExtension
   */
  public static FileType getFileTypeFromExtension(String fname)
  {
    // The checks run in this order and the first match wins. UNKNOWN is returned when none match.
    FileType ret = FileType.UNKNOWN;

    if (isFitsFileExtension(fname))
    {
      ret = FileType.FITS;
    }
    else if (isTiffFileExtension(fname))
    {
      ret = FileType.TIFF;
    }
    else if (isJpegFileExtension(fname))
    {
      ret = FileType.JPG;
    }
    else if (isRawFileExtension(fname))
    {
      ret = FileType.RAW;
    }
    else if (isIntermediateFileExtension(fname))
    {
      ret = FileType.INTERMEDIATE;
    }
        
    return ret;
  }

  /**
   * returns true if fname is a fits file name
   */
  public static boolean isFitsFileExtension(String fname)
  {
    boolean ret = false;
    
    String ext = ExtensionFilenameFilter.getExtension(fname);
    if (ext != null)
    {
      // Extensions are compared with their leading dot, ignoring case.
      if ( (ext.equalsIgnoreCase(".FIT")) ||
           (ext.equalsIgnoreCase(".FTS")) ||
           (ext.equalsIgnoreCase(".FITS"))
         ) 
      {
        ret = true;
      }
    }
    
    return ret;
  }

  /**
   * returns true if fname is known to be a RAW. 
   * It checks the extension.
   * 
   */
  public static boolean isRawFileExtension(String fname)
  {
    boolean ret = false;

    String ext = ExtensionFilenameFilter.getExtension(fname);
    if (ext != null)
    {
      RawFileType[] rawTypes = RawFileType.values();
      for (int i = 0; i < rawTypes.length; i++)
      {
        // Compares against every RawFileType name, ignoring case, so those names must have the
        // form getExtension returns.
        if (ext.equalsIgnoreCase(rawTypes[i].getName()))
        {
          ret = true;
          break;
        }
      }
    }
    
    return ret;
  }

  /**
   * returns true if fname is a intermediate raw file name
   */
  public static boolean isIntermediateFileExtension(String fname)
  {
    boolean ret = false;
    
    // The deprecated wrapper delegates to ExtensionFilenameFilter.getExtension, so this matches
    // the other checks.
    String ext = getExtension(fname);
    if (ext != null)
    {
      if ( (ext.equalsIgnoreCase(".RTIF")) ) 
      {
        ret = true;
      }
    }
    
    return ret;
  }

  /**
   * returns true if fname is a jpeg file name
   */
  public static boolean isJpegFileExtension(String fname)
  {
    boolean ret = false;
    
    String ext = getExtension(fname);
    if (ext != null)
    {
      if ( (ext.equalsIgnoreCase(".JPG")) ||
           (ext.equalsIgnoreCase(".JPEG")) ) 
      {
        ret = true;
      }
    }
    
    return ret;
  }

  /**
   * returns true if fname is a tiff file name
   */
  public static boolean isTiffFileExtension(String fname)
  {
    boolean ret = false;
    
    String ext = getExtension(fname);
    if (ext != null)
    {
      if ( (ext.equalsIgnoreCase(".TIF")) ||
           (ext.equalsIgnoreCase(".TIFF"))
         ) 
      {
        ret = true;
      }
    }
    
    return ret;
  }
  
  public static Border createTitledBorder(String name)
  {
    return BorderFactory.createTitledBorder(createBorder(), name);
  }
  
  public static Border createBorder()
  {
    return new BasicBorders.RadioButtonBorder(Color.white, Color.lightGray, 
        Color.white, Color.lightGray);
  }
  
  /**
   * Returns the given scrollbar value as a percentage for the 
   * center of the panel.
   *  
   * @param sb - scrollbar to process
   */
  public static double getSBCenterPercent(JScrollBar sb)
  {
    double extent = (double) sb.getModel().getExtent(); 
    double min    = (double) sb.getModel().getMinimum();
    double max    = (double) sb.getModel().getMaximum();
    double width  = max - min;
    
    // Uses (value + extent/2) / (max - min) * 100. For example, with min 0, max 1000, extent 200
    // and value 300 the result is 40. If max equals min, double division yields infinity or NaN
    // instead of throwing.
    return (sb.getValue() + (extent / 2.0)) / width * 100.0; 
  }

  public static double roundTo2Digits(double a)
  {
    // For example, 1.23456 becomes 123.456, rounds to 123, and returns 1.23.
    double res = Math.round(a*100);
    return res / 100.0;
  }
  
  public static String formatDouble(double a)
  {  	
  	// Up to three fraction digits with no trailing zeros. For example, 3.14159 gives "3.142" and
  	// 2.0 gives "2".
  	return formatDouble(a, "###.###");
  }
  
  public static String formatDoubleAAVSO(double a)
  {  	
  	// At least one and at most three fraction digits. For example, 2.0 gives "2.0" and 12.34567
  	// gives "12.346". With no required integer digit, 0.25 gives ".25".
  	return formatDouble(a, "###.0##");

  }
 
  public static String formatDouble(double a, int intDigits, int fracDigits)
  {  	
  	// The '#' digits set no minimum integer width, and fracDigits zeros fix the fraction. For
  	// example, (3,2) builds "###.00".
  	String formatString = "";
  	for(int i = 0; i < intDigits; i++)
  		formatString += "#";
  	formatString += ".";
  	for(int i = 0; i < fracDigits; i++)
  		formatString += "0";
  	
  	String result = formatDouble(a, formatString);  	
  	
  	// Left-pads with spaces to intDigits + fracDigits + 1 characters. For example, 3.14159 with
  	// (3,2) gives "  3.14". Longer results are not cut, and a minus sign counts toward the width.
  	for(int i = result.length(); i < intDigits+fracDigits+1; i++)
  		result = " " + result;
  	
  	return result;
  }
  
  public static String formatDouble(double a, String format)
  {
    // Fixed separators make the output independent of the default locale.
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setDecimalSeparator('.');
    symbols.setGroupingSeparator(',');
    
    DecimalFormat df = new DecimalFormat(format, symbols);
    
    return df.format(a, new StringBuffer(), new FieldPosition(DecimalFormat.FRACTION_FIELD)).toString();
  }

  /**
   * Sets the given scrollbar value to the percent for the 
   * center of the panel.
   *  
   * @param sb      - scrollbar to process
   * @param percent - value to set
   */
  public static void setSBCenterPercent(JScrollBar sb, double percent)
  {
    double extent = (double) sb.getModel().getExtent(); 
    double min    = (double) sb.getModel().getMinimum();
    double max    = (double) sb.getModel().getMaximum();
    double width  = max - min;
    
    // This inverts getSBCenterPercent. With width 1000, percent 40 and extent 200 the value is 400
    // - 100 = 300.
    double value = width / 100.0 * percent;
    value -= extent / 2;

    // Math.round returns a long, so it is cast through double to int. For example, 299.5 becomes
    // 300.
    sb.setValue((int) (double) Math.round(value)); 
  }
  
	public static List<String> FileArrayToList(File[] fileList)
	{
		// Absolute paths are kept in array order. A null array throws.
		List<String> list = new ArrayList<String>();
		
		for(int i = 0; i < fileList.length; i++)
			list.add(fileList[i].getAbsolutePath());
		
		return list;
	}
	
	public static void sleep(long duration)
  {
    // pause
    try
    {
      // If interrupted, this returns early. Thread.sleep clears the interrupt status and it is not
      // set again here.
      Thread.sleep(duration);
    }
    catch (InterruptedException e)
    {
      ;
    }
  }

}
