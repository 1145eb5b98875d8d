/*
 * Shows PreprocessDialog and runs the ticked steps on the light frames in a fixed order. Each step
 * takes the list of file names returned by the step before it and returns the list for the next
 * one. The first exception from any step ends the chain, so later steps do not run, and it is
 * reported in the log, in the text output and in a message box. The dialog's current path is kept
 * even when the dialog is cancelled. getCombinationResult hands the combined image to the caller.
 */
package de.alvatec.preprocessing;

import de.alvatec.base.ImageDisplay;
import de.alvatec.base.RentebexException;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.bild.RGBBild;
import de.alvatec.combination.CombinationHandler;
import de.alvatec.combination.DarkCombiner;
import de.alvatec.combination.FlatCombiner;
import de.alvatec.debloom.DebloomingHandler;
import de.alvatec.files.ImageWriter;
import de.alvatec.files.raw.RawConverterBase;
import de.alvatec.files.raw.RawToRawFitsConverter;
import de.alvatec.gui.ImageBlinker;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.handler.DefectColumnHandler;
import de.alvatec.handler.RawDefectColumnHandler;
import de.alvatec.handler.SubtractionHandler;
import de.alvatec.normalize.NormalizeFilesHandler;
import de.alvatec.preprocessing.gui.PreprocessDialog;
import de.alvatec.raw.debayer.ColorCorrector;
import de.alvatec.raw.debayer.DebayerSettings;
import de.alvatec.raw.debayer.FitsRawDeBayerer;
import de.alvatec.raw.debayer.RawDeBayerer;
import de.alvatec.register.RegisterSettings;
import de.alvatec.register.RegistrationHandler;
import de.alvatec.register.RegistrationHandlerManual;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * Shows PreprocessDialog and runs the chosen steps over the light frames in the order calibrate,
 * debloom, normalize, register, preview and combine. Each step writes its files next to its input
 * files and passes their names on to the next step. The combined image is kept for the caller.
 */
public class PreprocessingHandler extends BaseActionHandler {

    /**
     * Parent frame for the dialog, the preview blinker and the error box.
     */
    private Frame owner;
    private ProgressHandler progressHandler;
    private String currentPath;
    /**
     * Set only when the combination step runs. A run without that step leaves the value from an
     * earlier run in place.
     */
    private Bild combinationResult;

    public PreprocessingHandler(Frame owner, ImageDisplay imgDisplay) {
        super(imgDisplay, SLogger.getTextOutput());
        this.owner = owner;
        // The steps report on a bar of their own, as the file registration does.
        this.progressHandler = new ProgressHandler(new JProgressBar());
        // The starting folder for the dialog; doPreprocessing takes back whatever folder the
        // dialog ends on.
        this.currentPath = RegParams.instance().getCurrentPath();
    }

    public void doPreprocessing() {
        SLogger.log("Preprocessing gewaehlt!");
        PreprocessDialog dlg = new PreprocessDialog(owner, currentPath);
        // Read before the OK check, so a folder chosen in a cancelled dialog is still remembered.
        currentPath = dlg.getCurrentPath();
        if (dlg.isOkPressed()) {
            // From here on, files is replaced by the names each step returns, so every step works
            // on the output files of the step before it.
            List<String> files = dlg.getImageFilenames();
            try {
                if (dlg.isCalibrate())
                    files = calibrate(dlg, files);
                if (dlg.isDebloom())
                    files = new DebloomingHandler(progressHandler, textOutput).doDeblooming(files);
                if (dlg.isNormalize())
                    files = new NormalizeFilesHandler(progressHandler, textOutput).doNormalize(files);
                if (dlg.isRegister())
                    files = register(dlg.isManual1Star(), files);
                if (dlg.isPreview())
                    files = new ImageBlinker(owner, imgDisplay).doPreview(files);
                // After an aborted preview no image is left to combine.
                if (dlg.isCombination() && !files.isEmpty()) {
                    combinationResult = new CombinationHandler(progressHandler, textOutput).doCombine(files, dlg.getCombType());
                    if (combinationResult != null)
                        combinationResult.setChangedSinceSave(true);
                }
            } catch (Exception e) {
                // Errors go to the log, to the text output and to a modal box, in that order.
                SLogger.error(SLogger.ERROR, "Preprocessing failed: " + e.getMessage());
                SLogger.error(e);
                textOutput.println("Preprocessing failed, " + e.getMessage());
                new MsgBox(owner, "Error", "Preprocessing failed!|" + e.getMessage(), true);
            }
        }
    }

