package de.alvatec.platesolve.gui;

import de.alvatec.catalog.Coordinate;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.platesolve.PlateSolveSettings;
import de.alvatec.register.gui.RegisterSettingsPanel;
import de.alvatec.util.RegParams;
import de.alvatec.util.Validator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * GUI for "plate solving" settings dialog. 
 * 
 *
 */
public class PlateSolvePanel extends JPanel implements ActionListener{

	private static final long serialVersionUID = 2466696933313115781L;
	public static final String RB_USE_OBJECT_NAME = "Use object name";
	public static final String RB_USE_COORDINATES_MANUAL = "Use manual coordinates";
	public static final String RB_USE_COORDINATES_FITS = "Use coordinates from FITS header";
	public static final String CHK_TXT_AUTO = "auto";
	public static final String CHK_TXT_FOVFITS = "Use FOV from FITS header";
	private JTextField tfObjectName;
	private JTextField tfRaHH;
	private JTextField tfRaMM;
	private JTextField tfRaSS;
	private JTextField tfDeDD;
	private JTextField tfDeMM;
	private JTextField tfDeSS;
	private JTextField tfFOV;
	private RegisterSettingsPanel rsPanel;
	private ButtonGroup bgObjectNameVsCoords;
	private JRadioButton rbObjectName;
	private JRadioButton rbCoordinatesManual;
	private JRadioButton rbCoordinatesFits;
	private JPanel jpRaDec;
	private JLabel jlICRA;
	private JLabel jlICDE;
	private JLabel jlObjectName;
	private JComboBox<Integer> cbCatLimMag;
	private JCheckBox chkCatLimMagAuto;
	private JCheckBox chkFOVFromFits;
	private boolean enableCoordFits;
	private boolean enableFOVFits;
	protected PlateSolveSettings settings;
	/* access to program parameters */
	protected RegParams theParams = RegParams.instance();
	
	/**
	 * The settings object is kept by reference. updateSettings changes the caller's instance
	 * directly.
	 */
	public PlateSolvePanel(PlateSolveSettings settings,boolean enableCoordFits,boolean enableFOVFits)
	{
		this.settings = settings;
		this.enableCoordFits = enableCoordFits;
		this.enableFOVFits = enableFOVFits;
		buildGUI();
	}
	
	protected void buildGUI()
	{
		setLayout(new SpringLayout());
		/* radio buttons to select if object name or coordinates are used */
		add(buildRadioButtonPanel());
		/* input for object name */
		add(buildObjectNamePanel());
		/* manual RA/DEC input */
		jpRaDec = buildCoordinatePanel();
		add(jpRaDec);
		/* FOV selection */
		add(buildFOVPanel());
		/* catalog limiting magnitude selection */
		add(buildCatalogLimMagPanel());
		/* panel to change star finder settings */
		rsPanel = new RegisterSettingsPanel(theParams.getBvMaxNumStars(), 
				theParams.getBvStarFinderSettings());
		rsPanel.setBorder(GuiHelper.createBorder());
		add(rsPanel);
		/* finalize grid layout of top-level panel */
		SpringUtilities.makeCompactGrid(this,
			6, 1, //rows, cols
            3, 3,        //initX, initY
            5, 10);       //xPad, yPad
		/* set initial state of radio buttons */
		handleRadioButtonState();
	}
	
	protected JPanel buildCatalogLimMagPanel()
	{
		/* create panel and layout */
		JPanel panel = new JPanel(new SpringLayout());
		/* create combo box with the appropriate values */
		Integer[] vals = new Integer[16];
		// Fills 16 slots with magnitudes 4..19, e.g. i=4 goes to index 0 and i=19 to index 15.
		for(int i=4;i<20;i++) vals[i-4] = i;	
		cbCatLimMag = new JComboBox<Integer>(vals);
		// On a non-editable JComboBox, an item not in the list leaves the selection unchanged. So
		// a stored magnitude outside 4..19 is not shown.
		cbCatLimMag.setSelectedItem(settings.getCatLimMag());
		panel.add(new JLabel("Catalog limiting mag"));
		panel.add(cbCatLimMag);
		/* auto mode CheckBox */
		chkCatLimMagAuto = new JCheckBox("auto");
		chkCatLimMagAuto.setSelected(settings.isCatLimMagAuto());
		panel.add(chkCatLimMagAuto);
		/* layout */
		SpringUtilities.makeCompactGrid(panel,
				1, 3, //rows, cols
	            3, 3,        //initX, initY
	            5, 7);  
		panel.setBorder(GuiHelper.createBorder());
		return panel;
	}
	
