package de.alvatec.starlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.match.Star;
import de.alvatec.starlist.gui.StarListDialog;

import java.awt.event.ActionEvent;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

class StarListHandlerTest {

	@Test
	void searchFindsStarsAtTheirPositions() {
		double[][] stars = {{20.0, 20.0, 9000}, {44.3, 22.0, 7000}, {30.0, 44.6, 5000}};
		BWBild b = new BWBild(64, 64);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) {
				double v = 1000;
				for (double[] s : stars)
					v += s[2] * Math.exp(-((x - s[0]) * (x - s[0]) + (y - s[1]) * (y - s[1])) / 4.5);
				b.getData()[0][y][x] = (int) Math.round(v);
			}
		// a saturated pixel in the corner lifts the upper brightness limit above the stars
		b.getData()[0][0][0] = 65535;
		b.setFname("stars.fit");
		b.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(b);

		StarListHandler handler = new StarListHandler(display);
		handler.doStarList(new ProgressHandler(new JProgressBar()));
		handler.actionPerformed(new ActionEvent(this, 0, StarListDialog.BTNTXT_SEARCH));

		Star[] found = b.getStarArray();
		assertEquals(3, found.length);
		for (double[] s : stars) {
			boolean hit = false;
			for (Star f : found)
				hit |= Math.abs(f.getDx() - s[0]) < 0.5 && Math.abs(f.getDy() - s[1]) < 0.5;
			assertTrue(hit, "no star found at " + s[0] + "," + s[1]);
		}
	}
}
