/*
 * Reads the pixel data and camera metadata of a TIFF file through one RandomAccessFile.
 * readTiffHeader sets the byte order from "II" or "MM", checks the magic 42 and finds the first
 * IFD. readIfd then walks that directory, and an EXIF sub-directory through readExif, to fill in
 * the size, the sample layout, the strip offsets and the metadata; it also checks the dimensions
 * and derives bytesPerRow. Pixels are then decoded either all at once by readTiffStrips into
 * r/g/b, or one row per call by readRow/getRow, which keep their own cursor fields. Every
 * multi-byte value goes through calcInt16/calcInt32, so the header must be parsed first, and
 * readFromTiff and checkImgType close the file when they finish.
 */
package de.alvatec.files.tiff;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.bild.RawBild;
import de.alvatec.files.AbstractImageReader;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

public class TiffReader extends AbstractImageReader {
	/**
	 * The one file handle every method reads and seeks in; cases that follow an offset save and
	 * restore its position so that entry parsing stays in step.
	 */
	protected RandomAccessFile ras;
	/**
	 * True for "MM" files; set by readTiffHeader and read by calcInt16/calcInt32, so no multi-byte
	 * value is valid before the header is parsed.
	 */
	protected boolean bigEnd;
	protected long ifdOffset;
	/**
	 * File position of each strip, indexed by strip number; null until a STRIP_OFFSETS entry is
	 * seen, which checkStripIndex reports as an IOException.
	 */
	protected long stripOffsets[];
	protected long stripByteCounts;
	// Bilddaten
	protected int bitsPerSamp;
	private int imgType;
	private int compression; // 1 = no Comp.
	private int photometric;
	private int rowsPerStrip;
	private int sampPerPix;
	/**
	 * Bytes read for each row, samplesPerPixel × width × (bitsPerSample / 8); it sizes the row
	 * buffer in readTiffStrips and readRow.
	 */
	private int bytesPerRow;
	private String imageDesc;
	private String make;
	private String model;
	private String datetime;
	// EXIF
	private double exposure; // Belichtungszeit
	private int isoSpeed;
	private double fNumber;
	private double focalLength;

	// Helper-Counter for row reading
	private int tmpRowCount;
	/**
	 * With tmpRowCount (the row within the current strip) these form readRow's cursor:
	 * tmpOffsetCount is the current strip index and tmpLenCount counts the rows already returned.
	 */
	private int tmpOffsetCount;
	private int tmpLenCount;

	/**
	 * Indexed [row][column]; r holds red or the grey value, while g and b are allocated only for
	 * RGB images and otherwise stay null.
	 */
	private int[][] r;
	private int[][] g;
	private int[][] b;

	/**
	 * Only opens the file read-only; nothing is parsed until init, readFromTiff or checkImgType is
	 * called.
	 */
	public TiffReader(String fname) throws IOException {
		this.fname = fname;
		ras = new RandomAccessFile(fname, "r");

		// Helper-Counters
		tmpRowCount = 0;
		tmpOffsetCount = 0;
		tmpLenCount = 0;
	}

	/**
	 * The order matters: the header fixes the byte order and the IFD offset, and the IFD supplies
	 * the sizes and strip offsets that strip reading needs. The finally block closes the file even
	 * on failure, so this instance cannot read again.
	 */
	public void readFromTiff() throws IOException {
		try {
			readTiffHeader();
			readIfd();
			readTiffStrips();
		} finally {
			// Datei schliessen!
			ras.close();
		}
	}

	/**
	 * No decompression exists, so a true result means the strips were or will be read as raw
	 * bytes.
	 */
	public boolean isCompressed() {
		return compression != TiffConst.COMP_TYPE_NONE;
	}

	/**
	 * Only for checking ImgType
	 * 
	 * @return 0 color image, 1 BW image
	 * @throws IOException
	 */
	public int checkImgType() throws IOException {
		// Parses only the header and IFD, then closes the file, so this instance cannot be used
		// for pixel reading afterwards.
		try {
			readTiffHeader();
			readIfd();
		} finally {
			ras.close();
		}
		return getImgType();
	}

	@Override
	public void init() throws IOException {
		readTiffHeader();
		readIfd();
	}

	public void close() {
		// Failures are only logged, so close can run from finalize or after readFromTiff has
		// already closed the file without throwing.
		try {
			ras.close();
		} catch (IOException e) {
			SLogger.warn("Could not close RAS: " + e.getMessage());
		}
	}

