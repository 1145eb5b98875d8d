/*
 * Normalizes image backgrounds, either for images already loaded in the display or for files
 * picked on disk. Both paths work the same way: a modal NormalizeDialog picks a master image, the
 * master's Background is read, and for each other image an offset from Background.calcOffset is
 * applied with addOffset. The in-memory path shows each result in the display. The file path reads
 * FITS or TIFF files, then writes each result next to its source with a Norm_ prefix. A single
 * ProgressHandler, given at construction, is driven by the file path.
 */
package de.alvatec.normalize;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildFactory;
import de.alvatec.bild.BildHelper;
import de.alvatec.files.ImageWriter;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.fits.FitsException;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.normalize.gui.NormalizeDialog;
import de.alvatec.util.BildVector;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Klasse kapselt die Schrittfolge zur Normalisierung von Bildern.<br>
 * (Bilder auf gleiches Background Niveau bringen.)
 *
 */
public class NormalizeHandler {

    /**
     * Source of the parent frame and loaded images, and where normalized results are displayed.
     */
    private ImageDisplay imageDisplay;
    /**
     * Captured once at construction; its frames supply the names listed by the in-memory dialog.
     */
    private FrameVector pageFrame;
    private ProgressHandler  progressHandler;

    public NormalizeHandler(ImageDisplay imageDisplay, ProgressHandler progressHandler) {
		this.imageDisplay = imageDisplay;
        pageFrame = imageDisplay.getPageFrame();
        this.progressHandler = progressHandler;
	}

	/**
	 * The dialog constructor blocks until it closes, so getRegIdx can be read at once; null means
	 * the dialog was cancelled or closed without a button. Any exception is only logged.
	 */
	public void doNormalize() {
        Frame frame = imageDisplay.getFrame();
        BildVector bilder = imageDisplay.getBilder();

		// Normalisation wird auf Bildvector ausgefuehtt:
        try {
            SLogger.log("Normalize Background gewaehlt!");
            NormalizeDialog normalize = new NormalizeDialog(frame, pageFrame);
            int[] regIdx = normalize.getRegIdx(); // welche Bilder
            if (regIdx != null) {
                Bild normBackBild = bilder.getBildAt(normalize.getMasterIdx()); // Referenz
                Background normBackMasterBackGround = normBackBild.getBackGround();
                for (int i = 0; i < regIdx.length; i++) {
                    Bild bildToNormalize = bilder.getBildAt(regIdx[i]);

                    // Images that fail the compatibility check get a message box and are skipped;
                    // the loop goes on with the rest.
                    if (BildHelper.isNormBackAllowed(normBackBild, bildToNormalize)) {
                        // Offset anwenden:
                        Background background = Background.calcOffset(normBackMasterBackGround, bildToNormalize.getBackGround());
                        // The offset is applied to the Bild returned by BildFactory.createBild
                        // rather than to bildToNormalize, and the result is displayed under a
                        // Norm_ prefixed name.
                        Bild bilderNormalized = BildFactory.createBild(bildToNormalize);
                        bilderNormalized.addOffset(background, true);
                        if (bilderNormalized != null) {
                            bilderNormalized.setFname("Norm_" + bildToNormalize.getFname());
                            imageDisplay.display(bilderNormalized);
                        } else {
                            new MsgBox(frame, "Attention", "Image " + bildToNormalize.getFname() + " can not be normalized!", true);
                        }
                    } else {
                        /*
                         * <OD__xl.list>IMAGES DOES NOT MATCH</OD__xl.list>
                         * <OD__ge.info>Bilder k\u00F6nnen nicht auf den
                         * Hintergrund des Referenzbildes normalisiert
                         * werden, da nur gleiche Bildgr\u00F6\u00DFen und
                         * Typen mit gleicher Anzahl an Kan\u00E4len unterst\u00FCtzt
                         * werden. </OD__ge.info>
                         */
                        new MsgBox(frame, "Attention", "Image " + normBackBild.getFname() + " and " + bildToNormalize.getFname() +
                                "|can not be normalized!|Incompatible image types.", true);
                    }
                }
            }
        } catch (Exception ex) {
            // Fehlerbehandlung
            SLogger.error(SLogger.ERROR, "normBGnd_Action() Exception! " + ex.getMessage() + " : " + ex.getCause());
            ex.printStackTrace();
        }
    }

