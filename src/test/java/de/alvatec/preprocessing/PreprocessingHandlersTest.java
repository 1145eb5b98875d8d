/*
 * Each test writes seeded noisy frames and sets the shared RegParams singleton to the options it
 * needs. It answers the dialog through whenShown and runs the handler under a 60 s preemptive
 * timeout, so a dialog left open fails the test instead of hanging it. Results are read from the
 * fake display, from the handler, or from the calibrated file written next to the inputs. Expected
 * values follow from the frame levels: darks and bias are flat, while flats and lights add a level
 * times the vignetting.
 */
package de.alvatec.preprocessing;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.NO_OUTPUT;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.combination.CombinationType;
import de.alvatec.files.FileType;
import de.alvatec.files.ImageWriter;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.preprocessing.gui.PreprocessDialog;
import de.alvatec.preprocessing.gui.SetupDarksDialog;
import de.alvatec.preprocessing.gui.SetupFlatsDialog;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the three preprocessing menu jobs through their real modal dialogs on 32x32 FITS frames:
 * a helper thread fills the dialog's lists via its file chooser and add buttons and presses OK.
 */
class PreprocessingHandlersTest {

	private static final int N = 32;
	/**
	 * One seeded generator shared by all frames() calls of a test, since JUnit makes a new
	 * instance for each test method, so the noise repeats from run to run.
	 */
	private final Random rnd = new Random(7);

	/** vignetting: 1.0 in the centre, 0.6 in the corners */
	private static double vig(int x, int y) {
		double dx = x - 15.5, dy = y - 15.5;
		// Quadratic falloff: at a corner dx = dy = 15.5, giving 1 - 0.4 = 0.6, while (16,16) gives
		// about 0.9996.
		return 1 - 0.4 * (dx * dx + dy * dy) / (2 * 15.5 * 15.5);
	}

	private File[] frames(Path dir, String name, int count, double level, double vigLevel, double noise) throws Exception {
		File[] files = new File[count];
		for (int i = 0; i < count; i++) {
			// Pixel = level + vigLevel * vig + Gaussian noise with the given sd, rounded to an
			// int.
			BWBild b = grey(N, N, (x, y) -> (int) Math.round(level + vigLevel * vig(x, y) + noise * rnd.nextGaussian()));
			files[i] = new File(new ImageWriter(null).write(b, dir.resolve(name + i + ".fit").toString()));
		}
		return files;
	}

	/** selects the files in the dialog's chooser and presses the add button */
	private static void add(Container c, File[] files, String button) {
		find(c, JFileChooser.class).get(0).setSelectedFiles(files);
		click(c, button);
	}

	private static double[] meanAndSd(Bild b) {
		double s = 0, s2 = 0;
		for (int y = 0; y < b.getLen(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				double v = b.getData()[0][y][x];
				s += v;
				s2 += v * v;
			}
		double n = b.getLen() * b.getWidth(), m = s / n;
		// Population standard deviation, computed as the mean of squares minus the squared mean.
		return new double[] { m, Math.sqrt(s2 / n - m * m) };
	}

	/** Setup darks with "Scale darks": master = bias + factor * (dark - bias), shown unsaved. */
	@Test
	void setupDarksShowsScaledMasterDark(@TempDir Path dir) throws Exception {
		File[] darks = frames(dir, "dark", 3, 300, 0, 3);
		File[] bias = frames(dir, "bias", 3, 100, 0, 3);
		// The trailing separator is kept; the preprocessing test checks that the handler reports
		// the path in this form.
		RegParams.instance().setCurrentPath(dir.toString() + File.separator);
		FakeImageDisplay display = new FakeImageDisplay();
		whenShown(SetupDarksDialog.class, d -> {
			add(d, darks, "Add to darks");
			click(d, "Scale darks");
			add(d, bias, "Add to bias");
			// The scale factor field has no name of its own, so it is found as the text field in
			// the same parent as its label.
			JLabel label = find(d, JLabel.class).stream().filter(l -> "Scale factor".equals(l.getText())).findFirst().get();
			find(label.getParent(), JTextField.class).get(0).setText("0.5");
			click(d, "OK");
		});

		// JUnit runs this on its timeout thread while the listener above answers the modal dialog.
		assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> new SetupDarksHandler(display, progress()).handleSetupDarks());

		assertEquals(1, display.shown.size());
		Bild master = display.shown.get(0);
		assertEquals("dark.fit", master.getFname());
		assertTrue(master.isChangedSinceSave());
		double[] ms = meanAndSd(master);
		// Bias 100 + 0.5 * (dark 300 - 100) = 200, and the sd stays below 5 with per-frame noise
		// of 3.
		assertEquals(200, ms[0], 2);
		assertTrue(ms[1] < 5, "sd " + ms[1]);
	}

