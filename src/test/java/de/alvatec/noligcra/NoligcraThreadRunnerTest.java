/*
 * Tests two things. NoligcraThreadRunner rescales each RGB pixel so that its largest channel
 * equals the luminance value. NoligcraHandler, when the luminance image has fewer rows than the
 * colour image, shows a message and returns no result.
 */
package de.alvatec.noligcra;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.MsgBox;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.noligcra.gui.NoligcraDialog;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class NoligcraThreadRunnerTest {

	/** Each RGB pixel is scaled so that its brightest channel takes the luminance value. */
	@Test
	void scalesColoursToLuminance() {
		BWBild lum = new BWBild(6, 9);
		RGBBild rgb = new RGBBild(6, 9);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 9; x++) {
				lum.getData()[0][y][x] = 3000 + 500 * x + 70 * y;
				rgb.setData(x, y, new int[] {50 + x, 400 + 13 * y, 120});
			}

		// The constructor alone does the work here, rewriting rgb in place.
		new NoligcraThreadRunner(lum, rgb, progress());

		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 9; x++) {
				// Green, 400 + 13y, is always the largest channel, so f = lum / green. At (0,0), f
				// = 3000 / 400 = 7.5, giving red 375, green 3000 and blue 900.
				double f = (3000 + 500 * x + 70 * y) / (400.0 + 13 * y);
				assertEquals(Math.round((50 + x) * f), rgb.getData(x, y)[0]);
				assertEquals(3000 + 500 * x + 70 * y, rgb.getData(x, y)[1]);
				assertEquals(Math.round(120 * f), rgb.getData(x, y)[2]);
			}
	}

	/** A luminance image smaller than the colour image is refused with a message, as wrong types are. */
	@Test
	void refusesALuminanceSmallerThanTheColourImage() {
		// Five rows against the colour image's six.
		BWBild lum = new BWBild(5, 9);
		lum.setFname("l.fit");
		RGBBild rgb = new RGBBild(6, 9);
		rgb.setType(BildType.TYPE_FITS_RGB);
		rgb.setFname("c.fit");
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(lum);
		display.display(rgb);
		whenShown(NoligcraDialog.class, d -> {
			find(d, JComboBox.class).get(1).setSelectedIndex(1);
			click(d, "Ok");
		});
		whenShown(MsgBox.class, m -> click(m, "Ok"));

		// Both modal windows are answered by the listeners registered above, and the refusal
		// leaves getResult null.
		assertNull(new NoligcraHandler(display.getFrame(), display.getPageFrame(), progress()).getResult());
	}
}
