/*
 * Starts a channel multiplication on the active image. It copies the image through BildFactory and
 * shows the copy under an "mc_" name with the original's stretch settings. It then hands the
 * original image and the copy's frame to MultChannelsDialog. Once the dialog has been constructed,
 * getOkPressed decides whether the copy's frame is closed or marked as changed.
 */
package de.alvatec.chnlmult;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildFactory;
import de.alvatec.bild.BildType;
import de.alvatec.chnlmult.gui.MultChannelsDialog;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.TextOutput;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.util.SLogger;

public class MultiplyChannelsHandler extends BaseActionHandler {
	public MultiplyChannelsHandler(ImageDisplay imgDisplay) {
		super(imgDisplay);
	}

	public MultiplyChannelsHandler(ImageDisplay imgDisplay,
			TextOutput txtOutput) {
		super(imgDisplay, txtOutput);
	}

	public void handleMultiplyChannels()
	{
		SLogger.log("Multiply Channels gewaehlt!");
		ImageFrame ifrm = imgDisplay.getPageFrame().getPageFrameByName(imgDisplay.getActiveImageFrameName());
		Bild origBild = ifrm.getTheBild();

		// Erst mal ein neues Bild erzeugen
		Bild newBild = BildFactory.createBild(origBild);
		newBild.setFname("mc_" + newBild.getFname());
		// This frame is the one the dialog edits and the one closed on cancel.
		ImageFrame evalFrm = imgDisplay.display(newBild);
		evalFrm.setStretchInfo(ifrm.getStretchInfo());

		// Only the TIFF and FITS RGB types count as color; every other type is passed to the
		// dialog as mono.
		boolean isMono = true;

		if ( origBild.getType() == BildType.TYPE_TIFF_RGB
				|| origBild.getType() == BildType.TYPE_FITS_RGB )
		{
			isMono = false;
		}

		MultChannelsDialog multChanDlg = new MultChannelsDialog(imgDisplay.getFrame(), origBild, evalFrm, isMono);

		if ( ! multChanDlg.getOkPressed() )
		{
			evalFrm.doDefaultCloseAction();
		} else
		{
			// Marks the kept result so that it counts as unsaved.
			evalFrm.getTheBild().setChangedSinceSave(true);
		}
	}
}