	protected JPanel buildFOVPanel()
	{
		/* create panel and layout */
		JPanel panel = new JPanel(new SpringLayout());
		/* text input for FOV */
		panel.add(new JLabel("Image FOV (arcmin)"));
		// The int is turned into text by concatenation. Integer.parseInt in updateSettings reads
		// it back and throws NumberFormatException if the text is not an int.
		tfFOV = new JTextField(""+settings.getImgFOV(),4);
		panel.add(tfFOV);
		/* checkbox to use FOV from FITS header */
		chkFOVFromFits = new JCheckBox(CHK_TXT_FOVFITS);
		// The box is ticked only if the caller enabled FITS FOV. A stored true is shown as false
		// otherwise, and updateSettings then writes false back.
		chkFOVFromFits.setSelected(settings.isUseFOVFromFitsHeader()&&enableFOVFits);
		chkFOVFromFits.setEnabled(enableFOVFits);
		// A JCheckBox's action command defaults to its text, so actionPerformed recognises this
		// box only while its label stays CHK_TXT_FOVFITS. The same applies to the three radio
		// buttons and their RB_ constants.
		chkFOVFromFits.addActionListener(this);
		panel.add(chkFOVFromFits);
		panel.add(new JLabel(""));
		/* layout the panel */
		SpringUtilities.makeCompactGrid(panel,
			2, 2, //rows, cols
            3, 3,        //initX, initY
            5, 7);       //xPad, yPad    
		panel.setBorder(GuiHelper.createBorder());
		return panel;
	}
	
	protected JPanel buildObjectNamePanel()
	{
		/* create panel and layout */
		JPanel panel = new JPanel(new SpringLayout());
		/* label with description */
		jlObjectName = new JLabel("Object name");
		panel.add(jlObjectName);
		/* object name text input field */
		tfObjectName = new JTextField(settings.getObjectName());
		panel.add(tfObjectName);
		/* layout */
		SpringUtilities.makeCompactGrid(panel,
			1, 2, //rows, cols
            3, 3,        //initX, initY
            5, 7);       //xPad, yPad   
		panel.setBorder(GuiHelper.createBorder());
		return panel;
	}
	
	protected JPanel buildCoordinatePanel()
	{
		/* create coordinate object for conversion into strings */
		Coordinate coord = new Coordinate(settings.getCentRA(),settings.getCentDE());
		/* create panel with appropriate layout */
		JPanel panel = new JPanel(new SpringLayout());
		/* row for RA */
		jlICRA = new JLabel("Image center RA (HH MM SS)");
		panel.add(jlICRA);
		tfRaHH = new JTextField(coord.getRaHH(),2);
		panel.add(tfRaHH);
		tfRaMM = new JTextField(coord.getRaMM(),2);
		panel.add(tfRaMM);
		tfRaSS = new JTextField(coord.getRaSS(),2);
		panel.add(tfRaSS);
		/* row for DE */
		jlICDE = new JLabel("Image center Dec (DD MM SS)");
		panel.add(jlICDE);
		// One column wider than the RA fields, to leave room for a sign.
		tfDeDD = new JTextField(coord.getDeDD(),3);
		panel.add(tfDeDD);
		tfDeMM = new JTextField(coord.getDeMM(),2);
		panel.add(tfDeMM);
		tfDeSS = new JTextField(coord.getDeSS(),2);
		panel.add(tfDeSS);
		/* layout the panel */
		SpringUtilities.makeCompactGrid(panel,
			2, 4, //rows, cols
            3, 3,        //initX, initY
            5, 7);       //xPad, yPad       
		panel.setBorder(GuiHelper.createBorder());
		return panel;
	}
	
