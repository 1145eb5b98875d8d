/*
 * Converts a grey FITS image to TIFF and the TIFF back to FITS through the batch conversion
 * handler, and checks that the pixels survive both ways. Each time it answers the handler's dialog
 * with the conversion type and the file.
 */
package de.alvatec.files.conversion;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.files.conversion.gui.FileConversionDialog;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.handler.FakeImageDisplay;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatchConversionHandlerTest {

	@Test
	void convertsFitsToTiffAndTiffToFits(@TempDir Path dir) throws Exception {
		// 12 rows by 16 columns; the corner at x 15, y 11 is 4000 * 15 + 7 * 11 = 60077, near the
		// 16-bit top.
		BWBild b = grey(12, 16, (x, y) -> 4000 * x + 7 * y);
		new FitsWriter(b, null).write(dir.resolve("a.fit").toString());
		BatchConversionHandler hdlr = new BatchConversionHandler(new FakeImageDisplay());

		convert(hdlr, FileConversionType.FITS_TO_TIFF, dir.resolve("a.fit"));
		Bild tif = new TiffReader(dir.resolve("a.tif").toString()).readBildFromTiff();
		assertEquals(4000 * 15 + 7 * 11, tif.getData(15, 11)[0]);
		// The handler keeps the folder of the converted files, with a trailing separator.
		assertEquals(dir + File.separator, hdlr.getCurrentPath());

		// The first FITS is removed so the read below can only find the file the conversion wrote.
		dir.resolve("a.fit").toFile().delete();
		convert(hdlr, FileConversionType.TIFF_TO_FITS, dir.resolve("a.tif"));
		Bild fit = new FitsBildReader(dir.resolve("a.fit").toString(), null).readBild();
		assertEquals(4000 * 3 + 7 * 2, fit.getData(3, 2)[0]);
		assertEquals(4000 * 15 + 7 * 11, fit.getData(15, 11)[0]);
	}

	/** answers the conversion dialog with the type and file, as the user would */
	private static void convert(BatchConversionHandler hdlr, FileConversionType type, Path file) {
		// The combo gets the enum value itself and the file chooser the file, then OK closes the
		// dialog that doBatchConvert opens.
		whenShown(FileConversionDialog.class, d -> {
			find(d, JComboBox.class).get(0).setSelectedItem(type);
			find(d, FileChooser.class).get(0).setSelectedFiles(new File[] { file.toFile() });
			click(d, "OK");
		});
		hdlr.doBatchConvert();
	}
}
