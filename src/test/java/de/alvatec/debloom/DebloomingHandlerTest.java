/*
 * Writes a grey FITS frame that has a star, a saturated column and two hot pixels, then answers
 * the debloom dialog with its first box ticked or not. It then runs the file-based deblooming and
 * reads the written file back to check each defect. The limits go into the shared settings
 * singleton before the dialog opens.
 */
package de.alvatec.debloom;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.NO_OUTPUT;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.debloom.gui.DebloomDialog;
import de.alvatec.files.FileType;
import de.alvatec.files.ImageWriter;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DebloomingHandlerTest {

	/**
	 * Remove Blooming from Files: writes Dbl_ files with the bloom column removed, and the hot pixel
	 * as the dialog's box says.
	 */
	@ParameterizedTest
	@ValueSource(booleans = {true, false})
	void writesDebloomedFileWithoutBloomAndHotPixelAsTicked(boolean removeHotPixel, @TempDir Path dir) throws Exception {
		// Background 1000 with a star peaking at 31000 at x 20, y 32; data is indexed
		// [channel][y][x].
		BWBild b = grey(64, 64, (x, y) -> 1000 + (int) star(x, y, 20, 32, 30000));
		// A 40-pixel column at x 45 at 65000, above the 51000 bloom limit set below.
		for (int y = 10; y < 50; y++)
			b.getData()[0][y][45] = 65000;
		b.getData()[0][55][8] = 20000;
		// Row 63 is the last of the 64 rows, so the hot pixel check also covers the image edge.
		b.getData()[0][63][8] = 20000;
		b.calcStats();
		String in = new ImageWriter(null).write(b, dir.resolve("c.fit").toString());
		DebloomSettings s = RegParams.instance().getDebloomSettings();
		s.setDblBloomLimit(51000);
		s.setDblStarLimit(8000);
		s.setDblIntplWidth(3);
		// The answer is registered before the dialog is built, because it runs when the window
		// appears.
		whenShown(DebloomDialog.class, d -> {
			find(d, JCheckBox.class).get(0).setSelected(removeHotPixel);
			click(d, "OK");
		});
		assertTrue(new DebloomDialog(new JFrame()).isOkPressed());

		List<String> out = new DebloomingHandler(progress(), NO_OUTPUT).doDeblooming(List.of(in));

		assertEquals(List.of(dir.resolve("Dbl_c.fit").toString()), out);
		Bild r = FileUtil.readImage(out.get(0), FileType.FITS);
		// A removed column must come back to within 50 of the background.
		for (int y = 10; y < 50; y++)
			assertTrue(Math.abs(r.getData()[0][y][45] - 1000) < 50, "row " + y + ": " + r.getData()[0][y][45]);
		assertEquals(removeHotPixel, Math.abs(r.getData()[0][55][8] - 1000) < 50, "hot pixel: " + r.getData()[0][55][8]);
		assertEquals(removeHotPixel, Math.abs(r.getData()[0][63][8] - 1000) < 50, "hot pixel in last row: " + r.getData()[0][63][8]);
		// The star peak must stay exactly 1000 + 30000.
		assertEquals(31000, r.getData()[0][32][20]);
	}
}
