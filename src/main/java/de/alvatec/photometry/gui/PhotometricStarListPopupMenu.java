/*
 * Adds one extra item to the inherited file-list popup menu; its label MI_EDIT_MAG is also the
 * item's default Swing action command.
 */
package de.alvatec.photometry.gui;

import de.alvatec.gui.menu.FileListPopupMenu;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Context menu for edit star list.
 * 
 */
public class PhotometricStarListPopupMenu extends FileListPopupMenu {

    private static final long serialVersionUID = 2330416518629239049L;

    public static final String MI_EDIT_MAG = "edit magnitude";

    public PhotometricStarListPopupMenu(ActionListener al) {
        super(al);
    }

    @Override
    protected void addItems(){
        // Inherited items are added first, so the new item appears last.
        super.addItems();
        JMenuItem mi = new JMenuItem(MI_EDIT_MAG,KeyEvent.VK_E);
        // The accelerator is the bare E key with no modifier.
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,0));
        this.add(mi);
    }


}
