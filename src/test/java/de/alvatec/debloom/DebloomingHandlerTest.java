package de.alvatec.debloom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.ImageWriter;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebloomingHandlerTest {

	/** Remove Blooming from Files: writes Dbl_ files with the bloom column and the hot pixel removed. */
	@Test
	void writesDebloomedFileWithoutBloomAndHotPixel(@TempDir Path dir) throws Exception {
		BWBild b = new BWBild(64, 64);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) {
				double dx = x - 20, dy = y - 32;
				b.getData()[0][y][x] = 1000 + (int) (30000 * Math.exp(-(dx * dx + dy * dy) / 4.5));
			}
		for (int y = 10; y < 50; y++)
			b.getData()[0][y][45] = 65000;
		b.getData()[0][55][8] = 20000;
		b.calcStats();
		String in = new ImageWriter(null).write(b, dir.resolve("c.fit").toString());
		DebloomSettings s = RegParams.instance().getDebloomSettings();
		s.setDblBloomLimit(51000);
		s.setDblStarLimit(8000);
		s.setDblIntplWidth(3);
		s.setDblRemoveHotPixel(true);
		TextOutput quiet = new TextOutput() {
			public void clear() { }
			public void println(String msg) { }
			public void print(String msg) { }
		};

		List<String> out = new DebloomingHandler(new ProgressHandler(new JProgressBar()), quiet).doDeblooming(List.of(in));

		assertEquals(List.of(dir.resolve("Dbl_c.fit").toString()), out);
		Bild r = FileUtil.readImage(out.get(0), FileType.FITS);
		for (int y = 10; y < 50; y++)
			assertTrue(Math.abs(r.getData()[0][y][45] - 1000) < 50, "row " + y + ": " + r.getData()[0][y][45]);
		assertTrue(Math.abs(r.getData()[0][55][8] - 1000) < 50, "hot pixel: " + r.getData()[0][55][8]);
		assertEquals(31000, r.getData()[0][32][20]);
	}
}