    /**
     * Methode, die das normalisieren der Bilder ueber das Filesystem regelt.
     */
    public void doNormalizeFiles() {
        // Unlike doNormalize, every chosen file except the master is processed; the dialog's list
        // is disabled in file mode and its selection is not consulted.
        Frame frame = imageDisplay.getFrame();
        SLogger.log("Normalize Background Files! imageCount=" + imageDisplay.getImageCount());

        // Laden:
        // FileChooser aufrufen:
        FileChooser fileChooser = new FileChooser(RegParams.instance().getCurrentPath());
        fileChooser.setDialogTitle("Select files for normalization");
        fileChooser.setFilter(RegParams.instance().getLastFileFilterType());
        int returnVal = fileChooser.showOpenDialog(frame);
        // Runs whether or not the chooser was approved, so the last filter type is remembered even
        // on cancel.
        RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());

        try {
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File[] theFiles = fileChooser.getSelectedFiles();
                if ((theFiles != null) && (theFiles.length > 0)) {
                    NormalizeDialog normalize = new NormalizeDialog(frame, theFiles, theFiles.length);
                    if (normalize.getRegIdx() != null) {
                        // One main step for loading the master, then three sub-steps (read,
                        // offset, write) per remaining file.
                        progressHandler.setSteps(theFiles.length, 3);
                        // referenzbild (normBackBild) laden:
                        int idx = normalize.getMasterIdx();
                        Bild normBackBild = null;
                        // The file extension picks the reader: a FITS extension goes through
                        // readFitsFile, anything else is read as TIFF.
                        if(GuiHelper.isFitsFileExtension(theFiles[idx].getAbsolutePath())){
                            normBackBild = readFitsFile(theFiles[idx].getAbsolutePath());
                        } else {
                            normBackBild = new TiffReader(theFiles[idx].getAbsolutePath()).readBildFromTiff();
                        }

                        Background normBackMasterBackGround = normBackBild.getBackGround();
                        // Only the master's Background is kept; dropping the image reference lets
                        // its pixel data be collected before the loop loads the others.
                        normBackBild = null;
                        progressHandler.countMainStep();

                        // Bilder nach normalisieren durchgehen
                        for (int i = 0; i < theFiles.length; i++) {
                            // nicht das Referenzbild normalisieren
                            if (i != idx) {
                                Bild bildToNormalize = null;
                                if(GuiHelper.isFitsFileExtension(theFiles[i].getAbsolutePath())){
                                    bildToNormalize = readFitsFile(theFiles[i].getAbsolutePath());
                                } else {
                                    bildToNormalize = new TiffReader(theFiles[i].getAbsolutePath()).readBildFromTiff();
                                }
                                progressHandler.countSubStep();
                                // Nun Offset ausrechnen und anwenden:
                                Background background = Background.calcOffset(normBackMasterBackGround, bildToNormalize.getBackGround());
                                bildToNormalize.addOffset(background, true);
                                Bild bilderNormalized = bildToNormalize;
                                progressHandler.countSubStep();
                                // und auf Platte speichern:
                                bilderNormalized.setFname("Norm_" + theFiles[i].getName());
                                // Directory part of the absolute path up to the last occurrence of
                                // the file name, so "/data/img01.fit" gives an output of
                                // "/data/Norm_img01.fit".
                                String pathname = theFiles[i].getAbsolutePath().substring(0, theFiles[i].getAbsolutePath().lastIndexOf(theFiles[i].getName()));
                                new ImageWriter(null).write(bilderNormalized, pathname + "Norm_" + theFiles[i].getName());
                                progressHandler.countSubStep();
                            }
                            // speichermgmt...
                            System.runFinalization();
                            // Runs once per file, including the master's turn, so each image is
                            // released before the next is read.
                            System.gc();
                        }
                        // das erste Bild fuers next mal merken:
                        RegParams.instance().setCurrentPath(GuiHelper.getPath(theFiles[0]));
                    }
                }
            }
        } catch (IOException ex) {
            // Fehlerbehandlung
            SLogger.error(SLogger.ERROR, "I/O Exception ");
            // An IOException from any read or write ends the whole loop; files already written
            // stay on disk and the current path is not updated.
            ex.printStackTrace();
            new MsgBox(frame, "Error", "I/O Exception " + ex.getMessage(), true);
        }
        // Reached after approval, cancel or an I/O error; a runtime exception thrown earlier skips
        // it.
        progressHandler.setDone();
    }

    /**
     * Turns a FitsException into an IOException, so one catch in doNormalizeFiles covers both the
     * FITS and TIFF readers.
     */
    private Bild readFitsFile(String filePath) throws IOException{
        Bild fitsImage = null;
        try {
            FitsBildReader reader = new FitsBildReader(filePath, null);
            fitsImage = reader.readBild();
        } catch (FitsException ex) {
            throw new IOException(ex);
        }
        return fitsImage;
    }
}
