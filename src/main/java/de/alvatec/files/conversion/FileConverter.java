/*
 * Converts one image file between FITS, TIFF, JPEG and raw formats. It reads the file into a Bild
 * with FileUtil.readImage for the given source type and hands that image to the matching writer.
 * Each method puts the shared progress handler into indeterminate mode for the read and write, and
 * switches it back only after the write returns.
 */
package de.alvatec.files.conversion;

import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.files.jpg.JpgWriter;
import de.alvatec.files.tiff.TiffWriter;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.FileUtil;

import java.io.IOException;

/**
 * all image format conversions
 *
 */ 
public class FileConverter {
    /**
     * Subtask progress handler shared by all conversions. The FITS and TIFF writers also receive
     * it; the JPEG writers do not.
     */
    ProgressHandler progressHandler;

    public FileConverter(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }
    
    public void convertFitsToTiff(String inname, String outname) throws IOException {
        progressHandler.setIndeterminate(true);
        Bild b = FileUtil.readImage(inname, FileType.FITS);
        TiffWriter tw = new TiffWriter(b, progressHandler);
        tw.write(outname);
        // Reached only when the write succeeds; an IOException leaves the handler in indeterminate
        // mode.
        progressHandler.setIndeterminate(false);
    }

    public void convertTiffToFits(String inname, String outname) throws IOException {
        progressHandler.setIndeterminate(true);
        Bild b = FileUtil.readImage(inname, FileType.TIFF);
        FitsWriter fw = new FitsWriter(b, progressHandler);
        fw.write(outname);
        progressHandler.setIndeterminate(false);
    }

    /**
     * quality goes straight to JpgWriter.write; the batch handler always passes 100.
     */
    public void convertTiffToJPG(String inname, String outname,  int quality) throws IOException {
        progressHandler.setIndeterminate(true);
        Bild b = FileUtil.readImage(inname, FileType.TIFF);
        JpgWriter jw = new JpgWriter(b, outname);
        jw.write(quality);
        progressHandler.setIndeterminate(false);
    }

    public void convertFitsToJPG(String inname, String outname,  int quality) throws IOException {
        progressHandler.setIndeterminate(true);
        Bild b = FileUtil.readImage(inname, FileType.FITS);
        JpgWriter jw = new JpgWriter(b, outname);
        jw.write(quality);
        progressHandler.setIndeterminate(false);
    }

    public void convertJPGToFits(String inname, String outname) throws IOException {
        progressHandler.setIndeterminate(true);
        Bild b = FileUtil.readImage(inname, FileType.JPG);
        FitsWriter fw = new FitsWriter(b, progressHandler);
        fw.write(outname);
        progressHandler.setIndeterminate(false);
    }

    /**
     * The input is read as FileType.RAW and is always written as FITS.
     */
    public void convertRawToFits(String inname, String outname) throws IOException {
        progressHandler.setIndeterminate(true);
        Bild b = FileUtil.readImage(inname, FileType.RAW);
        FitsWriter fw = new FitsWriter(b, progressHandler);
        fw.write(outname);
        progressHandler.setIndeterminate(false);
    }
}
