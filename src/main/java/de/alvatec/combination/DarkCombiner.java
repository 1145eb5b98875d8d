/*
 * Builds a master dark as the per-pixel median of several dark frames, using MedianCombination
 * with zero values counted, and names the result after the file type of the first input. The name
 * is fixed per type, so the caller must save or rename it; the image is flagged as changed so it
 * counts as unsaved.
 */
package de.alvatec.combination;

import de.alvatec.bild.Bild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.files.FileType;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FileUtil;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Combines darks using Median.
 */
public class DarkCombiner extends CombinerBase {

    /**
     * CTOR.
     * 
     * @param progressHandler
     */
    public DarkCombiner(final ProgressHandler progressHandler) {
        super(progressHandler);
    }

    /**
     * Combines given darks using Median.
     * 
     * @param darkFiles
     *            - List of filenames
     * @return Bild
     * @throws IllegalDimensionException
     * @throws IOException
     */
    public Bild combineDarks(final List<String> darkFiles) throws IllegalDimensionException, IOException {
        // Converts the name list to File objects and delegates to the array version.
        return combineDarks(FileUtil.listToFile(darkFiles));
    }

    /**
     * Combines given darks using Median.
     * 
     * @param darkFiles
     *            - Array of files
     * @return Bild
     * @throws IllegalDimensionException
     * @throws IOException
     */
    public Bild combineDarks(final File[] darkFiles) throws IllegalDimensionException, IOException {
        Bild medianFile = null;
        String fName = "";

        SLogger.log("DarkCombiner combineDarks start");

        // A null or empty array combines nothing and returns null.
        if (darkFiles != null && darkFiles.length > 0) {
            // Only the first file's extension decides the output name and whether the type is
            // supported.
            FileType fType = GuiHelper.getFileTypeFromExtension(darkFiles[0].getAbsolutePath());

            switch (fType) {
            case FITS:
                fName = "dark.fit";
                break;
            case TIFF:
                fName = "dark.tif";
                break;
            case INTERMEDIATE:
                fName = "dark.rtif";
                break;
            default:
                // Unsupported types fail here, before any file is combined.
                throw new IOException("Unsupported file type for operation combine darks: " + darkFiles[0].getAbsolutePath());
            }

            MedianCombination clipper = new MedianCombination(false);
            BildCombiner medianCombiner = new BildCombiner(clipper, progressHandler);
            medianFile = medianCombiner.combineFiles(darkFiles);
            
            medianFile.setFname(fName);
            medianFile.setChangedSinceSave(true);
        }

        SLogger.log("DarkCombiner combineDarks finished");
        return medianFile;
    }

}
