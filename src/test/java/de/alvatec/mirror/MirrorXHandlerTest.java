/*
 * Shows one RGB image of 9 rows and 11 columns in a fake display and runs doMirrorX on it. It then
 * checks the copy's MirX_ name and that every plane is flipped left to right.
 */
package de.alvatec.mirror;

import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.handler.FakeImageDisplay;

import org.junit.jupiter.api.Test;

class MirrorXHandlerTest {

	@Test
	void mirrorsActiveImageLeftToRight() {
		RGBBild src = rgb(9, 11, (s, x, y) -> 10000 * s + 100 * y + x);
		src.setFname("b.fit");
		src.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);

		new MirrorXHandler(display).doMirrorX(progress());

		// Index 0 is the source shown above, so index 1 is the mirrored copy.
		Bild mir = display.shown.get(1);
		assertEquals("MirX_b.fit", mir.getFname());
		// With width 11, column x comes from source column 10 - x, so x=0 reads the last column.
		for (int s = 0; s < 3; s++)
			for (int y = 0; y < 9; y++)
				for (int x = 0; x < 11; x++)
					assertEquals(10000 * s + 100 * y + (10 - x), mir.getData()[s][y][x]);
	}
}
