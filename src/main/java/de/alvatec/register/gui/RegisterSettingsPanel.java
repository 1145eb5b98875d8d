package de.alvatec.register.gui;

import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.starfinder.StarFinderSettings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Panel for some registration settings.
 */
public class RegisterSettingsPanel extends JPanel implements ActionListener
{
	
	private static final long serialVersionUID = 8914911995391733828L;
	
	// static strings
	public static final String CHK_AUTO_MIN_BRIGHTNESS = "auto";
	
	// Components for StarFinderProperties
	private JComboBox cMaxNumstars;
	private JComboBox cTransformMode;
	private JComboBox cStarMinBrightness;
	private JComboBox cStarMaxBrightness;
	private JCheckBox chkAutoStarMinBrightness; // if selected, auto mode is used
	private JComboBox cRadius;
	private JComboBox cFWHMLowLimit;
	
	// Control of settings vaisibility
	private boolean showNumStars=true;
	private boolean showTransform=true;
	
	/*
	 * Constructors
	 */
	/**
	 * Without initial values, showNumStars,showTransform=true
	 */
	public RegisterSettingsPanel()
	{
		super();
		buildGUI();
		handleChkBoxState();
	}

	/**
	 * Without initial values
	 * @param showNumStars
	 * @param showTransform
	 */
	public RegisterSettingsPanel(boolean showNumStars, boolean showTransform)
	{
		super();
		this.showNumStars=showNumStars;
		this.showTransform=showTransform;
		buildGUI();
		handleChkBoxState();
	}
	
	/**
	 * With initial settings
	 * @param maxNumStars
	 * @param starFinderSettings
	 */
	public RegisterSettingsPanel(int maxNumStars, StarFinderSettings starFinderSettings)
	{
		super();
		buildGUI();
		// And fill with values
		cMaxNumstars.setSelectedItem((""+maxNumStars));
		cStarMinBrightness.setSelectedItem(""+starFinderSettings.getMinBrightnessRatio());
		chkAutoStarMinBrightness.setSelected(starFinderSettings.isAutoMinBrightnessRatio());
		cStarMaxBrightness.setSelectedItem(""+starFinderSettings.getMaxBrightnessRatio());
		cRadius.setSelectedItem((""+starFinderSettings.getRadius()));
		cFWHMLowLimit.setSelectedItem(""+starFinderSettings.getFwhmLowLimit());

		// setSelected above fires no ActionEvent, so the min-brightness enabled state has to be
		// synced here.
		handleChkBoxState();
	}

	
	// ***********************************************************
	// GUI
	// ***********************************************************
	
