/*
 * Shows a FileChooser without its approve and cancel buttons. Each resize event copies the size of
 * the component that fired it into this chooser's preferred and actual size, and the stored window
 * size is neither applied nor saved.
 */
package de.alvatec.gui.filechooser;

import java.awt.event.ComponentEvent;

public class EmbeddedFileChooser extends FileChooser {
	
	private static final long serialVersionUID = 451L;

	public EmbeddedFileChooser(String dir) {
		super(dir);
		this.setControlButtonsAreShown(false);
	}

	public EmbeddedFileChooser(String dir, String selectedFileName) {
		super(dir,selectedFileName);
		this.setControlButtonsAreShown(false);
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		setPreferredSize(e.getComponent().getSize());
		setSize(e.getComponent().getWidth(), e.getComponent().getHeight());
	}
	
	@Override
	protected void setInitialSize() {
		// Don't adapt size, because EFC must fill given Container
	}
	
	
}
