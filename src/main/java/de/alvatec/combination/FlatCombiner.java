package de.alvatec.combination;

import de.alvatec.base.RentebexException;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.FitsRawBild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.files.raw.RawConverterBase;
import de.alvatec.files.raw.RawToRawFitsConverter;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.SubtractionHandler;
import de.alvatec.util.FileUtil;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Combines Flats using Median.
 */
public class FlatCombiner extends CombinerBase {

    /**
     * true, if one of the flat files is a color image which needs to be converted into black/white.
     */
    private boolean convertToBW = false;

    /**
     * true, if the flats are treated as raw Fits images.
     */
    private boolean rawFits;

    /**
     * CTOR.
     * 
     * @param progressHandler
     * @param rawFits
     */
    public FlatCombiner(final ProgressHandler progressHandler, final boolean rawFits) {
        super(progressHandler);
        this.rawFits = rawFits;
    }

    /**
     * Combines given flats using Median.
     * 
     * @param flatFiles
     * @param flatDarkFiles
     * @return Bild
     * @throws IllegalDimensionException
     * @throws RentebexException
     * @throws IOException
     * 
     */
    public Bild combineFlats(List<String> flatFiles, List<String> flatDarkFiles)
            throws IllegalDimensionException, RentebexException, IOException {
        Bild result = null;

        // These flags record whether the lists were replaced by converted temporary files, which
        // are deleted at the end.
        boolean isFlatFileListTemp = false;
        boolean isFlatDarkFileListTemp = false;
        boolean normalize = false;

        SLogger.log("FlatCombiner combineFlats start, rawFits=" + rawFits);

        // A null or empty flat list returns null.
        if (flatFiles != null && flatFiles.size() > 0) {
            // Only the first flat's extension decides whether the whole list is treated as raw.
            boolean isRawFiles = GuiHelper.isRawFileExtension(flatFiles.get(0));

            // initialized color image <=> false
            convertToBW = true;
            if (isRawFiles) {
                // convert raws to raw fits
                RawConverterBase cp = new RawToRawFitsConverter();
                // The list is replaced by the converted files, so the later deletion affects those
                // files and not the originals.
                flatFiles = cp.convertRaws(flatFiles);
                isFlatFileListTemp = cp.isConverted();

                // Flat darks are converted only if the first one is a raw file as well.
                if (flatDarkFiles != null && flatDarkFiles.size() > 0 && GuiHelper.isRawFileExtension(flatDarkFiles.get(0))) {
                    flatDarkFiles = cp.convertRaws(flatDarkFiles);
                    isFlatDarkFileListTemp = cp.isConverted();
                }
                // if type is raw no need for converting to BW
                convertToBW = false;
                // Raw, intermediate and raw FITS input is normalised per colour channel after
                // combining.
                normalize = true;
            } else if (GuiHelper.isIntermediateFileExtension(flatFiles.get(0)) || rawFits) {
                // if type is intermediate or raw fits no need for converting to BW
                convertToBW = false;
                normalize = true;

            }

            File[] flatFilesArr = FileUtil.listToFile(flatFiles);
            File[] flatDarkFilesArr = FileUtil.listToFile(flatDarkFiles);

            try {
            result = combineFlats(flatFilesArr, flatDarkFilesArr);

            if (normalize) {
                // Normalisation wraps the result as a FitsRawBild built from a BWBild, so an RGB
                // result is refused.
                if (result.isRGB())
                    throw new RentebexException("Flat image is expected to be BW but is RGB.");
                // Raw input uses channel averages; other normalised input tries the background
                // samples first.
                if (isRawFiles)
                    result = doNormalizeRawChannels(result);
                else
                    result = doNormalizeRawChannelsByBgnd(result);
            }
            } finally {

            System.runFinalization();
            System.gc();

            if (isFlatFileListTemp) {
                FileUtil.deleteFiles(flatFilesArr);
            }
            if (isFlatDarkFileListTemp) {
                FileUtil.deleteFiles(flatDarkFilesArr);
            }
            }

            result.setChangedSinceSave(true);
        }

        SLogger.log("FlatCombiner combineFlats finished");
        return result;
    }

    /**
     * normalize raws channels to mean of green channel.
     * 
     * @param dstFlat
     * @return normalized Bild
     */
    protected Bild doNormalizeRawChannels(Bild dstFlat) {
        // Scales red and blue so their average matches green. Example: green avg 1000 and blue avg
        // 800 give blueFactor 1.25.
        double blueFactor = 1, redFactor = 1;

        // The cast requires dstFlat to be a BWBild, which the RGB check in combineFlats guarantees
        // on that path.
        FitsRawBild frb = new FitsRawBild((BWBild) dstFlat);

        blueFactor = frb.getAvgGreenBrightness() / frb.getAvgBlueBrightness();
        redFactor = frb.getAvgGreenBrightness() / frb.getAvgRedBrightness();

        // greenFactor is allways 1
        frb.normalizeChannels(redFactor, 1, blueFactor);
        frb.addFitsHistory("Channels normalized, rF=" + GuiHelper.formatDouble(redFactor) + ", bF="
                + GuiHelper.formatDouble(blueFactor));

        dstFlat = frb;
        SLogger.log("blueFactor = " + blueFactor);
        SLogger.log("redFactor = " + redFactor);
        return dstFlat;
    }

