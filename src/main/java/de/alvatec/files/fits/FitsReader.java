package de.alvatec.files.fits;

import de.alvatec.files.AbstractImageReader;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Reads in Fits-files.<br>
 * Call one of the getData methos to get the image data.
 * 
 */
public class FitsReader extends AbstractImageReader {

	/**
	 * Logs every keyword of every HDU but keeps only the first HDU with header type 1 as the
	 * image. If there is none, dm stays null and getRow and getData cannot be used.
	 */
	public FitsReader(String fname) throws FitsException, IOException {

		this.fname = fname;
		// read the FITS file
		file = new FitsFile(this.fname);
		// get the number of HD-Units
		noHDU = file.getNoHDUnits();
		// Starts false, and getData scales floats only if this is set to true later.
		valuesBetweenZeroAndOne = false;
		for (int i = 0; i < noHDU; i++) {
			SLogger.log("Fits HDU " + (i + 1));
			FitsHDUnit hdUnit = file.getHDUnit(i);
			FitsHeader header = hdUnit.getHeader();
			int type = header.getType();
			SLogger.log("Fits Header type=" + type);
			Enumeration<FitsKeyword> keywords = header.getKeywords();
			while (keywords.hasMoreElements()) {
				FitsKeyword key = keywords.nextElement();
				// keyword types: 1 comment, 2 string, 3 boolean, 4 integer, 5 real, 6 date
				switch (key.getType()) {
				case FitsKeyword.COMMENT:
					SLogger.log("(C) " + key.getName() + " = " + key.getComment());
					break;
				case FitsKeyword.STRING:
					SLogger.log("(S) " + key.getName() + " = '" + key.getString() + "'");
					break;
				case FitsKeyword.INTEGER:
					SLogger.log("(I) " + key.getName() + " = " + key.getInt());
					break;
				case FitsKeyword.REAL:
					SLogger.log("(R) " + key.getName() + " = " + key.getReal());
					break;
				case FitsKeyword.DATE:
					SLogger.log("(D) " + key.getName() + " = " + key.getString());
					break;
				case FitsKeyword.BOOLEAN:
					SLogger.log("(B) " + key.getName() + " = " + key.getBool());
					break;
				}
				if (0 < key.getComment().length()) {
					if (key.getType() != FitsKeyword.COMMENT) {
					}
				}
			}
			SLogger.log("End of FITS-Header");
			// get data from the first data header
			if (type == 1 && this.header == null) {
				dm = hdUnit.getData();
				noRows = dm.getNoRows();
				len = noRows;
				noColumns = dm.getNoColumns();
				width = noColumns;
				noValues = dm.getNoValues();
				this.header = header;
			}
		}
	}

	/**
	 * Close File
	 */
	public void close() {
		file.closeFile();
	}

	/**
	 * Do nothing for FitsReader
	 */
	public void init() throws IOException {
	}

	/**
	 * Get one  int-row
	 * @param i
	 * @return
	 * @throws FitsException
	 */
	public int[] getRow(int i) throws FitsException {
		// Returns the matrix row unchanged, without the 0..1 scaling done in getData.
		return dm.getRow(i);
	}

	/**
	 * Return data values.<br>
	 * There is no access to scala info, but if value range
	 * is always between 0 and 1, a transformation to 16 bit values
	 * is applied.
	 *
	 * @return two dimensional array of integer values
	 * @throws FitsException
	 * @see #valuesBetweenZeroAndOne
	 */
	public int[][] getData() throws FitsException {
		// With the flag set, each float is multiplied by 65535 and rounded with rint. For example,
		// 1.0 gives 65535 and 0.5 gives 32768, since 32767.5 rounds half to even.
		if (progressHandler != null) {
			progressHandler.setNumSubSteps(noRows);
		}
		int data[][] = new int[noRows][width];
		int prow[];
		float frow[];
		for (int row = 0; row < noRows; row++) {
			if (valuesBetweenZeroAndOne) {
				frow = dm.getRowAsFloat(row);
				for (int col = 0; col < frow.length; col++) {
					data[row][col] = (int) Math.rint(frow[col] * 65535d);
				}
			} else {
				prow = dm.getRow(row);
				// Replaces the preallocated row, so its length is whatever the matrix returns
				// rather than width.
				data[row] = prow;
			}
			if (progressHandler != null) {
				progressHandler.countSubStep();
			}
		}
		return data;
	}


	/**
	 * Return number of bits per sampel, curently fix 16.
	 */
	public int getBitsPerSamp() {
		// Fixed at 16, matching the 0..65535 range of the scaled path.
		return 16;
	}

	
	/**
	 * Getter for headers
	 */
	public FitsHeader getHeader() {
		return header;
	}

	/**
	 * Getter for data matrix
	 */
	public FitsMatrix getDm() {
		return dm;
	}

	/**
	 * setter for data matrix
	 */
	public void setDm(FitsMatrix dm) {
		this.dm = dm;
	}

	/**
	 * getter for image file
	 */
	public FitsFile getFile() {
		return file;
	}

	/**
	 * setter for image file
	 */
	public void setFile(FitsFile file) {
		this.file = file;
	}

	/**
	 * getter for number of columns
	 * @return
	 */
	public int getNoColumns() {
		return noColumns;
	}

	/**
	 * setter for number of columns
	 */
	public void setNoColumns(int noColumns) {
		this.noColumns = noColumns;
	}

	/**
	 * getter for number of HDUs
	 */
	public int getNoHDU() {
		return noHDU;
	}

	/**
	 * setter for number of HDUs
	 */
	public void setNoHDU(int noHDU) {
		this.noHDU = noHDU;
	}

	/**
	 * getter for number of rows
	 */
	public int getNoRows() {
		return noRows;
	}

	/**
	 * setter for number of rows
	 */
	public void setNoRows(int noRows) {
		this.noRows = noRows;
	}

	/**
	 * getter for number of values
	 */
	public int getNoValues() {
		return noValues;
	}

	/**
	 * setter for number of values
	 */
	public void setNoValues(int noValues) {
		this.noValues = noValues;
	}

	private FitsFile file;
	private int noHDU;
	private FitsMatrix dm;
	private FitsHeader header;
	private int noValues, noColumns, noRows;
	/** If true, brightness values are scaled to 16 bits before returning them */
	protected boolean valuesBetweenZeroAndOne;

}