	/**
	 * Want to use the TiffReader as a pixel source? With this method you can read the
	 * image as Bild from the Tiff. You can handle with the resulting Bild like
	 * with all other Bilds.
	 * 
	 * @return the image read from the Tiff
	 * @throws IOException
	 */
	public Bild readBildFromTiff() throws IOException {
		Bild bild = null;
		// This reads every pixel into r/g/b and closes the file before the Bild is built from this
		// reader.
		readFromTiff();
		switch (imgType) {
		case TiffConst.IMG_RGB:
			// RGB files whose extension maps to FileType.INTERMEDIATE become a RawBild; every
			// other RGB file becomes an RGBBild.
			if (GuiHelper.getFileTypeFromExtension(fname) == FileType.INTERMEDIATE) {
				bild = new RawBild(this);
			} else {
				bild = new RGBBild(this);
			}
			break;
		case TiffConst.IMG_GREY:
			bild = new BWBild(this);
			break;
		default:
			throw new IOException("Unknown image type");
		}

		// At this point compressed strips have already been decoded as if they were raw, so the
		// only sign is this warning.
		if (this.compression != TiffConst.COMP_TYPE_NONE) {
			SLogger.warn("Image seems to be compressed!");
		}
		FitsHeader fitsHeader = bild.getFitsHeader();
		// Exposure is written under both EXPTIME and EXPOSURE; without EXIF or DateTime tags the
		// values stay at their defaults, 0.0 and null.
		fitsHeader.addOrReplaceKeyword(new FitsKeyword("EXPTIME", this.exposure,
				"Exposure time in seconds"));
		fitsHeader.addOrReplaceKeyword(new FitsKeyword("EXPOSURE", this.exposure,
				"Exposure time in seconds"));
		fitsHeader.addOrReplaceKeyword(new FitsKeyword("DATE-OBS", this.datetime,
				"observation start"));
		return bild;
	}

	public void readTiffHeader() throws IOException {
		byte[] b = new byte[5];
		int[] bb = new int[5];
		// The first two bytes must be "II" (little-endian) or "MM" (big-endian); anything else is
		// rejected before any other field is decoded.
		ras.read(b, 0, 2);
		if (b[0] == (byte) 'I' && b[1] == (byte) 'I') {
			// little-endian
			bigEnd = false;
		} else if (b[0] == (byte) 'M' && b[1] == (byte) 'M') {
			// big-endian
			bigEnd = true;
		} else {
			throw new IOException("Invalid TIFF byte order specification.");
		}
		// 42 is a 16-bit value in file byte order, so its nonzero byte comes second in big-endian
		// files and first in little-endian files; the other byte is not checked.
		ras.read(b, 0, 2);
		if (bigEnd) {
			if (b[1] != 42) {
				throw new IOException("This is not a TIFF file.");
			}
		} else {
			if (b[0] != 42) {
				throw new IOException("This is not a TIFF file.");
			}
		}
		// Bytes 4 to 7 give the offset of the first IFD, decoded with the byte order just set.
		for (int i = 0; i < 4; i++) {
			bb[i] = ras.read();
		}
		ifdOffset = calcInt32(bb);
	}

