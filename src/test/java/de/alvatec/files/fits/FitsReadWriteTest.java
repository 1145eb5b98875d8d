/*
 * Round-trips images through FitsWriter and FitsBildReader. It also feeds the reader FITS files
 * built byte by byte, with header cards padded to 80 characters and units padded to 2880-byte
 * blocks. These cover an image extension after an empty primary unit and each stored value kind
 * with its BZERO and BSCALE scaling. Files go into the temporary folder JUnit injects into dir.
 */
package de.alvatec.files.fits;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * FITS files written by the program (Save As FITS, Save As Splited FITS) and by other programs,
 * read back through FitsBildReader as Open.. does.
 */
class FitsReadWriteTest {

	@TempDir
	Path dir;

	/** Save As FITS: FitsWriter output of a grey and an RGB image reads back unchanged. */
	@Test
	void savedBildReadsBackWithPixelsAndKeywords() throws Exception {
		// Values at both ends of the 16-bit range and at 32767/32768 test the offset the writer
		// stores for unsigned data, seen as BZERO 32768 below.
		BWBild bw = new BWBild(2, 3);
		bw.getData()[0] = new int[][] { { 0, 1, 65535 }, { 32767, 32768, 1234 } };
		bw.getFitsHeader().addOrReplaceKeyword(new FitsKeyword("XPIXSZ", 5.4, "pixel size"));
		bw.getFitsHeader().addOrReplaceKeyword(new FitsKeyword("OBJECT", "M 42 'Orion'", ""));
		bw.addFitsHistory("test");
		// The name has no extension; the writer adds .fit, which the next line relies on.
		new FitsWriter(bw, null).write(dir.resolve("bw").toString());
		File file = dir.resolve("bw.fit").toFile();
		// A FITS file is a whole number of 2880-byte blocks.
		assertEquals(0, file.length() % 2880);

		Bild grey = new FitsBildReader(file.getPath(), null).readBild();
		assertInstanceOf(BWBild.class, grey);
		assertArrayEquals(bw.getData()[0], grey.getData()[0]);
		FitsHeader h = grey.getFitsHeader();
		assertEquals(5.4, h.getKeyword("XPIXSZ").getReal());
		assertEquals("M 42 'Orion'", h.getKeyword("OBJECT").getString());
		// The history text comes back with a prefix added by the program.
		assertEquals("RenteBex: test", h.getKeyword("HISTORY").getComment());
		assertEquals(32768, h.getKeyword("BZERO").getReal());

		RGBBild rgb = new RGBBild(2, 2);
		rgb.setR(new int[][] { { 1, 2 }, { 3, 4 } });
		rgb.setG(new int[][] { { 10, 20 }, { 30, 40 } });
		rgb.setB(new int[][] { { 100, 200 }, { 300, 65535 } });
		new FitsWriter(rgb, null).write(dir.resolve("rgb.fits").toString());
		Bild color = new FitsBildReader(dir.resolve("rgb.fits").toString(), null).readBild();
		assertInstanceOf(RGBBild.class, color);
		assertArrayEquals(rgb.getData(), color.getData());
		assertEquals(3, color.getFitsHeader().getKeyword("NAXIS3").getInt());
	}

	/** Open..: a float image in an extension after an empty primary unit, scaled by BZERO/BSCALE. */
	@Test
	void floatImageExtensionOfOtherProgramIsRead() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(unit(new byte[0], "SIMPLE  =                    T", "BITPIX  =                    8",
				"NAXIS   =                    0", "EXTEND  =                    T"));
		// ByteBuffer writes big-endian by default, the byte order FITS uses.
		ByteBuffer data = ByteBuffer.allocate(6 * 4);
		for (float f : new float[] { 0f, 1.5f, 2f, 3.25f, 100.25f, -0.5f }) {
			data.putFloat(f);
		}
		// Physical value is BZERO + BSCALE * stored: 0 gives 100, 1.5 gives 103, 3.25 gives 106.5
		// read as 106, 100.25 gives 300.5 read as 300, -0.5 gives 99.
		out.write(unit(data.array(), "XTENSION= 'IMAGE   '           / image extension",
				"BITPIX  =                  -32", "NAXIS   =                    2",
				"NAXIS1  =                    3", "NAXIS2  =                    2",
				"PCOUNT  =                    0", "GCOUNT  =                    1",
				"BZERO   =                100.0", "BSCALE  =                  2.0",
				"EXPTIME =              1.5D+01 / seconds", "XPIXSZ  =                    9"));
		Path file = dir.resolve("other.fits");
		Files.write(file, out.toByteArray());