    /**
     * normalize raws channels to the green channel of the background.
     * 
     * @param dstFlat
     * @return normalized Bild
     */
    protected Bild doNormalizeRawChannelsByBgnd(Bild dstFlat) {
        double blueFactor = 1, redFactor = 1;

        SLogger.log("NormalizeRawChannelsByBgnd start");
        FitsRawBild frb = new FitsRawBild((BWBild) dstFlat);

        Background bgnd = frb.getBackGround();
        double[] samples = bgnd.getSamplesAsDoubles();

        // The samples are used as red, green and blue at indices 0, 1 and 2. Example: {500, 1000,
        // 800} gives redFactor 2.0 and blueFactor 1.25.
        blueFactor = samples[1] / samples[2];
        redFactor = samples[1] / samples[0];

        if (areFactorsPlausible(redFactor, blueFactor)) {
            // greenFactor is allways 1
            frb.normalizeChannels(redFactor, 1, blueFactor);
            frb.addFitsHistory("Channels normalized, rF=" + GuiHelper.formatDouble(redFactor) + ", bF="
                    + GuiHelper.formatDouble(blueFactor));
            dstFlat = frb;
            SLogger.log("blueFactor = " + blueFactor);
            SLogger.log("redFactor = " + redFactor);
            SLogger.log("NormalizeRawChannelsByBgnd finshed");
        } else {
            // Implausible background ratios fall back to the channel-average factors.
            dstFlat = doNormalizeRawChannels(dstFlat);
        }
        return dstFlat;
    }

    /**
     * Plausibititiy check for the normalisation factors, must be within 0.25 <= x <= 4.0.
     * 
     * @param red
     * @param blue
     * @return true, if both factors are plausible
     */
    private boolean areFactorsPlausible(final double red, final double blue) {
        boolean result = true;

        // Both bounds are inclusive, so exactly 0.25 or 4 still passes.
        if (red > 4 || red < 0.25)
            result = false;
        if (blue > 4 || blue < 0.25)
            result = false;

        return result;
    }

    /**
     * Combines Median flat.
     * 
     * @param flatFiles
     * @param flatDarkFiles
     * @return combined file as Bild
     * @throws IllegalDimensionException
     * @throws IOException
     */
    private Bild combineFlats(final File[] flatFiles, final File[] flatDarkFiles) throws IllegalDimensionException,
            IOException {
        Bild combinedFlat = null;
        Bild combinedFlatDark = null;
        boolean doSubSrc = false;

        // A null or empty flat array returns null; darks are then not combined either.
        if (flatFiles != null && flatFiles.length > 0) {

            // 1. combine flat darks using Median
            if (flatDarkFiles != null && flatDarkFiles.length > 0) {

                // The name set by DarkCombiner is replaced below.
                combinedFlatDark = combineFlatDarks(flatDarkFiles);
                // set flag, so we do a dark subtraction
                doSubSrc = true;

                // FITS types get .fit; all others, including intermediate, get .tif.
                if (combinedFlatDark.getType() == BildType.TYPE_FITS_GREY
                        || combinedFlatDark.getType() == BildType.TYPE_FITS_RGB
                        || combinedFlatDark.getType() == BildType.TYPE_FITS_RAW) {
                    combinedFlatDark.setFname("flatdark.fit");
                } else {
                    combinedFlatDark.setFname("flatdark.tif");
                }
            }

            // 2. combine flats using Median
            MedianCombination clipper = new MedianCombination(false);
            // ignoreZero is false, so zero pixels take part in the flat median.
            BildCombiner medianCombiner = new BildCombiner(clipper, progressHandler);
            Bild tmpFlat = medianCombiner.combineFiles(flatFiles);

            // Set by the public combineFlats; true only for input that is neither raw,
            // intermediate nor raw FITS.
            if (convertToBW) {
                tmpFlat.toBW();
                SLogger.log("FlatCombiner: tmpflat converted to BW");
            }

            // 3. if requested do a dark subtraction
            if (doSubSrc) {
                SubtractionHandler subHand = new SubtractionHandler();
                combinedFlat = subHand.doSubtract(tmpFlat, combinedFlatDark);

                // Other types keep their current name and only a message is logged.
                switch (combinedFlat.getType()) {
                case TYPE_TIFF_RGB:
                    combinedFlat.setFname("flat.tif");
                    break;
                case TYPE_RAW:
                    combinedFlat.setFname("flat.rtif");
                    SLogger.log("FlatCombiner: Flat is of type RAW");
                    break;
                case TYPE_TIFF_GREY:
                    combinedFlat.setFname("flat.tif");
                    break;
                case TYPE_FITS_RGB:
                case TYPE_FITS_GREY:
                case TYPE_FITS_RAW:
                    combinedFlat.setFname("flat.fit");
                    break;
                default:
                    SLogger.warn("Unexpected type of image");
                }

            } else {
                combinedFlat = tmpFlat;
                switch (combinedFlat.getType()) {
                case TYPE_TIFF_RGB:
                    combinedFlat.setFname("flat.tif");
                    break;
                case TYPE_RAW:
                    combinedFlat.setFname("flat.rtif");
                    SLogger.log("FlatCombiner: tmpFlat is of type RAW");
                    break;
                case TYPE_TIFF_GREY:
                    combinedFlat.setFname("flat.tif");
                    break;
                case TYPE_FITS_RGB:
                case TYPE_FITS_GREY:
                case TYPE_FITS_RAW:
                    combinedFlat.setFname("flat.fit");
                    break;
                default:
                    SLogger.log("Unexpected type of image");
                }
            }

            // Progress may be null here, unlike in the other combiners.
            if (progressHandler != null)
                progressHandler.setDone();
        }

        return combinedFlat;
    }

    /**
     * Combines flat darks using Median.
     * 
     * @param flatDarkFiles
     * @return combined file as Bild
     * @throws IOException
     * @throws IllegalDimensionException
     */
    private Bild combineFlatDarks(final File[] flatDarkFiles) throws IOException, IllegalDimensionException {
        Bild darkFile = null;
        DarkCombiner darkCombiner = new DarkCombiner(progressHandler);
        darkFile = darkCombiner.combineDarks(flatDarkFiles);
        return darkFile;
    }


}