	public void readIfd() throws IOException {
		int[] bb = new int[5];
		// Each IFD entry is 12 bytes: tag (2), type (2), count (4) and a 4-byte value slot. All 12
		// bytes are consumed before the switch, so the pointer already sits at the next entry.
		ras.seek(ifdOffset);
		long tag;
		int countEntries;
		SLogger.log("IFD Offset = " + Long.toHexString(ifdOffset));
		for (int i = 0; i < 2; i++) {
			bb[i] = ras.read();
		}
		countEntries = calcInt16(bb);
		int field_typ;
		long field_count;
		SLogger.log("IFD Entries = " + countEntries);
		for (int i = 0; i < countEntries; i++) {
			for (int j = 0; j < 2; j++) {
				bb[j] = ras.read();
			}
			tag = calcInt16(bb);
			for (int j = 0; j < 2; j++) {
				bb[j] = ras.read();
			}
			field_typ = calcInt16(bb);
			for (int j = 0; j < 4; j++) {
				bb[j] = ras.read();
			}
			field_count = calcInt32(bb);
			long field_value;
			// A SHORT with one or two values fits in the slot: the first is decoded, and the
			// second stays raw in bb[0..1] for the STRIP_OFFSETS case. Example: two strips inline,
			// big-endian bytes 00 08 0F A8 give 8 here and 4008 later.
			if (field_typ == TiffConst.SHORT && field_count <= 2) {
				for (int j = 0; j < 2; j++) {
					bb[j] = ras.read();
				}
				field_value = calcInt16(bb);
				for (int j = 0; j < 2; j++) {
					bb[j] = ras.read();
				}
			} else {
				// Otherwise the slot is read as one 32-bit value, which is either the value itself
				// or the file offset of the data.
				for (int j = 0; j < 4; j++) {
					bb[j] = ras.read();
				}
				field_value = calcInt32(bb);
			}
			// ASCII values of up to 4 bytes are stored in the entry itself
			if (field_typ == TiffConst.ASCII && field_count <= 4) {
				// The pointer is now just past the slot, so subtracting 4 makes field_value point
				// at the slot, and the string cases read the inline text from there.
				field_value = ras.getFilePointer() - 4;
			}
			long pos;
			long posTmp;
			switch ((int) tag) {
			case TiffConst.IMAGE_WIDTH:
				width = (int) field_value;
				SLogger.log("Img width = " + width);
				break;
			case TiffConst.IMAGE_LENGTH:
				len = (int) field_value;
				SLogger.log("Img length = " + len);
				break;
			case TiffConst.BITS_PER_SAMPLE: // bits per sample
				if (field_count == 1) {
					bitsPerSamp = (int) field_value;
					SLogger.log("Bits per sample = "
							+ bitsPerSamp);
					break;
				} else {
					// With several samples (usually three for RGB), field_value is used as the
					// offset of the table and only its first entry is read, so one bit depth
					// applies to all channels.
					pos = field_value;
					posTmp = ras.getFilePointer();
					ras.seek(pos);
					for (int j = 0; j < 2; j++) {
						bb[j] = ras.read();
					}
					bitsPerSamp = calcInt16(bb);
					SLogger.log("Bits per sample = "
							+ bitsPerSamp);
					ras.seek(posTmp);
					break;
				}
			case TiffConst.COMPRESSION:
				compression = (int) field_value;
				SLogger.log("Compression = " + compression);
				break;
			case TiffConst.PHOTOMETRIC:
				photometric = (int) field_value;
				SLogger.log("Photometric Interpretation = "
						+ photometric);
				break;
			case TiffConst.MAKE:
				// For each ASCII entry, the code seeks to the text, reads it up to the zero byte,
				// then restores the position so that the next entry header is read from the right
				// place.
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				make = readString();
				ras.seek(posTmp);
				SLogger.log("Make = " + make);
				break;
			case TiffConst.MODEL:
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				model = readString();
				ras.seek(posTmp);
				SLogger.log("Model = " + model);
				break;
			case TiffConst.IMAGE_DESCRIPTION:
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				imageDesc = readString();
				ras.seek(posTmp);
				SLogger.log("Image Description = "
						+ imageDesc);
				break;
			case TiffConst.STRIP_OFFSETS: // Strip offsets
				// The count is checked before allocating: the array length must fit an int, and
				// more offsets than the file has bytes cannot be real.
				if (field_count > Integer.MAX_VALUE
						|| field_count > ras.length()) {
					throw new IOException("Invalid number of strip offsets: "
							+ field_count);
				}
				stripOffsets = new long[(int) field_count];
				SLogger.log("Number of Strip Offsets = "
						+ field_count);
				// For a single strip the value slot holds the strip offset itself.
				if (field_count == 1) {
					stripOffsets[0] = field_value;
					SLogger.log("Strip Offset[0] = "
							+ stripOffsets[0]);
				} else if (field_count == 2 && field_typ == TiffConst.SHORT) {
					// both offsets are stored inline, the second one is still in bb
					stripOffsets[0] = field_value;
					// bb still holds the raw bytes of the second inline SHORT read before the
					// switch.
					stripOffsets[1] = calcInt16(bb);
				} else {
					// Here field_value points at a table of field_count SHORT or LONG values;
					// entries of any other type stay 0.
					pos = field_value;
					posTmp = ras.getFilePointer();
					ras.seek(pos);
					for (int j = 0; j < field_count; j++) {
						if (field_typ == TiffConst.SHORT) {
							for (int k = 0; k < 2; k++) {
								bb[k] = ras.read();
							}
							stripOffsets[j] = calcInt16(bb);
						}
						if (field_typ == TiffConst.LONG) {
							for (int k = 0; k < 4; k++) {
								bb[k] = ras.read();
							}
							stripOffsets[j] = calcInt32(bb);
						}
					}
					ras.seek(posTmp);
				}
				break;
			case TiffConst.SAMPLES_PER_PIXEL:
				sampPerPix = (int) field_value;
				SLogger.log("Samples per Pixel = "
						+ sampPerPix);
				// A stored count of 0 is treated as 3, which makes the image RGB.
				if (sampPerPix == 0) {
					SLogger
							.warn("Warning guess Samples per Pixel should be 3");
					sampPerPix = 3;
				}
				// Only counts 1 and 3 set imgType; any other count leaves it unchanged.
				if (sampPerPix == 3) {
					imgType = TiffConst.IMG_RGB;
				}
				if (sampPerPix == 1) {
					imgType = TiffConst.IMG_GREY;
				}
				break;
			case TiffConst.ROWS_PER_STRIP:
				rowsPerStrip = (int) field_value;
				SLogger.log("Rows Per Strip = "
						+ rowsPerStrip);
				break;
			case TiffConst.STRIP_BYTE_COUNTS:
				stripByteCounts = field_value;
				SLogger.log("Strip Byte Counts = "
						+ stripByteCounts);
				break;
			case TiffConst.XRESOLUTION: // X-Resolution
				// A RATIONAL is 8 bytes and never fits the slot, so the slot is always an offset;
				// the resolution is only logged.
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				double xRes = readRational();
				ras.seek(posTmp);
				SLogger.log("X-Resolution = " + xRes);
				break;
			case TiffConst.YRESOLUTION: // Y-Resolution
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				double yRes = readRational();
				ras.seek(posTmp);
				SLogger.log("Y-Resolution = " + yRes);
				break;
			case TiffConst.RESOLUTION_UNIT:
				SLogger.log("Resolution unit found: "
						+ field_value);
				break;
			case TiffConst.SOFTWARE: // "Software"
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				String software = readString();
				ras.seek(posTmp);
				SLogger.log("Software = " + software);
				break;
			case TiffConst.DATE_TIME:
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				datetime = readString();
				ras.seek(posTmp);
				SLogger.log("DateTime = " + datetime);
				break;
			case TiffConst.ARTIST: // Artist
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				String artist = readString();
				ras.seek(posTmp);
				SLogger.log("Artist = " + artist);
				break;
			case TiffConst.EXIF_IFD: // 34665
				pos = field_value;
				posTmp = ras.getFilePointer();
				// readExif seeks away and parses a whole sub-IFD, so the saved position is
				// restored afterwards.
				readExif(pos);
				// EXIF Chunk found
				ras.seek(posTmp);
				SLogger.log("EXIF_IFD = " + field_value);
				break;
			default:
				SLogger.log("unknown tag = " + tag);
				break;
			}
		}
		// When the tag is absent, TIFF's default of one sample per pixel applies, so the image is
		// grey.
		if (sampPerPix == 0) {
			// tag absent: TIFF default is one sample per pixel
			sampPerPix = 1;
			imgType = TiffConst.IMG_GREY;
		}
		// Values above Integer.MAX_VALUE turn negative in the int casts above and are rejected
		// here.
		if (width < 0 || len < 0 || sampPerPix < 0 || bitsPerSamp < 0) {
			throw new IOException("Invalid image dimensions");
		}
		// This is computed in long to avoid overflow; bitsPerSamp / 8 truncates. Example: 3 × 4000
		// × (16 / 8) = 24000 bytes per row.
		long rowBytes = (long) sampPerPix * width * (bitsPerSamp / 8);
		if (rowBytes > Integer.MAX_VALUE) {
			throw new IOException("Invalid image dimensions");
		}
		bytesPerRow = (int) rowBytes;
		int channels = imgType == TiffConst.IMG_RGB ? 3 : 1;
		// The decode loops index up to width × channels × bytesPerSample within a row, so for 8
		// and 16 bits the row buffer must be at least that large.
		if ((bitsPerSamp == 8 || bitsPerSamp == 16)
				&& bytesPerRow < (long) width * channels * (bitsPerSamp / 8)) {
			throw new IOException("Samples per pixel do not match image type");
		}
		// A rough limit: all rows together cannot be larger than the whole file.
		if ((long) bytesPerRow * len > ras.length()) {
			throw new IOException("Image data exceeds file size");
		}
		SLogger.log("Bytes per row = " + bytesPerRow);
	}