		Bild b = new FitsBildReader(file.toString(), null).readBild();
		assertArrayEquals(new int[][] { { 100, 103, 104 }, { 106, 300, 99 } }, b.getData()[0]);
		// EXPTIME was written with a D exponent, 1.5D+01, and XPIXSZ as an integer; both read as
		// reals.
		assertEquals(15.0, b.getFitsHeader().getKeyword("EXPTIME").getReal());
		assertEquals(9.0, b.getFitsHeader().getKeyword("XPIXSZ").getReal());
	}

	/** The stored value kinds of other programs, each with its scaling; values in 0..1 become 16 bit. */
	@ParameterizedTest
	@CsvSource({ "8, 0, 1, '0,200,255', '0,200,255'", "16, 32768, 1, '-32768,0,32767', '0,32768,65535'",
			"32, 0, 0.5, '2,40000,131070', '1,20000,65535'", "-64, 0, 1, '1,2.5,65535', '1,2,65535'",
			"-32, 0, 1, '0,0.5,1', '0,32768,65535'" })
	void storedValuesAreScaled(int bitpix, String bzero, String bscale, String stored, String expected)
			throws Exception {
		String[] values = stored.split(",");
		// Bytes per value are |BITPIX| / 8, so BITPIX -64 takes 24 bytes for the three values.
		ByteBuffer data = ByteBuffer.allocate(values.length * Math.abs(bitpix) / 8);
		for (String v : values) {
			switch (bitpix) {
			case 8: data.put((byte) Integer.parseInt(v)); break;
			case 16: data.putShort(Short.parseShort(v)); break;
			case 32: data.putInt(Integer.parseInt(v)); break;
			case -32: data.putFloat(Float.parseFloat(v)); break;
			// Only -64 reaches the default branch and is stored as doubles.
			default: data.putDouble(Double.parseDouble(v));
			}
		}
		Path file = dir.resolve("s.fit");
		// These cards put the value right after "= " rather than in fixed columns, so the reader
		// must parse free-format values.
		Files.write(file, unit(data.array(), "SIMPLE  = T", "BITPIX  = " + bitpix, "NAXIS   = 2",
				"NAXIS1  = 3", "NAXIS2  = 1", "BZERO   = " + bzero, "BSCALE  = " + bscale));

		Bild b = new FitsBildReader(file.toString(), null).readBild();
		String read = "";
		for (int v : b.getData()[0][0]) {
			read += (read.isEmpty() ? "" : ",") + v;
		}
		// For example BITPIX 16 with BZERO 32768 maps -32768 to 0 and 32767 to 65535; BITPIX 32
		// with BSCALE 0.5 maps 131070 to 65535; float 0.5 becomes 32768.
		assertEquals(expected, read);
	}

	/** Save As Splited FITS: one grey file per colour channel. */
	@Test
	void splitChannelsAreWrittenAsGreyFiles() throws Exception {
		RGBBild rgb = new RGBBild(1, 2);
		rgb.setR(new int[][] { { 1, 2 } });
		rgb.setG(new int[][] { { 300, 400 } });
		rgb.setB(new int[][] { { 50000, 65535 } });
		// The folder string ends in a separator; each file is named by its channel letter before
		// the given name.
		rgb.writeAsSplitedFits(dir.toString() + File.separator, "x");
		String[] names = { "R_x.fit", "G_x.fit", "B_x.fit" };
		for (int c = 0; c < 3; c++) {
			Bild b = new FitsBildReader(dir.resolve(names[c]).toString(), null).readBild();
			assertInstanceOf(BWBild.class, b);
			assertArrayEquals(rgb.getData()[c], b.getData()[0]);
		}
	}

	/** One unit as another program writes it: cards padded to 80, blocks and data padded. */
	private static byte[] unit(byte[] data, String... cards) {
		StringBuilder header = new StringBuilder();
		for (String card : cards) {
			header.append(String.format("%-80s", card));
		}
		header.append(String.format("%-80s", "END"));
		// Spaces fill the header to a whole 2880-byte block, so the data starts on a block
		// boundary.
		while (header.length() % 2880 != 0) {
			header.append(' ');
		}
		byte[] h = header.toString().getBytes(StandardCharsets.US_ASCII);
		// Data is rounded up to whole blocks and its tail left as zero bytes: 24 bytes take (24 +
		// 2879) / 2880 = 1 block, an empty array none.
		byte[] result = new byte[h.length + (data.length + 2879) / 2880 * 2880];
		System.arraycopy(h, 0, result, 0, h.length);
		System.arraycopy(data, 0, result, h.length, data.length);
		return result;
	}
}