	protected JPanel buildRadioButtonPanel()
	{
		/* create panel with layout */
		JPanel panel = new JPanel(new SpringLayout());
		/* radio button for object search */
		rbObjectName = new JRadioButton(RB_USE_OBJECT_NAME);	
		/* radio button to enter coordinates manually */
		rbCoordinatesManual = new JRadioButton(RB_USE_COORDINATES_MANUAL);
		/* radio button to use coordinates from FITS header */
		rbCoordinatesFits = new JRadioButton(RB_USE_COORDINATES_FITS);
		rbCoordinatesFits.setEnabled(enableCoordFits);
		/* init button group and add all three radio buttons */
		bgObjectNameVsCoords = new ButtonGroup();
		bgObjectNameVsCoords.add(rbObjectName);
		bgObjectNameVsCoords.add(rbCoordinatesManual);
		bgObjectNameVsCoords.add(rbCoordinatesFits);
		/* choose general mode from settings */
		rbObjectName.setSelected(settings.isUseObjectName());
		rbCoordinatesManual.setSelected(!settings.isUseObjectName());
		// The FITS button is set last. When isUseCoordFromFitsHeader is true, the ButtonGroup
		// deselects whichever of the other two was just selected, so FITS mode wins.
		rbCoordinatesFits.setSelected(settings.isUseCoordFromFitsHeader());
		/* add action listener */
		rbObjectName.addActionListener(this);
		rbCoordinatesManual.addActionListener(this);
		rbCoordinatesFits.addActionListener(this);
		/* add button to panel */
		panel.add(rbObjectName);
		panel.add(rbCoordinatesManual);
		panel.add(rbCoordinatesFits);
		/* layout the panel */
		SpringUtilities.makeCompactGrid(panel,
			3, 1, //rows, cols
            3, 3,        //initX, initY
            5, 5);       //xPad, yPad	
		panel.setBorder(GuiHelper.createBorder());
		return panel;
	}
	
	/**
	 * Writes all values from the input elements into the corresponding settings object.
	 */
	public void updateSettings()
	{
		/* FOV */
		if(!chkFOVFromFits.isSelected()) settings.setImgFOV(Integer.parseInt(tfFOV.getText()));
		/* =========================================================
		 * copy settings from register panel into program settings 
		 * =========================================================
		 */
		/* minimum brightness ratio */
		double minBri = Double.parseDouble(
				(String)rsPanel.getcStarMinBrightness().getSelectedItem());
		/* maximum brightness ratio */
		double maxBri = Double.parseDouble(
				(String)rsPanel.getcStarMaxBrightness().getSelectedItem());
		// Star-finder values go into the shared RegParams instance, not into this panel's settings
		// object.
		theParams.getBvStarFinderSettings().setMinBrightnessRatio(minBri);
		theParams.getBvStarFinderSettings().setMaxBrightnessRatio(maxBri);
		/* auto star min brightness */
		theParams.getBvStarFinderSettings().setAutoMinBrightnessRatio(
				rsPanel.getChkAutoStarMinBrightness().isSelected());
		/* star detection FWHM limit */
		theParams.getBvStarFinderSettings().setFwhmLowLimit(Double.parseDouble(
			(String)rsPanel.getcFWHMLowLimit().getSelectedItem()));	
		/* star finder radius */
		theParams.getBvStarFinderSettings().setRadius(Integer.parseInt(
				(String)rsPanel.getcRadius().getSelectedItem()));
		/* max. number of stars to detect per image */
		theParams.setBvMaxNumStars(Integer.parseInt(
				(String)rsPanel.getcMaxNumstars().getSelectedItem()));
		// FITS mode is stored as useObjectName false plus useCoordFromFitsHeader true, not as a
		// value of its own.
		settings.setUseObjectName(rbObjectName.isSelected());

		/* is coordinate from fits header used? */
		settings.setUseCoordFromFitsHeader(rbCoordinatesFits.isSelected());
		/* is FITS header FOV used? */
		settings.setUseFOVFromFitsHeader(chkFOVFromFits.isSelected());
		/* use auto catalog limiting magnitude? */
		settings.setCatLimMagAuto(chkCatLimMagAuto.isSelected());
		/* get catalog limiting magnitude from GUI */
		settings.setCatLimMag((Integer)cbCatLimMag.getSelectedItem());
		/* identify source of center coordinates */
		if(rbObjectName.isSelected())
		{
			/* copy object name */			
			settings.setObjectName(tfObjectName.getText());				
		}
		else
		{
			// This branch runs in manual and in FITS mode. In FITS mode the disabled fields still
			// hold their last text, and that text is written to centRA/centDE.
			Coordinate c = new Coordinate(tfRaHH.getText(),tfRaMM.getText(),
					tfRaSS.getText(),tfDeDD.getText(),tfDeMM.getText(),tfDeSS.getText());
			// c.x goes to centRA and c.y to centDE. In object-name mode both are left unchanged.
			settings.setCentRA(c.x);
			settings.setCentDE(c.y);
		}
	}
	