	/**
	 * Read special EXIF data
	 * 
	 * @param offset file position of the EXIF IFD
	 * @throws IOException
	 */
	private void readExif(long offset) throws IOException {
		// Uses the same 12-byte entry layout as readIfd; only four tags are used, and the caller
		// restores the file position.
		int countEntries;
		int[] bb = new int[5];
		ras.seek(offset);
		for (int i = 0; i < 2; i++) {
			bb[i] = ras.read();
		}
		countEntries = calcInt16(bb);
		int field_typ;
		long tag;
		long field_count;
		SLogger.log("IFD Entries = " + countEntries);
		for (int i = 0; i < countEntries; i++) {
			for (int j = 0; j < 2; j++) {
				bb[j] = ras.read();
			}
			tag = calcInt16(bb);
			for (int j = 0; j < 2; j++) {
				bb[j] = ras.read();
			}
			field_typ = calcInt16(bb);
			for (int j = 0; j < 4; j++) {
				bb[j] = ras.read();
			}
			field_count = calcInt32(bb);
			long field_value;
			if (field_typ == TiffConst.SHORT && field_count <= 2) {
				for (int j = 0; j < 2; j++) {
					bb[j] = ras.read();
				}
				field_value = calcInt16(bb);
				for (int j = 0; j < 2; j++) {
					bb[j] = ras.read();
				}
			} else {
				for (int j = 0; j < 4; j++) {
					bb[j] = ras.read();
				}
				field_value = calcInt32(bb);
			}
			long pos;
			long posTmp;
			switch ((int) tag) {
			// As a RATIONAL, exposure time is always stored out of line at field_value.
			case TiffConst.EXPOSURE_TIME: // Exposure time
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				exposure = readRational();
				ras.seek(posTmp);
				SLogger.log("Exposure time = " + exposure);
				break;
			case TiffConst.F_NUMBER:
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				fNumber = readRational();
				ras.seek(posTmp);
				SLogger.log("FNumber = " + fNumber);
				break;
			case TiffConst.ISO_SPEED_RATINGS:
				// ISO is an inline SHORT, so only its first value is kept.
				isoSpeed = (int) field_value;
				SLogger.log("ISO Speed = " + isoSpeed);
				break;
			case TiffConst.FOCAL_LENGTH:
				// focal length
				pos = field_value;
				posTmp = ras.getFilePointer();
				ras.seek(pos);
				focalLength = readRational();
				ras.seek(posTmp);
				SLogger.log("Focal length = " + focalLength);
				break;
			default:
				SLogger.log("unknown tag = " + tag);
				break;
			}
		}
	}

