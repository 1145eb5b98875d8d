/*
 * Saves a displayed grey image through SaveActionHandler with the FileChooser and the JPEG quality
 * dialog answered from another thread, then reads each file back with the project's readers. The
 * tests check that the extension comes from the chosen filter or is added to a bare name, that the
 * returned path is the directory with a trailing separator, that pixel values survive within the
 * format's loss, and that the changed-since-save flag is cleared.
 */
package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.choose;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.jpg.JpgReader;
import de.alvatec.files.jpg.JpgWriter;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.JpgQualityDialog;
import de.alvatec.gui.filechooser.ExtendedFileFilter;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.util.RegParams;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveActionHandlerTest {

	@Test
	void savesActiveImageAsTiffAndAsJpgWithTheChosenQuality(@TempDir Path dir) throws Exception {
		// Values reach 1000 * 29 + 10 * 19 + 2000 * 10 = 49190, so the image stays within 16 bits.
		BWBild b = grey(20, 30, (x, y) -> 1000 * x + 10 * y + 2000 * ((x * 7 + y * 13) % 11));
		b.setFname("m.fit");
		b.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		ImageFrame frm = display.display(b);
		SaveActionHandler hlr = new SaveActionHandler(display.getFrame(), progress());

		// The flag is set before each save so that assertFalse afterwards shows the save itself
		// cleared it.
		b.setChangedSinceSave(true);
		// The typed name ends in .xyz but the TIFF filter is picked, and the file is read back as
		// out.tif.
		whenShown(FileChooser.class, fc -> choose(fc, ExtendedFileFilter.FILTER_TIFF, dir.resolve("out.xyz").toFile()));
		assertEquals(dir + File.separator, hlr.save(frm, "."));
		Bild tif = new TiffReader(dir.resolve("out.tif").toString()).readBildFromTiff();
		// Both the far corner (column 29, row 19) and an inner pixel must survive unchanged, since
		// TIFF keeps the full 16 bits.
		assertEquals(b.getData(29, 19)[0], tif.getData(29, 19)[0]);
		assertEquals(b.getData(3, 5)[0], tif.getData(3, 5)[0]);
		assertFalse(b.isChangedSinceSave());

		b.setChangedSinceSave(true);
		// A name without extension under the JPEG filter is read back as out.jpg.
		whenShown(FileChooser.class, fc -> choose(fc, ExtendedFileFilter.FILTER_JPEG, dir.resolve("out").toFile()));
		whenShown(JpgQualityDialog.class, q -> {
			find(q, JSlider.class).get(0).setValue(10);
			click(q, "OK");
		});
		hlr.save(frm, ".");
		assertEquals(10, RegParams.instance().getLastJpgQuality());
		Bild jpg = new JpgReader(dir.resolve("out.jpg").toString()).readBild();
		// The JPEG holds 8 bits per sample and quality 10 loses detail, so the check allows 12000
		// on a 16-bit value.
		assertEquals(b.getData(15, 10)[0], jpg.getData(15, 10)[0], 12000);
		assertFalse(b.isChangedSinceSave());
		// The same image written at quality 100 must give a larger file than out.jpg, which shows
		// the slider's 10 reached the writer.
		new JpgWriter(b, dir.resolve("q100.jpg").toString()).write(100);
		assertTrue(dir.resolve("out.jpg").toFile().length() < dir.resolve("q100.jpg").toFile().length());
	}

	@Test
	void savesAsFitsUnderATypedNameWithoutExtension(@TempDir Path dir) throws Exception {
		BWBild b = grey(20, 30, (x, y) -> 1000 * x + 10 * y);
		b.setFname("m.fit");
		b.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		ImageFrame frm = display.display(b);
		SaveActionHandler hlr = new SaveActionHandler(display.getFrame(), progress());

		b.setChangedSinceSave(true);
		// No filter is picked here, so saveAsFits alone decides the extension and the file is read
		// back as out.fit.
		whenShown(FileChooser.class, fc -> choose(fc, dir.resolve("out").toFile()));
		// The preemptive timeout fails the test after 10 s instead of leaving it hanging if the
		// chooser is never answered.
		String path = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> hlr.saveAsFits(frm, "."));
		assertEquals(dir + File.separator, path);
		Bild fit = new FitsBildReader(dir.resolve("out.fit").toString(), null).readBild();
		assertEquals(b.getData(29, 19)[0], fit.getData(29, 19)[0]);
		assertEquals(b.getData(3, 5)[0], fit.getData(3, 5)[0]);
		assertFalse(b.isChangedSinceSave());
	}
}
