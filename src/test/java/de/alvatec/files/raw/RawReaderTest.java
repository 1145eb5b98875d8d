/*
 * Builds a small uncompressed DNG by hand as a little-endian TIFF file and opens it as a grey
 * image through RawReader by three routes. The route is picked with flags in the shared settings
 * singleton. Each route must give the stored values unchanged, and the flags are reset afterwards.
 */
package de.alvatec.files.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.alvatec.bild.Bild;
import de.alvatec.util.RegParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class RawReaderTest {

	private static final int W = 32;
	private static final int H = 24;

	/** Open.. of a RAW file, as OpenFileHandler does it, by the ImageIO, dcraw and LibRaw routes. */
	@ParameterizedTest
	@ValueSource(strings = { "imageio", "dcraw", "libraw" })
	void opensDngByEachRoute(String route, @TempDir Path dir) throws Exception {
		Path dng = dir.resolve("light.dng");
		writeDng(dng);
		RegParams p = RegParams.instance();
		p.setExtRawConvUse(!route.equals("imageio"));
		p.setDcrUseDCRaw(route.equals("dcraw"));
		p.setLibRawUseLibRaw(route.equals("libraw"));
		// The paths are set for every route; only the dcraw and LibRaw runs switch external
		// conversion on.
		p.setDcrPath("/usr/bin/dcraw");
		p.setLibRawRawIndentifyCommandPath("/usr/bin/raw-identify");
		p.setLibRawUnprocessedRawCommandPath("/usr/bin/unprocessed_raw");
		try {
			Bild bild = new RawReader(dng.toString()).readBildAsBW();

			assertEquals(W, bild.getWidth());
			assertEquals(H, bild.getLen());
			// The four top-left points cover each cell of the 2x2 colour pattern, and (5,3) is the
			// lone bright pixel.
			for (int[] xy : new int[][] { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 }, { 5, 3 }, { W - 1, H - 1 } }) {
				assertEquals(value(xy[0], xy[1]), bild.getData(xy[0], xy[1])[0], route + " at " + xy[0] + "," + xy[1]);
			}
			assertNotNull(bild.getFitsHeader().getKeyword("DATE-OBS"));
		} finally {
			p.setExtRawConvUse(false);
			p.setDcrUseDCRaw(false);
			p.setLibRawUseLibRaw(false);
		}
	}

	private static int value(int x, int y) {
		// The lone 60000 stands far above its neighbours; elsewhere 1000 + 97x + 1013y reaches at
		// most 27306 at (31,23), within 16 bits.
		return x == 5 && y == 3 ? 60000 : 1000 + 97 * x + 1013 * y;
	}

	/** Minimal uncompressed 16-bit CFA DNG (RGGB), one strip, little-endian. */
	private static void writeDng(Path file) throws Exception {
		// Each row is one directory entry: tag, type, count, value.
		int[][] tags = { { 254, 4, 1, 0 }, { 256, 3, 1, W }, { 257, 3, 1, H }, { 258, 3, 1, 16 }, { 259, 3, 1, 1 },
				{ 262, 3, 1, 32803 }, { 271, 2, 4, 0x006d6143 }, { 273, 4, 1, 0 }, { 277, 3, 1, 1 }, { 278, 3, 1, H },
				{ 279, 4, 1, W * H * 2 }, { 284, 3, 1, 1 }, { 33421, 3, 2, 2 | 2 << 16 }, { 33422, 1, 4, 0x02010100 },
				{ 50706, 1, 4, 0x00000401 }, { 50717, 3, 1, 65535 } };
		// Pixels start after the 8-byte header, 2-byte entry count, 12 bytes per entry and 4-byte
		// next-directory offset: 8 + 2 + 16 * 12 + 4 = 206.
		int data = 8 + 2 + tags.length * 12 + 4;
		// The eighth entry's value is patched to that start.
		tags[7][3] = data;
		ByteBuffer b = ByteBuffer.allocate(data + W * H * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) tags.length);
		for (int[] t : tags) {
			b.putShort((short) t[0]).putShort((short) t[1]).putInt(t[2]).putInt(t[3]);
		}
		b.putInt(0);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				b.putShort((short) value(x, y));
			}
		}
		Files.write(file, b.array());
	}
}