	protected void buildGUI()
	{
		// Six rows of three cells. Each hidden optional row subtracts one, so with both hidden the
		// grid has 4 rows.
		int gr = 6;// inital amount of row's of the grid
		JPanel dPanel = this;

		dPanel.setLayout(new SpringLayout());
		if (showNumStars)
		{
		dPanel.add(new JLabel("Number of stars:"));
		cMaxNumstars = new JComboBox();
		cMaxNumstars.addItem("50");
		cMaxNumstars.addItem("60");
		cMaxNumstars.addItem("75");
		cMaxNumstars.addItem("85");
		cMaxNumstars.addItem("90");
		cMaxNumstars.addItem("95");
		cMaxNumstars.addItem("100");
		cMaxNumstars.addItem("110");
		cMaxNumstars.addItem("120");
		cMaxNumstars.addItem("130");
		cMaxNumstars.addItem("140");
		cMaxNumstars.addItem("150");
		cMaxNumstars.addItem("175");
		cMaxNumstars.addItem("200");
		dPanel.add(cMaxNumstars);
		// Every row must add exactly three components, otherwise cells shift into the wrong row of
		// the compact grid.
		dPanel.add(new JLabel(""));// th third dummy element
		}
		else
			gr--;// one row of the grid is removed
		
		// Now I like to show the low star limit settings
		JLabel minbrLabel = new JLabel("Star min. brightness:");
		dPanel.add(minbrLabel);
		cStarMinBrightness = new JComboBox();
		cStarMinBrightness.addItem("0.0125");
		cStarMinBrightness.addItem("0.025");
		cStarMinBrightness.addItem("0.05");
		cStarMinBrightness.addItem("0.075");
		cStarMinBrightness.addItem("0.1");
		cStarMinBrightness.addItem("0.2");
		cStarMinBrightness.addItem("0.3");
		cStarMinBrightness.addItem("0.4");
		cStarMinBrightness.addItem("0.5");
		cStarMinBrightness.addItem("0.6");
		cStarMinBrightness.addItem("0.7");
		cStarMinBrightness.addItem("0.8");
		cStarMinBrightness.addItem("0.9");
		// Some Pinky fix to get readable size
		cStarMinBrightness.setPreferredSize(new Dimension(cStarMinBrightness.
														getPreferredSize().width,
														minbrLabel.getPreferredSize().height));
		
		dPanel.add(cStarMinBrightness);
		chkAutoStarMinBrightness = new JCheckBox(CHK_AUTO_MIN_BRIGHTNESS); 
		dPanel.add(chkAutoStarMinBrightness);
		chkAutoStarMinBrightness.addActionListener(this);

		dPanel.add(new JLabel("Star max. brightness:"));
		cStarMaxBrightness = new JComboBox();
		cStarMaxBrightness.addItem("0.5");
		cStarMaxBrightness.addItem("0.6");
		cStarMaxBrightness.addItem("0.7");
		cStarMaxBrightness.addItem("0.8");
		cStarMaxBrightness.addItem("0.9");
		cStarMaxBrightness.addItem("1.0");
		dPanel.add(cStarMaxBrightness);
		dPanel.add(new JLabel(""));// th third dummy element
		
		// FWHMLowLimit
		dPanel.add(new JLabel("FWHM low limit:"));
		cFWHMLowLimit = new JComboBox();
		cFWHMLowLimit.addItem("0.0");
		cFWHMLowLimit.addItem("1.0");
		cFWHMLowLimit.addItem("1.5");
		cFWHMLowLimit.addItem("2.0");
		cFWHMLowLimit.addItem("2.5");
		cFWHMLowLimit.addItem("3.0");
		dPanel.add(cFWHMLowLimit);
		dPanel.add(new JLabel(""));// th third dummy element

		// TRANSFORM MODE
		if (showTransform)
		{
			JLabel tr = new JLabel("Transform mode:");
			cTransformMode = new JComboBox();
			cTransformMode.addItem("Linear");
			// Only one mode is listed, so the selected index is always 0.
			cTransformMode.setSelectedItem("Linear");
			dPanel.add(tr);
			dPanel.add(cTransformMode);
			dPanel.add(new JLabel(""));// th third dummy element
		}
		else
			gr--;// one row of the layout is removed
		// RADIUS
		dPanel.add(new JLabel("Search radius:"));
		cRadius = new JComboBox();
		cRadius.addItem("7");
		cRadius.addItem("10");
		cRadius.addItem("15");
		cRadius.addItem("20");
		cRadius.addItem("25");
		cRadius.addItem("30");
		dPanel.add(cRadius);
		dPanel.add(new JLabel(""));// third dummy element

		// gr must equal the number of rows actually added above.
		SpringUtilities.makeCompactGrid(dPanel, gr, 3, // rows, cols
						3, 3,   	// initX, initY
						9, 7);    // xPad, yPad

	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(CHK_AUTO_MIN_BRIGHTNESS))
			handleChkBoxState();
	}
	
	@Override
	public void setEnabled(boolean en)
	{
		super.setEnabled(en);
		// Called from RegisterPanel when manual mode toggles.
		cFWHMLowLimit.setEnabled(en);
		// number of stars and transform mode may be hidden
		if (cMaxNumstars != null)
			cMaxNumstars.setEnabled(en);
		cRadius.setEnabled(en);
		cStarMinBrightness.setEnabled(en && !chkAutoStarMinBrightness.isSelected());
		cStarMaxBrightness.setEnabled(en);
		if (cTransformMode != null)
			cTransformMode.setEnabled(en);
		chkAutoStarMinBrightness.setEnabled(en);
	}


	/**
	 * Manage state of cStarMinBrightness according to chkAutoStarMinBrightness
	 */
	private void handleChkBoxState()
	{
		// When auto is selected, the combo value is not used, so the combo is disabled.
		cStarMinBrightness.setEnabled(!chkAutoStarMinBrightness.isSelected());
	}
	

	// ***********************************************************
	// Some gettersetter
	// ***********************************************************

	/**
	 * @return the cMaxNumstars
	 */
	public JComboBox getcMaxNumstars()
	{
		// Null when the panel was built with showNumStars false.
		return cMaxNumstars;
	}

	/**
	 * @param cMaxNumstars
	 *            the cMaxNumstars to set
	 */
	public void setcMaxNumstars(JComboBox cMaxNumstars)
	{
		this.cMaxNumstars = cMaxNumstars;
	}

	/**
	 * @return the cTransformMode
	 */
	public JComboBox getcTransformMode()
	{
		// Null when the panel was built with showTransform false.
		return cTransformMode;
	}

	/**
	 * @param cTransformMode
	 *            the cTransformMode to set
	 */
	public void setcTransformMode(JComboBox cTransformMode)
	{
		this.cTransformMode = cTransformMode;
	}

	/**
	 * @return the cStarMinBrightness
	 */
	public JComboBox getcStarMinBrightness()
	{
		return cStarMinBrightness;
	}

	/**
	 * @param cStarMinBrightness
	 *            the cStarMinBrightness to set
	 */
	public void setcStarMinBrightness(JComboBox cStarMinBrightness)
	{
		this.cStarMinBrightness = cStarMinBrightness;
	}

	/**
	 * @return the cStarMaxBrightness
	 */
	public JComboBox getcStarMaxBrightness()
	{
		return cStarMaxBrightness;
	}

	/**
	 * @param cStarMaxBrightness
	 *            the cStarMaxBrightness to set
	 */
	public void setcStarMaxBrightness(JComboBox cStarMaxBrightness)
	{
		this.cStarMaxBrightness = cStarMaxBrightness;
	}

	/**
	 * @return the cRadius
	 */
	public JComboBox getcRadius()
	{
		return cRadius;
	}

	/**
	 * @param cRadius
	 *            the cRadius to set
	 */
	public void setcRadius(JComboBox cRadius)
	{
		this.cRadius = cRadius;
	}

	/**
	 * @return the cFWHMLowLimit
	 */
	public JComboBox getcFWHMLowLimit()
	{
		return cFWHMLowLimit;
	}

	/**
	 * @return the chkAutoStarMinBrightness
	 */
	public JCheckBox getChkAutoStarMinBrightness()
	{
		return chkAutoStarMinBrightness;
	}

	/**
	 * @param chkAutoStarMinBrightness the chkAutoStarMinBrightness to set
	 */
	public void setChkAutoStarMinBrightness(JCheckBox chkAutoStarMinBrightness)
	{
		this.chkAutoStarMinBrightness = chkAutoStarMinBrightness;
	}
	
	// *************************************************************
	// Methods direct on the components
	// *************************************************************
	
	public void setRadius(int r)
	{
		cRadius.setSelectedItem(""+r);
	}
	
	public int getRadius()
	{
		// The combo is not editable, so the item is always one of the numeric strings listed in
		// buildGUI.
		return Integer.parseInt((String) cRadius.getSelectedItem());
	}
	
	public void setFWHMLowLimit(double fwhmLowLimit)
	{
		cFWHMLowLimit.setSelectedItem(""+fwhmLowLimit);
	}

	public double getFWHMLowLimits()
	{
		return Double.parseDouble((String)cFWHMLowLimit.getSelectedItem());
	}
	
	public void setStarMinBrightness(double br)
	{
		// Only takes effect if ""+br matches a listed item exactly. For example, 0.1 matches
		// "0.1", but 0.15 leaves the selection unchanged.
		cStarMinBrightness.setSelectedItem(""+br);
	}

	public double getStarMinBrightness()
	{
		return Double.parseDouble((String)cStarMinBrightness.getSelectedItem());
	}

	public void setStarMaxBrightness(double br)
	{
		cStarMaxBrightness.setSelectedItem(""+br);
	}

	public double getStarMaxBrightness()
	{
		return Double.parseDouble((String)cStarMaxBrightness.getSelectedItem());
	}
	
	public void setAutoStarMinBrightness(boolean autoMinBr)
	{
		chkAutoStarMinBrightness.setSelected(autoMinBr);
		// Programmatic setSelected does not trigger actionPerformed, so the combo state is updated
		// directly.
		handleChkBoxState();
	}
	
	public boolean isAutoStarMinBrightness()
	{
		return chkAutoStarMinBrightness.isSelected();
	}
}
