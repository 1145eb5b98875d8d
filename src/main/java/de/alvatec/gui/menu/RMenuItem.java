package de.alvatec.gui.menu;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class RMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;
	
	public final static int CAT_OPEN_FILES_NEEDED_0 = 0;
	public final static int CAT_OPEN_FILES_NEEDED_1 = 1;
	public final static int CAT_OPEN_FILES_NEEDED_2 = 2;

	/**
	 * This is the minimum number of open files the item needs; check enables the item when the
	 * count reaches it.
	 */
	private int category;
	
	public RMenuItem(String name, int mnemonic, int accelerator, int category){
		super(name, mnemonic);
		// A modifier of 0 makes the key work on its own, without Ctrl or Alt.
		setAccelerator(KeyStroke.getKeyStroke(accelerator, 0));
		this.category = category;
	}
	
	public RMenuItem(String name, int mnemonic, int category){
		super(name, mnemonic);
		this.category = category;
	}
	
	public RMenuItem(String name, int category){
		super(name);
		this.category = category;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}
	
	/**
	 * Is checking how many files are open and sets menu item enabled or disabled.
	 * @param numberOfOpenFiles number of open image files
	 */
	public void check(int numberOfOpenFiles){
		setEnabled((numberOfOpenFiles >= category));
	}
	
}
