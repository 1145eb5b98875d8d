package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.choose;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.NO_OUTPUT;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.combination.CombinationType;
import de.alvatec.files.ImageWriter;
import de.alvatec.gui.CombineStatsDialog;
import de.alvatec.gui.SelectionDialog;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.RegParams;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Sigma combine Files: three FITS or TIFF files chosen in the file chooser, combined with the
 * sigma typed into the selection dialog; the statistics dialog shows the clipper's figures.
 */
class FileCombinationHandlerTest {

	@ParameterizedTest
	@ValueSource(strings = {"fit", "tif"})
	void sigmaCombinesChosenFiles(String ext, @TempDir Path dir) throws Throwable {
		File[] files = new File[3];
		int[] bases = {1000, 1100, 1600};
		for (int i = 0; i < 3; i++) {
			BWBild b = BildCombinationHandlerTest.frame(bases[i], "f" + i);
			b.setType(ext.equals("fit") ? BildType.TYPE_FITS_GREY : BildType.TYPE_TIFF_GREY);
			files[i] = new File(new ImageWriter(null).write(b, dir.resolve("f" + i + "." + ext).toString()));
		}
		// the path of an earlier chooser, where the list of combined files goes
		RegParams.instance().setCurrentPath(dir.toString() + File.separator);
		List<String> stats = new ArrayList<String>();
		whenShown(JFileChooser.class, fc -> choose(fc, files));
		whenShown(SelectionDialog.class, w -> {
			find(w, JTextField.class).get(0).setText("1");
			click(w, "OK");
		});
		whenShown(CombineStatsDialog.class, w -> {
			for (JLabel l : find(w, JLabel.class))
				stats.add(l.getText());
			click(w, "Ok");
		});
		FakeImageDisplay display = new FakeImageDisplay();

		new FileCombinationHandler(display, NO_OUTPUT, progress()).handleCombination(CombinationType.SIGMA);

		Bild result = display.shown.get(0);
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 6; x++)
				assertEquals(1050 + 10 * x + 7 * y, result.getData()[0][y][x]);
		// 1600 is clipped in the first pass and its marker once more in the second
		assertEquals(List.of("Sigma: ", "1.0", "Ignore zero: ", RegParams.instance().getIgnoreBlackBorder() ? "yes" : "no",
				"Good: ", GuiHelper.formatDouble(50) + " %", "Rejected: ", GuiHelper.formatDouble(50) + " %", " "), stats);
		assertEquals(3, Files.readAllLines(dir.resolve("SIGMA_files.lst")).size());
	}
}