	/**
	 * 
	 * @return null if all inputs are valid, list of strings with error messages otherwise
	 */
	public List<String> validateInputs()
	{
		/* init error vars */
		int errcount = 0;
		// errcount always equals errors.size(). The list is swapped for null when it is empty.
		List<String> errors = new ArrayList<String>();
		/* if object name is chosen, check length of the string */
		if(rbObjectName.isSelected())
		{
			// Rejects empty and one-character names.
			if (tfObjectName.getText().length() < 2)
			{
				errcount++;
				errors.add("Please enter a valid object name.");
			}
		}
		/* if manual coordinates are specified, check each input */
		else if (rbCoordinatesManual.isSelected())
		{
			/* check RA */
			if(!Validator.validate(tfRaHH.getText(), "[0-2]?[0-9]", 0, 23))
			{ errcount++; errors.add("Please enter a valid value for RA HH (0-23)."); }
			// Each field is checked against both a digit pattern and a numeric range, and every
			// failure adds its own message.
			if(!Validator.validate(tfRaMM.getText(), "[0-5]?[0-9]", 0, 59))
			{ errcount++; errors.add("Please enter a valid value for RA MM (0-59)."); }
			if(!Validator.validate(tfRaSS.getText(), "[0-6]?[0-9]", 0, 59))
			{ errcount++; errors.add("Please enter a valid value for RA SS (0-59)."); }
			/* check DEC */
			if(!Validator.validate(tfDeDD.getText(), "[+-]?[0-9]?[0-9]", -89, 89))
			{ errcount++; errors.add("Please enter a valid value for DE DD (-89-89)."); }
			if(!Validator.validate(tfDeMM.getText(), "[0-5]?[0-9]", 0, 59))
			{ errcount++; errors.add("Please enter a valid value for DE MM (0-59)."); }
			if(!Validator.validate(tfDeSS.getText(), "[0-6]?[0-9]", 0, 59))
			{ errcount++; errors.add("Please enter a valid value for DE SS (0-60).");}
		}
		/* check FOV */
		String fov = tfFOV.getText();
		// The FOV text is checked only when the FITS FOV box is unticked. The pattern allows at
		// most three digits, with a range of 5..999.
		if(!chkFOVFromFits.isSelected()&&!Validator.validate(fov, "[0-9]?[0-9]?[0-9]", 5, 999))
		{
			errcount++;
			errors.add("Please enter a valid value for FOV (5-999).");
		}
		/* no errors found? */
		if(errcount == 0)
		{
			// Callers test for null, not for an empty list, to see that all inputs are valid.
			errors = null;
		}	
		return errors;
	}

