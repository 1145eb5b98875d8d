package de.alvatec.combination;

import de.alvatec.bild.Bild;
import de.alvatec.bild.BildFactory;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

import java.util.List;

/**
 * Combines several already loaded Bilder into one.
 */
public class LoadedBildCombiner extends BildCombiner {

    public LoadedBildCombiner(final CombinationBase clipper, final ProgressHandler progressHandler) {
        super(clipper, progressHandler);
    }

    /**
     * Combine given list of Bilds into one by calling clip on each pixel of the Images in the List.
     * <p>
     * 
     * @param inImages
     * @return combined Bild
     * @throws IllegalDimensionException
     */
    public Bild combineImages(final List<Bild> inImages) throws IllegalDimensionException {
        // Requires a non-empty list; the first image defines size, samples per pixel, bit depth
        // and FITS header.
        Bild bild = null;
        int len = 0, width = 0;
        int sampPerPix = 1;
        int bitsPerSamp = 16; 
        int[][][] data = null;
        int pixel;
        int counter = 0;
        int arrayIdx;
        int newValue;

        // One buffer is reused for every pixel. calcClip may reorder it, which is harmless because
        // it is refilled each time.
        int[] vector = new int[inImages.size()];

        // create output Bild
        bild = BildFactory.createEmptyBild(inImages.get(0), inImages.get(0).getWidth(), inImages.get(0).getLen());

        // check input by reading and checking dimension and sample per pixel
        for (Bild curBild : inImages) {
            if (counter == 0) {
                width = curBild.getWidth();
                len = curBild.getLen();
                sampPerPix = curBild.getSampPerPix();
                data = new int[sampPerPix][len][width];

                bitsPerSamp = curBild.getBitsPerSamp();
                bild.setBitsPerSamp(bitsPerSamp);
                bild.setBitsPerSamp(bitsPerSamp);

                bild.getFitsHeader().cpyHeader(curBild.getFitsHeader());
            } else {
                // Width and length are compared; later images must have at least as many samples
                // per pixel as the first.
                if (width != curBild.getWidth() || len != curBild.getLen()
                        || curBild.getSampPerPix() < sampPerPix) {
                    SLogger.error(
                            1,
                            curBild.getFname() + "Dimension len=" + curBild.getLen() + ", width=" + curBild.getWidth()
                                    + " expected len=" + len + ", width=" + width);
                    throw new IllegalDimensionException(curBild.getFname());
                }
            }
            counter++;
        }
        
        FitsHeader fsh = bild.getFitsHeader();


        initProgress(len * sampPerPix);
        // now combine all images with the same dimension
        for (int actSamp = 0; actSamp < sampPerPix; actSamp++) {
            arrayIdx = 0;
            while (arrayIdx < len) {
                incrementProgress();
                pixel = 0;
                while (pixel < width) {
                    int c = 0;
                    for (Bild curBild : inImages) {
                        // getData takes column then row; the sample index selects the channel.
                        vector[c] = curBild.getData(pixel, arrayIdx)[actSamp];
                        c++;
                    }

                    // The clipper's counters accumulate over all pixels and samples, and across
                    // calls if the clipper is reused.
                    newValue = clipper.calcClip(vector);
                    data[actSamp][arrayIdx][pixel] = newValue;
                    pixel++;
                }
                arrayIdx++;
            }
        }
        bild.setData(data);
        // printStats also computes the percentages before the header is updated.
        clipper.printStats();
        
        bild.calcStats();
        // The extension is always .fit, whatever the input type.
        bild.setFname(clipper.getFnamePrefix() + ".fit");
     
        addStatsToFitsHeader(fsh);

        SLogger.println("#");
        SLogger.log("combining Files finished!");
        return bild;
    }

}
