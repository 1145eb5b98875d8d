/*
 * Drives an image frame's menu commands by sending action events that carry the item text. It
 * checks zoom, displayed size and title, and the histogram window added to the desktop.
 */
package de.alvatec.gui;

import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.bild.BWBild;

import java.awt.event.ActionEvent;

import javax.swing.JDesktopPane;

import org.junit.jupiter.api.Test;

class ImageFrameTest {

	private static ImageFrame frame(BWBild b, JDesktopPane desktop) {
		b.setFname("m.fit");
		b.calcStats();
		ImageFrame frm = new ImageFrame(null, "[0]m.fit", b, desktop);
		frm.setTheBild(b);
		desktop.add(frm);
		return frm;
	}

	private static void menu(ImageFrame frm, String command) {
		frm.actionPerformed(new ActionEvent(frm, 0, command));
	}

	@Test
	void zoomInOutAndBackToOneToOne() {
		ImageFrame frm = frame(new BWBild(30, 40), new JDesktopPane());
		menu(frm, "Zoom in");
		assertEquals(0.5, frm.getTheBild().getZoom());
		// Zoom divides the displayed size: 40 columns at zoom 0.5 show as 80, and at zoom 2 as 20.
		assertEquals(80, frm.width);
		menu(frm, "Zoom out");
		menu(frm, "Zoom out");
		assertEquals(2, frm.getTheBild().getZoom());
		assertEquals(20, frm.width);
		assertEquals("[0]m.fit  Zoom: 1/2.0", frm.getTitle());
		menu(frm, "Zoom to 1:1");
		assertEquals(1, frm.getTheBild().getZoom());
		assertEquals(30, frm.height);
	}

	@Test
	void histogramCountsThePixelsOfTheImage() {
		JDesktopPane desktop = new JDesktopPane();
		menu(frame(grey(10, 10, (x, y) -> x < 3 ? 1000 : 40000), desktop), "Histogram");
		HGFrame hg = find(desktop, HGFrame.class).get(0);
		assertEquals("Hist [0]m.fit", hg.getName());
		// Bins are 256 values wide: the 30 pixels of the three columns at 1000 fall in bin 1000 /
		// 256 = 3, and the 70 others at 40000 in bin 156.
		assertEquals(30, hg.hist.getCnt(0, 1000 / 256));
		assertEquals(70, hg.hist.getCnt(0, 40000 / 256));
		assertEquals(70, hg.hist.getMax(0));
	}
}
