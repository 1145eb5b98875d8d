/*
 * Tests menu commands against a fresh main window opened before each test. Small uniform grey
 * images are shown, and commands go through the frame's actionPerformed, as a menu item sends
 * them. The checks cover the frame lists, the desktop and the screen stretch of the image frames.
 * Dialog handlers are registered with whenShown before the command that opens the dialog.
 * assertBlinksAndCloses then watches the frame after the open images until every chosen name has
 * appeared there, and closes the blink dialog.
 */
package rentebex;

import static de.alvatec.handler.Dialogs.await;
import static de.alvatec.handler.Dialogs.choose;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.gui.BlinkDialog;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.ScreenStretchInfo;
import de.alvatec.gui.filechooser.ExtendedFileFilter;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.menu.RMenuBar;
import de.alvatec.gui.panel.ScreenStretchPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** View and frame commands of the main window, given as the menu gives them. */
class ImageActionsTest {

	/**
	 * Created and shown on the event thread before each test and disposed after it, so every test
	 * starts from its own window with no images.
	 */
	private Rentebex frame;

	@BeforeEach
	void open() throws Exception {
		onEdt(() -> {
			frame = new Rentebex();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception {
		// without its window listener the frame is disposed without running Exit
		onEdt(() -> {
			frame.removeWindowListener(frame);
			frame.dispose();
		});
	}

	/**
	 * Shows a 16x20 image in which every pixel holds value under the given file name. Its
	 * statistics are computed before display, and the image frame the main window made for it is
	 * returned.
	 */
	private ImageFrame show(String name, int value) throws Exception {
		BWBild b = grey(16, 20, (x, y) -> value);
		b.setFname(name);
		b.calcStats();
		return onEdt(() -> frame.display(b));
	}

	/**
	 * Runs on the event thread and passes the frame itself as the event source, the path a menu
	 * item takes.
	 */
	private void command(String command) throws Exception {
		onEdt(() -> frame.actionPerformed(new ActionEvent(frame, 0, command)));
	}

	/**
	 * All three views must be empty: the page frame list, the list of images and the desktop's
	 * internal frames.
	 */
	@Test
	void closeAllRemovesEveryImage() throws Exception {
		show("a.fit", 1000);
		show("b.fit", 2000);
		command(RMenuBar.MI_FILE_CLOSE_ALL);
		assertEquals(0, frame.getPageFrame().size());
		assertEquals(0, frame.getBilder().size());
		assertEquals(0, frame.getDesktop().getAllFrames().length);
	}

	/**
	 * The test relies on b, shown last, being the active frame, so its stretch of 15000 to 25000
	 * is the one expected on a.
	 */
	@Test
	void equalizeGivesEveryFrameTheActiveFramesStretch() throws Exception {
		ImageFrame a = show("a.fit", 1000);
		ImageFrame b = show("b.fit", 20000);
		ScreenStretchInfo s = new ScreenStretchInfo();
		s.setBlackPt(15000);
		s.setWhitePt(25000);
		onEdt(() -> b.setStretchInfo(s));
		command(RMenuBar.MI_VIEW_EQ_VIZ);
		assertEquals(15000, a.getStretchInfo().getBlackPt());
		assertEquals(25000, a.getStretchInfo().getWhitePt());
	}

	/**
	 * Frame and panel both start from a default ScreenStretchInfo, so the toggle begins from a
	 * known state. For a flat 10000 image the first toggle is expected to give 6000 to 14000 and
	 * the second the full 0 to 65535.
	 */
	@Test
	void toggleAutoStretchSwitchesBetweenFullRangeAndAverage() throws Exception {
		ImageFrame a = show("a.fit", 10000);
		ScreenStretchPanel ssf = find(frame.getRootPane(), ScreenStretchPanel.class).get(0);
		onEdt(() -> a.setStretchInfo(new ScreenStretchInfo()));
		onEdt(() -> ssf.setValues(new ScreenStretchInfo()));
		command(RMenuBar.MI_VIEW_AUTO_STRETCH);
		assertEquals(6000, a.getStretchInfo().getBlackPt());
		assertEquals(14000, a.getStretchInfo().getWhitePt());
		// the stretch panel follows the frame
		assertEquals(6000, ssf.getStretchInfo().getBlackPt());
		assertEquals(14000, ssf.getStretchInfo().getWhitePt());
		command(RMenuBar.MI_VIEW_AUTO_STRETCH);
		assertEquals(0, a.getStretchInfo().getBlackPt());
		assertEquals(65535, a.getStretchInfo().getWhitePt());
	}

	/**
	 * No menu command is given here: moving the panel's black and white sliders alone must
	 * restretch the active frame.
	 */
	@Test
	void stretchSlidersRestretchTheActiveFrame() throws Exception {
		ImageFrame a = show("a.fit", 10000);
		ScreenStretchPanel ssf = find(frame.getRootPane(), ScreenStretchPanel.class).get(0);
		onEdt(() -> ssf.getJslBlackPt().setValue(3000));
		onEdt(() -> ssf.getJslWhitePt().setValue(20000));
		assertEquals(3000, a.getStretchInfo().getBlackPt());
		assertEquals(20000, a.getStretchInfo().getWhitePt());
	}

	/**
	 * The handler selects both list entries and starts blinking. It must be in place before the
	 * command, because the command opens the dialog.
	 */
	@Test
	void blinkShowsTheChosenImagesInTurn() throws Exception {
		show("a.fit", 1000);
		show("b.fit", 2000);
		whenShown(BlinkDialog.class, d -> {
			find(d, JList.class).get(0).setSelectedIndices(new int[] { 0, 1 });
			startFast(d);
		});
		command(RMenuBar.MI_VIEW_BLINK);
		assertBlinksAndCloses("a.fit", "b.fit");
	}

	/**
	 * Two 8x8 FITS files are written to the temporary folder. The file chooser is answered with
	 * both of them under the FITS filter, and the blink dialog is then started as in the other
	 * blink test.
	 */
	@Test
	void blinkFilesShowsTheChosenFilesInTurn(@TempDir Path dir) throws Exception {
		File[] files = { dir.resolve("a.fit").toFile(), dir.resolve("b.fit").toFile() };
		for (int i = 0; i < 2; i++)
			new FitsWriter(new BWBild(8, 8), null).write(files[i].getPath());
		whenShown(FileChooser.class, fc -> choose(fc, ExtendedFileFilter.FILTER_FITS, files));
		whenShown(BlinkDialog.class, ImageActionsTest::startFast);
		command(RMenuBar.MI_VIEW_BLINK_FILES);
		assertBlinksAndCloses("a.fit", "b.fit");
	}

	/**
	 * Sets the dialog's first slider to 1 and presses its Start button.
	 */
	private static void startFast(BlinkDialog d) {
		find(d, JSlider.class).get(0).setValue(1);
		click(d, "Start");
	}

	/** the blink frame, shown after the open images, has to show each image; Close removes it */
	private void assertBlinksAndCloses(String... names) throws Exception {
		// Frames beyond the count of open images belong to the blink display. On each poll the
		// frame at index open is sampled and its file name collected, until as many distinct names
		// as expected have been seen.
		int open = frame.getBilder().size();
		Set<String> seen = new HashSet<String>();
		await(() -> {
			if (frame.getPageFrame().size() > open)
				seen.add(frame.getPageFrame().getFrameAt(open).getTheBild().getFname());
			return seen.size() == names.length;
		});
		assertEquals(Set.of(names), seen);
		// Each showing blink dialog is closed on the event thread. Afterwards the page frames and
		// desktop frames must fall back to the count from before blinking.
		for (Window w : Window.getWindows())
			if (w instanceof BlinkDialog && w.isShowing())
				onEdt(() -> click((BlinkDialog) w, "Close"));
		await(() -> frame.getPageFrame().size() == open);
		assertEquals(open, frame.getPageFrame().size());
		assertEquals(open, frame.getDesktop().getAllFrames().length);
	}
}
