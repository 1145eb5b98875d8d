/*
 * Splits the active RGB image into three grey images, one per colour channel, and displays each in
 * its own frame. The active frame is looked up by name. For each channel, a BWBild of the same
 * size and bits per sample receives the channel data, a name with an R_, G_ or B_ prefix, the grey
 * TIFF type, new statistics and a copy of the RGB image's FITS header. Without an active frame
 * nothing happens; a non-RGB image gets an error box.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.util.SLogger;

public class SplitChnlHandler extends BaseActionHandler {

    /**
     * CTOR.
     *
     * @param imgDisplay UI
     */
    public SplitChnlHandler(ImageDisplay imgDisplay) {
        super(imgDisplay);
    }

    public void splitChnls() {
        ImageFrame activeImageFrame;
        RGBBild rgbBild;
        BWBild bW;
        int len, width, bps;

        SLogger.log("Split Channels gewaehlt!");

        // Yields null when no frame has the active name, and the method then ends without any
        // message.
        activeImageFrame = imgDisplay.getPageFrame().getPageFrameByName(
                imgDisplay.getActiveImageFrameName());
        if (activeImageFrame != null) {
            if (activeImageFrame.getTheBild() instanceof RGBBild) {
                rgbBild = (RGBBild) activeImageFrame.getTheBild();
                len = rgbBild.getLen();
                width = rgbBild.getWidth();
                bps = rgbBild.getBitsPerSamp();

                // Built with length first, in the same order as the values read from getLen and
                // getWidth.
                bW = new BWBild(len, width);
                bW.setBitsPerSamp(bps);
                bW.setData(rgbBild.getR());
                bW.setFname("R_" + rgbBild.getFname());
                bW.setType(BildType.TYPE_TIFF_GREY);
                // Statistics are computed after setData so they describe this channel; e.g.
                // m31.tif yields R_m31.tif, G_m31.tif and B_m31.tif.
                bW.calcStats();
                bW.getFitsHeader().cpyHeader(rgbBild.getFitsHeader());
                imgDisplay.display(bW);

                bW = new BWBild(len, width);
                bW.setBitsPerSamp(bps);
                bW.setData(rgbBild.getG());
                bW.setFname("G_" + rgbBild.getFname());
                bW.setType(BildType.TYPE_TIFF_GREY);
                bW.calcStats();
                bW.getFitsHeader().cpyHeader(rgbBild.getFitsHeader());
                imgDisplay.display(bW);

                bW = new BWBild(len, width);
                bW.setBitsPerSamp(bps);
                bW.setData(rgbBild.getB());
                bW.setFname("B_" + rgbBild.getFname());
                bW.setType(BildType.TYPE_TIFF_GREY);
                bW.calcStats();
                bW.getFitsHeader().cpyHeader(rgbBild.getFitsHeader());
                imgDisplay.display(bW);

            } else {
                new MsgBox(imgDisplay.getFrame(), "Error",
                        "Image must be RGB image!", true);
            }
        }

    }
}