	/**
	 * Read rational number defined by 8 bytes.
	 * 
	 * @return numerator divided by denominator, or the numerator if the
	 *         denominator is 0
	 * @throws IOException
	 */
	protected double readRational() throws IOException {
		// Numerator and denominator are unsigned 32-bit values in file byte order. Example: 1 and
		// 250 give 0.004; a denominator of 0 returns the numerator instead of dividing.
		int[] bb = new int[5];
		for (int j = 0; j < 4; j++) {
			bb[j] = ras.read();
		}
		double n = calcInt32(bb);
		for (int j = 0; j < 4; j++) {
			bb[j] = ras.read();
		}
		double d = calcInt32(bb);
		double res;
		if (d != 0) {
			res = n / d;
		} else {
			res = n;
		}
		return res;
	}

	/**
	 * Read string from tiff
	 * 
	 * @return the characters up to, but not including, the terminating 0 byte
	 * @throws IOException
	 */
	protected String readString() throws IOException {
		// Reads from the current position until a zero byte, turning each byte into one char, and
		// leaves the pointer just past the terminator; readByte throws EOFException if the file
		// ends first.
		String s = "";
		byte tmptmp;
		do {
			tmptmp = ras.readByte();
			if (tmptmp != 0) {
				s += String.valueOf((char) tmptmp);
			}
		} while (tmptmp != 0);
		return s;
	}

