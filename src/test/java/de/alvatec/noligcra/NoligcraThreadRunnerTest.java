package de.alvatec.noligcra;

import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.RGBBild;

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

		new NoligcraThreadRunner(lum, rgb, progress());

		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 9; x++) {
				double f = (3000 + 500 * x + 70 * y) / (400.0 + 13 * y);
				assertEquals(Math.round((50 + x) * f), rgb.getData(x, y)[0]);
				assertEquals(3000 + 500 * x + 70 * y, rgb.getData(x, y)[1]);
				assertEquals(Math.round(120 * f), rgb.getData(x, y)[2]);
			}
	}
}
