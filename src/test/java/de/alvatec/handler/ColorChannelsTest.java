package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.CombineColorDialog;
import de.alvatec.gui.MonochromeDialog;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The Color menu's channel jobs: Combine Channels, Split Channels and Monochrome. */
class ColorChannelsTest {

	private static RGBBild rgb() {
		RGBBild b = Fixtures.rgb(5, 7, (s, x, y) -> 1000 * (3 * s + 1) + 10 * x + y);
		b.setType(BildType.TYPE_FITS_RGB);
		b.setFname("c.fit");
		b.calcStats();
		return b;
	}

	/** Combine Channels: the images picked for red, green and blue become the planes of one RGB image. */
	@Test
	void combinesThreePickedImages() {
		FakeImageDisplay display = new FakeImageDisplay();
		for (int i = 0; i < 3; i++) {
			BWBild b = new BWBild(5, 7);
			b.getData()[0][2][3] = 100 * (i + 1);
			b.setFname("g" + i + ".fit");
			b.calcStats();
			display.display(b);
		}
		whenShown(CombineColorDialog.class, d -> {
			List<JComboBox> cb = find(d, JComboBox.class);
			cb.get(0).setSelectedIndex(2);
			cb.get(1).setSelectedIndex(0);
			cb.get(2).setSelectedIndex(1);
			click(d, "OK");
		});

		Bild r = new ChnlCombinationHandler(display.getFrame(), display.getPageFrame(), display.getBilder()).doCombine();

		assertEquals(BildType.TYPE_FITS_RGB, r.getType());
		assertEquals(5, r.getLen());
		assertEquals(7, r.getWidth());
		assertArrayEquals(new int[] {300, 100, 200}, r.getData(3, 2));
	}

	/** Split Channels: each plane of the RGB image becomes its own grey image R_, G_, B_. */
	@Test
	void splitsIntoThreeGreyImages() {
		RGBBild src = rgb();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);

		new SplitChnlHandler(display).splitChnls();

		String[] prefix = {"R_", "G_", "B_"};
		for (int s = 0; s < 3; s++) {
			Bild g = display.shown.get(s + 1);
			assertEquals(prefix[s] + "c.fit", g.getFname());
			assertEquals(1, g.getSampPerPix());
			assertArrayEquals(src.getData()[s], g.getData()[0]);
		}
	}

	/**
	 * Monochrome, custom weights: the weights set by the sliders, or typed over them, give a
	 * weighted mean of the channels.
	 */
	@Test
	void convertsWithCustomWeights() {
		RGBBild src = rgb();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);
		whenShown(MonochromeDialog.class, d -> {
			click(d, "Custom");
			List<JSlider> sl = find(d, JSlider.class);
			sl.get(0).setValue(50);
			sl.get(1).setValue(50);
			List<JTextField> tf = find(d, JTextField.class);
			tf.get(1).setText("0.25");
			tf.get(2).setText("0.25");
			click(d, "Ok");
		});

		new MonochromeConversionHandler(display).doConversion(progress());

		Bild bw = display.shown.get(1);
		assertEquals("BW_c.fit", bw.getFname());
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 7; x++) {
				int[] p = src.getData(x, y);
				assertEquals(Math.round(0.5 * p[0] + 0.25 * p[1] + 0.25 * p[2]), bw.getData()[0][y][x]);
			}
	}

	/** Monochrome, Classic: the PAL weights 0.299, 0.587 and 0.114 give a weighted mean of the channels. */
	@Test
	void convertsWithClassicWeights() {
		RGBBild src = rgb();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);
		whenShown(MonochromeDialog.class, d -> {
			click(d, "Classic");
			click(d, "Ok");
		});

		new MonochromeConversionHandler(display).doConversion(progress());

		Bild bw = display.shown.get(1);
		assertEquals("BW_c.fit", bw.getFname());
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 7; x++) {
				int[] p = src.getData(x, y);
				assertEquals(Math.round((0.299 * p[0] + 0.587 * p[1] + 0.114 * p[2]) / (0.299 + 0.587 + 0.114)),
						bw.getData()[0][y][x]);
			}
	}
}
