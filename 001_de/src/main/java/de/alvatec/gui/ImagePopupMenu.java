/*
 * Builds the three-item zoom popup used by ImageFrame and sends every item's action to the given
 * listener.
 */
package de.alvatec.gui;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * <p>Das PopupMenue, welches vom Image-Bereich-Fenster ({@link ImageFrame}) aus aufgerufen wird.<p>
 */
public class ImagePopupMenu extends JPopupMenu {

    /**
     * Menu item action commands default to their text, so these labels are what ImageFrame
     * compares against.
     */
    public static final String MI_ZOOM_IN = "Zoom in";
    public static final String MI_ZOOM_TO_1_1 = "Zoom to 1:1";
    public static final String MI_ZOOM_OUT = "Zoom out";

    public ImagePopupMenu(ActionListener listener) {
        JMenuItem item;
        item = new JMenuItem(MI_ZOOM_IN, '+');
        item.setAccelerator(KeyStroke.getKeyStroke('+'));
        this.add(item);
        item = new JMenuItem(MI_ZOOM_OUT, KeyEvent.VK_MINUS);
        item.setAccelerator(KeyStroke.getKeyStroke('-'));
        this.add(item);
        item = new JMenuItem(MI_ZOOM_TO_1_1, KeyEvent.VK_1);
        item.setAccelerator(KeyStroke.getKeyStroke('1'));
        this.add(item);
        // Every child is cast to JMenuItem, so only menu items may be added before this loop.
        for (int i = 0; i < getComponentCount(); i++) {
            item = (JMenuItem) getComponent(i);
            if (item != null) {
                item.addActionListener(listener);
            }
        }
    }

}
