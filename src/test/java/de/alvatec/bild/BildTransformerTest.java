package de.alvatec.bild;

import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Rotate 180° and Upsample 2x of the Edit menu.
 */
class BildTransformerTest {

	/** 3 rows x 4 columns, every pixel different */
	private static BWBild small() {
		BWBild b = grey(3, 4, (x, y) -> 100 + 10 * y + x);
		b.calcStats();
		return b;
	}

	@Test
	void rotate180MirrorsBothAxes() {
		Bild r = BildTransformer.rotate180(small());

		assertEquals(4, r.getWidth());
		assertEquals(3, r.getLen());
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 4; x++)
				assertEquals(100 + 10 * (2 - y) + (3 - x), r.getData()[0][y][x]);
	}

	@Test
	void upsample2xInterpolDoublesSizeAndHalvesCoordinates() {
		// a ramp of 10 per source column; the B-spline keeps a ramp, so the doubled image rises 5
		// per column inside the border
		BWBild b = grey(16, 16, (x, y) -> 1000 + 10 * x);
		b.calcStats();

		Bild u = BildTransformer.upsample2xInterpol(b);

		assertEquals(32, u.getWidth());
		assertEquals(32, u.getLen());
		for (int x = 4; x < 28; x++)
			assertEquals(1000 + 5 * x, u.getData()[0][16][x], 1);
	}
}
