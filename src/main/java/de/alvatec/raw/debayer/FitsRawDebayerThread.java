package de.alvatec.raw.debayer;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;

/**
 * Debayers rows from startLine up to, but not including, endLine into result. It reads neighbour
 * rows outside its band from the source but writes only rows inside its own band.
 */
public class FitsRawDebayerThread  extends RentebexThreadBase
{
  private FitsRawDebayerThreadParamContainer paramCont;
  private Bild bild;    
  private Bild result;
  private ProgressHandler progressHandler;
  
  public FitsRawDebayerThread(FitsRawDebayerThreadParamContainer paramCont)
  {
    this.paramCont = paramCont;
    this.bild = this.paramCont.getTheBild();
    this.result = this.paramCont.getResult();
    this.progressHandler = paramCont.getProgressHandler();
  }
  
  @Override
  public void work()
  {
    // on an odd start line the bayer layout of the first row is inverted
    boolean rowStartsGreen = ((paramCont.getStartLine() & 0x01) == 0x01) ^ paramCont.isFirstPixGreen();
    // Example: with firstRowRed true, a band starting at row 125 begins with redRow false. This is
    // the same state the single-thread loop reaches after 125 row toggles.
    boolean redRow = ((paramCont.getStartLine() & 0x01) == 0x01) ^ paramCont.isFirstRowRed();
    int[] rgb = new int[3];
    
    // rgb[2]...blue
    // rgb[0]...red
    // rgb[1]...green
    
    for (int y=paramCont.getStartLine(); y<paramCont.getEndLine(); y++)
    {
      boolean greenPix = rowStartsGreen;
      
      for (int x = 0; x < bild.getWidth(); x++)
      {
        // rgb is reused across the pixels of this band. A border pixel whose lookup throws
        // therefore gets leftovers from the pixel before it, or zeros for unset channels at the
        // band's first pixel.
        try
        {
          if (greenPix)
          {
            // current pixel was measured GREEN
            
            rgb[1] = bild.getData(x, y)[0]; // screen.
            
            if (redRow)
            {
              // target interpolated value for red
              rgb[0] = (int) ((bild.getData(x-1, y)[0] + bild.getData(x+1, y)[0])/2.0);
              
              // target interpolated value for blue
              rgb[2] = (int) ((bild.getData(x, y-1)[0] + bild.getData(x, y+1)[0])/2.0);
            }
            else
            {
              // target interpolated value for blue
              rgb[2] = (int) ((bild.getData(x-1, y)[0] + bild.getData(x+1, y)[0])/2.0);
              
              // target interpolated value for red
              rgb[0] = (int) ((bild.getData(x, y-1)[0] + bild.getData(x, y+1)[0])/2.0);
            }
          }
          else
          {
            // current pixel was non green.
            
            // target interpolated value for green
            rgb[1] = (int) ((bild.getData(x-1, y)[0] + bild.getData(x+1, y)[0] +
                             bild.getData(x, y-1)[0] + bild.getData(x, y+1)[0])/4.0);
            
            if (redRow)
            {
              // current pixel was measured RED
              
              rgb[0] = bild.getData(x, y)[0]; // screen.
              
              // target interpolated value for blue
              rgb[2] = (int) ((bild.getData(x-1, y-1)[0] + bild.getData(x+1, y+1)[0] +
                               bild.getData(x-1, y+1)[0] + bild.getData(x+1, y-1)[0])/4.0);
            }
            else
            {
              // current pixel was measured BLUE
              
              rgb[2] = bild.getData(x, y)[0]; // screen.
              
              // target interpolated value for red
              rgb[0] = (int) ((bild.getData(x-1, y-1)[0] + bild.getData(x+1, y+1)[0] +
                               bild.getData(x-1, y+1)[0] + bild.getData(x+1, y-1)[0])/4.0);
            }
          }
        }
        catch (IndexOutOfBoundsException e) {}
        
        greenPix = !greenPix;
        result.setData(x, y, rgb);
      }
      
      redRow = !redRow;
      rowStartsGreen = !rowStartsGreen;
      
      // One substep per finished row. All threads share the same handler.
      if (progressHandler != null)
      {
        progressHandler.countSubStep();
      }
    }
  }
}
