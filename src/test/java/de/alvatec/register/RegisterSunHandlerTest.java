/*
 * Builds two 64x64 solar discs of radius 12, at (30,32) and (37,27), on a sloping background. It
 * checks that Register Sun moves b's disc onto the master's, both on shown images and on chosen
 * FITS files. answer() handles the dialog in both tests, and the file test reads the written
 * Reg_b.fit back.
 */
package de.alvatec.register;

import static de.alvatec.handler.Dialogs.choose;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.ImageWriter;
import de.alvatec.gui.FileList;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.register.gui.RegisterSunDialog;
import de.alvatec.util.FileUtil;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Register Sun and Register Sun Files: a solar disc at (37,27) is shifted onto the master's disc
 * at (30,32).
 */
class RegisterSunHandlerTest {

	private static BWBild sun(int cx, int cy, String name) {
		// Pixels inside the disc (distance squared at most 144) are 30000, and those outside are
		// 500 + x + 3y.
		BWBild b = grey(64, 64, (x, y) -> (x - cx) * (x - cx) + (y - cy) * (y - cy) <= 144 ? 30000 : 500 + x + 3 * y);
		b.setFname(name);
		b.calcStats();
		return b;
	}

	/** OK with the list entry 1 chosen (disabled in file mode) and without upsampling */
	private static void answer(Window w) {
		find(w, FileList.class).get(0).setSelectedIndex(1);
		// Upsampling is cleared so that the result can be compared pixel for pixel with b at
		// 64x64.
		for (JCheckBox cb : find(w, JCheckBox.class))
			if (cb.getText().equals("2x upsample"))
				cb.setSelected(false);
		click(w, "Ok");
	}

	/** b moved by (-7,+5), its disc onto the master's; the uncovered border is 0 */
	private static void assertOnMaster(Bild reg) {
		Bild b = sun(37, 27, "b");
		// Output (x,y) reads b at (x+7, y-5), so (30,32) gets b's centre (37,27). The 7 right
		// columns and 5 top rows have no source and are 0.
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				assertEquals(x < 57 && y >= 5 ? b.getData()[0][y - 5][x + 7] : 0, reg.getData()[0][y][x], x + "," + y);
	}

	@Test
	void registerSunShowsShiftedCopy() throws Throwable {
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(sun(30, 32, "a.fit"));
		display.display(sun(37, 27, "b.fit"));
		whenShown(RegisterSunDialog.class, RegisterSunHandlerTest::answer);

		new RegisterSunHandler(display).registerSun();

		// Index 2 is the registered copy after a and b.
		assertEquals("Reg_b.fit", display.shown.get(2).getFname());
		assertOnMaster(display.shown.get(2));
	}

	@Test
	void registerSunFilesWritesRegisteredCopy(@TempDir Path dir) throws Throwable {
		File a = new File(new ImageWriter(null).write(sun(30, 32, "a.fit"), dir.resolve("a.fit").toString()));
		File b = new File(new ImageWriter(null).write(sun(37, 27, "b.fit"), dir.resolve("b.fit").toString()));
		whenShown(JFileChooser.class, fc -> choose(fc, a, b));
		whenShown(RegisterSunDialog.class, RegisterSunHandlerTest::answer);

		new RegisterSunHandler(new FakeImageDisplay()).registerSunFiles();

		// The registered file is written in the same directory as the inputs, as Reg_ plus b's
		// name.
		assertOnMaster(FileUtil.readImage(dir.resolve("Reg_b.fit").toString(), FileType.FITS));
	}
}
