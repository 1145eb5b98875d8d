/*
 * Saves an image by picking a FITS or TIFF writer from the image's type. Before writing, it sets
 * the matching extension on the name and returns that name to the caller.
 */
package de.alvatec.files;

import de.alvatec.bild.Bild;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.files.tiff.TiffWriter;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;

import java.io.IOException;

public class ImageWriter {

    private ProgressHandler progressHandler;

    public ImageWriter(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    /**
     * Schreibt das Bild in eine Datei
     *
     * @param bild
     *            Bildobjekt
     * @param name
     *            Dateiname
     * @return Dateiname mit Endung auf Basis des Bildtyps
     * @throws IOException
     */
    public String write(Bild bild, String name) throws IOException {
        // FITS types go to FitsWriter; TIFF and plain RAW types go to TiffWriter.
        switch (bild.getType()) {
            case TYPE_FITS_GREY:
            case TYPE_FITS_RAW:
            case TYPE_FITS_RGB:

                FitsWriter fw = new FitsWriter(bild, progressHandler);
                // The extension is set before writing, so the returned name matches the file
                // actually created.
                name = GuiHelper.setExtension(name, ".fit");
                fw.write(name);
                break;
            case TYPE_TIFF_GREY:
            case TYPE_TIFF_RGB:
            // A plain RAW image is saved as TIFF, while the FITS raw type above stays FITS.
            case TYPE_RAW:
                TiffWriter tiffWriter = new TiffWriter(bild, progressHandler);
                name = GuiHelper.setExtension(name, ".tif");
                tiffWriter.write(name);
                break;
            default:
                // Any other type writes no file and returns the name unchanged.
                break;
        }
        return name;
    }
}
