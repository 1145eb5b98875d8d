package rentebex;

import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.gui.menu.RMenuBar;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Rotate Left 90° and Rotate Right 90° from the Edit menu, on a 3 rows x 4 columns image
 * whose pixel (x,y) holds 100 + 10y + x.
 */
class RotateActionTest {

	private static Bild rotate(String command) throws Exception {
		Bild[] result = new Bild[1];
		SwingUtilities.invokeAndWait(() -> {
			Rentebex r = new Rentebex();
			BWBild b = grey(3, 4, (x, y) -> 100 + 10 * y + x);
			b.setFname("a.fit");
			b.calcStats();
			r.setActiveImageFrameName(r.display(b).getName());
			r.actionPerformed(new ActionEvent(r, ActionEvent.ACTION_PERFORMED, command));
			result[0] = r.getBilder().getBildAt(1);
			r.removeWindowListener(r);
			r.dispose();
		});
		return result[0];
	}

	@Test
	void rotateLeftTurnsCounterClockwise() throws Exception {
		Bild r = rotate(RMenuBar.MI_EDIT_ROT_LEFT);
		assertEquals("RotL90_a.fit", r.getFname());
		assertEquals(3, r.getWidth());
		assertEquals(4, r.getLen());
		// the top right corner (103) comes to the top left
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 3; x++)
				assertEquals(100 + 10 * x + 3 - y, r.getData()[0][y][x]);
	}

	@Test
	void rotateRightTurnsClockwise() throws Exception {
		Bild r = rotate(RMenuBar.MI_EDIT_ROT_RIGHT);
		assertEquals("RotR90_a.fit", r.getFname());
		assertEquals(3, r.getWidth());
		assertEquals(4, r.getLen());
		// the bottom left corner (120) comes to the top left
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 3; x++)
				assertEquals(100 + 10 * (2 - x) + y, r.getData()[0][y][x]);
	}
}
