package de.alvatec.bild;

import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BWBildDeBloomTest {

	/** Remove Blooming on the active image: Rentebex copies it and calls deBloom with the dialog's limits. */
	@Test
	void removesBloomColumnAndKeepsStar() {
		BWBild b = grey(64, 64, (x, y) -> 1000 + (int) star(x, y, 20, 32, 30000));
		for (int y = 10; y < 50; y++)
			b.getData()[0][y][45] = 65000;
		b.calcStats();

		BWBild bw = new BWBild(b);
		bw.deBloom(51000, 8000, 3);

		for (int y = 10; y < 50; y++)
			assertTrue(Math.abs(bw.getData()[0][y][45] - 1000) < 50, "row " + y + ": " + bw.getData()[0][y][45]);
		assertEquals(b.getData()[0][32][20], bw.getData()[0][32][20]);
		assertEquals(65000, b.getData()[0][30][45]);
	}
}
