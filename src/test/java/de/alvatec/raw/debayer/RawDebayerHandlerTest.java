package de.alvatec.raw.debayer;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.raw.debayer.gui.RawDeBayerDialog;
import de.alvatec.util.RegParams;

import org.junit.jupiter.api.Test;

class RawDebayerHandlerTest {

	/**
	 * RAW Debayering of a uniform 12-bit RGGB patch with the standard DSLR pattern: stretched by 16,
	 * scaled by the manual factors 200/100/50 %, no offset, every interior pixel has that colour.
	 */
	@Test
	void uniformRggbPatchGetsItsColourTimesTheFactors() {
		int[] rgb = {100, 200, 300};
		BWBild mosaic = grey(10, 12, (x, y) -> y % 2 == 0 ? (x % 2 == 0 ? rgb[0] : rgb[1]) : (x % 2 == 0 ? rgb[1] : rgb[2]));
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
				assertArrayEquals(new int[] {3200, 3200, 2400}, db.getData(x, y), "at " + x + "," + y);
	}
}
