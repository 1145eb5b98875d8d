package de.alvatec.files.fits;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A FITS file as a list of header and data units. Headers are 80-character cards in blocks of
 * 2880 bytes ending with END; the data follows, padded to whole blocks.
 */
public class FitsFile {

	private static final int BLOCK = 2880;
	private static final int CARD = 80;

	/**
	 * Empty file, to be filled with addHDUnit and written with writeFile.
	 */
	public FitsFile() {
	}

	/**
	 * Reads all units of the file. Image data is kept, the data of other units is skipped.
	 * Bytes after the last unit that do not start an extension are ignored.
	 */
	public FitsFile(String fname) throws FitsException, IOException {
		try (RandomAccessFile in = new RandomAccessFile(fname, "r")) {
			while (in.getFilePointer() + BLOCK <= in.length()) {
				FitsHeader header = readHeader(in, hdUnits.isEmpty());
				if (header == null) {
					break;
				}
				if (header.getKeyword("BITPIX") == null) {
					throw new FitsException("BITPIX missing in unit " + (hdUnits.size() + 1));
				}
				long size = header.getDataSize();
				long next = in.getFilePointer() + (size + BLOCK - 1) / BLOCK * BLOCK;
				FitsMatrix matrix = null;
				if (header.getType() == 1) {
					byte[] data = new byte[(int) size];
					in.readFully(data);
					matrix = new FitsMatrix(header, data);
				}
				in.seek(next);
				hdUnits.add(new FitsHDUnit(header, matrix));
			}
		}
		if (hdUnits.isEmpty()) {
			throw new FitsException("No FITS header in " + fname);
		}
	}

	/**
	 * Reads header blocks up to the END card; null if the first card does not start a unit of
	 * an extension.
	 */
	private FitsHeader readHeader(RandomAccessFile in, boolean primary) throws FitsException, IOException {
		FitsHeader header = new FitsHeader();
		byte[] block = new byte[BLOCK];
		String first = primary ? "SIMPLE  =" : "XTENSION=";
		while (true) {
			if (in.read(block) < BLOCK) {
				throw new FitsException("FITS header without END");
			}
			String cards = new String(block, StandardCharsets.US_ASCII);
			for (int i = 0; i < BLOCK; i += CARD) {
				String card = cards.substring(i, i + CARD);
				if (first != null && !card.startsWith(first)) {
					if (primary) {
						throw new FitsException("Not a FITS file");
					}
					return null;
				}
				first = null;
				if (card.startsWith("END     ")) {
					return header;
				}
				header.addKeyword(FitsKeyword.parse(card));
			}
		}
	}

	public int getNoHDUnits() {
		return hdUnits.size();
	}

	public FitsHDUnit getHDUnit(int index) {
		return hdUnits.get(index);
	}

	public void addHDUnit(FitsHDUnit unit) {
		hdUnits.add(unit);
	}

	/**
	 * Writes all units: header cards with END, padded with blanks, then the data padded with zeros.
	 * @throws FitsException if the data does not match the size the header gives
	 */
	public void writeFile(String fname) throws FitsException, IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fname))) {
			for (FitsHDUnit unit : hdUnits) {
				StringBuilder cards = new StringBuilder();
				Enumeration<FitsKeyword> keywords = unit.getHeader().getKeywords();
				while (keywords.hasMoreElements()) {
					cards.append(keywords.nextElement().toCard());
				}
				cards.append(String.format("%-80s", "END"));
				while (cards.length() % BLOCK != 0) {
					cards.append(' ');
				}
				out.write(cards.toString().getBytes(StandardCharsets.US_ASCII));
				byte[] data = unit.getData() == null ? new byte[0] : unit.getData().getBytes();
				if (data.length != unit.getHeader().getDataSize()) {
					throw new FitsException("Data size " + data.length + " does not match the header");
				}
				out.write(data);
				out.write(new byte[(BLOCK - data.length % BLOCK) % BLOCK]);
			}
		}
	}

	/**
	 * All units were read when the file was opened; closing releases them.
	 */
	public void closeFile() {
		hdUnits.clear();
	}

	private List<FitsHDUnit> hdUnits = new ArrayList<FitsHDUnit>();
}
