/*
 * Lets the user pick one or more image files and loads them in the background, showing each one as
 * a new image. doOpen runs on the caller's thread. It opens the chooser in the remembered folder
 * with the last used filter, stores the selection, chooser and progress handler in fields, and
 * starts a thread on this object. run then reads every file with the reader that matches the
 * chosen filter type, displays it and raises the image count. A file that fails is reported in a
 * message box and the loop goes on. run depends on doOpen having set those fields first.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.jpg.JpgReader;
import de.alvatec.files.raw.RawReader;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class OpenFileHandler extends BaseActionHandler implements Runnable {

    private ProgressHandler progressHandler;
    /**
     * Files chosen in doOpen and read by run; the thread is only started for a non-empty
     * selection.
     */
    private File[] theFiles;
    /**
     * Kept after the dialog closes because run reads its filter type to pick the reader.
     */
    private FileChooser fileChooser;
    private Bild myBild;
    private String currentPath;

    /**
     * CTOR.
     *
     * @param imgDisplay UI
     */
    public OpenFileHandler(ImageDisplay imgDisplay) {
        super(imgDisplay);
    }

    /**
     * Open file.
     *
     * @param pHandler progress handler
     */
    public void doOpen(final ProgressHandler pHandler) {
        myBild = null;
        currentPath = RegParams.instance().getCurrentPath();
        SLogger.log("Open gewaehlt! Path=" + currentPath);
        progressHandler = pHandler;

        try {
            fileChooser = new FileChooser(currentPath);
            fileChooser.setDialogTitle("Open files");
            // Preselects the filter type that run stored at the start of the previous load.
            int iExtFileTypes = RegParams.instance().getLastFileFilterType();
            fileChooser.setFilter(iExtFileTypes);
            int retval = fileChooser.showOpenDialog(imgDisplay.getFrame());
            if (retval == JFileChooser.APPROVE_OPTION) {
                theFiles = fileChooser.getSelectedFiles();
                if (theFiles != null && theFiles.length > 0) {
                    // The folder of the first file is remembered before loading starts, so it is
                    // kept even if every read fails.
                    currentPath = GuiHelper.getPath(theFiles[0]);
                    RegParams.instance().setCurrentPath(currentPath);
                    // One progress step per selected file.
                    progressHandler.setSteps(theFiles.length, 100);
                    // doOpen returns here while run loads the files on the new thread, so all
                    // reads and display calls happen off the caller's thread.
                    new Thread(this).start();
                }
            } else {
                SLogger.log("Open canceled!");
            }
        } catch (Exception e) {
            SLogger.error(e);
        } catch (Throwable t) {
            SLogger.error(t);
        }
    }

    /**
     * run load.
     */
    public void run() {
        // Saved before any file is read, so the next doOpen opens with the same filter even if
        // loading fails.
        RegParams.instance().setLastFileFilterType(
                fileChooser.getExtendedFileFilterType());
        try {
            for (int iFile = 0; iFile < theFiles.length; iFile++) {
                try {
                    JpgReader j;
                    TiffReader tR;
                    RawReader rR;
                    // The reader follows the chooser's filter type, not each file's extension, so
                    // every selected file goes to the same reader; with filter 2, a TIFF file
                    // would be handed to JpgReader.
                    switch (fileChooser.getExtendedFileFilterType()) {

                    case 0: // TIFF
                        tR = new TiffReader(theFiles[iFile].getAbsolutePath());
                        tR.setProgressHandler(progressHandler);
                        myBild = tR.readBildFromTiff();
                        myBild.setFname(theFiles[iFile].getName());
                        // Shown for each compressed TIFF after it has been read; loading still
                        // continues.
                        if (tR.isCompressed()) {
                            new MsgBox(imgDisplay.getFrame(), "Warning",
                                    "Image seems to be compressed!", true);
                        }
                        tR = null;
                        break;
                    case 1: // FITS
                        FitsBildReader fR = new FitsBildReader(theFiles[iFile]
                                .getAbsolutePath(), progressHandler);
                        myBild = fR.readBild();
                        myBild.setFname(theFiles[iFile].getName());
                        fR = null;
                        break;
                    case 2: // JPG
                        j = new JpgReader(theFiles[iFile].getAbsolutePath());
                        j.setProgressHandler(progressHandler);
                        myBild = j.readBild();
                        myBild.setFname(theFiles[iFile].getName());
                        j = null;
                        break;
                    case 3: // RAW
                        rR = new RawReader(theFiles[iFile].getAbsolutePath());
                        rR.setProgressHandler(progressHandler);
                        myBild = rR.readBildAsBW();
                        rR = null;
                        break;
                    default:
                        break;
                    }
                    // These three steps are skipped for a file whose read threw, so the image
                    // count only grows by files that were read.
                    imgDisplay.setActiveImageFrameName(myBild.getFname());
                    imgDisplay.display(myBild);
                    imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
                } catch (IOException ioe) {
                    SLogger.error(SLogger.ERROR,
                            "Error opening file, " + ioe.getMessage());
                    new MsgBox(imgDisplay.getFrame(), "I/O Error",
                            ioe.getMessage(), true);
                } catch (RuntimeException re) {
                    SLogger.error(SLogger.ERROR,
                            "Error opening file, " + re.toString());
                    new MsgBox(imgDisplay.getFrame(), "Error",
                            re.toString(), true);
                }
            }
            // Reached after all files, including failed ones, so the progress display is always
            // ended.
            progressHandler.setDone();
            currentPath = GuiHelper.getPath(theFiles[0]);
            RegParams.instance().setCurrentPath(currentPath);
        } catch (Exception e) {
            SLogger.error(e);
        } catch (Throwable t) {
            SLogger.error(t);
        }
    }

}
