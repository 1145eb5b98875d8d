package de.alvatec.gui;

import de.alvatec.util.RegParams;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * Splits the main window vertically: a desktop for internal frames on top and a status panel
 * below. It restores the divider position saved in RegParams and saves it again whenever the
 * status panel is resized by a divider move. On the first resize event, a stored position at or
 * beyond the maximum falls back to 80 percent of the height.
 */
public class MainSplitPane extends JSplitPane implements ComponentListener {

	private static final long serialVersionUID = 7979330613712126548L;
	private JDesktopPane desktop;
	private StatusFrame statusFrame;
	private boolean firstResize = true;
	private RegParams theParams = RegParams.instance();
	/**
	 * MainSplitPane
	 */
	public MainSplitPane(JFrame mainFrame) {
		super();
		setOrientation(VERTICAL_SPLIT);
		desktop = new JDesktopPane();
		desktop.setBackground(Color.DARK_GRAY);
		statusFrame = new StatusFrame(mainFrame,"Status");
		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);			
		setTopComponent(desktop);
		setBottomComponent(statusFrame);	
		// The desktop gets 80 percent of any extra space when the window grows.
		setResizeWeight(0.8);
		setDividerLocation(theParams.getMainSplitPaneDividerLocation());
		statusFrame.addComponentListener(this);
	}
	
	/**
	 * change divider location, do this synchronized w/o listener
	 * 
	 * @param loc
	 */
	private synchronized void changeDividerLocation(int loc) {
		// Holds the instance lock and takes this class off the status panel's listeners while the
		// divider is set.
		statusFrame.removeComponentListener(this);
		// ok, call set divider position
		setDividerLocation(loc);
		// add again listener
		statusFrame.addComponentListener(this);	
	}

	
	/**
	 * componentResized
	 */
	public void componentResized(ComponentEvent ce) {
		if (firstResize) {
			firstResize = false;
			int loc = theParams.getMainSplitPaneDividerLocation();
			// A stored value at or past the maximum would hide the status panel entirely, so the
			// proportional 0.8 is used instead.
			if (loc >= getMaximumDividerLocation()) {
				setDividerLocation(0.8);
			}
			else {
				changeDividerLocation(theParams.getMainSplitPaneDividerLocation());	
			}
			
		}
		else {
			// A resize that leaves the divider where it was saves nothing.
			if (this.getDividerLocation() != this.getLastDividerLocation()) {
				int newDividerLocation = this.getDividerLocation();
				// update our params...
				theParams.setMainSplitPaneDividerLocation(newDividerLocation);
			}
		}
	}

	public void componentMoved(ComponentEvent ce) {	}

	public void componentShown(ComponentEvent ce) { }

	public void componentHidden(ComponentEvent ce) { }
	
	public JDesktopPane getDesktop() {
		return desktop;
	}
	
	public void setDesktop(JDesktopPane desktop) {
		this.desktop = desktop;
	}
	
	public StatusFrame getStatusFrame() {
		return statusFrame;
	}
	
	public void setStatusFrame(StatusFrame statusFrame) {
		this.statusFrame = statusFrame;
	}
	 
}
