/*
 * Runs one image combination: picks a CombinationBase strategy from the CombinationType and
 * settings from RegParams, hands it to BildCombiner to merge the listed files pixel by pixel, then
 * reports the strategy's good and rejected percentages and writes the file list. Read failures and
 * mismatched dimensions are logged and reported, and the method then returns null. A stop request
 * made before combining starts skips the work and also returns null.
 */
package de.alvatec.combination;

import de.alvatec.bild.Bild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.files.FileListWriter;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.BaseStopableHandler;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.List;

public class CombinationHandler extends BaseStopableHandler {

    private CombinationBase clipper;

    public CombinationHandler(final ProgressHandler progressHandler, final TextOutput textOutput) {
        super(progressHandler, textOutput);

        this.stop = false;
    }

    public Bild doCombine(final List<String> fileList, CombinationType type) {
        Bild combinedFile = null;
        // Cleared first so getClipper does not return the strategy of an earlier call.
        clipper = null;
        textOutput.println("Doing combination of " + fileList.size() + " images.");
        try {
            boolean ignoreZero = RegParams.instance().getIgnoreBlackBorder();
            // Blend gets an equal weight of 1 for every file.
            double[] weight = new double[fileList.size()];
            for (int i = 0; i < fileList.size(); i++) {
                weight[i] = 1;
            }
            textOutput.println("Combination type is " + type.name());
            switch (type) {
            case BLEND:
                clipper = new BlendCombination(ignoreZero, weight);
                break;
            case MEDIAN:
                clipper = new MedianCombination(ignoreZero);
                break;
            case SIGMA:
                double sigma = RegParams.instance().getCombineSigma();
                clipper = new SigmaClipper(sigma, ignoreZero);
                break;
            case SDMASK:
                double sdSigma = RegParams.instance().getCombineSDSigma();
                clipper = new SDMaskClipper(sdSigma, ignoreZero);
                break;
            // Maximum takes no ignore-zero or sigma setting, so the report shows the base defaults
            // false and 0.
            case MAXIMUM:
                clipper = new MaximumCombination();
                break;
            }

            BildCombiner bC = new BildCombiner(clipper, progressHandler);
            // The stop flag is read only here, before combining; a stop after this point does not
            // cut the run short in this method.
            if (!stop) {
                combinedFile = bC.combineFiles(fileList);
                textOutput.println("Combination done");
                textOutput.println("Sigma: " + clipper.getSigma());
                textOutput.println("Ignore zero: " + (clipper.isIgnoreZero() ? "yes" : "no"));
                textOutput.println("Good: " + GuiHelper.formatDouble(clipper.getGoodPct()) + " %");
                textOutput.println("Rejected: " + GuiHelper.formatDouble(clipper.getRejectedPct()) + " %");
                // Uses the enum constant name, not the display name, so SIGMA writes
                // SIGMA_files.lst under the current path.
                new FileListWriter().write(fileList, RegParams.instance().getCurrentPath() + type.name()
                        + "_files.lst");

                progressHandler.setDone();

            }
        } catch (IOException e) {
            textOutput.println("Combination failed, " + e.getMessage());
            SLogger.error(SLogger.ERROR, e.getMessage());
        } catch (IllegalDimensionException e) {
            textOutput.println("Combination failed, " + e.getMessage());
            SLogger.error(SLogger.ERROR, "IllegalDimensionException: " + e.getMessage());
        }
        textOutput.println("combination finished.");
        return combinedFile;
    }

    @Override
    public void stop() {
        stop = true;
    }

    public CombinationBase getClipper() {
        return clipper;
    }

}
