/*
 * Swing panel for choosing between the standard DSLR Bayer pattern and a custom one. The custom
 * pattern is given by two checkboxes: first row red and first pixel green. The two radio buttons
 * share a ButtonGroup, so exactly one mode is selected once init has applied the settings. The
 * checkboxes are enabled only while Custom is selected. The constructor fills the widgets from
 * DebayerSettings, and the getters report the live widget state. The two sub-panels are stacked or
 * placed side by side depending on the vertical flag.
 */
package de.alvatec.raw.debayer.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.raw.debayer.DebayerSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

/**
 * Panel Methodenauswahl
 * 
 * 
 */
public class RawDeBayerMethodPanel extends JPanel implements ActionListener {

	/**
	 * Konstanten
	 */
	private static final String RB_STANDARD_TXT = "Standard DSLR";
	
	/**
	 * As with the standard text, this label is also the radio button's action command checked in
	 * actionPerformed.
	 */
	private static final String RB_CUSTOM_TXT = "Custom";
	
	private DebayerSettings rawDebayerParams;

	private ButtonGroup bgDebayerMethod;

	private JRadioButton rbStandardDSLR;

	private JRadioButton rbCustom;
	
	private JCheckBox chkFirstRowRed;

	private JCheckBox chkFirstPixGreen;

	// -------------------------------------------------------------------------

	/**
	 * Ctor bekommt Parameter
	 * 
	 * @param rawDebayerParams
	 * @param vertical
	 */
	public RawDeBayerMethodPanel(DebayerSettings rawDebayerParams, boolean vertical) {

		this.rawDebayerParams = rawDebayerParams;
		buildGUI(vertical);
		init();
	}

	// -------------------------------------------------------------------------

	/**
	 * GUI bauen
	 */
	private void buildGUI(boolean vertical) {

		setLayout(new SpringLayout());
		
		JPanel panelMethod = new JPanel(new SpringLayout());
		
		bgDebayerMethod = new ButtonGroup();
		
		rbStandardDSLR = new JRadioButton(RB_STANDARD_TXT);
		bgDebayerMethod.add(rbStandardDSLR);
		rbCustom = new JRadioButton(RB_CUSTOM_TXT);
		bgDebayerMethod.add(rbCustom);
		
		panelMethod.add(rbStandardDSLR);
		panelMethod.add(rbCustom);
		
		panelMethod.setBorder(GuiHelper.createBorder());

		// Each sub-panel is a 2 by 1 grid holding exactly two components.
		SpringUtilities.makeCompactGrid(panelMethod, 2, 1, // rows, cols
				3, 3, // initX, initY
				3, 3); // xPad, yPad
		
		
		JPanel panelPixel = new JPanel(new SpringLayout());
		
		chkFirstRowRed = new JCheckBox("First row contains red pixel");
		chkFirstPixGreen = new JCheckBox("First pixel of first row is green");
		
		panelPixel.add(chkFirstRowRed);
		panelPixel.add(chkFirstPixGreen);
		panelPixel.setBorder(GuiHelper.createBorder());
		
		SpringUtilities.makeCompactGrid(panelPixel, 2, 1, // rows, cols
				3, 3, // initX, initY
				3, 3); // xPad, yPad

		this.add(panelMethod);
		this.add(panelPixel);
		
		// Layouten
		if (vertical) {
		SpringUtilities.makeCompactGrid(this, 2, 1, // rows, cols
				3, 3, // initX, initY
				3, 3); // xPad, yPad
		} else {
			SpringUtilities.makeCompactGrid(this, 1, 2, // rows, cols
					3, 3, // initX, initY
					3, 3); // xPad, yPad
		}
	}

	// -------------------------------------------------------------------------

	public void actionPerformed(ActionEvent ae) {
		
		// Both branches do the same thing: the checkboxes follow the Custom button, which the
		// ButtonGroup has already updated when this event arrives.
		if (ae.getActionCommand().equals(RB_STANDARD_TXT)) {
			chkFirstPixGreen.setEnabled(rbCustom.isSelected());
			chkFirstRowRed.setEnabled(rbCustom.isSelected());
		}
		else if (ae.getActionCommand().equals(RB_CUSTOM_TXT)) {
			chkFirstPixGreen.setEnabled(rbCustom.isSelected());
			chkFirstRowRed.setEnabled(rbCustom.isSelected());
		}
	}
	
	// -------------------------------------------------------------------------

	private void init() {
		
		rbStandardDSLR.addActionListener(this);
		rbCustom.addActionListener(this);
		
		// setSelected fires no ActionEvent, so the checkbox enabled state is set explicitly after
		// the selection.
		rbCustom.setSelected(rawDebayerParams.isCustom());
		rbStandardDSLR.setSelected(!rawDebayerParams.isCustom());
		chkFirstPixGreen.setEnabled(rbCustom.isSelected());
		chkFirstRowRed.setEnabled(rbCustom.isSelected());
		chkFirstPixGreen.setSelected(rawDebayerParams.isFirstPixGreen());
		chkFirstRowRed.setSelected(rawDebayerParams.isFirstRowRed());
	}

	// -------------------------------------------------------------------------

	public void setEnabled(boolean enabled) {
		
		// Only the child widgets are switched, because super.setEnabled is not called.
		rbCustom.setEnabled(enabled);
		rbStandardDSLR.setEnabled(enabled);
		
		// Re-enabling ties the checkboxes to the Custom selection again instead of enabling them
		// unconditionally.
		if (enabled) {
			chkFirstPixGreen.setEnabled(rbCustom.isSelected());
			chkFirstRowRed.setEnabled(rbCustom.isSelected());
		}
		else {
			chkFirstPixGreen.setEnabled(false);
			chkFirstRowRed.setEnabled(false);
		}
	}
	
	// -------------------------------------------------------------------------

	public boolean isDebayerCustom() {
		return rbCustom.isSelected();
	}

	// -------------------------------------------------------------------------
	
	public boolean isDebayerFirstRowRed() {
		// Returns the checkbox state even in standard mode. RawDebayerHandler overrides both
		// pattern flags when custom is off.
		return chkFirstRowRed.isSelected();
	}

	// -------------------------------------------------------------------------
	
	public boolean isDebayerFirstPixGreen() {
		return chkFirstPixGreen.isSelected();
	}

	// -------------------------------------------------------------------------
	
}
