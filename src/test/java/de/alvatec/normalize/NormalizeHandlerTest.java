/*
 * Tests three background normalisation paths: on images shown in a fake display, on FITS files
 * picked in a chooser, and through NormalizeFilesHandler. Each path uses two synthetic skies at
 * levels 1000 and 1300. Each then checks that every pixel of b's normalised copy, star pixels
 * included, is exactly 300 lower. Dialogs and the chooser are answered by whenShown listeners
 * registered before the handler call that opens them.
 */
package de.alvatec.normalize;

import static de.alvatec.handler.Dialogs.choose;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.NO_OUTPUT;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.ImageWriter;
import de.alvatec.gui.FileList;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.normalize.gui.NormalizeDialog;
import de.alvatec.util.FileUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Normalize Background (open images and files): b's sky at 1300 is brought to the master a's sky
 * at 1000, so every pixel of b drops by 300.
 */
class NormalizeHandlerTest {

	private static BWBild sky(int level, String name) {
		// Sky pixels lie between level and level + 4 through (7x + 3y) % 5. The 16 pixels with x %
		// 8 == 3 and y % 8 == 5 are stars at 20000 + x, so (3,5) is 20003.
		BWBild b = grey(32, 32, (x, y) -> (x % 8 == 3 && y % 8 == 5) ? 20000 + x : level + (7 * x + 3 * y) % 5);
		b.setFname(name);
		b.calcStats();
		return b;
	}

	private static void assertLowered(Bild norm) {
		// sky is deterministic, so rebuilding b gives the original values to compare against.
		Bild b = sky(1300, "b");
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				assertEquals(b.getData()[0][y][x] - 300, norm.getData()[0][y][x], x + "," + y);
	}

	private static File write(Path dir, Bild b) throws Exception {
		return new File(new ImageWriter(null).write(b, dir.resolve(b.getFname()).toString()));
	}

	@Test
	void normalizeShowsCopyOnMasterBackground() throws Throwable {
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(sky(1000, "a.fit"));
		display.display(sky(1300, "b.fit"));
		whenShown(NormalizeDialog.class, w -> {
			find(w, FileList.class).get(0).setSelectedIndex(1);
			click(w, "Ok");
		});

		new NormalizeHandler(display, progress()).doNormalize();

		// Index 2 is the new copy after a and b. Index 1, b itself, must keep its pixel (0,0) at
		// 1300.
		assertEquals("Norm_b.fit", display.shown.get(2).getFname());
		assertLowered(display.shown.get(2));
		assertEquals(1300, display.shown.get(1).getData()[0][0][0]);
	}

	@Test
	void normalizeFilesWritesNormCopies(@TempDir Path dir) throws Throwable {
		File a = write(dir, sky(1000, "a.fit"));
		File b = write(dir, sky(1300, "b.fit"));
		whenShown(JFileChooser.class, fc -> choose(fc, a, b));
		whenShown(NormalizeDialog.class, w -> click(w, "Ok"));

		new NormalizeHandler(new FakeImageDisplay(), progress()).doNormalizeFiles();

		assertLowered(FileUtil.readImage(dir.resolve("Norm_b.fit").toString(), FileType.FITS));
	}

	/** the preprocessing's variant: the first file is the master and is passed on unchanged */
	@Test
	void normalizeFilesHandlerNormalizesToFirstFile(@TempDir Path dir) throws Throwable {
		String a = write(dir, sky(1000, "a.fit")).getPath();
		String b = write(dir, sky(1300, "b.fit")).getPath();

		List<String> files = new NormalizeFilesHandler(progress(), NO_OUTPUT).doNormalize(Arrays.asList(a, b));

		// The master's path comes back as given, and the other file's path as the Norm_ copy in
		// the same directory.
		assertEquals(Arrays.asList(a, dir.resolve("Norm_b.fit").toString()), files);
		assertLowered(FileUtil.readImage(files.get(1), FileType.FITS));
	}
}
