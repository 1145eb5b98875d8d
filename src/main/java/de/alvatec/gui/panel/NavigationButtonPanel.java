package de.alvatec.gui.panel;

import de.alvatec.gui.util.SpringUtilities;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Panel with four buttons (arrow-shaped) for navigating through a list of images.
 * 
 */
public class NavigationButtonPanel extends JPanel {
	private static final long serialVersionUID = 360968733715716012L;

	
	/**
	 * These strings are the action commands the listener receives to tell the arrows apart.
	 */
	public static final String BTN_UP = "up";
	public static final String BTN_DOWN = "down";
	public static final String BTN_LEFT = "left";
	public static final String BTN_RIGHT = "right";
	
	private BasicArrowButton babUp;
	private BasicArrowButton babDown;
	private BasicArrowButton babLeft;
	private BasicArrowButton babRight;
	
	protected ActionListener actionListener;
	
	
	/**
	 * Constructor. Creates a new navigation button panel.
	 * @param listener Listener notified when one of the buttons is pressed
	 */
	public NavigationButtonPanel(ActionListener listener) {
		actionListener = listener;
		buildGUI();
	}
	
	
	/**
	 * Builds the GUI.
	 */
	protected void buildGUI() {
		setLayout(new SpringLayout());
		
		babUp = new BasicArrowButton(BasicArrowButton.NORTH);
		babUp.setActionCommand(BTN_UP);
		babDown = new BasicArrowButton(BasicArrowButton.SOUTH);
		babDown.setActionCommand(BTN_DOWN);
		babLeft = new BasicArrowButton(BasicArrowButton.WEST);
		babLeft.setActionCommand(BTN_LEFT);
		babRight = new BasicArrowButton(BasicArrowButton.EAST);
		babRight.setActionCommand(BTN_RIGHT);
		// The mnemonics bind the arrow keys, used together with the platform's mnemonic modifier.
		babUp.setMnemonic(KeyEvent.VK_UP);
		babDown.setMnemonic(KeyEvent.VK_DOWN);
		babLeft.setMnemonic(KeyEvent.VK_LEFT);
		babRight.setMnemonic(KeyEvent.VK_RIGHT);
		// This is a 5 x 3 grid of 15 cells. The blank row and column labels ring a cross: up is in
		// the middle of row 2, left and right at the ends of row 3, and down in the middle of row
		// 4.
		add(new JLabel("         "));
		add(new JLabel("         "));
		add(new JLabel("         "));
		add(new JLabel("         "));
		add(babUp);
		add(new JLabel("         "));
		add(babLeft);
		add(new JLabel("         "));
		add(babRight);
		add(new JLabel("         "));
		add(babDown);
		add(new JLabel("         "));
		add(new JLabel("         "));
		add(new JLabel("         "));
		add(new JLabel("         "));
		SpringUtilities.makeCompactGrid(this, 5, 3, 3, 13, 3, 15);
		
		// The listener is attached after layout. With a null listener the buttons still show but
		// report nothing.
		babUp.addActionListener(actionListener);
		babDown.addActionListener(actionListener);
		babLeft.addActionListener(actionListener);
		babRight.addActionListener(actionListener);
	}
	

	/**
	 * Sets the enabled-state of the button pointing up.
	 * @param enabled Enabled
	 */
	public void setUpEnabled(boolean enabled) {
		babUp.setEnabled(enabled);
	}

	
	/**
	 * Sets the enabled-state of the button pointing down.
	 * @param enabled Enabled
	 */
	public void setDownEnabled(boolean enabled) {
		babDown.setEnabled(enabled);
	}
	
	
	/**
	 * Sets the enabled-state of the button pointing left.
	 * @param enabled Enabled
	 */
	public void setLeftEnabled(boolean enabled) {
		babLeft.setEnabled(enabled);
	}
	
	
	/**
	 * Sets the enabled-state of the button pointing right.
	 * @param enabled Enabled
	 */
	public void setRightEnabled(boolean enabled) {
		babRight.setEnabled(enabled);
	}
}
