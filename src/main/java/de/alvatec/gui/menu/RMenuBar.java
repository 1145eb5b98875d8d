/*
 * Builds the main window's menu bar of eight menus and controls which of its items can be used.
 * The constructor creates each menu, fills it with RMenuItem entries and separators, sends every
 * item's action events to one listener, and then appends the menus to the bar. After that,
 * checkMenuItems passes the current count of open images to each item's check method.
 * setAllMenusEnable switches every item on or off at once, whatever that count is. The menus are
 * kept in private fields, so both methods reach exactly the items the constructor created.
 */
package de.alvatec.gui.menu;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar of the main window. Every entry added to these menus must be an RMenuItem or a
 * separator, because checkMenu and setAllMenusEnable cast each item to RMenuItem.
 */
public class RMenuBar  extends JMenuBar {

	/**
	 * Fixed serialization id, needed because JMenuBar is Serializable; changing it makes instances
	 * serialized under the old id unreadable.
	 */
	private static final long serialVersionUID = 5567922911981928603L;
	
	/**
	 * These are the menu titles. Each menu's mnemonic is set separately where the menu is built.
	 */
	public static final String M_FILE = "File";
	public static final String M_EDIT = "Edit";
	public static final String M_VIEW = "View";
	public static final String M_COMBINE = "Combine";
	public static final String M_COLOR = "Color";
	public static final String M_PREPROCESS = "Preprocessing";
	public static final String M_TOOLS = "Tools";
	public static final String M_HELP = "Help";
	
	/**
	 * Item labels also serve as action commands, since a JMenuItem with no explicit command
	 * reports its text. Renaming a label therefore changes the string the listener receives.
	 */
	public static final String MI_FILE_OPEN = "Open..";
	public static final String MI_FILE_SAVE_AS = "Save As..";
	public static final String MI_FILE_SAVE_AS_FITS = "Save As FITS..";
	public static final String MI_FILE_SAVE_AS_SPLITTED_FITS = "Save As Splited FITS..";
	public static final String MI_FILE_CLOSE_ALL = "Close all";
	public static final String MI_FILE_BATCH_CONVERT = "Batch Conversion..";
	public static final String MI_FILE_PREFERENCES = "Preferences..";
	public static final String MI_FILE_PROFILES = "Profiles..";
	public static final String MI_FILE_EXIT = "Exit";
	
	public static final String MI_EDIT_REGISTER = "Register"; // works only on open images
	public static final String MI_EDIT_REGISTER_FILES = "Register Files..";
	public static final String MI_EDIT_REGISTER_SUN = "Register Sun"; // works only on open images
	public static final String MI_EDIT_REGISTER_SUN_FILES = "Register Sun Files";
	public static final String MI_EDIT_DEBLOOM = "Remove Blooming.."; // works only on open images
	public static final String MI_EDIT_DEBLOOM_FILES = "Remove Blooming from Files..";
	public static final String MI_EDIT_NORM_BGND = "Normalize Background.."; // works only on open images
	public static final String MI_EDIT_NORM_BGND_FILES = "Normalize Background in Files..";
	public static final String MI_EDIT_UPSAMPLE2X = "Upsample 2x";
	public static final String MI_EDIT_ROT_LEFT = "Rotate Left 90\u00B0";
	public static final String MI_EDIT_ROT_RIGHT = "Rotate Right 90\u00B0";
	public static final String MI_EDIT_ROT_180 = "Rotate 180\u00B0";
	public static final String MI_EDIT_OFFSET = "Add Offset";
	public static final String MI_EDIT_REM_GRADIENT = "Remove Gradient";
	public static final String MI_EDIT_REM_STARS = "Remove Stars";
	public static final String MI_EDIT_GEN_BORDER = "Generate Border";
	public static final String MI_EDIT_INVERT = "Invert";
	public static final String MI_EDIT_MIRRORX = "Mirror X";
	
	public static final String MI_VIEW_EQ_VIZ = "Equalize visualization";
	public static final String MI_VIEW_AUTO_STRETCH = "Toggle auto Stretch";
	public static final String MI_VIEW_BLINK = "Blink..";
	public static final String MI_VIEW_BLINK_FILES = "Blink Files..";

