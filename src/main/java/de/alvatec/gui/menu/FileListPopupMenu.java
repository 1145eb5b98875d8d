/*
 * A popup menu with one "remove" item whose mnemonic and accelerator are the Delete key; its text
 * is also its action command, so listeners compare against MI_REMOVE.
 */
package de.alvatec.gui.menu;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class FileListPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	
	public static final String MI_REMOVE = "remove";
	
	
	public FileListPopupMenu(ActionListener actionListener) {
		this.addItems();
		// The listener is attached after addItems, so it reaches every item, including any that an
		// overriding addItems adds.
		for( int i=0; i<this.getComponentCount(); i++ ) {
			JMenuItem m = (JMenuItem)this.getComponent(i);
			if(m!=null) {
				m.addActionListener(actionListener);
			}
		}
	}
	
	protected void addItems() {
		JMenuItem remove = new JMenuItem(MI_REMOVE, KeyEvent. VK_DELETE);
		KeyStroke delKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 
				  								  0);
		remove.setAccelerator(delKey);
		this.add(remove);
	}
}
