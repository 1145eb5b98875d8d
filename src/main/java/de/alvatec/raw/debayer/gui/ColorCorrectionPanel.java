/*
 * Swing panel for editing the colour-correction scaling factors and offsets of a DebayerSettings
 * object. It can also mark each group as automatic. The constructor builds an 11 by 2 SpringLayout
 * grid and fills it from the settings. Each auto checkbox disables its three spinners through
 * checkStatus. Values go back into a settings object only when updateParams is called. The getters
 * read the spinners directly.
 */
package de.alvatec.raw.debayer.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.raw.debayer.DebayerSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

/**
 * Panel mit Optionen zur Farbkorrektur mit mehreren Farbskalierungs-Faktoren
 * für jede Farbe
 * 
 * 
 */
public class ColorCorrectionPanel extends JPanel implements ActionListener {

	/**
	 * Factor spinners accept 0 to 300 and offset spinners accept -3000 to 3000, both in steps of
	 * 1.
	 */
	private JSpinner spRed;
	private JSpinner spGreen;
	private JSpinner spBlue;
	private JSpinner spOsRed;
	private JSpinner spOsGreen;
	private JSpinner spOsBlue;
	private JCheckBox chkAutoFactors;
	private JCheckBox chkAutoOffset;

	private DebayerSettings rawDebayerParams;

	/**
	 * These texts are the checkbox labels and also their action commands, because a JCheckBox's
	 * action command defaults to its text. actionPerformed compares against these same strings.
	 */
	private static String CHK_AUTO_SCALING = "Auto scaling";

	private static String CHK_AUTO_OFFSET = "Auto offset";

	// -------------------------------------------------------------------------

	/**
	 * Ctor
	 * 
	 * @param rawDebayerParams
	 */
	public ColorCorrectionPanel(DebayerSettings rawDebayerParams) {
		this.rawDebayerParams = rawDebayerParams;
		build();
	}

	// -------------------------------------------------------------------------

	private void build() {

		setLayout(new SpringLayout());
		setBorder(GuiHelper.createBorder());

		// Skalierung
		JLabel lblScaling = new JLabel("Color correction scaling");
		add(lblScaling);
		// The blank labels fill the second column so that every row has exactly two cells for the
		// compact grid.
		add(new JLabel(" "));
		// Auto ?
		chkAutoFactors = new JCheckBox(CHK_AUTO_SCALING);
		add(chkAutoFactors);
		add(new JLabel(" "));

		spRed = buildSpinner(rawDebayerParams.getFactorRed());
		spGreen = buildSpinner(rawDebayerParams.getFactorGreen());
		spBlue = buildSpinner(rawDebayerParams.getFactorBlue());

		JLabel lblRed = new JLabel("Red");
		lblRed.setLabelFor(spRed);
		JLabel lblGreen = new JLabel("Green");
		lblGreen.setLabelFor(spGreen);
		JLabel lblBlue = new JLabel("Blue");
		lblBlue.setLabelFor(spBlue);

		add(lblRed);
		add(spRed);
		add(lblGreen);
		add(spGreen);
		add(lblBlue);
		add(spBlue);

		// Freizeile
		add(new JLabel(" "));
		add(new JLabel(" "));

		// Offset
		JLabel lblOffset = new JLabel("Color correction offset");
		add(lblOffset);
		add(new JLabel(" "));
		// Auto ?
		chkAutoOffset = new JCheckBox(CHK_AUTO_OFFSET);
		add(chkAutoOffset);
		add(new JLabel(" "));

		JLabel lblOsRed = new JLabel("Red");
		add(lblOsRed);
		spOsRed = buildSpinner(rawDebayerParams.getOffsetRed(), -3000, 3000);
		add(spOsRed);

		JLabel lblOsGreen = new JLabel("Green");
		add(lblOsGreen);
		spOsGreen = buildSpinner(rawDebayerParams.getOffsetGreen(), -3000, 3000);
		add(spOsGreen);

		JLabel lblOsBlue = new JLabel("Blue");
		add(lblOsBlue);
		spOsBlue = buildSpinner(rawDebayerParams.getOffsetBlue(), -3000, 3000);
		add(spOsBlue);

		init();
		// Layouten
		SpringUtilities.makeCompactGrid(this, 11, 2, // rows, cols
				3, 3, // initX, initY
				3, 3); // xPad, yPad
	}

	// -------------------------------------------------------------------------

	private JSpinner buildSpinner(int value) {
		// Factors always use the range 0 to 300.
		return buildSpinner(value, 0, 300);
	}

	// -------------------------------------------------------------------------

	/**
	 * Erzeugt einen Spinner mit Wertebereich
	 */
	private JSpinner buildSpinner(int value, int min, int max) {
		// SpinnerNumberModel throws IllegalArgumentException when value lies outside min..max. For
		// example, a stored factor of 350 makes panel construction fail.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(value, min, max, 1);
		JSpinner spinner = new JSpinner(spinnerModel);
		spinner.setEditor(new JSpinner.NumberEditor(spinner));
		return spinner;
	}

