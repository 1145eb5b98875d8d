package de.alvatec.mirror;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.util.SLogger;

/**
 * Handles the mirrorX command
 *
 */
public class MirrorXHandler extends BaseActionHandler {

	/**
	 * Create a new Mirror Image Handler
	 * @param id Reference to the Image Display
	 */
	public MirrorXHandler(ImageDisplay id) {
		super(id);
	}
	/**
	 * Create a new Mirror Image Handler
	 * @param id Reference to the Image Display
	 * @param ti Reference to Text/Info Conole
	 */
	public MirrorXHandler(ImageDisplay id, TextOutput ti) {
		super(id, ti);
	}
	/**
	 * The mirror x command
	 * @param ph Progress Handler, displays the progress
	 */
	public void doMirrorX(ProgressHandler ph){
		SLogger.log("MirrorX gewaehlt!");
		Bild img = null;
		
		// Only the active frame is mirrored; with no active frame nothing happens and the progress
		// handler is not set done.
		ImageFrame ifrm = imgDisplay.getPageFrame().getPageFrameByName(imgDisplay.getActiveImageFrameName());
		
		
		if (ifrm != null) {
			img = ifrm.getTheBild();  
			
			MirrorXThreadRunner mtr = new MirrorXThreadRunner(img, ph);
			
			Bild resultImg = mtr.getResult();
		
			
			if (resultImg != null){
				// The prefix marks the new image as a mirrored copy in the display.
				resultImg.setFname("MirX_" + img.getFname());
				resultImg.setChangedSinceSave(true);
				// The world coordinate solution no longer fits the mirrored pixels, so it is
				// dropped.
				resultImg.getFitsHeader().clearWCS();
				
				imgDisplay.display(resultImg);
				imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);				
				
			}
			ph.setDone();
		}
		
	}

}