	/**
	 * Rows within a strip are contiguous, so the file seeks only when a strip starts. If
	 * rowsPerStrip is 0, rowCount never wraps and every row is read on from the first strip. Bit
	 * depths other than 8 and 16 are read but leave the values at 0.
	 */
	public void readTiffStrips() throws IOException {
		int bb[];
		byte[] tmp;
		long pointerInDataField = 0;
		r = new int[len][width];
		if (imgType == TiffConst.IMG_RGB) {
			g = new int[len][width];
			b = new int[len][width];
		}
		tmp = new byte[bytesPerRow];
		bb = new int[5];
		int rowCount = 0;
		int stripCount = 0;
		int lineCount = 0;
		if (progressHandler != null) {
			progressHandler.setNumSubSteps(len);
		}
		while (lineCount < len) {
			if (rowCount == 0) {
				checkStripIndex(stripCount);
				ras.seek(stripOffsets[stripCount]);
			}
			ras.readFully(tmp);
			// Drops samples past the third so that the RGB decoding below can assume 3 samples per
			// pixel.
			packRgb(tmp);
			pointerInDataField += bytesPerRow;
			if (imgType == TiffConst.IMG_RGB) {
				for (int i = 0; i < width; i++) {
					if (bitsPerSamp == 16) {
						// At 16 bits, each RGB pixel spans 6 bytes. Signed bytes are mapped to
						// 0..255 and paired by calcInt16; for example, little-endian bytes 0x34
						// and 0x12 give 0x1234 = 4660.
						bb[0] = (tmp[i * 6] < 0 ? 256 + tmp[i * 6]
								: (int) tmp[i * 6]);
						bb[1] = (tmp[i * 6 + 1] < 0 ? 256 + tmp[i * 6 + 1]
								: (int) tmp[i * 6 + 1]);
						r[lineCount][i] = calcInt16(bb);
						bb[0] = (tmp[i * 6 + 2] < 0 ? 256 + tmp[i * 6 + 2]
								: (int) tmp[i * 6 + 2]);
						bb[1] = (tmp[i * 6 + 3] < 0 ? 256 + tmp[i * 6 + 3]
								: (int) tmp[i * 6 + 3]);
						g[lineCount][i] = calcInt16(bb);
						bb[0] = (tmp[i * 6 + 4] < 0 ? 256 + tmp[i * 6 + 4]
								: (int) tmp[i * 6 + 4]);
						bb[1] = (tmp[i * 6 + 5] < 0 ? 256 + tmp[i * 6 + 5]
								: (int) tmp[i * 6 + 5]);
						b[lineCount][i] = calcInt16(bb);
					}

					if (bitsPerSamp == 8) {
						// At 8 bits, each pixel takes 3 bytes, and adding 256 to a negative byte
						// gives its unsigned value, e.g. -1 becomes 255.
						r[lineCount][i] = (tmp[i * 3] < 0 ? 256 + tmp[i * 3]
								: (int) tmp[i * 3]);
						g[lineCount][i] = (tmp[i * 3 + 1] < 0 ? 256
								+ tmp[i * 3 + 1] : (int) tmp[i * 3 + 1]);
						b[lineCount][i] = (tmp[i * 3 + 2] < 0 ? 256
								+ tmp[i * 3 + 2] : (int) tmp[i * 3 + 2]);
					}

				}
			}
			if (imgType == TiffConst.IMG_GREY) {
				// Grey images fill only r, using 2 or 1 bytes per pixel.
				for (int i = 0; i < width; i++) {
					if (bitsPerSamp == 16) {
						bb[0] = (tmp[i * 2] < 0 ? 256 + tmp[i * 2]
								: (int) tmp[i * 2]);
						bb[1] = (tmp[i * 2 + 1] < 0 ? 256 + tmp[i * 2 + 1]
								: (int) tmp[i * 2 + 1]);
						r[lineCount][i] = calcInt16(bb);
					}

					if (bitsPerSamp == 8) {
						r[lineCount][i] = (tmp[i] < 0 ? 256 + tmp[i]
								: (int) tmp[i]);
					}

				}
			}
			lineCount++;
			rowCount++;
			// After rowsPerStrip rows the next strip starts, and its offset is sought on the next
			// pass.
			if (rowCount == rowsPerStrip) {
				rowCount = 0;
				stripCount++;
			}
			if (progressHandler != null) {
				progressHandler.countSubStep();
			}
		}
		// pointerInDataField totals the bytes read, len × bytesPerRow.
		SLogger.log("Anzahl gelesener Pixel: "
				+ pointerInDataField);
	}

