/*
 * Answers the offset dialog with 250 and checks, pixel by pixel, the copy the handler displays
 * against the source.
 */
package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.gui.OffsetDialog;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class AddOffsetHandlerTest {

	/** Add Offset with "Ignore Zero" ticked: black pixels stay 0, sums are clipped at 65535. */
	@Test
	void addsOffsetToNewImage() throws Throwable {
		// 4 rows by 5 columns, with column x 0 black.
		BWBild src = grey(4, 5, (x, y) -> x == 0 ? 0 : 1000 * x + y);
		// 65400 + 250 = 65650 must clip to 65535.
		src.getData()[0][3][4] = 65400;
		src.setFname("a.fit");
		src.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);
		whenShown(OffsetDialog.class, w -> {
			find(w, JTextField.class).get(0).setText("250");
			click(w, "OK");
		});

		new AddOffsetHandler(display).doAddOffset(src);

		// The copy is the second image shown, after the source.
		Bild os = display.shown.get(1);
		assertEquals("Os_a.fit", os.getFname());
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 5; x++) {
				int v = src.getData()[0][y][x];
				assertEquals(v == 0 ? 0 : Math.min(65535, v + 250), os.getData()[0][y][x], x + "," + y);
			}
		// The source keeps its value, so the offset went into a copy.
		assertEquals(65400, src.getData()[0][3][4]);
	}
}
