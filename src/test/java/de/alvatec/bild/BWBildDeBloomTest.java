/*
 * Builds a 64x64 grey frame with a background of 1000 and a star of peak 30000 at x=20, y=32. It
 * adds a bloom column at x=45 over rows 10 to 49 and a single hot pixel at x=8, y=55. It then sets
 * the debloom limits and runs the Edit menu's debloom action on a real frame, with the dialog
 * answered automatically. The test checks that the new image "Dbl_c.fit" has the column and the
 * hot pixel back near background, that the star is untouched and that the source image is
 * unchanged.
 */
package de.alvatec.bild;

import static de.alvatec.handler.Dialogs.await;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.debloom.DebloomSettings;
import de.alvatec.debloom.gui.DebloomDialog;
import de.alvatec.gui.menu.RMenuBar;
import de.alvatec.util.RegParams;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import rentebex.Rentebex;

class BWBildDeBloomTest {

	/**
	 * Remove Blooming on the active image: Rentebex copies it and calls deBloom with the dialog's
	 * limits, then removes hot pixels as the dialog's box is ticked.
	 */
	@Test
	void removesBloomColumnAndHotPixelAndKeepsStar() throws Exception {
		BWBild b = grey(64, 64, (x, y) -> 1000 + (int) star(x, y, 20, 32, 30000));
		// 65000 lies above the bloom limit of 51000 set below, so these pixels form the column to
		// remove.
		for (int y = 10; y < 50; y++)
			b.getData()[0][y][45] = 65000;
		b.getData()[0][55][8] = 20000;
		b.setFname("c.fit");
		b.calcStats();
		DebloomSettings s = RegParams.instance().getDebloomSettings();
		s.setDblBloomLimit(51000);
		s.setDblStarLimit(8000);
		s.setDblIntplWidth(3);
		Rentebex frame = onEdt(() -> new Rentebex());
		onEdt(() -> frame.setActiveImageFrameName(frame.display(b).getName()));
		whenShown(DebloomDialog.class, d -> {
			// The first check box is the hot pixel option; ticking it lets the 20000 pixel be
			// removed.
			find(d, JCheckBox.class).get(0).setSelected(true);
			click(d, "OK");
		});

		frame.actionPerformed(new ActionEvent(frame, 0, RMenuBar.MI_EDIT_DEBLOOM));
		// Waits until the copy made by the action is added as a second image.
		await(() -> frame.getBilder().size() == 2);

		Bild bw = frame.getBilder().getBildAt(1);
		assertEquals("Dbl_c.fit", bw.getFname());
		for (int y = 10; y < 50; y++)
			assertTrue(Math.abs(bw.getData()[0][y][45] - 1000) < 50, "row " + y + ": " + bw.getData()[0][y][45]);
		assertTrue(Math.abs(bw.getData()[0][55][8] - 1000) < 50, "hot pixel: " + bw.getData()[0][55][8]);
		// The star's peak pixel must be identical after the run.
		assertEquals(b.getData()[0][32][20], bw.getData()[0][32][20]);
		// The action works on a copy, so the source still holds the bloom value.
		assertEquals(65000, b.getData()[0][30][45]);
		onEdt(() -> {
			frame.removeWindowListener(frame);
			frame.dispose();
		});
	}
}
