package de.alvatec.bvcalibration;

import static de.alvatec.handler.Dialogs.await;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.window;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.rgb;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.base.ColorIndex;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.bvcalibration.gui.G2CalibrationDialog;
import de.alvatec.files.ColorIndexReader;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.util.RegParams;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class BVCalibHandlerManualTest {

	/** star flux above the background (taken at a corner) in a 15x15 box around (32,32) */
	private static double flux(Bild b, int s) {
		double sum = 0;
		for (int y = 25; y < 40; y++)
			for (int x = 25; x < 40; x++)
				sum += b.getData()[s][y][x] - b.getData()[s][0][0];
		return sum;
	}

	/**
	 * Manual B-V calibration: after picking a star and its colour index, the copy shows the star in
	 * the colour of the index, the channel backgrounds are equal and the original is unchanged.
	 */
	@Test
	void starGetsTheColourOfTheChosenIndex() throws Exception {
		// the colour index table that ships with the program, read from the working directory
		ColorIndex index = new ColorIndexReader().read().stream().filter(c -> c.getColorIndex() == 0.6).findFirst().get();
		int[] bg = {900, 1000, 1200};
		int[] amp = {10000, 20000, 5000};
		RGBBild src = rgb(64, 64, (s, x, y) -> bg[s] + (int) Math.round(star(x, y, 32, 32, amp[s])));
		src.setType(BildType.TYPE_FITS_RGB);
		src.setFname("c.fit");
		src.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);
		RegParams.instance().setBvAutoBackGnd(true);
		BVCalibHandlerManual hlr = new BVCalibHandlerManual(display, null, progress());
		AtomicReference<Bild> result = new AtomicReference<Bild>();
		Thread t = new Thread(() -> result.set(hlr.handleCalibration()));
		t.start();

		Container dlg = (Container) window(w -> w instanceof G2CalibrationDialog);
		onEdt(() -> click(dlg, "0.6"));
		hlr.mouseClicked(new MouseEvent(display.getFrame(), MouseEvent.MOUSE_CLICKED, 0, 0, 34, 31, 1, false));
		JButton ok = find(dlg, JButton.class).stream().filter(b -> b.getText().equals("Ok")).findFirst().get();
		await(() -> ok.isEnabled());
		onEdt(() -> ok.doClick());
		t.join(20000);

		Bild r = result.get();
		assertEquals(r.getData()[1][0][0], r.getData()[0][0][0]);
		assertEquals(r.getData()[1][0][0], r.getData()[2][0][0]);
		assertEquals(index.getRed() / (double) index.getGreen(), flux(r, 0) / flux(r, 1), 0.02);
		assertEquals(index.getBlue() / (double) index.getGreen(), flux(r, 2) / flux(r, 1), 0.02);
		assertEquals(bg[2] + amp[2], src.getData()[2][32][32]);
	}
}
