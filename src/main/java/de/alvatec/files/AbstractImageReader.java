/*
 * Serves as the base for image readers. Subclasses supply whole-image reading through getData,
 * single-row reading through getRow, an init step and the bit depth. The base class only holds the
 * file name, len, width and a progress handler, with plain accessors for each.
 */
package de.alvatec.files;

import de.alvatec.gui.ProgressHandler;

public abstract class AbstractImageReader {

    protected String fname;
    protected int len;
    protected int width;
    /**
     * Only stored here; whether it is used to report progress is up to each subclass.
     */
    protected ProgressHandler progressHandler;

    /**
     * Liest die ganze Datei oder Speicher unmittelbar ein und gibt das Bild zurück.
     * 
     * @return das Bild
     * @throws Exception
     */
    public abstract int[][] getData() throws Exception;

    /**
     * Returns one row of samples as a flat array, where getData returns the whole image as a
     * two-dimensional array.
     */
    public abstract int[] getRow(int row) throws Exception;

    public abstract void init() throws Exception;

    public abstract int getBitsPerSamp();

    // __________________________________________________________
    // GETTER UND SETTER
    // __________________________________________________________
    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ProgressHandler getProgressHandler() {
        return progressHandler;
    }

    public void setProgressHandler(ProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }
}
