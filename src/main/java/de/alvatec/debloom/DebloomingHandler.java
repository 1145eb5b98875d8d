/*
 * Deblooms a list of FITS files one by one and writes each result next to its input under the file
 * name prefixed with "Dbl_". doDeblooming reads the settings and checks that every name has a FITS
 * extension. Then, for each file, it reads a monochrome image, deblooms a copy, saves it and frees
 * memory, reporting three progress substeps per file. On a failed FITS check or a read error the
 * input list is returned unchanged, so callers can go on with the original files.
 */
package de.alvatec.debloom;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.IllegalImageTypeException;
import de.alvatec.files.ImageWriter;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.BaseStopableHandler;
import de.alvatec.hpr.HPRThreadRunner;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DebloomingHandler extends BaseStopableHandler {

    private DebloomSettings debloomSettings;

    public DebloomingHandler(ProgressHandler progressHandler, TextOutput textOutput) {
        super(progressHandler, textOutput);
    }

    /**
     * f&uuml;hrt das Debloomen der s&auml;mtlichen Dateien aus lstInputFiles
     * @param lstInputFiles eine Liste mit dem vollen Pfad aller zu verarbeitenden Files
     * @return eine Liste der full-qualified Namen der neuen Files, die durch .getName()
     * sowie .getAbsolutePath() bestimmt sind,
     * wobei sich "Dbl_" prependet am Dateinamen befindet!
     */
    public List<String> doDeblooming(List<String> lstInputFiles) {

        List<String> lstOutputFiles = null;
        // Settings are fetched anew on each call, so changes made between runs take effect on the
        // next run.
        debloomSettings = RegParams.instance().getDebloomSettings();

        textOutput.println("Doing deblooming");
        SLogger.log("DebloomingHandler doDeblooming start");

        BWBild b = null;
        // An empty list passes this check but skips the block below, so the method then returns
        // null.
        if (areAllFilesFits(lstInputFiles)) {
            // Liste der Ergebnisdateien
            try {
                if (lstInputFiles != null && lstInputFiles.size() > 0) {
                    lstOutputFiles = new ArrayList<String>();

                    // Debloom-Schritt
                    progressHandler.setSteps(lstInputFiles.size(), 3);
                    // The stop flag is checked before each file; files finished before a stop stay
                    // written and listed.
                    for (int k = 0; (k < lstInputFiles.size()) && !stop; k++) {
                        b = null;
                        textOutput.print("deblooming " + lstInputFiles.get(k) + " ...");
                        SLogger.log("deblooming " + lstInputFiles.get(k) + " ...");
                        // File einlesen
                        BWBild bb = readBWBildFromFile(lstInputFiles.get(k));
                        progressHandler.countSubStep();
                        // Deblooming durchfuehren
                        if (bb != null && !bb.isRGB()) {
                            // Deblooming works on a copy, so bb stays untouched until its
                            // reference is dropped below.
                            b = new BWBild(bb);
                            b.deBloom(
                                    debloomSettings.getDblBloomLimit(),
                                    debloomSettings.getDblStarLimit(),
                                    debloomSettings.getDblIntplWidth());
                            if (debloomSettings.isDblRemoveHotPixel()) {
                                // Hotpixel entfernen
                                HPRThreadRunner hprun = new HPRThreadRunner(b);
                            }
                        }
                        progressHandler.countSubStep();
                        // Bild speichern
                        if (b != null) {
                            // den vollen Pfad auslesen, nicht nur das File
                            File fullPathFileToSave = new File(lstInputFiles.get(k));
                            b.setFname("Dbl_" + fullPathFileToSave.getName());
                            // den Pfad ohne File-Namen alleine auslesen
                            String filePath = fullPathFileToSave.getAbsolutePath().substring(0,
                                fullPathFileToSave.getAbsolutePath().lastIndexOf(fullPathFileToSave.getName()));
                            String fileToSave = filePath + "Dbl_" + fullPathFileToSave.getName();
                            // Schreiben
                            ImageWriter iw = new ImageWriter(null);
                            iw.write(b, fileToSave);
                            lstOutputFiles.add(fileToSave);
                        }

                        // Speicher des Originalbildes freigeben
                        bb = null;
                        // Dropping the image references and requesting collection here frees
                        // memory before the next file is read.
                        System.runFinalization(); // Garbage Collection!
                        System.gc();
                        progressHandler.countSubStep();
                        textOutput.println("done");
                    }
                }
            }
            catch (IOException ioe) {
                SLogger.error(SLogger.ERROR, "I/O Exception " + ioe.getMessage());
                SLogger.error(ioe);
                ioe.printStackTrace();
                lstOutputFiles = lstInputFiles;
                textOutput.println("Deblooming is skipped. I/O error!");
                SLogger.log("Deblooming is skipped. I/O error!");
            }
            catch (IllegalImageTypeException iite) {
                SLogger.error(SLogger.ERROR, "IllegalImageTypeException " + iite.getMessage());
                SLogger.error(iite);
                iite.printStackTrace();
                lstOutputFiles = lstInputFiles;
                textOutput.println("Deblooming is skipped. Not all files are BW!");
                SLogger.log("Deblooming is skipped. Not all files are BW!");
            }
        }
        else {
            lstOutputFiles = lstInputFiles;
            textOutput.println("Deblooming is skipped. Not all files are FITS!");
            SLogger.log("Deblooming is skipped. Not all files are FITS!");
        }
        // Reached after the success path and after both caught errors, so the progress display is
        // closed in each of these cases.
        progressHandler.setDone();
        textOutput.println("deblooming finished.");
        SLogger.log("DebloomingHandler doDeblooming finished");
        return lstOutputFiles;
    }

    private BWBild readBWBildFromFile(String filename) throws IOException,
        IllegalImageTypeException {

        Bild bwb = readBildFromFile(filename);
        if (bwb instanceof BWBild) {
            return (BWBild) bwb;
        }
        else {
            throw new IllegalImageTypeException("Deblooming only allowed for monochrome images: "+filename);
        }
    }

    /**
     * Stops at the first name without a FITS extension; an empty list yields true.
     */
    private boolean areAllFilesFits(List<String> lstFilesFullPath){
        boolean allFits = true;

        for (int i=0; i<lstFilesFullPath.size(); i++){
            if (!GuiHelper.isFitsFileExtension(lstFilesFullPath.get(i))){
                allFits = false;
                break;
            }
        }

        return allFits;
    }
}
