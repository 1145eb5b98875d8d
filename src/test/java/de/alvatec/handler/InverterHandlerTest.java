/*
 * Inverts the active image through InverterHandler and checks that the result is a new image named
 * INV_a.fit with each pixel 65535 minus the source, while the source keeps its values. For example
 * pixel (2,3) goes from 2021 to 63514.
 */
package de.alvatec.handler;

import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;

import org.junit.jupiter.api.Test;

class InverterHandlerTest {

	@Test
	void invertsActiveImageIntoNewImage() {
		// The largest value is 1000 * 12 + 7 * 9 = 12063, well inside the 16-bit range.
		BWBild src = grey(10, 13, (x, y) -> 1000 * x + 7 * y);
		src.setFname("a.fit");
		src.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);

		new InverterHandler(display).doInvert(progress());

		// Index 1 is the image the handler displayed after the source at index 0.
		Bild inv = display.shown.get(1);
		assertEquals("INV_a.fit", inv.getFname());
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 13; x++) {
				assertEquals(65535 - (1000 * x + 7 * y), inv.getData()[0][y][x]);
				assertEquals(1000 * x + 7 * y, src.getData()[0][y][x]);
			}
	}
}
