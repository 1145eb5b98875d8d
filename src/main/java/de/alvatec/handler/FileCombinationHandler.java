/*
 * Lets the user pick image files, confirm them in a selection dialog, combine them with the given
 * combination type and display the result as a new image. The chooser opens at the folder stored
 * in RegParams with the stored filter type. Both are written back after use, so the next chooser
 * starts where this one ended. After combining, a statistics dialog is built from the combiner's
 * clipper.
 */
package de.alvatec.handler;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.combination.CombinationHandler;
import de.alvatec.combination.CombinationType;
import de.alvatec.gui.CombineStatsDialog;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.SelectionDialog;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

public class FileCombinationHandler extends BaseActionHandler {

    private ProgressHandler progressHandler;

    public FileCombinationHandler(ImageDisplay imgDisplay,
            TextOutput textOutput, ProgressHandler progressHandler) {
        super(imgDisplay, textOutput);
        this.progressHandler = progressHandler;

    }

    public void handleCombination(CombinationType ctype) {
        SLogger.log("Combine gewaehlt! type=" + ctype + " imageCount="
                + imgDisplay.getImageCount());
        String lastPath, newPath;
        lastPath = RegParams.instance().getCurrentPath();
        FileChooser fc = new FileChooser(lastPath);
        fc.setFilterWithoutJpgAndRaw(RegParams.instance()
                .getLastFileFilterType());
        // On cancel nothing happens; the filter type is stored only after the user approves.
        if (fc.showOpenDialog(imgDisplay.getFrame()) == JFileChooser.APPROVE_OPTION) {
            File[] fAr = fc.getSelectedFiles();
            RegParams.instance().setLastFileFilterType(
                    fc.getExtendedFileFilterType());
            SelectionDialog selDialog = new SelectionDialog(
                    imgDisplay.getFrame(), fAr, ctype);
            if (selDialog.getOkPressed()) {
                // The full array of chosen files is combined. Of the selection dialog, only its OK
                // state is read here.
                List auswList = GuiHelper.FileArrayToList(fAr);
                CombinationHandler ch = new CombinationHandler(progressHandler,
                        textOutput);
                Bild aktBild = ch.doCombine(auswList, ctype);
                aktBild.setChangedSinceSave(true);
                imgDisplay.display(aktBild);
                imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
                new CombineStatsDialog(imgDisplay.getFrame(), ch.getClipper());
                // The folder of the first chosen file becomes the stored current path.
                newPath = GuiHelper.getPath(fAr[0]);
                RegParams.instance().setCurrentPath(newPath);
            }
        }
    }

    public ProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public void setProgressHandler(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

}
