package de.alvatec.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens URIs in the desktop's browser, also where java.awt.Desktop cannot browse.
 */
public class DesktopApi {

	/**
	 * Opens uri through java.awt.Desktop where browsing is supported, otherwise through xdg-open.
	 * @return true if the browser could be started
	 */
	public static boolean browse(URI uri) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
			} else {
				new ProcessBuilder("xdg-open", uri.toString()).start();
			}
			return true;
		} catch (IOException e) {
			SLogger.error(e);
			return false;
		}
	}
}