	/**
	 * All four commands lead to the same refresh, so a click on any radio button or on the FITS
	 * FOV box updates which fields are enabled.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		/* if one of the radio buttons was selected */
		if (e.getActionCommand().equals(RB_USE_OBJECT_NAME))
		{
			handleRadioButtonState();
		}
		else if (e.getActionCommand().equals(RB_USE_COORDINATES_MANUAL))
		{
			handleRadioButtonState();
		}
		else if (e.getActionCommand().equals(RB_USE_COORDINATES_FITS))
		{
			handleRadioButtonState();
		}
		else if (e.getActionCommand().equals(CHK_TXT_FOVFITS))
		{
			handleRadioButtonState();
		}
	}

	/**
	 * Disables/enables controls depending of radio button state
	 */
	public void handleRadioButtonState()
	{
		/* object name mode */
		if (rbObjectName.isSelected())
		{
			/* disable all RA/DE controls */
			enableRaDecControls(false);
			/* enable object name control */
			enableObjectNameControls(true);
		}
		/* RA/DEC mode */
		else if(rbCoordinatesManual.isSelected())
		{
			/* enable all RA/DE controls */
			enableRaDecControls(true);
			/* disable object name control */
			enableObjectNameControls(false);
		}
		else
		{
			/* disable all RA/DE controls */
			enableRaDecControls(false);
			/* disable object name control */
			enableObjectNameControls(false);		
		}
		/* disable FOV text field if FITS header is used */
		tfFOV.setEnabled(!chkFOVFromFits.isSelected());
	}
	
	/**
	 * The row labels are greyed together with the six fields, so the whole RA/Dec block looks
	 * inactive.
	 */
	public void enableRaDecControls(boolean enable)
	{
		tfRaHH.setEnabled(enable);
		tfRaMM.setEnabled(enable);
		tfRaSS.setEnabled(enable);
		tfDeDD.setEnabled(enable);
		tfDeMM.setEnabled(enable);
		tfDeSS.setEnabled(enable);
		jlICRA.setEnabled(enable);
		jlICDE.setEnabled(enable);
	}
	
	public void enableObjectNameControls(boolean enable)
	{
		tfObjectName.setEnabled(enable);
		jlObjectName.setEnabled(enable);
	}
	
	/**
	 * Sets the FOV value in the text input element.
	 * @param fov New FOV in arcminutes.
	 */
	public void setFOV(int fov)
	{
		tfFOV.setText(""+fov);
	}

	public JTextField getTfRaHH() {
		return tfRaHH;
	}

	/**
	 * Only the reference changes. The panel keeps showing the field added in buildCoordinatePanel,
	 * while later reads and enable calls go to the new one. The other field setters behave the
	 * same way.
	 */
	public void setTfRaHH(JTextField tfRaHH) {
		this.tfRaHH = tfRaHH;
	}

	public JTextField getTfRaMM() {
		return tfRaMM;
	}

	public void setTfRaMM(JTextField tfRaMM) {
		this.tfRaMM = tfRaMM;
	}

	public JTextField getTfRaSS() {
		return tfRaSS;
	}

	public void setTfRaSS(JTextField tfRaSS) {
		this.tfRaSS = tfRaSS;
	}

	public JTextField getTfDeDD() {
		return tfDeDD;
	}

	public void setTfDeDD(JTextField tfDeDD) {
		this.tfDeDD = tfDeDD;
	}

	public JTextField getTfDeMM() {
		return tfDeMM;
	}

	public void setTfDeMM(JTextField tfDeMM) {
		this.tfDeMM = tfDeMM;
	}

	public JTextField getTfDeSS() {
		return tfDeSS;
	}

	public void setTfDeSS(JTextField tfDeSS) {
		this.tfDeSS = tfDeSS;
	}

	public JTextField getTfFOV() {
		return tfFOV;
	}

	public void setTfFOV(JTextField tfFOV) {
		this.tfFOV = tfFOV;
	}

	public JTextField getTfObjectName() {
		return tfObjectName;
	}

	public void setTfObjectName(JTextField tfObjectName) {
		this.tfObjectName = tfObjectName;
	}

	public JRadioButton getRbObjectName() {
		return rbObjectName;
	}

	public void setRbObjectName(JRadioButton rbObjectName) {
		this.rbObjectName = rbObjectName;
	}

	/**
	 * Returns the manual-coordinates button, not the FITS one.
	 */
	public JRadioButton getRbCoordinates() {
		return rbCoordinatesManual;
	}

	public void setRbCoordinates(JRadioButton rbCoordinates) {
		this.rbCoordinatesManual = rbCoordinates;
	}

	public JCheckBox getChkFOVFromFits() {
		return chkFOVFromFits;
	}

	
	
}
