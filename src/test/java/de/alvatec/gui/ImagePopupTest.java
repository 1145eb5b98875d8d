/*
 * Opens the real main window, shows an image in it and picks items from the image's right-click
 * menu. Each pick first sends the popup mouse event and then clicks the matching visible menu
 * item. Window work runs on the event thread through onEdt, and dialog answers are registered with
 * whenShown before the click that opens the dialog.
 */
package de.alvatec.gui;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.onEdt;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.grey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.menu.ImagePopupMenu;
import de.alvatec.gui.table.SelectableTable;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rentebex.Rentebex;

/** Items of the image frame's right-click menu, picked as the user does. */
class ImagePopupTest {

	private Rentebex frame;

	@BeforeEach
	void open() {
		onEdt(() -> {
			frame = new Rentebex();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() {
		onEdt(() -> {
			frame.removeWindowListener(frame);
			frame.dispose();
		});
	}

	private ImageFrame show(BWBild b) {
		b.setFname("m.fit");
		b.calcStats();
		return onEdt(() -> frame.display(b));
	}

	/** right-click at p on the frame's image and pick the item from the popup menu */
	private static void rightClickAndPick(ImageFrame frm, Point p, String item) {
		JScrollPane pane = find(frm, JScrollPane.class).get(0);
		onEdt(() -> {
			// A release with the popup flag set and button 3 opens the menu. In the same
			// event-thread task the item is then looked up among all windows' showing menu items,
			// and get fails if none matches.
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, true, MouseEvent.BUTTON3));
			Arrays.stream(Window.getWindows()).flatMap(w -> find(w, JMenuItem.class).stream())
					.filter(m -> m.isShowing() && item.equals(m.getText())).findFirst().get().doClick();
		});
	}

	@Test
	void editPixelChangesThePixelAtTheClickedPosition() {
		// wider than the frame's least width, so the image fills the frame without a gap
		BWBild b = grey(30, 300, (x, y) -> 1000 + 10 * x + y);
		ImageFrame frm = show(b);
		Point click = new Point(25, 20);
		// Scroll pane coordinates are converted to the image label's, which serve as pixel
		// coordinates in the checks below.
		Point px = SwingUtilities.convertPoint(find(frm, JScrollPane.class).get(0), click,
				find(frm, ImageLabel.class).get(0));
		whenShown(EditPixelDialog.class, d -> {
			// Selects cell (9,9); the check below expects the new value at the clicked pixel.
			find(d, SelectableTable.class).get(0).changeSelection(9, 9, false, false);
			JTextField lum = find(d, JTextField.class).get(0);
			lum.setText("12345");
			// postActionEvent commits the typed value before OK is clicked.
			lum.postActionEvent();
			click(d, "OK");
		});
		rightClickAndPick(frm, click, ImagePopupMenu.MI_EDIT_PIXEL);
		assertEquals(12345, b.getData(px.x, px.y)[0]);
		// The right neighbour and the pixel above keep their gradient values, so only one pixel
		// changed.
		assertEquals(1000 + 10 * (px.x + 1) + px.y, b.getData(px.x + 1, px.y)[0]);
		assertEquals(1000 + 10 * px.x + px.y - 1, b.getData(px.x, px.y - 1)[0]);
		assertTrue(b.isChangedSinceSave());
	}

	@Test
	void showFitsHeaderListsTheImagesKeywords() {
		BWBild b = grey(30, 40, (x, y) -> 1000);
		b.getFitsHeader().addOrReplaceKeyword(new FitsKeyword("OBJECT", "M 42", "target"));
		ImageFrame frm = show(b);
		rightClickAndPick(frm, new Point(10, 10), ImagePopupMenu.MI_SHOW_FITS_HEADER);
		FitsHeaderFrame fh = find(frame.getDesktop(), FitsHeaderFrame.class).get(0);
		assertEquals("Fits-Header: m.fit", fh.getName());
		String text = find(fh, JTextArea.class).get(0).getText();
		assertTrue(text.contains("OBJECT") && text.contains("M 42"), text);
	}
}
