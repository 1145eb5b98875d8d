package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.gui.SetupDefectListDialog;
import de.alvatec.util.RegParams;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefectListTest {

	private static BWBild broken() {
		return grey(12, 12, (x, y) -> x == 5 ? 0 : 1000 + 20 * x + y);
	}

	/**
	 * Setup defect list: a list made in the dialog (in a defect directory that does not exist yet)
	 * is saved and then repairs that column, rows Y-Start to Y-End, in grey and in RAW frames.
	 */
	@Test
	void savedListRepairsTheColumn(@TempDir Path dir) {
		RegParams params = RegParams.instance();
		params.setCalDefectsDefFilesDir(dir.resolve("cdf").toString());
		whenShown(SetupDefectListDialog.class, d -> {
			List<JTextField> tf = find(d, JTextField.class);
			tf.get(3).setText("cam");
			click(d, SetupDefectListDialog.BTNTXT_ADDLIST);
			tf.get(0).setText("5");
			tf.get(1).setText("2");
			tf.get(2).setText("10");
			click(d, SetupDefectListDialog.BTNTXT_ADD);
			click(d, SetupDefectListDialog.BTNTXT_OK);
		});
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new SetupDefectListDialog(new JFrame()));

		// the preprocessing uses the list chosen in its dialog like this
		params.setCalDefectsDefFile("cam.cdf");
		String list = params.getCalDefectsDefFilesDir() + "/" + params.getCalDefectsDefFile();
		Bild[] repaired = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new Bild[] {
				new DefectColumnHandler(list).doRepair(broken()),
				new RawDefectColumnHandler(list, true, false).doRepair(broken())});
		for (Bild b : repaired)
			for (int y = 0; y < 12; y++)
				assertEquals(y >= 2 && y <= 10 ? 1100 + y : 0, b.getData()[0][y][5], "row " + y);
	}
}
