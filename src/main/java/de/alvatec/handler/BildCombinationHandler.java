/*
 * Combines the frames the user picks in SelectionDialog into one new image, using the method named
 * by the CombinationType. The dialog yields frame indices and weights, a matching combiner is
 * built from them and the RegParams settings, and the first selected frame runs the combination
 * over the display's image array. The result is named from the combiner's prefix and displayed,
 * its combiner goes to a stats dialog, and then the image count grows by one. Nothing happens when
 * the dialog is cancelled.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.combination.BlendCombination;
import de.alvatec.combination.CombinationBase;
import de.alvatec.combination.CombinationType;
import de.alvatec.combination.MaximumCombination;
import de.alvatec.combination.MedianCombination;
import de.alvatec.combination.SDMaskClipper;
import de.alvatec.combination.SigmaClipper;
import de.alvatec.gui.CombineStatsDialog;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.SelectionDialog;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

/**
 * Bildkombination
 * 
 */


public class BildCombinationHandler extends BaseActionHandler    
{
  /**
   * Replaceable through the setter; it is attached to the anchor frame before combining and marked
   * done once the result is displayed.
   */
  private ProgressHandler progressHandler;
  
  public BildCombinationHandler(ImageDisplay display, ProgressHandler progressHandler)
  {
    super(display);
    this.progressHandler = progressHandler;
  }
  
  /**
   * Bildkombination
   * 
   */
  public  void handleCombination(CombinationType type)
  {
    CombinationBase combine = null;
    
    SLogger.log("Combine gewaehlt!" + " type=" + type + " imageCount=" + imgDisplay.getImageCount());
    
    SelectionDialog dlg = new SelectionDialog(imgDisplay.getFrame(), imgDisplay.getPageFrame(), type);
    if (dlg.getOkPressed()) 
    {
      try
      {
        // Indices into the array from getBildArray; both are passed to combine, and element 0
        // picks the anchor frame.
        int[] regBilder = dlg.getFrameIndices();
        double[] weights = dlg.getWeights();
        
        Bild[] allBilder = imgDisplay.getBilder().getBildArray();
        
        // Sigma is used only by SIGMA; SDMASK reads its own SD sigma, which the dialog stores
        // separately. MAXIMUM takes neither setting.
        double sig = RegParams.instance().getCombineSigma();
        boolean ignoreBlackBorder = RegParams.instance().getIgnoreBlackBorder();
        
        switch(type)
        {
          case BLEND:
          {
            // BLEND is the only case that is given the dialog's weights.
            combine = new BlendCombination(ignoreBlackBorder, weights);
            break;
          }
          case MEDIAN:
          {
            combine = new MedianCombination(ignoreBlackBorder);
            break;
          }
          case SIGMA:
          {
            combine = new SigmaClipper(sig, ignoreBlackBorder);
            break;
          }
          case SDMASK:
          {
            combine = new SDMaskClipper(RegParams.instance().getCombineSDSigma(), ignoreBlackBorder);
            break;
          }
          case MAXIMUM:
          {
            combine = new MaximumCombination();
            break;
          }
          default: break;  
        }
        
    		// The anchor frame carries the progress handler and performs the combining;
    		// regBilder[0] throws if the dialog returned no indices.
    		Bild anchorFrame = imgDisplay.getBilder().getBildAt(regBilder[0]); 
    		
    		anchorFrame.setProgressHandler(progressHandler);
        Bild combResult = anchorFrame.combine(allBilder, regBilder, combine);
        
        // FITS types, TYPE_FITS_RAW included, get a .fit name and every other type gets .tif, so a
        // combiner with prefix X yields X.fit or X.tif.
        if ((combResult.getType() == BildType.TYPE_FITS_GREY) ||
            (combResult.getType() == BildType.TYPE_FITS_RGB) ||
            (combResult.getType() == BildType.TYPE_FITS_RAW) 
           )
        {
          combResult.setFname(combine.getFnamePrefix()+".fit");
        }
        else
        {
          combResult.setFname(combine.getFnamePrefix()+".tif");
        }
        
        combResult.setChangedSinceSave(true);
        imgDisplay.display(combResult);
        // Progress is marked done only after the result is displayed; the stats dialog is then
        // given the same combiner object that did the work.
        progressHandler.setDone();

        new CombineStatsDialog(imgDisplay.getFrame(), combine);
        
        imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
      }
      catch (IllegalDimensionException e)
      {
        // On an IllegalDimensionException the error is logged and shown in a message box, and the
        // image count stays unchanged.
        SLogger.error(SLogger.ERROR, "IllegalDimensionException: " + e.getMessage());
		    new MsgBox(imgDisplay.getFrame(), "Error", "Illegal image size |" + e.getMessage(), true);
      }
    }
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
