package de.alvatec.chnlmult;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.chnlmult.gui.MultChannelsDialog;
import de.alvatec.handler.FakeImageDisplay;

import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class MultiplyChannelsHandlerTest {

	private static void multiply(FakeImageDisplay display, double[] f) {
		whenShown(MultChannelsDialog.class, d -> {
			List<JTextField> tf = find(d, JTextField.class);
			for (int s = 0; s < 3; s++)
				tf.get(s).setText("4");
			click(d, "Preview");
			for (int s = 0; s < 3; s++)
				tf.get(s).setText("" + f[s]);
			click(d, "Ok");
		});
		new MultiplyChannelsHandler(display).handleMultiplyChannels();
	}

	private static void assertMultiplied(Bild mc, double[] f) {
		assertEquals("mc_c.fit", mc.getFname());
		for (int s = 0; s < 3; s++)
			for (int y = 0; y < 6; y++)
				for (int x = 0; x < 9; x++) {
					int v = 10000 * (s + 1) + 100 * x + y;
					assertEquals(Math.min(65535, Math.round(v * f[s])), mc.getData()[s][y][x]);
				}
	}

	/**
	 * Multiply Channels: the factors typed into the dialog scale a copy of the image, clipped at
	 * 65535, also when other factors were previewed before; a second multiplication of the source
	 * gets its own copy, also when its frame title repeats the first copy's (the count that names
	 * frames goes down when an image is closed).
	 */
	@Test
	void multipliesEachChannelOfACopy() {
		RGBBild src = rgb(6, 9, (s, x, y) -> 10000 * (s + 1) + 100 * x + y);
		src.setType(BildType.TYPE_FITS_RGB);
		src.setFname("c.fit");
		src.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		String srcFrame = display.display(src).getName();
		double[] f = {2, 0.5, 3};
		double[] g = {1.5, 1, 0.5};

		multiply(display, f);
		display.setActiveImageFrameName(srcFrame);
		display.setImageCount(1);
		multiply(display, g);

		assertMultiplied(display.shown.get(1), f);
		assertMultiplied(display.shown.get(2), g);
		for (int s = 0; s < 3; s++)
			for (int y = 0; y < 6; y++)
				for (int x = 0; x < 9; x++)
					assertEquals(10000 * (s + 1) + 100 * x + y, src.getData()[s][y][x]);
	}
}
