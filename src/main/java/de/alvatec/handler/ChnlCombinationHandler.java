/*
 * Builds a three-channel RGB image from three greyscale images that the user picks in a dialog.
 * The constructor stores the owner frame, the page frames offered by the dialog and the image list
 * that the dialog's red, green and blue indices point into. doCombine reads those indices and
 * checks that green and blue match red in size. It then copies plane 0 of each source into the
 * matching channel and copies selected FITS keywords from the red image's header. Errors are
 * logged and shown in a message box, and the method then returns null.
 */
package de.alvatec.handler;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.bild.RGBBild;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.gui.CombineColorDialog;
import de.alvatec.gui.MsgBox;
import de.alvatec.util.BildVector;
import de.alvatec.util.FrameVector;
import de.alvatec.util.SLogger;

import java.awt.Frame;

public class ChnlCombinationHandler {

    private Frame owner;

    private FrameVector pageFrame;

    private BildVector bilder;

    public ChnlCombinationHandler(Frame owner, FrameVector pageFrame,
            BildVector bilder) {
        this.owner = owner;
        this.pageFrame = pageFrame;
        this.bilder = bilder;
    }

    /**
     * Returns null when the dialog is cancelled, when a chosen image is not a BWBild, or when
     * sizes differ. In both error cases the cast or dimension check fails before the RGBBild is
     * created, so outBild is still null.
     */
    public Bild doCombine() {
        RGBBild outBild = null;

        CombineColorDialog dlg = new CombineColorDialog(owner, pageFrame);
        if (dlg.getOkPressed()) {
            int r = dlg.getRedIndex();
            int g = dlg.getGreenIndex();
            int b = dlg.getBlueIndex();
            try {
                BWBild redBild = (BWBild)bilder.getBildAt(r);
                BWBild greenBild = (BWBild)bilder.getBildAt(g);
                BWBild blueBild = (BWBild)bilder.getBildAt(b);
                int len = redBild.getLen();
                int width = redBild.getWidth();
                // Green and blue are each compared against red, so all three must share red's
                // size; red's length and width then size the output.
                Bild.checkDimensions(redBild, greenBild);
                Bild.checkDimensions(redBild, blueBild);
                outBild = new RGBBild(redBild.getLen(), redBild.getWidth());
                outBild.setLen(len);
                outBild.setWidth(width);
                // Kombinieren der 3 Bilder
                outBild.setR(redBild.getData()[0]);
                outBild.setG(greenBild.getData()[0]);
                outBild.setB(blueBild.getData()[0]);
                // Bit depth comes from the red image alone.
                outBild.setBitsPerSamp(redBild.getBitsPerSamp());
                outBild.setType(BildType.TYPE_FITS_RGB);

                outBild.calcStats();
                outBild.setFname("RGBCombined.fit");
                outBild.setChangedSinceSave(true);

                // FitsHeader aktualisieren
                this.updateFitsHeader(outBild.getFitsHeader(),
                        redBild.getFitsHeader());
            } catch (IllegalDimensionException ex) {
                SLogger.error(SLogger.ERROR, "IllegalDimensionException: "
                        + ex.getMessage());
                new MsgBox(owner, "Error", "Illegal image size |"
                        + ex.getMessage(), true);
            } catch (ClassCastException ex) {
                SLogger.error(SLogger.ERROR, "ClassCastException: "
                        + ex.getMessage());
                new MsgBox(owner, "Error",
                        "Images must be greyscale images!", true);
            }

        }

        return outBild;

    }

    /**
     * Copies fifteen named keywords from the red source header into the output header through
     * addOrReplaceKeyword. Nothing is copied if either header is null. The return value is ignored
     * by doCombine.
     */
    private FitsHeader updateFitsHeader(FitsHeader tHead, FitsHeader bild1) {
        if ((tHead != null) && (bild1 != null)) {
            tHead.addOrReplaceKeyword(bild1.getKeyword("XPIXSZ"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("YPIXSZ"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("XBINNING"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("YBINNING"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("OBJECT"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("FOCALLEN"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("APTDIA"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("APTAREA"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("TELESCOP"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("INSTRUME"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("OBSERVER"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("SITELAT"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("SITELONG"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("OBJCTRA"));
            tHead.addOrReplaceKeyword(bild1.getKeyword("OBJCTDEC"));
        }
        return tHead;
    }

}
