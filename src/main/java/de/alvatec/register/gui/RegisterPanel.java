/*
 * Lays out the register dialog's contents on top of the list panel from NormalizePanel: a manual
 * one-star checkbox, a RegisterSettingsPanel with the star-finder combo boxes, and four option
 * checkboxes. Both constructors store registerSettings before calling buildGUI, which reads it for
 * the initial checkbox states; they differ only in whether buttons are shown and which listener
 * receives them. The getters hand the components to RegisterDialog, which reads them back into the
 * settings on OK. Checking the manual box disables the automatic settings through actionPerformed.
 */
package de.alvatec.register.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.normalize.gui.NormalizePanel;
import de.alvatec.register.RegisterSettings;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Layout of RegisterDialog
 */
public class RegisterPanel extends NormalizePanel implements ActionListener
{

	/**
	 * Used as both the checkbox label and its action command, which actionPerformed compares
	 * against.
	 */
	private static final long serialVersionUID = -3573322189803699822L;
	public static final String ONE_STAR_COMET = "Manual one star/comet";
	
	// Start of components
	protected JCheckBox sameScale;
	protected JCheckBox upsample;
	protected JCheckBox normalize;
	protected JCheckBox manual1Star;
	protected JCheckBox bicubicInterpol;
	protected RegisterSettingsPanel registerSettingsPanel;
	protected RegParams theParams;
	protected RegisterSettings registerSettings;

	public RegisterPanel(RegisterSettings regSet,String[] st)
	{
		super();
		// Without buttons, no action listener is stored, so the caller must read the components
		// itself.
		showButtons=false;
		this.registerSettings=regSet;

		buildGUI(st);		
	}
	
	public RegisterPanel(RegisterSettings regSet, String[] st,ActionListener al)
	{
		super();
		showButtons=true;
		this.actionListener=al;
		this.registerSettings=regSet;
		
		buildGUI(st);
	}
		
	@Override
	protected void buildGUI(String[] st)
	{
		// theParams must be set here because the match and star-finder settings are read from it
		// below.
		theParams=RegParams.instance();
		super.buildGUI(st);
		getListlabel().setText("Images to register:");
		
		// Panel for manual mode, settings and option boxes
		JPanel dPan = new JPanel(new SpringLayout());
		// Always starts unchecked; it is not restored from any saved setting.
		manual1Star = new JCheckBox(ONE_STAR_COMET, false);
		manual1Star.addActionListener(this);
		dPan.add(manual1Star);
		// Empty label fills the second cell of the first row in the 2x2 grid.
		dPan.add(new JLabel(""));
		
		// Panel for Settings
		registerSettingsPanel=new RegisterSettingsPanel(theParams.getMatchSettings().getMaxNumStars(),
																	theParams.getStarFinderSettings());
		registerSettingsPanel.setBorder(GuiHelper.createBorder());


		// Boxes for upsample, scale, interpolation, normalize
		JPanel dPanel = new JPanel(new SpringLayout());

		// first upsample
		upsample = new JCheckBox("2x upsample", registerSettings.isUpsample2x());
		dPanel.add(upsample);

		// secondly Scale
		sameScale = new JCheckBox("Same scale", theParams.getMatchSettings().isSameScale());
		dPanel.add(sameScale);

		// thirdly bicubic Interpolation
		bicubicInterpol = new JCheckBox("bicubic Interpolation", registerSettings.isBicubicInterpol());
		dPanel.add(bicubicInterpol);

		// last normalize
		normalize = new JCheckBox("normalize background", registerSettings.isNormalizeBgnd());
		dPanel.add(normalize);
		
		dPanel.setBorder(GuiHelper.createBorder());


		// Four rows by one column, matching the four checkboxes added above in this order.
		SpringUtilities.makeCompactGrid(dPanel, 4, 1,       //rows, cols
				3, 3,        //initX, initY
				9, 7);       //xPad, yPad

		
		// zusammensetzen
		dPan.add(registerSettingsPanel);
		dPan.add(dPanel);

		SpringUtilities.makeCompactGrid(dPan, 2, 2,       		           //rows, cols
				3, 3,        //initX, initY
				9, 7);       //xPad, yPad

		add(dPan, BorderLayout.CENTER);
		add(new JLabel(" "), BorderLayout.EAST);
		add(new JLabel(" "), BorderLayout.WEST);

	}
	

	// *************************************************************
	// Getter, setter
	// *************************************************************


	/**
	 * @return the sameScale
	 */
	public JCheckBox getSameScale()
	{
		return sameScale;
	}

	/**
	 * @return the upsample
	 */
	public JCheckBox getUpsample()
	{
		return upsample;
	}

	/**
	 * @return the normalize
	 */
	public JCheckBox getNormalize()
	{
		return normalize;
	}


	/**
	 * @return the manual1Star
	 */
	public JCheckBox getManual1Star()
	{
		return manual1Star;
	}	
	/**
	 * @return the bicubicInterpol
	 */
	public JCheckBox getBicubicInterpol()
	{
		return bicubicInterpol;
	}
	
	/*
	 * Next methods just refer to registerSettingsPanel
	 */

	public JComboBox getCMaxNumstars()
	{
		// Returns null if the settings panel was built with showNumStars false; the constructor
		// used above always shows it.
		return registerSettingsPanel.getcMaxNumstars();
	}
	
	public JComboBox getCTransformMode()
	{
		return registerSettingsPanel.getcTransformMode();
	}
	
	public JComboBox getCStarMinBrightness()
	{
		return registerSettingsPanel.getcStarMinBrightness();
	}
	
	public JComboBox getCStarMaxBrightness()
	{
		return registerSettingsPanel.getcStarMaxBrightness();
	}
	
	public JComboBox getCRadius()
	{
		return registerSettingsPanel.getcRadius();
	}
	
	public JCheckBox getChkAutoMinBrightness()
	{
		return registerSettingsPanel.getChkAutoStarMinBrightness();
	}

	public JComboBox getcFWHMLowLimit()
	{
		return registerSettingsPanel.getcFWHMLowLimit();
	}

	/*
	 * Event methods
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Manual mode disables the automatic registration settings
		if (e.getActionCommand().equals(ONE_STAR_COMET))
		{
			// RegisterSettingsPanel.setEnabled switches every combo box, but keeps the minimum
			// brightness box disabled while its auto checkbox is selected.
			registerSettingsPanel.setEnabled(!manual1Star.isSelected());
		}
		
	}




}