    /**
     * Subtracts the master dark, divides by the master flat, repairs defects and debayers RAW
     * frames (hot pixels go with the debloom step), then writes each light as "Cal_" plus its name next to it.
     */
    private List<String> calibrate(PreprocessDialog dlg, List<String> lights)
            throws IOException, IllegalDimensionException, RentebexException {
        List<String> calibrated = new ArrayList<String>();
        DebayerSettings ds = dlg.getRawDebayerParams();
        textOutput.println("Doing calibration");
        // Outside custom mode the pattern is forced to red first row and non-green first pixel.
        // This changes ds itself, and ds is what the defect repair and debayer steps below read.
        if (dlg.isFilesAreRaw() && !ds.isCustom()) {
            // Standard DSLR pattern, also used by FitsRawBild for the flat normalisation.
            ds.setFirstRowRed(true);
            ds.setFirstPixGreen(false);
        }

        // DSLR raw darks are converted to raw FITS first, as FlatCombiner does with the flats.
        RawConverterBase rawConverter = new RawToRawFitsConverter();
        // The finally block deletes the dark files once they are combined, even if combining
        // throws. It does this only when the converter reports that it converted files.
        List<String> darks = rawConverter.convertRaws(dlg.getDarkFilenames());
        Bild dark;
        try {
            // dark may be null, which is why the subtraction below checks it before use.
            dark = new DarkCombiner(progressHandler).combineDarks(darks);
        } finally {
            if (rawConverter.isConverted())
                FileUtil.deleteFiles(darks);
        }
        Bild flat = new FlatCombiner(progressHandler, dlg.isFilesAreRaw())
                .combineFlats(dlg.getFlatFilenames(), dlg.getFlatDarkFilenames());
        // The defect definition file is the configured directory and file name joined with "/". It
        // is only read when defect repair is ticked.
        String defectFile = RegParams.instance().getCalDefectsDefFilesDir() + "/" + RegParams.instance().getCalDefectsDefFile();

        // One main progress step per light frame, counted after each frame is written.
        progressHandler.setSteps(lights.size(), 1);
        for (String light : lights) {
            textOutput.print("calibrating " + light + " ...");
            Bild b = FileUtil.readImage(light, GuiHelper.getFileTypeFromExtension(light));
            // The dark is subtracted before the flat division, so the flat scales only the light
            // signal. Each step is skipped when its master is null.
            if (dark != null)
                b = new SubtractionHandler().doSubtract(b, dark);
            if (flat != null)
                b = b.doFlat(flat);
            // Defects are repaired before debayering. RAW frames still hold the Bayer mosaic at
            // this point, so the RAW handler needs the pattern flags.
            if (dlg.isRepairDefects()) {
                if (dlg.isFilesAreRaw())
                    b = new RawDefectColumnHandler(defectFile, ds.isFirstRowRed(), ds.isFirstPixGreen()).doRepair(b);
                else
                    b = new DefectColumnHandler(defectFile).doRepair(b);
            }
            if (dlg.isFilesAreRaw())
                b = debayer(b, ds);
            // A light named m31_01.fit is written as Cal_m31_01.fit in the path GuiHelper.getPath
            // gives for it. The name the writer returns goes into the result list.
            File f = new File(light);
            b.setFname("Cal_" + f.getName());
            calibrated.add(new ImageWriter(null).write(b, GuiHelper.getPath(f) + "Cal_" + f.getName()));
            progressHandler.countMainStep();
            textOutput.println("done");
        }
        progressHandler.setDone();
        textOutput.println("calibration finished.");
        return calibrated;
    }

    /**
     * Debayers like RawDebayerHandler: intermediate RAW data with RawDeBayerer, a Bayer BW frame
     * with FitsRawDeBayerer followed by the colour correction.
     */
    private Bild debayer(Bild b, DebayerSettings ds) {
        // An RGBBild holds intermediate RAW data and goes to RawDeBayerer. Any other frame is cast
        // to BWBild and treated as a Bayer mosaic.
        if (b instanceof RGBBild) {
            RawDeBayerer rdb = new RawDeBayerer(progressHandler);
            if (ds.isStretchRawTo16Bit())
                return rdb.deBayerWithStretchTo16Bit((RGBBild) b, ds.getRawNumberOfBits());
            return rdb.deBayer((RGBBild) b);
        }
        // Only this branch uses the pattern flags and the colour correction that follows.
        FitsRawDeBayerer rdb = new FitsRawDeBayerer(ds.isFirstRowRed(), ds.isFirstPixGreen(), progressHandler);
        RGBBild cbild;
        if (ds.isStretchRawTo16Bit())
            cbild = rdb.deBayerWithStretchTo16Bit((BWBild) b, ds.getRawNumberOfBits());
        else
            cbild = rdb.deBayer((BWBild) b);
        return new ColorCorrector(ds).doColorCorretion(cbild);
    }

    /**
     * Picks manual one-star or automatic registration. Both use the global RegisterSettings and
     * return the names of the registered files.
     */
    private List<String> register(boolean manual1Star, List<String> files) {
        RegisterSettings rs = RegParams.instance().getRegisterSettings();
        RegistrationHandler regHandler;
        if (manual1Star)
            regHandler = new RegistrationHandlerManual(rs, imgDisplay, progressHandler, textOutput, true);
        else
            regHandler = new RegistrationHandler(rs, progressHandler, textOutput);
        return regHandler.doRegister(files);
    }

    public Bild getCombinationResult() {
        return combinationResult;
    }

    public String getCurrentPath() {
        return currentPath;
    }
}
