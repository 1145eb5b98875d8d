package de.alvatec.handler;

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
		BWBild src = new BWBild(4, 5);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 5; x++)
				src.getData()[0][y][x] = x == 0 ? 0 : 1000 * x + y;
		src.getData()[0][3][4] = 65400;
		src.setFname("a.fit");
		src.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);
		DialogDriver dialogs = new DialogDriver().then(OffsetDialog.class, w -> {
			DialogDriver.find(w, JTextField.class).get(0).setText("250");
			DialogDriver.click(w, "OK");
		}).start();

		new AddOffsetHandler(display).doAddOffset(src);
		dialogs.join();

		Bild os = display.shown.get(1);
		assertEquals("Os_a.fit", os.getFname());
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 5; x++) {
				int v = src.getData()[0][y][x];
				assertEquals(v == 0 ? 0 : Math.min(65535, v + 250), os.getData()[0][y][x], x + "," + y);
			}
		assertEquals(65400, src.getData()[0][3][4]);
	}
}