	public static final String MI_COMBINE_BLEND = "Blend..";
	public static final String MI_COMBINE_BLEND_FILES = "Blend Files..";
	public static final String MI_COMBINE_MEDIAN = "Median combine..";
	public static final String MI_COMBINE_MEDIAN_FILES = "Median combine Files..";
	public static final String MI_COMBINE_SIGMA = "Sigma combine..";
	public static final String MI_COMBINE_SIGMA_FILES = "Sigma combine Files..";
	public static final String MI_COMBINE_SD = "SD combine..";
	public static final String MI_COMBINE_SD_FILES = "SD combine Files..";
	public static final String MI_COMBINE_MAX = "Maximum combine..";
	public static final String MI_COMBINE_MAX_FILES = "Maximum combine Files..";
	public static final String MI_COMBINE_SUBTRACT_FILES = "Subtract Files..";
	
	public static final String MI_COLOR_MULT_CHNL = "Multiply Channels..";
	public static final String MI_COLOR_COMBINE_CHNL = "Combine Channels..";
	public static final String MI_COLOR_SPLIT_CHNL = "Split Channels";
	public static final String MI_COLOR_MONOCHROME = "Monochrome..";
	public static final String MI_COLOR_RAW_DEBAYERING = "RAW Debayering..";
	public static final String MI_COLOR_AUTO_BV_CALIB = "Automatic B-V Color Calibration..";
	public static final String MI_COLOR_G2_CALIB = "Manual B-V Color Calibration..";
	public static final String MI_COLOR_NOLIGCRA = "Non linear gradation color retrieval..";

	public static final String MI_PREPROCESS_SETUP_DEFECT_LIST = "Setup defect list..";
	public static final String MI_PREPROCESS_SETUP_DARKS = "Setup darks (Masterdark) ..";
	public static final String MI_PREPROCESS_SETUP_FLATS = "Setup flats (Masterflat)..";
	public static final String MI_PREPROCESS_PREPROCESS = "Preprocessing..";
	
	public static final String MI_TOOLS_PLATE_SOLVE = "Plate Solve";
	public static final String MI_TOOLS_STAR_LIST = "Star List..";
	public static final String MI_TOOLS_PHOTOMETRY = "Photometry..";
	
	public static final String MI_HELP_ABOUT = "About";
    
	/**
	 * The menus are stored in fields so that checkMenuItems and setAllMenusEnable can walk their
	 * items after construction. They are assigned only in the constructor, so calling either
	 * method before construction finishes is not possible from outside.
	 */
	private JMenu fileMenu;
	private JMenu editMenu;
	private JMenu viewMenu;
	private JMenu combineMenu;
	private JMenu colorMenu;
	/**
	 * Holds the menu titled M_PREPROCESS; all four of its items are created with category 0.
	 */
	private JMenu calibMenu;
	private JMenu toolsMenu;
	private JMenu helpMenu;
	
