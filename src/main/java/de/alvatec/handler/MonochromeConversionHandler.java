/*
 * Converts the active RGB image to a greyscale BWBild using the method chosen in MonochromeDialog.
 * The result is displayed as a new image with a BW_ prefix and is marked as unsaved. Images that
 * are not RGB get an attention message instead. A missing active frame or a cancelled dialog does
 * nothing.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.MonocromeConverter;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MonochromeDialog;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

public class MonochromeConversionHandler extends BaseActionHandler {

	public MonochromeConversionHandler(ImageDisplay imgDisplay) {
		super(imgDisplay);
	}
	
    public void doConversion(ProgressHandler progressHandler) {
        SLogger.log("Monochrome conversion gewaehlt!");
        BWBild dstBild = null;
        ImageFrame imgFrame = imgDisplay.getPageFrame().getPageFrameByName(
                imgDisplay.getActiveImageFrameName());
        if (imgFrame != null) {
            Bild sourceBild = imgFrame.getTheBild();
            // The casts to RGBBild below rely on this check.
            if (sourceBild.isRGB()) {
                MonochromeDialog dlg = new MonochromeDialog(imgDisplay.getFrame());
                if (dlg.isOkPressed()) {                    
                    MonocromeConverter converter = new MonocromeConverter(progressHandler);
                    // CUSTOM applies the dialog's separate red, green and blue factors. If the
                    // switch leaves dstBild null, nothing is displayed, but progress is still set
                    // done.
                    switch (dlg.getSelectedType()) {
                    case CLASSIC:
                        dstBild = converter.convertClassic((RGBBild)sourceBild);
                        break;
                    case AVERAGE:
                        dstBild = converter.convertAverage((RGBBild)sourceBild);
                        break;
                    case CUSTOM:
                        dstBild = converter.convertCustom(
                                (RGBBild)sourceBild,dlg.getFktRed(), dlg.getFktGreen(), dlg.getFktBlue());
                        break;
                    case LUMINANCE:
                        dstBild = converter.luminance((RGBBild)sourceBild);
                        break;
                    }
                    if (dstBild != null) {
                        dstBild.setFname("BW_" + sourceBild.getFname());
                        dstBild.setChangedSinceSave(true);
                        imgDisplay.display(dstBild);
                        imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
                    }
                    // Reached only after OK, so a cancelled dialog leaves the progress handler
                    // untouched.
                    progressHandler.setDone();
                }
            } else {
                new MsgBox(imgDisplay.getFrame(), "Attention",
                        "Monochrome conversion does not work for black and white images",
                        true);
            }
        }
    }

}
