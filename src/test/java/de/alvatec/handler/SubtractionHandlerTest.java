/*
 * Checks doSubtract on two grey images of 7 rows and 9 columns: the second argument is subtracted
 * from the first pixel by pixel, and any negative result becomes 0.
 */
package de.alvatec.handler;

import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;

import org.junit.jupiter.api.Test;

class SubtractionHandlerTest {

	/** Subtract Files: each file image minus the active image, negative differences become 0. */
	@Test
	void subtractsPixelwiseAndClampsAtZero() throws Exception {
		BWBild file = grey(7, 9, (x, y) -> 5000 + 100 * x);
		BWBild active = grey(7, 9, (x, y) -> 5400 + 10 * y);

		Bild diff = new SubtractionHandler().doSubtract(file, active);

		// For example, x=5, y=3 gives 5500 - 5430 = 70, while x=2, y=0 gives 5200 - 5400, which is
		// clamped to 0.
		for (int y = 0; y < 7; y++)
			for (int x = 0; x < 9; x++)
				assertEquals(Math.max(0, 100 * x - 400 - 10 * y), diff.getData()[0][y][x]);
	}
}
