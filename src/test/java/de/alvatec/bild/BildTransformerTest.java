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
		// per column inside the border, target pixel centre x lying at source x / 2 - 0.25
		BWBild b = grey(16, 16, (x, y) -> 1000 + 10 * x);
		b.calcStats();

		Bild u = BildTransformer.upsample2xInterpol(b);

		assertEquals(32, u.getWidth());
		assertEquals(32, u.getLen());
		for (int x = 4; x < 28; x++)
			assertEquals(1000 + 5 * x - 2.5, u.getData()[0][16][x], 1);
	}

	/** Upsample 2x without interpolation (Register's "2x upsample"): each pixel fills its 2x2 block */
	@Test
	void upsample2xCopiesEachPixelIntoItsBlock() {
		Bild u = BildTransformer.upsample2x(small());

		assertEquals(8, u.getWidth());
		assertEquals(6, u.getLen());
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 8; x++)
				assertEquals(100 + 10 * (y / 2) + x / 2, u.getData()[0][y][x]);
	}
}
