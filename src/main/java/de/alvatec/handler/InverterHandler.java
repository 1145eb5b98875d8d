/*
 * Inverts the active image through InverterThreadRunner and displays the result as a new image
 * with an INV_ prefix, marked as unsaved. When the runner returns null nothing is displayed, but
 * the progress handler is still set done. With no active frame nothing is done at all, and setDone
 * is skipped.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.bild.InverterThreadRunner;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

public class InverterHandler extends BaseActionHandler {

    public InverterHandler(ImageDisplay imgDisplay) {
        super(imgDisplay);
    }
    
    public void doInvert(ProgressHandler progressHandler) {
        SLogger.log("Inverter gewaehlt!");
        Bild tBild = null;
        ImageFrame imgFrame = imgDisplay.getPageFrame().getPageFrameByName(
                imgDisplay.getActiveImageFrameName());
        if (imgFrame != null) {
            Bild aktBild = imgFrame.getTheBild();
            InverterThreadRunner iTR = new InverterThreadRunner(aktBild,progressHandler);
            tBild = iTR.getResult();
            if (tBild != null) {
                tBild.setFname("INV_" + aktBild.getFname());
                tBild.setChangedSinceSave(true);
                imgDisplay.display(tBild);
                imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
            }
            progressHandler.setDone();
        }
    }
}
