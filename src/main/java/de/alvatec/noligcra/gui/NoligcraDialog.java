/*
 * Modal dialog in which the user picks a luminance image and an RGB image from the open frames.
 * The public constructor lists frame names in frame order, so a chosen combo index is also that
 * frame's index. It blocks in setVisible until actionPerformed closes the dialog; callers then
 * read isOkPressed and the two indices.
 */
package de.alvatec.noligcra.gui;

import de.alvatec.gui.MsgBox;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Dialog which lets the user chose the luminance and rgb image
 *
 */
public class NoligcraDialog extends JDialog implements ActionListener {

	protected NoligcraPanel thePanel;
	protected int luminanceIdx;
	protected int rgbIdx;
	protected boolean okPressed;
	
	protected RegParams theParams;
	
	/**
	 * Builds only the bare dialog, without init or the panel, for subclasses that set up their own
	 * content.
	 */
	protected NoligcraDialog(Frame f, String s, boolean bol) {
		super(f, s, bol);
	}

	public NoligcraDialog(Frame parent, FrameVector frames){
		super(parent, "Non linear gradation color retrival", true);
		
		init(parent);
		
		String names[] = new String[frames.size()];
		
		for (int i = 0; i < frames.size(); i++) {
			names[i] = frames.getFrameAt(i).getName();
		}
		
		thePanel = new NoligcraPanel(names, this);
		
		getContentPane().add(thePanel, BorderLayout.CENTER);
		
		pack();
		setVisible(true);
	}
	
	/**
	 * Initializes some variables
	 * @param parent The parent frame 
	 */
	protected void init(Frame parent) {
		JDialog.setDefaultLookAndFeelDecorated(true);
		theParams = RegParams.instance();
		Point p = GuiHelper.getFrameQuarterCenter(parent);
		// setLocation then moves the top-left corner to p. pack in the constructor later replaces
		// the 400 by 300 size with the panel's preferred size.
		this.setBounds(p.x - 200, p.y - 150, 400, 300);
		this.setLocation(p);	
	}
	
	/**
	 * Evaluates the action command of  the buttons
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {

		if (arg0.getActionCommand().equalsIgnoreCase(NoligcraPanel.BTNTXT_OK)){
			luminanceIdx = thePanel.getCbLuminanceImage().getSelectedIndex();
			rgbIdx = thePanel.getCbRGBImage().getSelectedIndex();
			
			if (luminanceIdx != rgbIdx) {
				okPressed = true;
			} else {
				new MsgBox(this, "Attention", "Selected images must not be identical.", true);
				return;
			}
			
		}

		if (arg0.getActionCommand().equalsIgnoreCase(NoligcraPanel.BTNTXT_CANCEL)){
			rgbIdx = -1;
			okPressed = false;
		}
		// Any action, Cancel included, hides and releases the dialog; Cancel also sets the RGB
		// index to -1.
		this.setVisible(false);
		this.dispose();		
	}

	
	public int getLuminanceIdx() {
		return luminanceIdx;
	}

	public void setLuminanceIdx(int luminanceIdx) {
		this.luminanceIdx = luminanceIdx;
	}

	public int getRgbIdx() {
		return rgbIdx;
	}

	public void setRgbIdx(int rgbIdx) {
		this.rgbIdx = rgbIdx;
	}

	public boolean isOkPressed() {
		return okPressed;
	}

	public void setOkPressed(boolean okPressed) {
		this.okPressed = okPressed;
	}
}
