package de.alvatec.files.fits;

import java.nio.ByteBuffer;

/**
 * The data of an image unit, kept as in the file (big-endian, BITPIX 8, 16, 32, -32 or -64).<br>
 * A row is NAXIS1 values; further axes are stacked, so in a cube with NAXIS3 = 3 rows 0 to
 * NAXIS2-1 are plane 0, the next NAXIS2 rows plane 1 and so on. Rows are returned as physical
 * values BZERO + BSCALE * stored value, with BZERO and BSCALE taken from the header.
 */
public class FitsMatrix {

	/**
	 * New matrix filled with zeros, with a header holding SIMPLE, BITPIX, NAXIS and NAXISn.
	 * @param bitpix 8, 16, 32, -32 or -64
	 * @param naxis axis lengths, the fastest varying first
	 */
	public FitsMatrix(int bitpix, int[] naxis) throws FitsException {
		header = new FitsHeader();
		header.addKeyword(new FitsKeyword("SIMPLE", true, "Standard FITS"));
		header.addKeyword(new FitsKeyword("BITPIX", bitpix, "Bits per data value"));
		header.addKeyword(new FitsKeyword("NAXIS", naxis.length, "Number of axes"));
		for (int i = 0; i < naxis.length; i++) {
			header.addKeyword(new FitsKeyword("NAXIS" + (i + 1), naxis[i], "Length of axis " + (i + 1)));
		}
		this.bitpix = checkBitpix(bitpix);
		this.naxis = naxis.clone();
		data = new byte[(int) header.getDataSize()];
	}

	/**
	 * Matrix over data read from a file. BITPIX is kept here, since readers may change the
	 * header's BITPIX afterwards.
	 */
	FitsMatrix(FitsHeader header, byte[] data) throws FitsException {
		this.header = header;
		this.bitpix = checkBitpix(header.getKeyword("BITPIX").getInt());
		this.naxis = header.getNaxis();
		this.data = data;
	}

	/**
	 * Stores 16-bit values from the given value index on.
	 * @throws FitsException if BITPIX is not 16 or the values do not fit
	 */
	public void setShortValues(int offset, short[] values) throws FitsException {
		if (bitpix != 16 || offset < 0 || offset + values.length > getNoValues()) {
			throw new FitsException("Cannot store " + values.length + " 16-bit values at " + offset);
		}
		ByteBuffer.wrap(data).position(offset * 2).asShortBuffer().put(values);
	}

	public FitsHeader getHeader() {
		return header;
	}

	/**
	 * Physical values of a row, rounded to the nearest integer (half to even).
	 */
	public int[] getRow(int row) {
		double[] values = getPhysicalRow(row);
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (int) Math.rint(values[i]);
		}
		return result;
	}

	/**
	 * Physical values of a row.
	 */
	public float[] getRowAsFloat(int row) {
		double[] values = getPhysicalRow(row);
		float[] result = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (float) values[i];
		}
		return result;
	}

	/**
	 * Rows of all planes together, e.g. 3 * NAXIS2 for an RGB cube.
	 */
	public int getNoRows() {
		return getNoValues() / getNoColumns();
	}

	public int getNoColumns() {
		return naxis[0];
	}

	public int getNoValues() {
		int n = 1;
		for (int a : naxis) {
			n *= a;
		}
		return n;
	}

	/**
	 * The data as written to the file, without padding.
	 */
	byte[] getBytes() {
		return data;
	}

	private double[] getPhysicalRow(int row) {
		FitsKeyword k = header.getKeyword("BZERO");
		double bzero = k == null ? 0 : k.getReal();
		k = header.getKeyword("BSCALE");
		double bscale = k == null ? 1 : k.getReal();
		ByteBuffer buf = ByteBuffer.wrap(data);
		double[] values = new double[getNoColumns()];
		int index = row * values.length;
		for (int i = 0; i < values.length; i++, index++) {
			double v;
			switch (bitpix) {
			case 8:
				// 8-bit values are unsigned
				v = buf.get(index) & 0xff;
				break;
			case 16:
				v = buf.getShort(index * 2);
				break;
			case 32:
				v = buf.getInt(index * 4);
				break;
			case -32:
				v = buf.getFloat(index * 4);
				break;
			default:
				v = buf.getDouble(index * 8);
			}
			values[i] = bzero + bscale * v;
		}
		return values;
	}

	private static int checkBitpix(int bitpix) throws FitsException {
		if (bitpix != 8 && bitpix != 16 && bitpix != 32 && bitpix != -32 && bitpix != -64) {
			throw new FitsException("Unsupported BITPIX " + bitpix);
		}
		return bitpix;
	}

	private final FitsHeader header;
	private final int bitpix;
	private final int[] naxis;
	private final byte[] data;
}
