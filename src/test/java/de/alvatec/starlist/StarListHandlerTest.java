/*
 * Builds a 64x64 grey image with three synthetic stars on a 1000 background and shows it in a fake
 * display. It then runs the star list handler and gives it the dialog's search command, and checks
 * that exactly three stars are found, each within half a pixel of where it was placed.
 */
package de.alvatec.starlist;

import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.match.Star;
import de.alvatec.starlist.gui.StarListDialog;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

class StarListHandlerTest {

	@Test
	void searchFindsStarsAtTheirPositions() {
		double[][] stars = {{20.0, 20.0, 9000}, {44.3, 22.0, 7000}, {30.0, 44.6, 5000}};
		BWBild b = grey(64, 64, (x, y) -> {
			double v = 1000;
			for (double[] s : stars)
				v += star(x, y, s[0], s[1], s[2]);
			return (int) Math.round(v);
		});
		// a saturated pixel in the corner lifts the upper brightness limit above the stars
		b.getData()[0][0][0] = 65535;
		b.setFname("stars.fit");
		b.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(b);

		StarListHandler handler = new StarListHandler(display);
		handler.doStarList(progress());
		// The search is started by the same action command the dialog's search button carries, so
		// no dialog has to be clicked.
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