	/**
	 * The given listener receives the action events of every item in every menu. Each item's
	 * category is the number of open files it needs before it is enabled.
	 */
	public RMenuBar (ActionListener mainFrame){
		// Every menu is built in the same four steps: create it with a title constant, set its
		// mnemonic, add items and separators, then wire the listener. A new menu should follow
		// this pattern and also get a field, a checkMenuItems line and a setAllMenusEnable loop.
		fileMenu = new JMenu(M_FILE);
		fileMenu.setMnemonic(KeyEvent.VK_F);
		// Category 0 keeps an item usable with no image open.
		fileMenu.add(new RMenuItem(MI_FILE_OPEN, KeyEvent.VK_O, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		fileMenu.addSeparator();
		// Category 1 means one open image is enough for this item, so Save As becomes usable as
		// soon as a single image is open.
		fileMenu.add(new RMenuItem(MI_FILE_SAVE_AS, KeyEvent.VK_S, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		fileMenu.addSeparator();
		fileMenu.add(new RMenuItem(MI_FILE_SAVE_AS_FITS, KeyEvent.VK_F, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		fileMenu.add(new RMenuItem(MI_FILE_SAVE_AS_SPLITTED_FITS, KeyEvent.VK_P, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		fileMenu.addSeparator();
		// Close all is category 0, so it stays enabled even when nothing is open.
		fileMenu.add(new RMenuItem(MI_FILE_CLOSE_ALL, KeyEvent.VK_C, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		fileMenu.addSeparator();
		fileMenu.add(new RMenuItem(MI_FILE_BATCH_CONVERT, KeyEvent.VK_B, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		fileMenu.addSeparator();
		fileMenu.add(new RMenuItem(MI_FILE_PREFERENCES, KeyEvent.VK_P, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		fileMenu.add(new RMenuItem(MI_FILE_PROFILES, KeyEvent.VK_R, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		fileMenu.addSeparator();
		fileMenu.add(new RMenuItem(MI_FILE_EXIT, KeyEvent.VK_X, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		// This call must come after the menu's items are added, because it only wires items that
		// already exist.
		addActionListener(fileMenu, mainFrame);
		
		editMenu = new JMenu(M_EDIT);
		editMenu.setMnemonic(KeyEvent.VK_E);
		// Throughout the constructor, each action on open images is paired with a Files variant.
		// The Files variant always gets category 0, while the open-image version needs one or two
		// images. For example, Register is category 2 and Register Files is category 0.
		editMenu.add(new RMenuItem(MI_EDIT_REGISTER, KeyEvent.VK_R, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		// The four-argument constructor also sets a bare function-key accelerator, here F2, with
		// no modifier.
		editMenu.add(new RMenuItem(MI_EDIT_REGISTER_FILES, KeyEvent.VK_E, KeyEvent.VK_F2, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		editMenu.add(new RMenuItem(MI_EDIT_REGISTER_SUN, KeyEvent.VK_G, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		editMenu.add(new RMenuItem(MI_EDIT_REGISTER_SUN_FILES, KeyEvent.VK_N, KeyEvent.VK_F3, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		editMenu.addSeparator();
		// The third argument binds F7 here and F8 on the Files variant below. Across the whole
		// bar, each function key from F2 to F12 is passed to exactly one item, so adding another
		// function-key binding must avoid these.
		editMenu.add(new RMenuItem(MI_EDIT_DEBLOOM, KeyEvent.VK_D, KeyEvent.VK_F7, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.add(new RMenuItem(MI_EDIT_DEBLOOM_FILES, KeyEvent.VK_B, KeyEvent.VK_F8, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		editMenu.addSeparator();
		editMenu.add(new RMenuItem(MI_EDIT_NORM_BGND, KeyEvent.VK_Q, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		editMenu.add(new RMenuItem(MI_EDIT_NORM_BGND_FILES, KeyEvent.VK_G, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		editMenu.addSeparator();
		editMenu.add(new RMenuItem(MI_EDIT_UPSAMPLE2X, KeyEvent.VK_U, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.addSeparator();
		// Page Down rotates left and Page Up rotates right; they are passed in the same
		// third-argument slot as the function keys.
		editMenu.add(new RMenuItem(MI_EDIT_ROT_LEFT, KeyEvent.VK_F, KeyEvent.VK_PAGE_DOWN, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.add(new RMenuItem(MI_EDIT_ROT_RIGHT, KeyEvent.VK_O, KeyEvent.VK_PAGE_UP, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.add(new RMenuItem(MI_EDIT_ROT_180, KeyEvent.VK_8, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.addSeparator();
		editMenu.add(new RMenuItem(MI_EDIT_OFFSET, KeyEvent.VK_A, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.addSeparator();
		editMenu.add(new RMenuItem(MI_EDIT_REM_GRADIENT, KeyEvent.VK_I, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.add(new RMenuItem(MI_EDIT_REM_STARS, KeyEvent.VK_S, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.add(new RMenuItem(MI_EDIT_GEN_BORDER, KeyEvent.VK_T, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.addSeparator();
		editMenu.add(new RMenuItem(MI_EDIT_INVERT, KeyEvent.VK_V, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		editMenu.add(new RMenuItem(MI_EDIT_MIRRORX, KeyEvent.VK_X, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		addActionListener(editMenu, mainFrame);
		
		viewMenu = new JMenu(M_VIEW);
		viewMenu.setMnemonic(KeyEvent.VK_V);
		// Category 2 enables this item only once at least two images are open.
		viewMenu.add(new RMenuItem(MI_VIEW_EQ_VIZ, KeyEvent.VK_Q, KeyEvent.VK_F10, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		// Auto stretch needs only one image, unlike the equalize item above, which needs two.
		viewMenu.add(new RMenuItem(MI_VIEW_AUTO_STRETCH, KeyEvent.VK_A, KeyEvent.VK_F4, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		viewMenu.addSeparator();
		viewMenu.add(new RMenuItem(MI_VIEW_BLINK, KeyEvent.VK_B, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		viewMenu.add(new RMenuItem(MI_VIEW_BLINK_FILES, KeyEvent.VK_F, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		addActionListener(viewMenu, mainFrame);
		
		combineMenu = new JMenu(M_COMBINE);
		combineMenu.setMnemonic(KeyEvent.VK_M);
		combineMenu.add(new RMenuItem(MI_COMBINE_BLEND, KeyEvent.VK_B, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		combineMenu.add(new RMenuItem(MI_COMBINE_BLEND_FILES, KeyEvent.VK_L, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		combineMenu.add(new RMenuItem(MI_COMBINE_MEDIAN, KeyEvent.VK_M, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		combineMenu.add(new RMenuItem(MI_COMBINE_MEDIAN_FILES, KeyEvent.VK_A, KeyEvent.VK_F5, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		combineMenu.add(new RMenuItem(MI_COMBINE_SIGMA, KeyEvent.VK_S, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		combineMenu.add(new RMenuItem(MI_COMBINE_SIGMA_FILES, KeyEvent.VK_I, KeyEvent.VK_F6, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		combineMenu.add(new RMenuItem(MI_COMBINE_SD, KeyEvent.VK_C, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		combineMenu.add(new RMenuItem(MI_COMBINE_SD_FILES, KeyEvent.VK_D, KeyEvent.VK_F9, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		combineMenu.add(new RMenuItem(MI_COMBINE_MAX, KeyEvent.VK_X, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		combineMenu.add(new RMenuItem(MI_COMBINE_MAX_FILES, KeyEvent.VK_Y, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		// Unlike every other Files item in the constructor, Subtract Files is category 1, so it
		// stays disabled until an image is open.
		combineMenu.add(new RMenuItem(MI_COMBINE_SUBTRACT_FILES, KeyEvent.VK_U, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		addActionListener(combineMenu, mainFrame);
		
		colorMenu = new JMenu(M_COLOR);
		colorMenu.setMnemonic(KeyEvent.VK_O);
		colorMenu.add(new RMenuItem(MI_COLOR_MULT_CHNL, KeyEvent.VK_M, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		colorMenu.add(new RMenuItem(MI_COLOR_COMBINE_CHNL, KeyEvent.VK_C, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		colorMenu.add(new RMenuItem(MI_COLOR_SPLIT_CHNL, KeyEvent.VK_S, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		colorMenu.add(new RMenuItem(MI_COLOR_MONOCHROME, KeyEvent.VK_O, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		colorMenu.add(new RMenuItem(MI_COLOR_RAW_DEBAYERING, KeyEvent.VK_R, KeyEvent.VK_F11, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		colorMenu.add(new RMenuItem(MI_COLOR_AUTO_BV_CALIB, KeyEvent.VK_B, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		colorMenu.add(new RMenuItem(MI_COLOR_G2_CALIB, KeyEvent.VK_G, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		// The only Color item with category 2; the other seven need one open image.
		colorMenu.add(new RMenuItem(MI_COLOR_NOLIGCRA, KeyEvent.VK_N, RMenuItem.CAT_OPEN_FILES_NEEDED_2));
		addActionListener(colorMenu, mainFrame);
		
		calibMenu = new JMenu(M_PREPROCESS);
		calibMenu.setMnemonic(KeyEvent.VK_P);
		// All four preprocessing setup items are category 0, so this whole menu is usable with no
		// image open.
		calibMenu.add(new RMenuItem(MI_PREPROCESS_SETUP_DEFECT_LIST, KeyEvent.VK_L, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		calibMenu.add(new RMenuItem(MI_PREPROCESS_SETUP_DARKS, KeyEvent.VK_D, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		calibMenu.add(new RMenuItem(MI_PREPROCESS_SETUP_FLATS, KeyEvent.VK_F, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		calibMenu.add(new RMenuItem(MI_PREPROCESS_PREPROCESS, KeyEvent.VK_C, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		addActionListener(calibMenu, mainFrame);
		
		
		toolsMenu = new JMenu(M_TOOLS);
		toolsMenu.setMnemonic(KeyEvent.VK_T);
		toolsMenu.add(new RMenuItem(MI_TOOLS_PLATE_SOLVE, KeyEvent.VK_P, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		toolsMenu.add(new RMenuItem(MI_TOOLS_STAR_LIST, KeyEvent.VK_S, KeyEvent.VK_F12, RMenuItem.CAT_OPEN_FILES_NEEDED_1));
		// Photometry is category 0, while the other two tools need an open image.
		toolsMenu.add(new RMenuItem(MI_TOOLS_PHOTOMETRY, KeyEvent.VK_Y, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		addActionListener(toolsMenu, mainFrame);
		
		helpMenu = new JMenu(M_HELP);
		helpMenu.setMnemonic(KeyEvent.VK_H);
		// About is category 0 and is the menu's only item, so the Help menu is never left fully
		// disabled by checkMenuItems with a count of zero or more.
		helpMenu.add(new RMenuItem(MI_HELP_ABOUT, KeyEvent.VK_A, RMenuItem.CAT_OPEN_FILES_NEEDED_0));
		addActionListener(helpMenu, mainFrame);
		
		
		// The order of these calls sets the left-to-right order of the menus on the bar.
		this.add(fileMenu);
		this.add(editMenu);
		this.add(viewMenu);
		this.add(combineMenu);
		this.add(colorMenu);
		this.add(calibMenu);
		this.add(toolsMenu);
		this.add(helpMenu);
		
	}
	
	/**
	 * Attaches the listener to every item in the menu. JMenu.getItem returns null for a separator,
	 * so separators are skipped.
	 */
	private void addActionListener(JMenu menu, ActionListener listener){
		// getItemCount counts separators as well, so i visits every slot. For the File menu that
		// is 15 slots: 9 items and 6 separators.
		for(int i=0; i<menu.getItemCount(); i++){
            JMenuItem item = menu.getItem(i);
            // Called once per menu in the constructor; calling it again on the same menu would add
            // the listener a second time, and each item would then report its events twice.
            if(item != null)
                    item.addActionListener(listener);
		}
	}
	
	
	/**
	 * Checks menu items depending on open files/etc. and sets them enabled or disabled.
	 * @param numberFiles number of open image files
	 */
	public void checkMenuItems(int numberFiles){
		// Each item is enabled when numberFiles is at least its category. For example, with one
		// file open, categories 0 and 1 are enabled and category 2 is disabled. A negative count
		// disables every item.
		checkMenu(fileMenu, numberFiles);
		checkMenu(editMenu, numberFiles);
		checkMenu(viewMenu, numberFiles);
		checkMenu(combineMenu, numberFiles);
		checkMenu(colorMenu, numberFiles);
		checkMenu(calibMenu, numberFiles);
		checkMenu(toolsMenu, numberFiles);
		checkMenu(helpMenu, numberFiles);
	}
	
	/**
	 * This is public, so any menu passed in may hold only RMenuItems and separators; any other
	 * JMenuItem throws ClassCastException on the cast.
	 */
	public void checkMenu(JMenu menu, int numberFiles){
		for(int i=0; i<menu.getItemCount(); i++){
			// The cast comes before the null test. Casting a null reference succeeds in Java, so
			// separator slots reach the null check instead of failing here.
			RMenuItem item = (RMenuItem)menu.getItem(i);
			// Only the raw count is handed on; each RMenuItem decides its own enabled state from
			// it in check.
			if(item != null)
				item.check(numberFiles);
			
		}
	}
	
	/**
	 * Ignores categories entirely. After a call with true, items that need open files stay enabled
	 * until checkMenuItems runs again.
	 */
	public void setAllMenusEnable(boolean b){
		// Eight loops with the same shape, one per menu field, each matching the one checkMenu
		// runs on a single menu. They use the same cast-then-null-check order, so separators are
		// skipped here too.
		for(int i=0; i<fileMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)fileMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
		for(int i=0; i<editMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)editMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
		for(int i=0; i<viewMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)viewMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
		for(int i=0; i<combineMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)combineMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
		for(int i=0; i<colorMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)colorMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
		for(int i=0; i<calibMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)calibMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
		for(int i=0; i<toolsMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)toolsMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
		// setEnabled is JMenuItem's own method rather than check, which is why this path does not
		// consult categories.
		for(int i=0; i<helpMenu.getItemCount(); i++){
			RMenuItem item = (RMenuItem)helpMenu.getItem(i);
			if(item != null)
				item.setEnabled(b);
		}
	}
}
