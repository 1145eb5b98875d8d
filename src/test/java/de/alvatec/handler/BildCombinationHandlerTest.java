package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.combination.CombinationType;
import de.alvatec.gui.CombineStatsDialog;
import de.alvatec.gui.SelectionDialog;
import de.alvatec.util.RegParams;

import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Blend, Median, Sigma, SD and Maximum combine of open images: three frames that differ by a
 * constant (1000, 1100, 1600) on a common gradient, combined through the selection dialog.
 */
class BildCombinationHandlerTest {

	static BWBild frame(int base, String name) {
		BWBild b = grey(5, 6, (x, y) -> base + 10 * x + 7 * y);
		b.setFname(name);
		b.calcStats();
		return b;
	}

	@ParameterizedTest
	@EnumSource(CombinationType.class)
	void combinesSelectedFrames(CombinationType type) throws Throwable {
		// a stale sigma: each method must use the sigma typed into its dialog
		RegParams.instance().setCombineSigma(0.5);
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(frame(1000, "a.fit"));
		display.display(frame(1100, "b.fit"));
		display.display(frame(1600, "c.fit"));
		whenShown(SelectionDialog.class, w -> {
			List<JComboBox> rows = find(w, JComboBox.class);
			for (int i = 0; i < 3; i++)
				rows.get(i).setSelectedIndex(i);
			List<JTextField> weights = find(find(w, JScrollPane.class).get(0), JTextField.class);
			weights.get(2).setText("2");
			List<JTextField> sigma = find(w, JTextField.class);
			sigma.removeAll(weights);
			sigma.get(0).setText(type == CombinationType.SDMASK ? "2" : "1");
			click(w, "OK");
		});
		whenShown(CombineStatsDialog.class, w -> click(w, "Ok"));

		new BildCombinationHandler(display, progress()).handleCombination(type);

		// weights 1, 1, 2 | middle value | sigma 1 clips 1600 | SD sigma 2 keeps the mean | maximum
		int[] expected = {1325, 1100, 1050, 1233, 1600};
		Bild result = display.shown.get(3);
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 6; x++) {
				// the SD mask has no deviations collected yet at the first pixel and takes the median
				int base = type == CombinationType.SDMASK && x + y == 0 ? 1100 : expected[type.ordinal()];
				assertEquals(base + 10 * x + 7 * y, result.getData()[0][y][x], type + " at " + x + "," + y);
			}
	}

	/** A weight that is no number keeps the dialog open; closing it then is no OK. */
	@Test
	void closingTheDialogAfterAnInvalidWeightIsNoOk() {
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(frame(1000, "a.fit"));
		display.display(frame(1100, "b.fit"));
		whenShown(SelectionDialog.class, w -> {
			List<JComboBox> rows = find(w, JComboBox.class);
			for (int i = 0; i < 2; i++)
				rows.get(i).setSelectedIndex(i);
			find(find(w, JScrollPane.class).get(0), JTextField.class).get(1).setText("x");
			assertThrows(NumberFormatException.class, () -> click(w, "OK"));
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		});

		assertFalse(new SelectionDialog(display.getFrame(), display.getPageFrame(), CombinationType.BLEND).getOkPressed());
	}
}
