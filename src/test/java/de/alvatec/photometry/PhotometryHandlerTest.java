/*
 * Builds four 96x96 FITS frames with three Gaussian stars on a sky of 1000, runs
 * PhotometryHandler.handle() on its own thread and drives its dialog from the test. Files are
 * added, then the variable, reference and check stars are clicked on the first frame. AAVSO and
 * csv reports are then saved and the dialog cancelled. Expected magnitudes follow from peak ratios
 * against the 10.0 mag reference. Swing work goes through onEdt, while mouse and action events go
 * straight to the handler, which listens for both.
 */
package de.alvatec.photometry;

import static de.alvatec.handler.Dialogs.await;
import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Dialogs.window;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;
import de.alvatec.files.ImageWriter;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.MsgBox;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.match.Star;
import de.alvatec.photometry.aavso.Filter;
import de.alvatec.photometry.gui.PhotometryDialog;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhotometryHandlerTest {

	// variable, reference and check star: x, y, peak above the background
	private static final int[][] STARS = {{24, 24, 0}, {72, 30, 20000}, {40, 72, 5000}};
	/**
	 * Variable peak per frame. The last frame's 0 leaves the variable out, so that frame gives no
	 * AAVSO line.
	 */
	private static final int[] VAR_PEAK = {20000, 2000, 8000, 0};

	/**
	 * Photometry: variable, reference (10.0 mag) and check star picked on the first of four
	 * frames, saved in AAVSO extended format with one line per frame that shows the variable, and
	 * as csv, where a star missing from a frame leaves its column empty.
	 */
	@Test
	void writesMagnitudesInAavsoExtendedFormat(@TempDir Path dir) throws Exception {
		File[] files = new File[4];
		for (int i = 0; i < 4; i++) {
			int var = VAR_PEAK[i];
			BWBild b = grey(96, 96, (x, y) -> {
				double v = 1000;
				// A star with peak 0 in STARS takes this frame's variable peak instead.
				for (int[] s : STARS)
					v += star(x, y, s[0], s[1], s[2] > 0 ? s[2] : var);
				return (int) Math.round(v);
			});
			b.getFitsHeader().addKeyword(new FitsKeyword("DATE-OBS", "2024-03-0" + (i + 1) + "T21:00:00", ""));
			files[i] = new File(new ImageWriter(null).write(b, dir.resolve("v" + i + ".fit").toString()));
		}
		FakeImageDisplay display = new FakeImageDisplay();
		PhotometryHandler hdlr = new PhotometryHandler(display, progress());
		// handle() returns only once the dialog closes, so it runs on this thread and is joined
		// after Cancel.
		Thread t = new Thread(hdlr::handle);
		t.start();
		PhotometryDialog dlg = (PhotometryDialog) window(w -> w instanceof PhotometryDialog);
		onEdt(() -> {
			find(dlg, JFileChooser.class).get(0).setSelectedFiles(files);
			click(dlg, "Add to files");
			find(dlg, JTabbedPane.class).get(0).setSelectedIndex(1);
		});
		// the first frame is shown and listens for the clicks on the stars
		await(() -> !display.shown.isEmpty() && find(display.getActiveImageFrame(), JScrollPane.class).stream()
				.anyMatch(sp -> List.of(sp.getMouseListeners()).contains(hdlr)));
		String[] type = {"Var Star", "Ref Star", "Chk Star"}, label = {"V1", "R1", "K1"};
		for (int i = 0; i < 3; i++) {
			int k = i;
			onEdt(() -> click(dlg, type[k]));
			// The click lands 2 px right of the star; the loop below then labels the detected star
			// lying within 2 px of the true centre.
			hdlr.mouseClicked(new MouseEvent(display.getFrame(), MouseEvent.MOUSE_CLICKED, 0, 0, STARS[i][0] + 2, STARS[i][1], 1, false));
			// what the Apply button of the star table stores
			for (Star s : display.shown.get(0).getTheStars().values())
				if (Math.abs(s.getX() - STARS[i][0]) < 2 && Math.abs(s.getY() - STARS[i][1]) < 2) {
					s.getPhotometricData().setLabel(label[i]);
					s.getPhotometricData().setAppMag(i == 1 ? 10.0 : s.getPhotometricData().getAppMag());
				}
		}
		onEdt(() -> {
			dlg.setObsCode("XYZ");
			dlg.setSelectedFilter(Filter.V);
		});
		File out = dir.resolve("report.txt").toFile();
		save(hdlr, dlg, PhotometryDialog.BTNTXT_SAVE_AAVSO, out);
		File csv = dir.resolve("report.csv").toFile();
		save(hdlr, dlg, PhotometryDialog.BTNTXT_SAVE_CSV, csv);
		onEdt(() -> click(dlg, "Cancel"));
		t.join(10000);

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(List.of("#TYPE=EXTENDED", "#OBSCODE=XYZ"), lines.subList(0, 2));
		assertEquals(List.of("#DELIM=;", "#DATE=JD", "#OBSTYPE=CCD", "#NAME;DATE;MAG;MERR;FILT;TRANS;MTYPE;CNAME;CMAG;KNAME;KMAG;AMASS;GROUP;CHART;NOTES"),
				lines.subList(3, 7));
		// Seven header lines, plus one line for each of the three frames that show the variable.
		assertEquals(10, lines.size());
		for (int i = 0; i < 3; i++) {
			String[] f = lines.get(7 + i).split(";", -1);
			assertEquals(15, f.length);
			assertEquals("V1", f[0]);
			// Each DATE-OBS is one day after the previous one, so the Julian date rises by 1 per
			// line.
			assertEquals(2460371.375 + i, Double.parseDouble(f[1]), 1e-4);
			// Magnitude = 10 - 2.5 log10(peak / 20000). Frame 1's peak of 2000 gives 12.5, frame
			// 2's 8000 about 10.995, and the check star's 5000 about 11.505.
			assertEquals(10.0 - 2.5 * Math.log10(VAR_PEAK[i] / 20000.0), Double.parseDouble(f[2]), 0.003);
			assertEquals(List.of("na", "V", "NO", "STD", "R1", "10.0", "K1"), List.of(f).subList(3, 10));
			assertEquals(10.0 - 2.5 * Math.log10(5000 / 20000.0), Double.parseDouble(f[10]), 0.003);
		}
		assertEquals(List.of("", "10.0"), List.of(Files.readAllLines(csv.toPath()).get(4).split(";")).subList(1, 3));
	}

	/** answers the message on the star missing from the last frame, then the save chooser */
	private static void save(PhotometryHandler hdlr, PhotometryDialog dlg, String command, File out) {
		whenShown(MsgBox.class, m -> click(m, "Ok"));
		// The predicate skips PhotometryDialog because it also holds a JFileChooser.
		whenShown(w -> !(w instanceof PhotometryDialog) && !find(w, JFileChooser.class).isEmpty(), d -> {
			JFileChooser fc = find(d, JFileChooser.class).get(0);
			fc.setSelectedFile(out);
			fc.approveSelection();
		});
		// Both listeners are registered before this call, since saving first shows the message and
		// then the chooser.
		hdlr.actionPerformed(new ActionEvent(dlg, 0, command));
	}
}