	/** Setup flats: the flat darks are subtracted, the vignetting stays in the master flat. */
	@Test
	void setupFlatsShowsDarkSubtractedMasterFlat(@TempDir Path dir) throws Exception {
		File[] flats = frames(dir, "flat", 3, 100, 20000, 20);
		File[] flatDarks = frames(dir, "fdark", 3, 100, 0, 3);
		RegParams.instance().setCurrentPath(dir.toString() + File.separator);
		RegParams.instance().setCalFilesAreRaw(false);
		FakeImageDisplay display = new FakeImageDisplay();
		whenShown(SetupFlatsDialog.class, d -> {
			add(d, flats, "Add to flats");
			add(d, flatDarks, "Add to flat darks");
			click(d, "OK");
		});

		assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> new SetupFlatsHandler(display).setupFlats(progress()));

		assertEquals(1, display.shown.size());
		Bild master = display.shown.get(0);
		assertEquals("flat.fit", master.getFname());
		assertTrue(master.isChangedSinceSave());
		// Flat 100 + 20000 * vig minus flat dark 100 leaves 20000 * vig. That is about 19992 at
		// the centre and 12000 at (0,0), within 60 for noise 20.
		assertEquals(20000 * vig(16, 16), master.getData()[0][16][16], 60);
		assertEquals(20000 * vig(0, 0), master.getData()[0][0][0], 60);
	}

	/** Preprocessing with calibration and median combination: the result is flat within noise. */
	@Test
	void preprocessingCalibratesAndCombinesToFlatImage(@TempDir Path dir) throws Exception {
		File[] lights = frames(dir, "light", 3, 1000, 1000, 5);
		File[] darks = frames(dir, "dark", 3, 1000, 0, 3);
		File[] flats = frames(dir, "flat", 3, 100, 20000, 20);
		File[] flatDarks = frames(dir, "fdark", 3, 100, 0, 3);
		RegParams p = RegParams.instance();
		p.setCurrentPath(dir.toString() + File.separator);
		p.setPreDoCalibration(true);
		p.setPreDoDebloom(false);
		p.setPreDoNormalize(false);
		p.setPreDoRegister(false);
		p.setPreDoPreview(false);
		p.setPreDoCombination(true);
		p.setCalFilesAreRaw(false);
		p.setCombineType(CombinationType.MEDIAN);
		p.setIgnoreBlackBorder(false);
		SLogger.setTextOutput(NO_OUTPUT);
		FakeImageDisplay display = new FakeImageDisplay();
		whenShown(PreprocessDialog.class, d -> {
			add(d, darks, "Add to darks");
			add(d, flats, "Add to flats");
			add(d, flatDarks, "Add to flat darks");
			add(d, lights, "Add to images");
			click(d, "OK");
		});
		PreprocessingHandler h = new PreprocessingHandler(display.getFrame(), display);

		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> h.doPreprocessing());

		// Calibration writes each light as Cal_ plus its name into the current path.
		assertTrue(new File(dir.toFile(), "Cal_light0.fit").exists());
		assertEquals(dir.toString() + File.separator, h.getCurrentPath());
		Bild result = h.getCombinationResult();
		assertTrue(result.isChangedSinceSave());
		double[] ms = meanAndSd(result);
		// Light minus dark leaves 1000 * vig, and the flat carries 20000 * vig. The test only
		// requires the mean above 500 and the spread within 2 % of it.
		assertTrue(ms[0] > 500, "mean " + ms[0]);
		assertTrue(ms[1] / ms[0] < 0.02, "sd/mean " + ms[1] / ms[0]);
	}

	/** Preprocessing of colour frames with a dead pixel in the flat: the calibrated light is at the maximum there. */
	@Test
	void preprocessingSetsLightOverDeadFlatPixelToMaximum(@TempDir Path dir) throws Exception {
		ImageWriter w = new ImageWriter(null);
		File[] lights = { new File(w.write(rgb(N, N, (s, x, y) -> 1000), dir.resolve("light0.tif").toString())) };
		// A single zero pixel at column 12, row 10 in every plane of the flat, and 20000
		// everywhere else.
		File[] flats = { new File(w.write(rgb(N, N, (s, x, y) -> x == 12 && y == 10 ? 0 : 20000), dir.resolve("flat0.tif").toString())) };
		RegParams p = RegParams.instance();
		p.setCurrentPath(dir.toString() + File.separator);
		p.setPreDoCalibration(true);
		p.setPreDoDebloom(false);
		p.setPreDoNormalize(false);
		p.setPreDoRegister(false);
		p.setPreDoPreview(false);
		p.setPreDoCombination(false);
		p.setCalFilesAreRaw(false);
		SLogger.setTextOutput(NO_OUTPUT);
		FakeImageDisplay display = new FakeImageDisplay();
		whenShown(PreprocessDialog.class, d -> {
			add(d, flats, "Add to flats");
			add(d, lights, "Add to images");
			click(d, "OK");
		});
		PreprocessingHandler h = new PreprocessingHandler(display.getFrame(), display);

		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> h.doPreprocessing());

		Bild cal = FileUtil.readImage(new File(dir.toFile(), "Cal_light0.tif").toString(), FileType.TIFF);
		// At the zero flat pixel, each plane holds 65535, the 16-bit maximum.
		for (int s = 0; s < 3; s++)
			assertEquals(65535, cal.getData()[s][10][12], "plane " + s);
		// The pixel below it, over a normal flat pixel, keeps the light's 1000 within 2.
		assertEquals(1000, cal.getData()[0][11][12], 2);
	}
}
