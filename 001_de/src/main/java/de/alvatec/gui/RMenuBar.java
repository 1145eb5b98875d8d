/*
 * Builds the main window's menu bar with five menus whose items are RMenuItem objects labelled by
 * the public string constants, and wires every item to one shared ActionListener. A JMenuItem's
 * action command defaults to its text, so these constants are also the commands that listener
 * receives. Each item carries a category, the least number of open image files it needs.
 * checkMenuItems passes the current count to every item, and the item enables itself once the
 * count reaches its category. setAllMenusEnable switches all items at once regardless of category.
 */
package de.alvatec.gui;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar of the main window.
 */
 
public class RMenuBar extends JMenuBar {
	
  	/**
   	 * Serial Version UID
   	 */
	private static final long serialVersionUID = 5567922911981928603L;

	/**
  	 * All the menus.
    */
    public static final String M_FILE = "File";
    public static final String M_EDIT = "Edit";   
    public static final String M_COLOR = "Color";
    public static final String M_CALIB = "Calibration";
    public static final String M_HELP = "Help";
    
    
    /**
     * All the menu items of File menu.
     */
    public static final String MI_FILE_OPEN = "Open..";
    public static final String MI_FILE_SAVE_AS = "Save As..";
    public static final String MI_FILE_SAVE_AS_FITS = "Save As FITS..";
    public static final String MI_FILE_SAVE_AS_SPLITTED_FITS = "Save As Splited FITS..";
    public static final String MI_FILE_CLOSE_ALL = "Close all";
    public static final String MI_FILE_EXIT = "Exit";
    
    /**
     * All the menu items of Edit menu.
     */
    public static final String MI_EDIT_REGISTER = "Register";
    public static final String MI_EDIT_REGISTER_FILES = "Register Files..";
    
    public static final String MI_EDIT_REGISTER_SUN = "Register Sun";
    public static final String MI_EDIT_REGISTER_SUN_FILES = "Register Sun Files";
    
    public static final String MI_EDIT_BLEND = "Blend..";
    public static final String MI_EDIT_BLEND_FILES = "Blend Files..";
    
    public static final String MI_EDIT_MEDIAN = "Median combine..";
    public static final String MI_EDIT_MEDIAN_FILES = "Median combine Files..";
    
    public static final String MI_EDIT_SIGMA = "Sigma combine..";
    public static final String MI_EDIT_SIGMA_FILES = "Sigma combine Files..";
    
    public static final String MI_EDIT_SUBTRACT_FILES = "Subtract Files..";
    public static final String MI_EDIT_ROT_LEFT = "Rotate Left 90\u00B0";
    public static final String MI_EDIT_ROT_RIGHT = "Rotate Right 90\u00B0";
    
    /**
     * All the menu items of Color menu.
     */
    public static final String MI_COLOR_MULT_CHNL = "Multiply Channels..";
    public static final String MI_COLOR_COMBINE_CHNL = "Combine Channels..";
    public static final String MI_COLOR_SPLIT_CHNL = "Split Channels";
    
    /**
     * All the menu items of Calibration menu.
     */
    public static final String MI_CALIB_SETUP_DARKS = "Setup darks..";
    public static final String MI_CALIB_SETUP_FLATS = "Setup flats..";
    public static final String MI_CALIB_CALIB_FILES = "Calibrate files..";
    
