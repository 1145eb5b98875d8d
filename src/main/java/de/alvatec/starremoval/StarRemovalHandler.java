/*
 * Removes the stars from the image in the active image frame and redraws it. The frame is found by
 * the active frame name, a StarRemover overwrites each listed star in the frame's Bild in place,
 * and then the image is cleared and its statistics recalculated before the frame is refreshed.
 */
package de.alvatec.starremoval;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.TextOutput;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.starfinder.StarFinderParamType;
import de.alvatec.starfinder.StarFinderThreadRunner;

public class StarRemovalHandler extends BaseActionHandler {

	private ImageFrame imageFrame;

	public StarRemovalHandler(ImageDisplay imgDisplay, TextOutput statusbar) {
		super(imgDisplay, statusbar);
	}

	public StarRemovalHandler(ImageDisplay imgDisplay) {
		super(imgDisplay);		
	}

	public void doStarRemoval() {
		
		imageFrame = imgDisplay.getPageFrame().getPageFrameByName(imgDisplay.getActiveImageFrameName());
		Bild theBild = imageFrame.getTheBild();

		for (int n=0; n<1; n++) {

			StarFinderThreadRunner starfinderTRunner = new StarFinderThreadRunner(theBild, StarFinderParamType.STAR_LIST);

			StarRemover starRemover = new StarRemover(theBild);
			starRemover.removeStars();

			// get rid of old star list
			theBild.clearAll();
			// Statistics are recomputed after the pixels have changed, so they reflect the image
			// with the stars removed. refreshImage comes last so the display shows this final
			// state.
			theBild.calcStats();

			imageFrame.refreshImage();

		}
	}

}
