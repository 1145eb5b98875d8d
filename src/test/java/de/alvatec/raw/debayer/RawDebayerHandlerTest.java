package de.alvatec.raw.debayer;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.Bild;
import de.alvatec.bild.RawBild;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.raw.debayer.gui.RawDeBayerDialog;
import de.alvatec.util.RegParams;

import java.util.function.IntBinaryOperator;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RawDebayerHandlerTest {

	/**
	 * RAW Debayering of a uniform RGGB patch with the standard DSLR pattern: stretched to 16 bits (by
	 * 16 for 12-bit, by 4 for 14-bit RAW), scaled by the manual factors 200/100/50 %, no offset,
	 * every interior pixel has that colour. A camera RAW file opens as a RawBild, each colour in its
	 * own plane, and is debayered without the factors.
	 */
	@ParameterizedTest
	@CsvSource({"12, 16, false", "14, 4, false", "14, 4, true"})
	void uniformRggbPatchGetsItsColourTimesTheFactors(int bits, int stretch, boolean cameraRaw) {
		int[] rgb = {100, 200, 300};
		IntBinaryOperator colour = (x, y) -> y % 2 == 0 ? x % 2 : 1 + x % 2;
		Bild mosaic = grey(10, 12, (x, y) -> rgb[colour.applyAsInt(x, y)]);
		if (cameraRaw) {
			mosaic = new RawBild(10, 12);
			for (int y = 0; y < 10; y++)
				for (int x = 0; x < 12; x++)
					mosaic.getData()[colour.applyAsInt(x, y)][y][x] = rgb[colour.applyAsInt(x, y)];
		}
		mosaic.setFname("raw.fit");
		mosaic.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(mosaic);
		RegParams p = RegParams.instance();
		DebayerSettings old = p.getDebayerSettings();
		DebayerSettings ds = new DebayerSettings();
		ds.setCustom(false);
		ds.setFirstPixGreen(true); // the standard DSLR method debayers as RGGB whatever this says
		ds.setAutoFactors(false);
		ds.setFactorRed(200);
		ds.setFactorBlue(50);
		ds.setAutoOffset(false);
		ds.setRawNumberOfBits(bits);
		p.setDebayerSettings(ds);
		try {
			whenShown(RawDeBayerDialog.class, d -> click(d, "OK"));
			new RawDebayerHandler(display, progress()).handleDebeyering();
		} finally {
			p.setDebayerSettings(old);
		}

		Bild db = display.shown.get(1);
		assertEquals(3, db.getSampPerPix());
		for (int y = 1; y < 9; y++)
			for (int x = 1; x < 11; x++)
				assertArrayEquals(cameraRaw ? new int[] {100 * stretch, 200 * stretch, 300 * stretch}
						: new int[] {200 * stretch, 200 * stretch, 150 * stretch}, db.getData(x, y), "at " + x + "," + y);
	}
}
