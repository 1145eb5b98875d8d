package de.alvatec.gui;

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
		BWBild b = new BWBild(10, 10);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				b.getData()[0][y][x] = x < 3 ? 1000 : 40000;
		JDesktopPane desktop = new JDesktopPane();
		menu(frame(b, desktop), "Histogram");
		HGFrame hg = Dialogs.find(desktop, HGFrame.class).get(0);
		assertEquals("Hist [0]m.fit", hg.getName());
		assertEquals(30, hg.hist.getCnt(0, 1000 / 256));
		assertEquals(70, hg.hist.getCnt(0, 40000 / 256));
		assertEquals(70, hg.hist.getMax(0));
	}
}
