/*
 * Drives Remove Gradient through its dialog. The GradientRemover is built on its own thread while
 * the test finds the dialog, picks the value 10 and presses Generate on the EDT. It then waits
 * until the remover has hooked itself onto the image as a mouse listener, sends it Execute, waits
 * for the progress handler's done signal, then sends Exit. The newest image must be nearly flat in
 * the centre.
 */
package de.alvatec.handler;

import static de.alvatec.handler.Dialogs.await;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.window;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.gui.GradientDialog;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.ProgressHandler;

import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

class GradientRemoverTest {

	/** Remove Gradient driven through its dialog: Generate probes, Execute, Exit. */
	@Test
	void executeRemovesLinearGradient() throws Exception {
		// A pure linear ramp of 10 per column and 5 per row on 128 x 128, so everything the
		// remover leaves is residue.
		BWBild b = grey(128, 128, (x, y) -> 1000 + 10 * x + 5 * y);
		b.setFname("g.fit");
		b.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		ImageFrame frame = display.display(b);
		CountDownLatch done = new CountDownLatch(1);
		// setDone is the only signal the test gets that Execute has finished; the latch turns it
		// into something the test thread can wait on.
		ProgressHandler ph = new ProgressHandler(new JProgressBar()) {
			@Override
			public void setDone() {
				super.setDone();
				done.countDown();
			}
		};
		// The constructor runs off the test thread because the test has to work the dialog
		// meanwhile; join after Exit gives it up to 5 s to end, and daemon keeps it from holding
		// the JVM if it does not.
		Thread t = new Thread(() -> new GradientRemover(display, ph));
		t.setDaemon(true);
		t.start();

		GradientDialog dlg = (GradientDialog) window(w -> w instanceof GradientDialog);
		onEdt(() -> {
			// Only combo boxes whose first item is "10" are touched, so other combos in the dialog
			// keep their defaults.
			for (JComboBox<?> cb : find(dlg, JComboBox.class))
				if ("10".equals(cb.getItemAt(0)))
					cb.setSelectedItem("10");
			click(dlg, GradientDialog.BTNTXT_GENERATE);
		});
		// Generate ends by registering the remover as mouse listener on the image
		GradientRemover remover = await(() -> {
			for (JScrollPane sp : find(frame.getContentPane(), JScrollPane.class))
				for (MouseListener ml : sp.getMouseListeners())
					if (ml instanceof GradientRemover)
						return (GradientRemover) ml;
			return null;
		});
		// Execute and Exit go straight to the remover's actionPerformed with the dialog as source,
		// rather than through a button click.
		remover.actionPerformed(new ActionEvent(dlg, 0, GradientDialog.BTNTXT_EXECUTE));
		assertTrue(done.await(60, TimeUnit.SECONDS));
		remover.actionPerformed(new ActionEvent(dlg, 0, GradientDialog.BTNTXT_EXIT));
		t.join(5000);

		// The result is taken as the last image shown, since Generate may also display images
		// before it.
		Bild rg = display.shown.get(display.shown.size() - 1);
		assertEquals("RG_g.fit", rg.getFname());
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int y = 32; y < 96; y++)
			for (int x = 32; x < 96; x++) {
				min = Math.min(min, rg.getData()[0][y][x]);
				max = Math.max(max, rg.getData()[0][y][x]);
			}
		// the source spans 960 over this region, which lies three blur radii inside the border
		assertTrue(max - min < 100, "remaining spread " + (max - min));
	}
}
