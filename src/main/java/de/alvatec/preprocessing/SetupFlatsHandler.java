package de.alvatec.preprocessing;

import de.alvatec.base.ImageDisplay;
import de.alvatec.base.RentebexException;
import de.alvatec.bild.Bild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.combination.FlatCombiner;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.preprocessing.gui.SetupFlatsDialog;
import de.alvatec.raw.debayer.DebayerSettings;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.IOException;

/**
 * Combines the flats and flat darks chosen in SetupFlatsDialog into a master flat and shows it as a
 * new, unsaved image.
 */
public class SetupFlatsHandler extends BaseActionHandler {

    public SetupFlatsHandler(ImageDisplay imgDisplay) {
        super(imgDisplay);
    }

    public void setupFlats(ProgressHandler progressHandler) {
        SLogger.log("Setup flats gewaehlt!");
        SetupFlatsDialog dlg = new SetupFlatsDialog(imgDisplay.getFrame(), RegParams.instance().getCurrentPath());
        if (dlg.isOkPressed()) {
            // FitsRawBild reads the colour pattern for the channel normalisation from these settings.
            // The standard DSLR method always means red in the first row and no green first pixel.
            DebayerSettings ds = RegParams.instance().getDebayerSettings();
            ds.setCustom(dlg.isDebayerCustom());
            ds.setFirstRowRed(!dlg.isDebayerCustom() || dlg.isDebayerFirstRowRed());
            ds.setFirstPixGreen(dlg.isDebayerCustom() && dlg.isDebayerFirstPixGreen());
            try {
                Bild masterFlat = new FlatCombiner(progressHandler, dlg.isFilesAreRaw())
                        .combineFlats(dlg.getFlatFilenames(), dlg.getFlatDarkFilenames());
                imgDisplay.display(masterFlat);
                imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
            } catch (IOException | IllegalDimensionException | RentebexException e) {
                SLogger.error(SLogger.ERROR, "Setup flats failed: " + e.getMessage());
                new MsgBox(imgDisplay.getFrame(), "Error", "Setup flats failed!|" + e.getMessage(), true);
            }
        }
    }
}
