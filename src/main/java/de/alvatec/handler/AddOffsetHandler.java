/*
 * Asks the user for offset values through OffsetDialog and, only when OK is pressed, applies them
 * as a Background to the image that BildFactory.createBild returns for the given one. That image
 * is renamed with an Os_ prefix, marked unsaved, shown in the display and counted as one more
 * image.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildFactory;
import de.alvatec.gui.OffsetDialog;
import de.alvatec.util.SLogger;

/**
 * Offset Zugabe
 * 
 */


public class AddOffsetHandler extends BaseActionHandler 
{
  public AddOffsetHandler(ImageDisplay frame)
  {
    super(frame);
  }

  /**
   * Offset Zugabe
   * 
   */
  public  void doAddOffset(Bild bild)
	{
		SLogger.log("Add Offset gewaehlt!");
				
		OffsetDialog dlg = new OffsetDialog(imgDisplay.getFrame(), bild.isRGB());
		if (dlg.isOkPressed()) 
		{
			Bild remove_mean = BildFactory.createBild(bild);
			remove_mean.addOffset(new Background(dlg.getValues()), dlg.isIgnoreZero());
  	  
			if (remove_mean != null) 
      {
				remove_mean.setFname("Os_" + bild.getFname());
				remove_mean.setChangedSinceSave(true);
				
				imgDisplay.display(remove_mean);
				imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
			}
		}
	}	 
}