    /**
     * All the menu items of Help menu.
     */
    public static final String MI_HELP_ABOUT = "About";
  
    
    /**
     * Contructs the menu bar; initializes menu items and actions.
     * 
     * @param al Object that implements ActionListener
     */
    public RMenuBar(ActionListener al) {
    	
    	//-----------------------------------------------------------------------//
        //    File menu:
        //-----------------------------------------------------------------------//

        fileMenu = new JMenu(RMenuBar.M_FILE);
        fileMenu.setMnemonic('F');
        
        // The last argument is the category. 0 keeps the item enabled for any file count of zero
        // or more. Save As uses a literal 1, equal to CAT_OPEN_FILES_NEEDED_1, so it needs at
        // least one open image.
        fileMenu.add(new RMenuItem(RMenuBar.MI_FILE_OPEN, KeyEvent.VK_O, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        fileMenu.addSeparator();
        fileMenu.add(new RMenuItem(RMenuBar.MI_FILE_SAVE_AS,KeyEvent.VK_S, 1));
        fileMenu.addSeparator();
        fileMenu.add(new RMenuItem(RMenuBar.MI_FILE_SAVE_AS_FITS,KeyEvent.VK_F, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
        fileMenu.add(new RMenuItem(RMenuBar.MI_FILE_SAVE_AS_SPLITTED_FITS,KeyEvent.VK_P, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
        fileMenu.addSeparator();
        fileMenu.add(new RMenuItem(RMenuBar.MI_FILE_CLOSE_ALL,KeyEvent.VK_C, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        fileMenu.addSeparator();
        fileMenu.add(new RMenuItem(RMenuBar.MI_FILE_EXIT,KeyEvent.VK_X, RMenuItem.CAT_OPEN_FILES_NEEDED_0));

        // separators yield null items
        for (int i=0; i < fileMenu.getItemCount();i++){
            JMenuItem mi = fileMenu.getItem(i);
            if (mi != null){
        		mi.addActionListener(al);
            }
        }

        //-----------------------------------------------------------------------//
        //    Edit menu:
        //-----------------------------------------------------------------------//
        editMenu = new JMenu(RMenuBar.M_EDIT);
        editMenu.setMnemonic('E');
        
        // Single-image operations use category 2 and their batch counterparts use 0. For example,
        // with one open image check(1) disables Register (1 >= 2 is false) but keeps Register
        // Files enabled.
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_REGISTER,KeyEvent.VK_R, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
        // The four-argument constructor also sets an accelerator built with no modifiers, so
        // pressing F2 alone triggers this item; F3 to F6 below work the same way.
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_REGISTER_FILES,KeyEvent.VK_E, KeyEvent.VK_F2, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_REGISTER_SUN,KeyEvent.VK_G, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_REGISTER_SUN_FILES,KeyEvent.VK_N, KeyEvent.VK_F3, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_BLEND,KeyEvent.VK_B, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_BLEND_FILES,KeyEvent.VK_L, KeyEvent.VK_F4, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_MEDIAN,KeyEvent.VK_M, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_MEDIAN_FILES,KeyEvent.VK_A, KeyEvent.VK_F5, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
       
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_SIGMA,KeyEvent.VK_S, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_SIGMA_FILES,KeyEvent.VK_I, KeyEvent.VK_F6, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_SUBTRACT_FILES,KeyEvent.VK_U, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
        
        editMenu.addSeparator();
        
        // The rotate items react to plain Page Down and Page Up and need at least one open image.
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_ROT_LEFT,KeyEvent.VK_F, KeyEvent.VK_PAGE_DOWN, 1));
        editMenu.add(new RMenuItem(RMenuBar.MI_EDIT_ROT_RIGHT,KeyEvent.VK_O, KeyEvent.VK_PAGE_UP, 1));
        
        // The Edit menu contains a separator; getItem returns null at its index, so the null check
        // is required.
        for (int i=0; i < editMenu.getItemCount();i++){
            JMenuItem mi = editMenu.getItem(i);
            if (mi != null){
            	mi.addActionListener(al);
            }
        }
        

        //-----------------------------------------------------------------------//
        //    Color menu:
        //-----------------------------------------------------------------------//
        colorMenu = new JMenu(RMenuBar.M_COLOR);
        // A lowercase char is mapped to the O key; C is already Calibration's mnemonic.
        colorMenu.setMnemonic('o');

        colorMenu.add(new RMenuItem(RMenuBar.MI_COLOR_MULT_CHNL,KeyEvent.VK_M, 1));
        colorMenu.add(new RMenuItem(RMenuBar.MI_COLOR_COMBINE_CHNL,KeyEvent.VK_C, 1));
        colorMenu.add(new RMenuItem(RMenuBar.MI_COLOR_SPLIT_CHNL,KeyEvent.VK_S, 1));

        // Color, Calibration and Help contain no separators, so these loops call addActionListener
        // without a null check. Adding a separator to one of these menus would need the check used
        // in the File loop.
        for (int i=0; i < colorMenu.getItemCount();i++) {
            JMenuItem mi = colorMenu.getItem(i);
            mi.addActionListener(al);
        }
        
        //-----------------------------------------------------------------------//
        //    Calibration menu:
        //-----------------------------------------------------------------------//
        calibMenu = new JMenu(RMenuBar.M_CALIB);
        calibMenu.setMnemonic('C');

        calibMenu.add(new RMenuItem(RMenuBar.MI_CALIB_SETUP_DARKS,KeyEvent.VK_D, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        calibMenu.add(new RMenuItem(RMenuBar.MI_CALIB_SETUP_FLATS,KeyEvent.VK_F, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
        calibMenu.add(new RMenuItem(RMenuBar.MI_CALIB_CALIB_FILES,KeyEvent.VK_C, RMenuItem.CAT_OPEN_FILES_NEEDED_0));

        for (int i=0; i < calibMenu.getItemCount();i++) {
            JMenuItem mi = calibMenu.getItem(i);
            mi.addActionListener(al);
        }
        
        //-----------------------------------------------------------------------//
        //    Help menu:
        //-----------------------------------------------------------------------//
        helpMenu = new JMenu(RMenuBar.M_HELP);
        helpMenu.setMnemonic('H');

        helpMenu.add(new RMenuItem(RMenuBar.MI_HELP_ABOUT,KeyEvent.VK_A, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
      
        
        
        for (int i=0; i < helpMenu.getItemCount();i++){
            JMenuItem mi = helpMenu.getItem(i);
            mi.addActionListener(al);
        }
        
        
        // The order of these calls sets the left-to-right order of the menus in the bar.
        this.add(fileMenu);
        this.add(editMenu);
        this.add(colorMenu);
        this.add(calibMenu);
        this.add(helpMenu);
        
    }
    
    /**
     * Checks all the menu items, enable or disable as
     * specified by RMenuItem.check(int).
     * 
     * @param ff       The number of open files.
     * @see RMenuItem#check(int)
     */
    public void checkMenuItems(int ff){
        // Casts every item to RMenuItem, so a plain JMenuItem added to any menu would throw
        // ClassCastException here; the null from a separator casts fine and is skipped.
        for (int i=0; i < fileMenu.getItemCount();i++){
            RMenuItem mi = (RMenuItem)fileMenu.getItem(i);
            if (mi != null){
        		// Example: ff = 0 enables only category-0 items such as Open, Exit, the batch Edit
        		// items and the Calibration items; ff = 2 or more enables every item.
        		mi.check(ff);
            }
        }

        for (int i=0; i < editMenu.getItemCount();i++){
            RMenuItem mi = (RMenuItem)editMenu.getItem(i);
            if (mi != null){
            	mi.check(ff);
            }
        }

        for (int i=0; i < colorMenu.getItemCount();i++) {
            RMenuItem mi = (RMenuItem)colorMenu.getItem(i);
            if (mi != null){
            	mi.check(ff);
            }
        }
        
        for (int i=0; i < calibMenu.getItemCount();i++) {
            RMenuItem mi = (RMenuItem)calibMenu.getItem(i);
            if (mi != null){
            	mi.check(ff);
            }
        }

        
        for (int i=0; i < helpMenu.getItemCount();i++){
            RMenuItem mi = (RMenuItem)helpMenu.getItem(i);
            if (mi != null){
            	mi.check(ff);
            }
        }
       
    }
    
    
	/**
	 * Enables or disables all menus.
	 * @param b true to enable, false to disable
	 */
	public void setAllMenusEnable(boolean b){
		// Changes only the items, never the menu titles, and ignores the categories; a later
		// checkMenuItems call restores the per-count states.
		for (int i=0; i < fileMenu.getItemCount();i++){
            RMenuItem mi = (RMenuItem)fileMenu.getItem(i);
            if (mi != null){
            	mi.setEnabled(b);
            }
        }

        for (int i=0; i < editMenu.getItemCount();i++){
            RMenuItem mi = (RMenuItem)editMenu.getItem(i);
            if (mi != null){
            	mi.setEnabled(b);
            }
        }

        for (int i=0; i < colorMenu.getItemCount();i++) {
            RMenuItem mi = (RMenuItem)colorMenu.getItem(i);
            if (mi != null){
            	mi.setEnabled(b);
            }
        }
        
        for (int i=0; i < calibMenu.getItemCount();i++) {
            RMenuItem mi = (RMenuItem)calibMenu.getItem(i);
            if (mi != null){
            	mi.setEnabled(b);
            }
        }
        
        for (int i=0; i < helpMenu.getItemCount();i++){
            RMenuItem mi = (RMenuItem)helpMenu.getItem(i);
            if (mi != null){
            	mi.setEnabled(b);
            }
        }
	}
    
    
    /**
     * ---  Member -----------------------------
     */
    private JMenu fileMenu, editMenu, colorMenu, calibMenu, helpMenu;

}