	// --------------------------------------------------------------------------	

	/**
	 * löse in Param auf
	 */
	public DebayerSettings updateParams(DebayerSettings rawDebayerParams) {
		// Copies every widget value into the given settings, including values whose auto box is
		// checked. That settings object also becomes the panel's own reference, and the same
		// object is returned.
		rawDebayerParams.setAutoFactors(chkAutoFactors.isSelected());
		rawDebayerParams.setFactorRed((Integer) spRed.getValue());
		rawDebayerParams.setFactorGreen((Integer) spGreen.getValue());
		rawDebayerParams.setFactorBlue((Integer) spBlue.getValue());	
		rawDebayerParams.setAutoOffset(chkAutoOffset.isSelected());
		rawDebayerParams.setOffsetRed((Integer) spOsRed.getValue());
		rawDebayerParams.setOffsetGreen((Integer) spOsGreen.getValue());
		rawDebayerParams.setOffsetBlue((Integer) spOsBlue.getValue());
		this.rawDebayerParams = rawDebayerParams;
		return rawDebayerParams;
	}

	// -------------------------------------------------------------------------

	private void init() {
		// Listeners are attached first, but setSelected does not fire ActionEvents. checkStatus is
		// therefore called explicitly at the end to set the spinner states.
		chkAutoFactors.addActionListener(this);
		chkAutoOffset.addActionListener(this);
		chkAutoFactors.setSelected(rawDebayerParams.isAutoFactors());
		chkAutoOffset.setSelected(rawDebayerParams.isAutoOffset());		
		spRed.setValue(rawDebayerParams.getFactorRed());
		spGreen.setValue(rawDebayerParams.getFactorGreen());
		spBlue.setValue(rawDebayerParams.getFactorBlue());		
		spOsRed.setValue(rawDebayerParams.getOffsetRed());
		spOsGreen.setValue(rawDebayerParams.getOffsetGreen());
		spOsBlue.setValue(rawDebayerParams.getOffsetBlue());
		checkStatus();
	}

	// -------------------------------------------------------------------------

	/**
	 * Checkboxen Reaktion
	 */
	public void actionPerformed(ActionEvent ae) {

		// Skalierung
		if (ae.getActionCommand().equals(CHK_AUTO_SCALING)) {
			// Both checkboxes use the same refresh, because checkStatus recomputes all six
			// spinners at once.
			checkStatus();
		}
		// Offset
		if (ae.getActionCommand().equals(CHK_AUTO_OFFSET)) {
			checkStatus();
		}
	}

	// -------------------------------------------------------------------------

	private void checkStatus() {
		// Each spinner group is editable only while its auto checkbox is unchecked.
		spRed.setEnabled(!chkAutoFactors.isSelected());
		spGreen.setEnabled(!chkAutoFactors.isSelected());
		spBlue.setEnabled(!chkAutoFactors.isSelected());
		spOsRed.setEnabled(!chkAutoOffset.isSelected());
		spOsGreen.setEnabled(!chkAutoOffset.isSelected());
		spOsBlue.setEnabled(!chkAutoOffset.isSelected());
	}

	// -------------------------------------------------------------------------

	/**
	 * Überschrieben
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		chkAutoFactors.setEnabled(enabled);
		chkAutoOffset.setEnabled(enabled);
		// Re-enabling restores the dependency on the checkboxes rather than switching every
		// spinner on.
		if (enabled) {
			checkStatus();
		} else {
			spRed.setEnabled(false);
			spGreen.setEnabled(false);
			spBlue.setEnabled(false);
			spOsRed.setEnabled(false);
			spOsGreen.setEnabled(false);
			spOsBlue.setEnabled(false);
		}
	}

	// -------------------------------------------------------------------------

	/**
	 * Getter für die Faktoren
	 */
	public int getFacRed() {
		// The model was created from int arguments, so its values are Integer objects and this
		// cast holds as long as the model is not replaced.
		return (Integer) spRed.getValue();
	}

	// -------------------------------------------------------------------------

	public int getFacGreen() {
		return (Integer) spGreen.getValue();
	}

	// -------------------------------------------------------------------------

	public int getFacBlue() {
		return (Integer) spBlue.getValue();
	}

	// -------------------------------------------------------------------------

	/**
	 * Getter für die Offsets
	 */
	public int getOsRed() {
		return (Integer) spOsRed.getValue();
	}

	// -------------------------------------------------------------------------

	public int getOsGreen() {
		return (Integer) spOsGreen.getValue();
	}

	// -------------------------------------------------------------------------
	
	public int getOsBlue() {
		return (Integer) spOsBlue.getValue();
	}

	// -------------------------------------------------------------------------

}
