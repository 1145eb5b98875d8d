/*
 * Asks SetupDarksDialog for darks and combines them with DarkCombiner into a master dark. When
 * "Scale darks" is ticked, the bias frames are combined the same way. The thermal part, dark minus
 * bias, is multiplied by the factor in every channel and added back to the bias. The master is
 * then displayed and the image count raised by one. IOException and IllegalDimensionException are
 * shown in a message box; other exceptions are not caught here.
 */
package de.alvatec.preprocessing;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.chnlmult.ChnlMultThreadRunner;
import de.alvatec.combination.AddCombiner;
import de.alvatec.combination.DarkCombiner;
import de.alvatec.combination.LoadedBildCombiner;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.handler.SubtractionHandler;
import de.alvatec.preprocessing.gui.SetupDarksDialog;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.Arrays;

/**
 * Combines the darks chosen in SetupDarksDialog into a master dark and shows it as a new, unsaved
 * image. With "Scale darks" only the thermal part is scaled and the bias is kept:
 * master = bias + factor * (dark - bias).
 */
public class SetupDarksHandler extends BaseActionHandler {

    private ProgressHandler progressHandler;

    public SetupDarksHandler(ImageDisplay imgDisplay, ProgressHandler progressHandler) {
        super(imgDisplay);
        this.progressHandler = progressHandler;
    }

    public void handleSetupDarks() {
        SLogger.log("Setup darks gewaehlt!");
        SetupDarksDialog dlg = new SetupDarksDialog(imgDisplay.getFrame(), RegParams.instance().getCurrentPath());
        if (dlg.isOkPressed()) {
            try {
                DarkCombiner darkCombiner = new DarkCombiner(progressHandler);
                Bild masterDark = darkCombiner.combineDarks(dlg.getDarkFilenames());
                if (dlg.isScaleDarks()) {
                    double factor = dlg.getScaleFactor();
                    Bild masterBias = darkCombiner.combineDarks(dlg.getBiasFilenames());
                    // Example: with dark 1500, bias 1000 and factor 2, thermal is 500, it becomes
                    // 1000, and the master pixel is 1000 + 1000 = 2000.
                    Bild thermal = new SubtractionHandler().doSubtract(masterDark, masterBias);
                    // thermal is given as both input and output with the same factor for all three
                    // channels. The runner instance is not kept; thermal is what the sum below
                    // uses.
                    new ChnlMultThreadRunner(thermal, thermal, factor, factor, factor);
                    // The sum is named "Add.fit" by the combiner, so the master keeps the dark's name.
                    String fname = masterDark.getFname();
                    masterDark = new LoadedBildCombiner(new AddCombiner(), progressHandler)
                            .combineImages(Arrays.asList(masterBias, thermal));
                    masterDark.setFname(fname);
                    masterDark.addFitsHistory("dark scaled, factor=" + GuiHelper.formatDouble(factor));
                    masterDark.setChangedSinceSave(true);
                }
                imgDisplay.display(masterDark);
                // The count is raised after display, so the new master counts as one more open
                // image.
                imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
                progressHandler.setDone();
            } catch (IOException | IllegalDimensionException e) {
                SLogger.error(SLogger.ERROR, "Setup darks failed: " + e.getMessage());
                new MsgBox(imgDisplay.getFrame(), "Error", "Setup darks failed!|" + e.getMessage(), true);
            }
        }
    }
}