	/**
	 * Read only one row.
	 * 
	 * @param y
	 *            row index (rows are read sequentially)
	 * @return first channel of the next row
	 * @throws IOException
	 */
	@Override
	public int[] getRow(int y) throws IOException {
		// y is not used; the row returned is the next one in readRow's sequence, reduced to its
		// first channel.
		int[][] tmpZeile = readRow();
		int[] imgZeile = new int[width];
		for (int i = 0; i < width; i++) {
			imgZeile[i] = tmpZeile[i][0];
		}
		return imgZeile;
	}

	/**
	 * Read only one row.
	 * 
	 * @return the next row as [pixel][channel], or null if all rows were read
	 * @throws IOException
	 */
	public int[][] readRow() throws IOException {
		// This needs init to have run with the file still open. Each call decodes exactly one row
		// using the same rules as readTiffStrips and advances the cursor fields.
		long pointerInDataField = 0;
		int bb[] = new int[5];
		byte[] tmp = new byte[bytesPerRow];
		int[][] zeile = null;
		// After all len rows have been returned, further calls return null.
		if (tmpLenCount == len) {
			return null;
		}
		if (tmpRowCount == 0) {
			checkStripIndex(tmpOffsetCount);
			ras.seek(stripOffsets[tmpOffsetCount]);
		}
		// read line by line
		ras.readFully(tmp);
		packRgb(tmp);
		pointerInDataField += bytesPerRow;
		if (imgType == TiffConst.IMG_RGB) {
			zeile = new int[width][3];
			for (int i = 0; i < width; i++) {
				if (bitsPerSamp == 16) {
					bb[0] = (tmp[i * 6] < 0 ? 256 + tmp[i * 6]
							: (int) tmp[i * 6]);
					bb[1] = (tmp[i * 6 + 1] < 0 ? 256 + tmp[i * 6 + 1]
							: (int) tmp[i * 6 + 1]);
					zeile[i][0] = calcInt16(bb);
					bb[0] = (tmp[i * 6 + 2] < 0 ? 256 + tmp[i * 6 + 2]
							: (int) tmp[i * 6 + 2]);
					bb[1] = (tmp[i * 6 + 3] < 0 ? 256 + tmp[i * 6 + 3]
							: (int) tmp[i * 6 + 3]);
					zeile[i][1] = calcInt16(bb);
					bb[0] = (tmp[i * 6 + 4] < 0 ? 256 + tmp[i * 6 + 4]
							: (int) tmp[i * 6 + 4]);
					bb[1] = (tmp[i * 6 + 5] < 0 ? 256 + tmp[i * 6 + 5]
							: (int) tmp[i * 6 + 5]);
					zeile[i][2] = calcInt16(bb);
				}

				if (bitsPerSamp == 8) {
					zeile[i][0] = (tmp[i * 3] < 0 ? 256 + tmp[i * 3]
							: (int) tmp[i * 3]);
					zeile[i][1] = (tmp[i * 3 + 1] < 0 ? 256 + tmp[i * 3 + 1]
							: (int) tmp[i * 3 + 1]);
					zeile[i][2] = (tmp[i * 3 + 2] < 0 ? 256 + tmp[i * 3 + 2]
							: (int) tmp[i * 3 + 2]);
				}

			}
		}
		if (imgType == TiffConst.IMG_GREY) {
			zeile = new int[width][1];
			for (int i = 0; i < width; i++) {
				if (bitsPerSamp == 16) {
					bb[0] = (tmp[i * 2] < 0 ? 256 + tmp[i * 2]
							: (int) tmp[i * 2]);
					bb[1] = (tmp[i * 2 + 1] < 0 ? 256 + tmp[i * 2 + 1]
							: (int) tmp[i * 2 + 1]);
					zeile[i][0] = calcInt16(bb);
				}
				if (bitsPerSamp == 8) {
					zeile[i][0] = (tmp[i] < 0 ? 256 + tmp[i] : (int) tmp[i]);
				}

			}
		}
		tmpLenCount++;
		tmpRowCount++;
		if (tmpRowCount == rowsPerStrip) {
			tmpRowCount = 0;
			tmpOffsetCount++;
		}
		return zeile;
	}

