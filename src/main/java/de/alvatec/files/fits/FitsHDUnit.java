package de.alvatec.files.fits;

/**
 * One header and data unit of a FITS file: a header and, for images, the data matrix.
 */
public class FitsHDUnit {

	/**
	 * @param header the header of the unit
	 * @param data the image data, or null for a unit without image data
	 */
	public FitsHDUnit(FitsHeader header, FitsMatrix data) {
		this.header = header;
		this.data = data;
	}

	public FitsHeader getHeader() {
		return header;
	}

	/**
	 * The image data, null for units whose header type is not 1.
	 */
	public FitsMatrix getData() {
		return data;
	}

	private FitsHeader header;
	private FitsMatrix data;
}
