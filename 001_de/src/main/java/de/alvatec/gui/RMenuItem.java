package de.alvatec.gui;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Menu item of RMenuBar; extends JMenuItem with a state-category (enabled/disabled).
 * 
 * @see RMenuBar
 */
public class RMenuItem extends JMenuItem {

    /**
     * Constants for check-categories.
     * 
     * @see RMenuItem#getCategory()
     */
    public static final int CAT_OPEN_FILES_NEEDED_0 = 0;
    /**
     * A category is the minimum number of open image files an item needs to be enabled.
     */
    public static final int CAT_OPEN_FILES_NEEDED_1 = 1;     
    public static final int CAT_OPEN_FILES_NEEDED_2 = 2;
    
    /**
     * Constructss a RMenuItem.
     * 
     * @param title    The menu text.
     * @param mnemonic Keyboard-mnemonic for the menu.
     * @param accel    Accelerator-key-code.
     * @param cat      The check-category.
     */
    public RMenuItem(String title, int mnemonic, int accel, int cat) {
        super(title, mnemonic);
        // Modifier 0 makes the accelerator the bare key, without Ctrl or Alt.
        this.setAccelerator(KeyStroke.getKeyStroke(accel, 0));
        category = cat;
    }

    /**
     * Constructss a RMenuItem.
     * 
     * @param title    The menu text.
     * @param mnemonic Keyboard-mnemonic for the menu.
     * @param cat      The check-category.
     */
    public RMenuItem(String title, int mnemonic, int cat) {
        super(title, mnemonic);
        category = cat;
    }

    /**
     * Constructss a RMenuItem.
     * 
     * @param title    The menu text.
     * @param cat      The check-category.
     */
    public RMenuItem(String title, int cat) {
        super(title);
        category = cat;
    }

    /**
     * @return The Check-Category.
     */
    public int getCategory() {
        return category;
    }

    /**
     * Sets the Check-Categoty.
     * 
     * @param c    The check-category.
     */
    public void setCategory(int c) {
        // The enabled state is not updated until the next check call.
        category = c;
    }

    /**
     * Sets the state of the menu ( enabled/disabled ) according to
     * the number of open image files and the check-category.
     * 
     * @param ff   The number of open image files.
     */
    public void check(int ff) {
        // Example: with category 2, ff = 1 disables the item and ff = 2 or more enables it. A
        // negative ff disables every category.
        this.setEnabled(ff >= category);
    }

    //============================================================

    // serialVersionUID
    private static final long serialVersionUID = 1L;
    
    private int category;
}
