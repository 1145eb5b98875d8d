/*
 * Converts a Bild image into a single-HDU FITS file of 16-bit integers. write flattens the pixels
 * into a short array shifted by Short.MIN_VALUE, wraps it in a FitsMatrix whose header declares
 * BSCALE 1 and BZERO 32768 to undo that shift, merges in the image's own FITS header, and writes
 * the file. The progress handler is optional and is advanced once per written row.
 */
package de.alvatec.files.fits;

import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.Date;

/**
 * Writer for fits-files. The image data is written into one big FITS-file.
 */

public class FitsWriter {

	public FitsWriter(Bild thebild, ProgressHandler progressHandler) {
		this.thebild = thebild;
		this.progressHandler = progressHandler;
	}

	public void write(String fname) throws IOException {

		int len = thebild.getLen();
		int wid = thebild.getWidth();

		initProgress();
		// try to append '.fit' to given fname
		String fitsTerminator = ".fit";
		short data[];
		int axis[];
		// Colour images become three stacked planes with the plane index outermost, so all values
		// of component 0 come first, then component 1, then component 2.
		if (thebild instanceof RGBBild) {
			axis = new int[3];
			axis[0] = thebild.getWidth();
			axis[1] = thebild.getLen();
			axis[2] = 3;
			data = new short[axis[0] * axis[1] * axis[2]];
			int pos = 0;
			int[] dx;
			for (int v = 0; v < 3; v++) {
				for (int y = 0; y < len; y++) {
					for (int x = 0; x < wid; x++) {
						dx = thebild.getData(x, y);
						// Shifting by Short.MIN_VALUE maps the unsigned range 0..65535 into the
						// signed short range, e.g. 0 becomes -32768 and 65535 becomes 32767.
						data[pos] = (short) (dx[v] + Short.MIN_VALUE);
						pos++;
					}
					incrementProgress();
				}
			}
		} else {
			// pixel consists of 1 value only

			axis = new int[2];
			axis[0] = thebild.getWidth();
			axis[1] = thebild.getLen();
			data = new short[axis[0] * axis[1]];
			double b1;
			int pos = 0;
			b1 = (double) (Short.MIN_VALUE);
			for (int y = 0; y < len; y++) {
				for (int x = 0; x < wid; x++) {
					// The brightness is shifted the same way and the double sum is truncated by
					// the cast, e.g. 1000 becomes -31768.
					data[pos] = (short) (thebild.calcBrightnes(x, y) + b1);
					pos++;
				}
				incrementProgress();
			}
		}

		Object h0 = null;
		FitsHDUnit dataHDU;
		try {
			FitsMatrix dm = new FitsMatrix(16, axis);
			dm.setShortValues(0, data);
			// force bzero to absolute value of Short.minValue
			double bzero = Short.MIN_VALUE;
			// BZERO 32768 with BSCALE 1 reverses the shift on reading, so a stored -32768 reads
			// back as 0.
			bzero = Math.abs(bzero);
			FitsHeader header = dm.getHeader();
			header.addKeyword(new FitsKeyword("BSCALE", 1d, "BSCALE value"));
			header.addKeyword(new FitsKeyword("BZERO", bzero, "BZERO value"));
			header.addKeyword(new FitsKeyword("DATE", new Date(),"Date of writing"));
			header.cpyReplaceHeader(this.thebild.getFitsHeader());
			dataHDU = new FitsHDUnit(header, dm);
		} catch (FitsException e) {
			SLogger.error(SLogger.FATAL_ERROR,"Error: cannot create HDU0;" + e);
			throw new IOException(e);
		}

		FitsFile fits = new FitsFile();
		fits.addHDUnit(dataHDU);
		int numOfHDUs = fits.getNoHDUnits();
		SLogger.log("FITS file has " + numOfHDUs + " HDUnits");

		// justiere Dateiformat.
		if (!GuiHelper.isFitsFileExtension(fname)) {
			// filename should be terminated by '.fit'
			fname += fitsTerminator;
		}

		// write FITS file
		try {
			fits.writeFile(fname);
		} catch (FitsException e) {
			SLogger.error(SLogger.ERROR,"Error: FITS problem in writing >" + fname + "<");
			throw new IOException(e);
		}

		SLogger.log("writeAsFits(" + fname + ") beendet!");

	}
	/**
	 * Increment progress if progress handler is not null.
	 */
	protected void incrementProgress() {
		if (progressHandler != null) {
			progressHandler.countMainStep();
		}
	}

	/**
	 * Init progress handler or do nothing if progress handler is null
	 */
	protected void initProgress() {
		if (progressHandler != null) {
			progressHandler.setIndeterminate(false);
			// The RGB loop counts one step per row per plane, so the total here only matches if
			// getSampPerPix returns 3 for RGB images.
			progressHandler.setSteps((thebild.getLen() * thebild.getSampPerPix()), 1);
		}
	}

	private Bild thebild;
	private ProgressHandler progressHandler;
}
