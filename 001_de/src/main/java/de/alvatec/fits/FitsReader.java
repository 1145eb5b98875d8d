/*
 * Reads a FITS file eagerly in the constructor. It walks every header-data unit, logs each header
 * keyword by its type code and echoes keyword comments to standard output. It keeps the data
 * matrix and its sizes from any unit whose header has type 1, and a later such unit overwrites the
 * earlier one. getRow and getData read from dm, so they need such a unit or a prior setDm. The
 * setters change one field each and recompute nothing.
 */
package de.alvatec.fits;

import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.Enumeration;

public class FitsReader {

	private FitsFile file;
	private int noHDU;

	private FitsMatrix dm;
	private int noValues;
	private int noColumns;
	private int noRows;

	private String fname;

	public FitsReader(String fname) throws FitsException, IOException {
		this.fname = fname;

		file = new FitsFile(fname);
		noHDU = file.getNoHDUnits();

		for (int i = 0; i < noHDU; ++i) {
			FitsHDUnit hdu = file.getHDUnit(i);

			FitsHeader hdr = hdu.getHeader();

			int keycnt = hdr.getNoKeywords();
			int type = hdr.getType();
			int size = (int) hdr.getDataSize();

			Enumeration keywords = hdr.getKeywords();

			while (keywords.hasMoreElements()) {
				FitsKeyword kw = (FitsKeyword) keywords
						.nextElement();

				SLogger.debug("     " + kw.getName());

				// keyword type codes: 1 comment, 2 string, 3 boolean,
				// 4 integer, 5 real, 6 double
				switch (kw.getType()) {
				case 2:
					SLogger.debug("(S)= '" + kw.getString() + "'");
					break;
				case 4:
					SLogger.debug("(I)= " + kw.getInt());
					break;
				case 5:
					SLogger.debug("(R)= " + kw.getReal());
					break;
				case 6:
					SLogger.debug("(D)= " + kw.getString());
					break;
				case 1:
					SLogger.debug("(C) " + kw.getComment());
					break;
				case 3:
					SLogger.debug("(B)= " + kw.getBool());
					break;
				default:
					break;
				} // switch

				// Comment-type keywords already logged their text in the switch, so only other
				// types print a trailing comment, and only when it is non-empty.
				if ((kw.getComment().length() > 0)
						&& (kw.getType() != 1))

					System.out.print(" / " + kw.getComment());
			} // while keywords

			// header type 1 carries a data matrix
			if (type == 1) {

				System.out
						.println("\n  Check data matrix - compute mean and rms");

				// The cast relies on type-1 data being a matrix, and the counts stored next are
				// what getData later uses for its bounds.
				dm = (FitsMatrix) hdu.getData();

				noRows = dm.getNoRows();
				noColumns = dm.getNoColumns();
				noValues = dm.getNoValues();
			}
		}

	}

	public int[] getRow(int rowIdx) throws FitsException {
		return 	dm.getRow(rowIdx);
	}

	public int[][] getData() throws FitsException {
		int data[][] = new int[noRows][];

		// The loop length comes from the cached noRows, not from dm, so after setDm or setNoRows
		// the two must agree. For example, noRows 3 fills data[0] to data[2] with dm.getRow(0) to
		// dm.getRow(2).
		for (int idx = 0; idx < noRows; idx++) {
			data[idx] = dm.getRow(idx);
		}

		return data;
	}

	public FitsMatrix getDm() {
		return dm;
	}

	public void setDm(FitsMatrix dm) {
		this.dm = dm;
	}

	public FitsFile getFile() {
		return file;
	}

	public void setFile(FitsFile file) {
		this.file = file;
	}

	public int getNoColumns() {
		return noColumns;
	}

	public void setNoColumns(int noColumns) {
		this.noColumns = noColumns;
	}

	public int getNoHDU() {
		return noHDU;
	}

	public void setNoHDU(int noHDU) {
		this.noHDU = noHDU;
	}

	public int getNoRows() {
		return noRows;
	}

	public void setNoRows(int noRows) {
		this.noRows = noRows;
	}

	public int getNoValues() {
		return noValues;
	}

	public void setNoValues(int noValues) {
		this.noValues = noValues;
	}

	public String getFname() {
		return fname;
	}

}
