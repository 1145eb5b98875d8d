/*
 * Subtracts image b from image a into a new image of a's kind. Dimensions are checked first. The
 * result is then created to match a's type, taking a's FITS header and a history entry naming b
 * for the FITS and grey types, plus a's bits per sample. BildSubtractorThreadRunner is given a, b
 * and the new result, and statistics are computed on the result afterwards.
 */
package de.alvatec.handler;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildSubtractorThreadRunner;
import de.alvatec.bild.FitsRawBild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.bild.RGBBild;
import de.alvatec.bild.RawBild;
import de.alvatec.util.SLogger;

public class SubtractionHandler {

    public SubtractionHandler() {
        super();
    }

    public Bild doSubtract(final Bild a, final Bild b)
            throws IllegalDimensionException {
        Bild erg = null;
        // Throws IllegalDimensionException before anything is allocated when a and b do not match.
        Bild.checkDimensions(a, b);
        switch(a.getType()) {
        // TIFF RGB and plain RAW results get no FITS header copy or history entry.
        case TYPE_TIFF_RGB:
            erg = new RGBBild(a.getLen(), a.getWidth());
            break;
        case TYPE_FITS_RGB:
            erg = new RGBBild(a.getLen(), a.getWidth());
            erg.getFitsHeader().cpyHeader(a.getFitsHeader());
            erg.addFitsHistory("subtracted " + b.getFname());
            break;
        case TYPE_RAW:
            erg = new RawBild(a.getLen(), a.getWidth());
            break;
        case TYPE_TIFF_GREY:
        case TYPE_FITS_GREY:
            erg = new BWBild(a.getLen(), a.getWidth());
            erg.getFitsHeader().cpyHeader(a.getFitsHeader());
            erg.addFitsHistory("subtracted " + b.getFname());
            break;

        case TYPE_FITS_RAW:
            erg = new FitsRawBild(a.getLen(), a.getWidth());
            erg.getFitsHeader().cpyHeader(a.getFitsHeader());
            erg.addFitsHistory("subtracted " + b.getFname());
            break;
        default:
            SLogger.log("Unexpected type of image");
        }
        if (erg != null) {
            erg.setBitsPerSamp(a.getBitsPerSamp());
        }
        new BildSubtractorThreadRunner(a, b, erg);
        erg.calcStats();
        return erg;
    }
}
