/*
 * Shows a URL as an HTML link under a hand cursor; a click turns it into a URI for
 * DesktopApi.browse and logs a malformed one.
 */
package de.alvatec.gui;

import de.alvatec.util.DesktopApi;
import de.alvatec.util.SLogger;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

/**
 * Label that shows a link and opens it in the browser when it is clicked.
 */
public class LinkLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	public LinkLabel(final String url) {
		super("<html><a href=\"" + url + "\">" + url + "</a></html>");
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					// Parsed on each click, so a malformed url surfaces here, not when the label
					// is built.
					DesktopApi.browse(new URI(url));
				} catch (URISyntaxException ex) {
					SLogger.error(ex);
				}
			}
		});
	}
}
