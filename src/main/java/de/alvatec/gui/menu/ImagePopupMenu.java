/*
 * An image-view popup menu with zoom, histogram, pixel-edit and auto-stretch items, plus an
 * optional item that shows the FITS header, all reporting to one ActionListener. Each item's label
 * is also its action command, so listeners can compare the command against the MI_ constants.
 */
package de.alvatec.gui.menu;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ImagePopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 981L;

	public static final String MI_ZOOM_IN 			= "Zoom in";
	public static final String MI_ZOOM_TO_1_1 		= "Zoom to 1:1";
	public static final String MI_ZOOM_OUT 			= "Zoom out";
	public static final String MI_HIST 				= "Histogram";
	public static final String MI_EDIT_PIXEL		= "Edit Pixel";
	public static final String MI_AUTO_STRETCH 		= "Toggle auto Stretch";
	public static final String MI_SHOW_FITS_HEADER	= "Show Fits-Header";

	public ImagePopupMenu(ActionListener actionListener) {
		JMenuItem zoomIn = new JMenuItem(MI_ZOOM_IN, '+');
		// getKeyStroke(char) creates a typed-key stroke, so this fires on the character '+'
		// however it is typed; the other char accelerators below work the same way.
		KeyStroke plusKey = KeyStroke.getKeyStroke('+');
		zoomIn.setAccelerator(plusKey);
		this.add(zoomIn);

		JMenuItem zoomOut = new JMenuItem(MI_ZOOM_OUT, KeyEvent.VK_MINUS);
		KeyStroke minusKey = KeyStroke.getKeyStroke('-');
		zoomOut.setAccelerator(minusKey);
		this.add(zoomOut);

		JMenuItem zoomTo1to1 = new JMenuItem(MI_ZOOM_TO_1_1, KeyEvent.VK_1);
		KeyStroke keyTo11 = KeyStroke.getKeyStroke('1');
		zoomTo1to1.setAccelerator(keyTo11);
		this.add(zoomTo1to1);

		JMenuItem hist = new JMenuItem(MI_HIST, KeyEvent.VK_H);
		KeyStroke histKey = KeyStroke.getKeyStroke('h');
		hist.setAccelerator(histKey);
		this.add(hist);

		JMenuItem editPixel = new JMenuItem(MI_EDIT_PIXEL, KeyEvent.VK_E);
		KeyStroke editPixelKey = KeyStroke.getKeyStroke('e');
		editPixel.setAccelerator(editPixelKey);
		this.add(editPixel);

		JMenuItem autoStretch = new JMenuItem(MI_AUTO_STRETCH, KeyEvent.VK_S);
		// Auto stretch is the only item here on a function key, F4 with no modifiers.
		KeyStroke strechKey = KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
		autoStretch.setAccelerator(strechKey);
		this.add(autoStretch);

		// This loop runs before the optional FITS item exists, so that item gets its listener
		// separately.
		for( int i=0; i<this.getComponentCount(); i++ ) {
			JMenuItem m = (JMenuItem)this.getComponent(i);
			if(m!=null) {
				m.addActionListener(actionListener);
			}
		}
	}
	
	public ImagePopupMenu(ActionListener actionListener, 
						  boolean showShowFitsMenuItem) {
		this(actionListener);
		if(showShowFitsMenuItem == true) {		
			JMenuItem showFits = new JMenuItem(MI_SHOW_FITS_HEADER, 
											   KeyEvent.VK_F);
			KeyStroke showFitsKey = KeyStroke.getKeyStroke('f');
			showFits.setAccelerator(showFitsKey);
			this.add(showFits);
			// Needed because the loop in the chained constructor has already run and does not
			// cover this item.
			showFits.addActionListener(actionListener);
		}
	}
	
	
}
