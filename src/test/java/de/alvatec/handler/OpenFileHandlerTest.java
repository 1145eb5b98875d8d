/*
 * Opens files the way the Open menu does: a helper answers the FileChooser from another thread
 * with a filter type and a file, runs doOpen on the EDT and waits until a new image appears. One
 * test writes a 16-bit RGB TIFF and an 8-bit JPEG and checks sizes, sample values, the remembered
 * filter and path; the other builds a minimal little-endian TIFF by hand with no samples-per-pixel
 * entry and checks it opens as one grey plane.
 */
package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.await;
import static de.alvatec.handler.Dialogs.choose;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.rgb;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.Bild;
import de.alvatec.files.tiff.TiffWriter;
import de.alvatec.gui.filechooser.ExtendedFileFilter;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.util.RegParams;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenFileHandlerTest {

	/** Open.. as openAction calls it: the chooser's TIF and JPEG filters pick the reader. */
	@Test
	void opensA16BitRgbTiffAndAJpgIntoImageFrames(@TempDir Path dir) throws Exception {
		File tif = dir.resolve("m.tif").toFile();
		// Plane s of pixel (x,y) is 1000 s + 3000 x + 17 y; the largest, at (19,11) in plane 2, is
		// 59187, so every sample fits in 16 bits.
		new TiffWriter(rgb(12, 20, (s, x, y) -> 1000 * s + 3000 * x + 17 * y), null).write(tif.getPath());
		File jpg = dir.resolve("m.jpg").toFile();
		// two colours in whole 16 x 16 blocks, so the JPEG's colour subsampling does not mix them
		BufferedImage bi = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 32; x++)
				bi.setRGB(x, y, x < 16 ? 0xC86432 : 0x3264C8);
		ImageIO.write(bi, "jpg", jpg);
		FakeImageDisplay display = new FakeImageDisplay();

		open(display, ExtendedFileFilter.FILTER_TIFF, tif);
		Bild t = display.getActiveImageFrame().getTheBild();
		assertEquals("m.tif", t.getFname());
		assertEquals(20, t.getWidth());
		assertEquals(12, t.getLen());
		// getData(x,y) gives the samples of column x, row y, here 57187, 58187 and 59187.
		assertArrayEquals(new int[] { 3000 * 19 + 17 * 11, 1000 + 3000 * 19 + 17 * 11, 2000 + 3000 * 19 + 17 * 11 },
				t.getData(19, 11));
		assertArrayEquals(new int[] { 0, 1000, 2000 }, t.getData(0, 0));

		open(display, ExtendedFileFilter.FILTER_JPEG, jpg);
		Bild j = display.getActiveImageFrame().getTheBild();
		assertEquals(32, j.getWidth());
		assertEquals(16, j.getLen());
		int[][] expected = { { 200, 100, 50 }, { 50, 100, 200 } };
		for (int s = 0; s < 3; s++) {
			// The JPEG holds 8 bits per sample and the reader's values are compared against them
			// times 255, with a tolerance of four 8-bit steps: 200 is expected as 51000 give or
			// take 1020.
			assertEquals(expected[0][s] * 255, j.getData(3, 4)[s], 4 * 255);
			assertEquals(expected[1][s] * 255, j.getData(24, 4)[s], 4 * 255);
		}
		// After the opens the chooser's last filter and directory, with a trailing separator, are
		// kept in RegParams.
		assertEquals(ExtendedFileFilter.FILTER_JPEG, RegParams.instance().getLastFileFilterType());
		assertEquals(dir + File.separator, RegParams.instance().getCurrentPath());
	}

	/** Open.. of a 16-bit grey TIFF that leaves out the SamplesPerPixel tag, whose default is one sample. */
	@Test
	void opensA16BitGreyTiffWithoutSamplesPerPixelTag(@TempDir Path dir) throws Exception {
		int w = 6, h = 4;
		// Header 8 bytes, entry count 2, eight 12-byte entries 96 and next-directory offset 4 make
		// 110, where the pixel data starts; 2 bytes per pixel follow, 158 bytes in all here.
		ByteBuffer t = ByteBuffer.allocate(110 + 2 * w * h).order(ByteOrder.LITTLE_ENDIAN);
		// Byte order II matches the little-endian buffer; 42, the first directory at offset 8,
		// then its eight entries.
		t.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 8);
		int[][] entries = { { 256, 3, w }, { 257, 3, h }, { 258, 3, 16 }, { 259, 3, 1 }, { 262, 3, 1 },
				{ 273, 4, 110 }, { 278, 3, h }, { 279, 4, 2 * w * h } };
		for (int[] e : entries) {
			// Each entry: tag, field type, count 1, then a 4-byte value; a type-3 value takes the
			// first two bytes and is padded with a zero short.
			t.putShort((short) e[0]).putShort((short) e[1]).putInt(1);
			if (e[1] == 3)
				t.putShort((short) e[2]).putShort((short) 0);
			else
				t.putInt(e[2]);
		}
		// A next-directory offset of 0 ends the directory chain, so the file holds a single image.
		t.putInt(0);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				t.putShort((short) (9000 * x + 17 * y));
		File tif = dir.resolve("g.tif").toFile();
		Files.write(tif.toPath(), t.array());
		FakeImageDisplay display = new FakeImageDisplay();

		open(display, ExtendedFileFilter.FILTER_TIFF, tif);
		Bild g = display.getActiveImageFrame().getTheBild();
		assertEquals("g.tif", g.getFname());
		assertEquals(1, g.getSampPerPix());
		assertEquals(w, g.getWidth());
		assertEquals(h, g.getLen());
		assertEquals(0, g.getData()[0][0][0]);
		assertEquals(9000 * 5 + 17 * 3, g.getData()[0][3][5]);
		assertEquals(9000 * 2 + 17, g.getData()[0][1][2]);
	}

	private static void open(FakeImageDisplay display, int filterType, File file) {
		int shown = display.shown.size();
		// The answer thread is started before doOpen because doOpen, on the EDT, blocks in the
		// modal chooser until something approves it.
		whenShown(FileChooser.class, fc -> choose(fc, filterType, file));
		onEdt(() -> new OpenFileHandler(display).doOpen(progress()));
		// Waiting for one more entry in shown makes the caller's asserts read the image just
		// opened.
		await(() -> display.shown.size() > shown);
	}
}