	/**
	 * Moves the first three samples of each pixel together in place. Example: with 4 samples of 8
	 * bits, pixel i moves from byte 4i to byte 3i. Destinations never pass sources not yet moved,
	 * so a left-to-right pass is enough. Grey rows, rows with three or fewer samples and sub-byte
	 * samples are left untouched.
	 */
	private void packRgb(byte[] row) {
		int bytesPerSamp = bitsPerSamp / 8;
		if (imgType != TiffConst.IMG_RGB || sampPerPix <= 3 || bytesPerSamp == 0) {
			return;
		}
		for (int i = 0; i < width; i++) {
			System.arraycopy(row, i * sampPerPix * bytesPerSamp, row, i * 3
					* bytesPerSamp, 3 * bytesPerSamp);
		}
	}

	private void checkStripIndex(int index) throws IOException {
		// This check catches both a missing STRIP_OFFSETS tag and images that need more strips
		// than are listed.
		if (stripOffsets == null || index >= stripOffsets.length) {
			throw new IOException("Missing strip offset " + index);
		}
	}

	/**
	 * 
	 * @return 0 color image, 1 BW image
	 */
	public int getImgType() {
		return imgType;
	}

	/**
	 * Both entries must be byte values from 0 to 255. Example: {0x01, 0x02} gives 258 big-endian
	 * and 513 little-endian.
	 */
	public int calcInt16(int[] zahl) {
		int wert;
		if (bigEnd) {
			wert = zahl[0] * 256 + zahl[1];
		} else {
			wert = zahl[1] * 256 + zahl[0];
		}
		return wert;
	}

	public long calcInt32(int[] zahl) {
		long wert;
		if (bigEnd) {
			// The long multiplier on the top byte keeps values of 2^31 and above from overflowing,
			// so results range from 0 to 4294967295.
			wert = zahl[0] * 16777216L + zahl[1] * 65536 + zahl[2] * 256
					+ zahl[3];
		} else {
			wert = zahl[3] * 16777216L + zahl[2] * 65536 + zahl[1] * 256
					+ zahl[0];
		}
		return wert;
	}

	public int[] getByteArray(long wert) {
		// Splits a value into four bytes, lowest first, whatever bigEnd is; for example, 258 gives
		// {2, 1, 0, 0}.
		int[] zahl = new int[4];
		long tmpZahl = wert;
		zahl[3] = (int) (tmpZahl / 16777216);
		tmpZahl = (tmpZahl - (zahl[3] * 16777216));
		zahl[2] = (int) (tmpZahl / 65536);
		tmpZahl = (tmpZahl - (zahl[2] * 65536));
		zahl[1] = (int) (tmpZahl / 256);
		tmpZahl = (tmpZahl - (zahl[1] * 256));
		zahl[0] = (int) tmpZahl;
		return zahl;
	}

	public int[] getByteArray(int wert) {
		// Splits a value into two bytes, lowest first; for example, 513 gives {1, 2}.
		int[] zahl = new int[2];
		int tmpZahl = wert;
		zahl[1] = tmpZahl / 256;
		tmpZahl = (tmpZahl - (zahl[1] * 256));
		zahl[0] = tmpZahl;
		return zahl;
	}

	@Override
	public void finalize() throws Throwable {
		// Closes the file if this reader is collected while it is still open.
		close();
		super.finalize();
	}

	public int[][] getB() {
		// Returns the array itself, not a copy; it is null for grey images.
		return b;
	}

	public void setB(int[][] b) {
		this.b = b;
	}

	public int[][] getG() {
		return g;
	}

	public void setG(int[][] g) {
		this.g = g;
	}

	public int[][] getR() {
		return r;
	}

	public void setR(int[][] r) {
		this.r = r;
	}

	@Override
	public int[][] getData() {
		return r;
	}

	@Override
	public int getBitsPerSamp() {
		return bitsPerSamp;
	}

	public void setBitsPerSamp(int bitsPerSamp) {
		this.bitsPerSamp = bitsPerSamp;
	}

	public int getSampPerPix() {
		return sampPerPix;
	}

	public void setSampPerPix(int sampPerPix) {
		this.sampPerPix = sampPerPix;
	}

	public int getCompression() {
		return compression;
	}
}
