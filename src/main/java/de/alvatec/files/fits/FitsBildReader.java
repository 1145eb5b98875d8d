/*
 * Reads a FITS file into a Bild. The header decides between one grey plane and an RGB image whose
 * three planes are stacked in the rows of the data matrix. Each load rounds the float samples to
 * ints, records 16 bits per sample and computes the image statistics. If those statistics show
 * values only in 0..1, readBild loads again with every sample scaled by 65535 before closing the
 * file.
 */
package de.alvatec.files.fits;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

import java.io.IOException;

public class FitsBildReader extends FitsReader {
	
	public FitsBildReader(final String fileName, ProgressHandler progressHandler) throws FitsException, IOException {
		super(fileName);
		this.progressHandler = progressHandler;
        SLogger.log("FitsBildReader file: " + fileName);
        valuesBetweenZeroAndOne = false;
	}

	public Bild readBild() throws IOException {

        Bild b = loadBild();
	    // values normalized to [0, 1]: reload scaled to 16 bit
	    if (b.getMinBrightness() == 0 && b.getMaxBrightness() <= 1.0) {
	        valuesBetweenZeroAndOne = true;
	        b = loadBild();
	    }
	    close();
	    return b;
	}

	private Bild loadBild() throws IOException {
		Bild b = null;
		try {
		    width = getNoColumns();
		    len = getNoRows();
		    // Sets one substep per row, each counted in getData; a reload starts the count again.
		    if (progressHandler != null) progressHandler.setNumSubSteps(len);
		    if (isFileRGB()) {
                // The matrix rows hold the three planes one after another, so each plane is len/3
                // rows. With 1500 rows, R is rows 0-499, G is 500-999 and B is 1000-1499.
                b = new RGBBild(len/3, width);
                int fromIndex = 0;
                int toIndex = len/3;
                int[][] tmp = getData(fromIndex, toIndex);
                ((RGBBild)b).setR(tmp);
                fromIndex = toIndex;
                toIndex = toIndex + len/3;
                tmp = getData(fromIndex, toIndex);
                ((RGBBild)b).setG(tmp);
                fromIndex = toIndex;
                toIndex = toIndex + len/3;
                tmp = getData(fromIndex, toIndex);
                ((RGBBild)b).setB(tmp);
                b.setFitsHeader(getHeader());
                b.setType(BildType.TYPE_FITS_RGB);
            }
            else {
                b = new BWBild(len, width);
                int[][][] imageData = b.getData();
                b.setSampPerPix(1);
                imageData[0] = getData();
                b.setFitsHeader(getHeader());
                b.setType(BildType.TYPE_FITS_GREY);
            }
		    // FITS has 16 Bit
		    b.setBitsPerSamp(16);
		    // The header stored in the Bild gets BITPIX 16 to match the 16 bits per sample
		    // recorded above.
		    FitsKeyword keyword = b.getFitsHeader().getKeyword("BITPIX");
		    keyword.setValue(16);
            b.getFitsHeader().addOrReplaceKeyword(keyword);
            
		    b.calcStats();
	        b.setFname(GuiHelper.getFname(fname));
	        b.setChangedSinceSave(false);
		} catch (FitsException e) {
		    SLogger.error(SLogger.ERROR, "FitsBildReader.readBild() FitsException! " + e.getMessage());
			throw new IOException(e.getMessage());
		}
		return b;
	}

	/**
	 * Returns rows fromIndex up to but excluding toIndex, re-indexed from zero. When the
	 * normalized flag is set, each sample is scaled by 65535 before rounding.
	 */
	private int[][] getData(int fromIndex, int toIndex) throws FitsException {
	    int[][] data = new int[toIndex-fromIndex][width];
		FitsMatrix fm = getDm();
		float[] row;
		for (int i = fromIndex; i < toIndex; i++) {
		    row = fm.getRowAsFloat(i);
		    if (valuesBetweenZeroAndOne) {
    		    for (int j = 0; j < row.length; j++) {
    		            data[i-fromIndex][j] = (int)Math.rint(row[j] * 65535);
    		    }
		    }
		    else {
                for (int j = 0; j < row.length; j++) {
                        data[i-fromIndex][j] = (int)Math.rint(row[j]);
                }
		    }
		    if (progressHandler != null) progressHandler.countSubStep(); 
		}
		return data;
	}

	public boolean isFileRGB() throws FitsException {
	    boolean isRGB = false;
	    FitsKeyword keyword = getHeader().getKeyword("NAXIS");
	    // An NAXIS other than 3 means grey. With three axes, NAXIS3 must be exactly 3; otherwise a
	    // FitsException rejects the file.
	    if (keyword != null && keyword.getInt() == 3) {
	        keyword = getHeader().getKeyword("NAXIS3");
	        if (keyword != null && keyword.getInt() == 3)
	            isRGB = true;
	        else
	            throw new FitsException("Unexpected value for NAXIS3");
	    }
	    return isRGB;
	}

}
