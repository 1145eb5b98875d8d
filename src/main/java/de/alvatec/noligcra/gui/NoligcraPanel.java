/*
 * Builds the selection form for a luminance and an RGB image: one row holding a label and a combo
 * box for each. Both boxes are filled from the same name array, so their indices refer to the same
 * list. The constructor given an ActionListener adds Ok and Cancel buttons wired to it; the other
 * shows a blank label instead. Getters expose the combo boxes so a dialog can read the selected
 * indices.
 */
package de.alvatec.noligcra.gui;

import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

/**
 * Panel, which holds the GUI elements for non linear gradation color retrieval
 *
 */
public class NoligcraPanel extends JPanel {

	private static final long serialVersionUID = -2220341308484731445L;

	public static final String BTNTXT_OK = "Ok";
	public static final String BTNTXT_CANCEL = "Cancel";

	/**
	 * Most entries a combo box drop-down shows before it scrolls.
	 */
	private static final int ROWS = 20;
	
	protected JComboBox cbLuminanceImage;
	protected JComboBox cbRGBImage;
	
	/**
	 * Read only inside buildGUI, so it takes effect only when set before the GUI is built, as both
	 * constructors do.
	 */
	protected boolean showButtons;
	
	protected ActionListener actionListener;
	
	
	public NoligcraPanel(String[] items) {
		super();
		
		showButtons = false;
		buildGUI(items);
	}
	
	public NoligcraPanel(String[] items, ActionListener al){
		super();
		
		showButtons = true;
		actionListener = al;
		
		buildGUI(items);
	}
	
	/**
	 * Builds the GUI elements of the panel
	 * @param items Items to be added to the combo boxes
	 */
	protected void buildGUI(String[] items) {
		if (items == null) {
			// A null array becomes empty, which gives two empty combo boxes.
			items = new String[0];
		}
		this.setLayout(new BorderLayout());
		
		JPanel main = new JPanel();
		main.setLayout(new SpringLayout());
		
		JPanel pLblLumImg = new JPanel();
		JPanel pCbLumImg = new JPanel();
		JLabel lblLum = new JLabel("Luminance Frame:");
		lblLum.setHorizontalAlignment(JLabel.LEFT);
		pLblLumImg.add(lblLum);
		main.add(pLblLumImg);
		
		cbLuminanceImage = new JComboBox(items);
		cbLuminanceImage.setMaximumRowCount(ROWS);
		pCbLumImg.add(cbLuminanceImage);
		main.add(pCbLumImg);		
		
		JPanel pLblRgbImg = new JPanel();
		JScrollPane scr = new JScrollPane();
		JLabel lblRGB = new JLabel("RGB Image:");
		cbRGBImage = new JComboBox(items);
		cbRGBImage.setMaximumRowCount(ROWS);
		pLblRgbImg.add(lblRGB);			
		main.add(pLblRgbImg);	
		scr.getViewport().setView(cbRGBImage);
		main.add(scr);
		
		// Arranges the four cells added to main, the two labels and the two boxes, as one row of
		// four columns.
		SpringUtilities.makeCompactGrid(main, 1, 4, 3, 3, 9, 7);
		
		this.add(main, BorderLayout.NORTH);
		
		if (showButtons){
			JPanel buttons = new JPanel();
			JButton okButton = new JButton(BTNTXT_OK);
			JButton cancelButton = new JButton(BTNTXT_CANCEL);
	
			buttons.add(okButton);
			buttons.add(cancelButton);
	
			this.add(buttons, BorderLayout.SOUTH);
			
			// Both buttons share one listener, which tells them apart by action command. A
			// JButton's command defaults to its text, BTNTXT_OK or BTNTXT_CANCEL.
			okButton.addActionListener(actionListener);
			cancelButton.addActionListener(actionListener);
		} else {
			this.add(new JLabel(" "), BorderLayout.SOUTH);
		}
	}

	public JComboBox getCbLuminanceImage() {
		return cbLuminanceImage;
	}

	public void setCbLuminanceImage(JComboBox cbLuminanceImage) {
		this.cbLuminanceImage = cbLuminanceImage;
	}

	public JComboBox getCbRGBImage() {
		return cbRGBImage;
	}

	public void setCbRGBImage(JComboBox cbRGBImage) {
		this.cbRGBImage = cbRGBImage;
	}

	public boolean isShowButtons() {
		return showButtons;
	}

	public void setShowButtons(boolean showButtons) {
		this.showButtons = showButtons;
	}
	
}
