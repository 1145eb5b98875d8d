/*
 * Shows a modal dialog for picking a monochrome conversion method and its red, green and blue
 * weights, and returns only after the dialog is hidden. Each radio button's action command is its
 * conversion name, and actionPerformed matches it to update selectedType and load preset weights
 * into the MultiplyChannelsPanel. Only Custom enables typing. On Ok with Custom, the typed text is
 * parsed first; if parsing fails, an error box is shown and the dialog stays open. Afterwards the
 * caller reads isOkPressed, getSelectedType and getFktRed/Green/Blue, which still work after
 * dispose.
 */
package de.alvatec.gui;

import de.alvatec.chnlmult.gui.MultiplyChannelsPanel;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class MonochromeDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -617056140545052264L;

	private MonochromeConversionType selectedType;
	
	private ButtonGroup buttonGroup;
	private JRadioButton rbAverage;
	private JRadioButton rbClassic;
	private JRadioButton rbLuminance;
	private JRadioButton rbCustom;
	private MultiplyChannelsPanel mcp;
	private JButton btnOk;
	private JButton btnCancel;
	private boolean okPressed;
	private boolean cancelPressed;
	
	public MonochromeDialog(Frame fr)
	{
		// The dialog is modal, so setVisible(true) at the end of the constructor blocks until
		// actionPerformed hides it.
		super(fr, "Monochrome conversion", true);

		init(fr);
		buildGUI();
		
		pack();
		setVisible(true);
	}
	
	private void buildGUI()
	{
		JPanel panelOben = new JPanel();
		panelOben.add(new JLabel("Select the conversion method:"));

		
		buttonGroup = new ButtonGroup();

		JPanel panelMitte = new JPanel();
		panelMitte.setLayout(new SpringLayout());
		
		JPanel panelRadioAuswahl = new JPanel();
		panelRadioAuswahl.setLayout(new SpringLayout());
		
		rbAverage = new JRadioButton(MonochromeConversionType.AVERAGE.getConversionName());
		rbAverage.addActionListener(this);
		buttonGroup.add(rbAverage);
		panelRadioAuswahl.add(rbAverage);
		
		rbClassic = new JRadioButton(MonochromeConversionType.CLASSIC.getConversionName());
		rbClassic.addActionListener(this);
		rbClassic.setSelected(true);
		// setSelected does not fire an ActionEvent, so the default type is set here by hand and
		// must agree with the preset loaded into mcp below.
		selectedType = MonochromeConversionType.CLASSIC;
		buttonGroup.add(rbClassic);
		panelRadioAuswahl.add(rbClassic);
		
		rbLuminance = new JRadioButton(MonochromeConversionType.LUMINANCE.getConversionName());
		rbLuminance.addActionListener(this);
		rbLuminance.setSelected(false);
		buttonGroup.add(rbLuminance);
		panelRadioAuswahl.add(rbLuminance);

		rbCustom = new JRadioButton(MonochromeConversionType.CUSTOM.getConversionName());
		rbCustom.addActionListener(this);
		buttonGroup.add(rbCustom);
		panelRadioAuswahl.add(rbCustom);
		
		// Four rows, one per radio button added above; the count must change with the button list.
		SpringUtilities.makeCompactGrid(panelRadioAuswahl, 
				  4, 1,    						//nRows, nCols
				  5, 5,        //initX, initY
				  5, 5);       //xPad, yPad

		mcp = new MultiplyChannelsPanel();
		// The factor range is set before the preset values are loaded.
		mcp.setMinFkt(0.0);
		mcp.setMaxFkt(1.0);
		// These are the same values and disabled state that actionPerformed sets for Classic,
		// matching the default selection.
		mcp.setRGBValues(30, 58, 14);
		mcp.setInputEnabled(false);
		
		panelMitte.add(panelRadioAuswahl);
		panelMitte.add(mcp);
		
		SpringUtilities.makeCompactGrid(panelMitte, 
				  2, 1,    						//nRows, nCols
				  5, 5,        //initX, initY
				  5, 5);       //xPad, yPad
		
		JPanel panelUnten = new JPanel();
		panelUnten.setLayout(new SpringLayout());
		JPanel panelButtons = new JPanel();
		btnOk = new JButton("Ok");
		btnCancel = new JButton("Cancel");
		panelButtons.add(btnOk);
		panelButtons.add(btnCancel);
		panelUnten.add(panelButtons);
		
		SpringUtilities.makeCompactGrid(panelUnten, 
				  1, 1,    						//nRows, nCols
				  3, 3,        //initX, initY
				  9, 3);       //xPad, yPad
		
		JPanel panelRechts = new JPanel();
		JPanel panelLinks = new JPanel();
		panelRechts.add(new JLabel(" "));
		panelLinks.add(new JLabel(" "));
		
		getContentPane().add(panelOben, BorderLayout.NORTH);
		getContentPane().add(panelMitte, BorderLayout.CENTER);
		getContentPane().add(panelUnten, BorderLayout.SOUTH);
		getContentPane().add(panelRechts, BorderLayout.EAST);
		getContentPane().add(panelLinks, BorderLayout.WEST);
		
		// The buttons' action commands default to their texts "Ok" and "Cancel", which
		// actionPerformed compares; renaming a button means changing that comparison too.
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
	}
	
	private void init(Frame frame)
	{
		JDialog.setDefaultLookAndFeelDecorated(true);
		Point p = GuiHelper.getFrameQuarterCenter(frame);
		// setLocation then moves the top-left corner onto p itself, and the later pack() replaces
		// the 400x300 size with the preferred size.
		setBounds(p.x-200, p.y-150, 400, 300);
		setLocation(p);
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Matching ignores case; the radio branches below compare against getConversionName, so
		// each conversion name must differ from "Ok" and "Cancel".
		if(ae.getActionCommand().equalsIgnoreCase("Ok")) {
			if(selectedType == MonochromeConversionType.CUSTOM) {
				// take over the typed factors
				try {
					// A NumberFormatException shows a modal MsgBox over this dialog, then return
					// keeps it open with okPressed still false.
					mcp.updateSlidersFromTextFields();
				} catch (NumberFormatException nfe) {
					new MsgBox(this, "Invalid input",
							"Invalid input! Please check the number format.", true);
					return;
				}
			}
			// Hiding releases the constructor's blocking setVisible call; the fields stay readable
			// after dispose.
			okPressed = true;
			setVisible(false);
			dispose();
		} else if(ae.getActionCommand().equalsIgnoreCase("Cancel")) {
			// Closing by the title bar skips actionPerformed, so both okPressed and cancelPressed
			// stay false.
			okPressed = false;
			cancelPressed = true;
			setVisible(false);
			dispose();
		} else if(ae.getActionCommand().equalsIgnoreCase(MonochromeConversionType.AVERAGE.getConversionName())) {
			// alle Felder deaktiviert
			mcp.setInputEnabled(false);
			// Average loads 50 for each of the three channels.
			mcp.setRGBValues(50, 50, 50);
			selectedType = MonochromeConversionType.AVERAGE;
		} else if(ae.getActionCommand().equalsIgnoreCase(MonochromeConversionType.CLASSIC.getConversionName())) {
			// alle Felder deaktiviert
			mcp.setInputEnabled(false);
			mcp.setRGBValues(30, 58, 14);
			selectedType = MonochromeConversionType.CLASSIC;
		} else if(ae.getActionCommand().equalsIgnoreCase(MonochromeConversionType.LUMINANCE.getConversionName())) {
			// alle Felder deaktiviert 
			mcp.setInputEnabled(false);
			// Luminance puts zeros into the panel instead of weights, so callers must check
			// getSelectedType for this case.
			mcp.setRGBValues(0, 0, 0);
			selectedType = MonochromeConversionType.LUMINANCE;
		} else if(ae.getActionCommand().equalsIgnoreCase(MonochromeConversionType.CUSTOM.getConversionName())) {
			// Eingabefelder aktivier
			mcp.setInputEnabled(true);
			// vorbelegen
			mcp.setRGBValues(30, 58, 14);
			// Custom starts from the Classic values, which can then be edited.
			selectedType = MonochromeConversionType.CUSTOM;
		}
	}
	
	//----- Getter ------
	
	/**
	 * Gibt die roten Gewichtungsfaktor weiter. Muss KEINE Summe 1
	 * haben!
	 * 
	 * @return
	 */
	public double getFktRed()
	{
		// Reads the panel's current value each time it is called; after Ok with Custom this
		// includes the parsed text.
		return mcp.getFktRed();
	}
	
	/**
	 * Gibt die grünen Gewichtungsfaktor weiter. Muss KEINE Summe 1
	 * haben!
	 * 
	 * @return
	 */
	public double getFktGreen()
	{
		return mcp.getFktGreen();
	}
	
	/**
	 * Gibt die blauen Gewichtungsfaktor weiter. Muss KEINE Summe 1
	 * haben!
	 * 
	 * @return
	 */
	public double getFktBlue()
	{
		return mcp.getFktBlue();
	}
	
	// ----- Getter ------

	public ButtonGroup getButtonGroup()
	{
		return buttonGroup;
	}

	public JRadioButton getRbAverage()
	{
		return rbAverage;
	}

	public JRadioButton getRbClassic()
	{
		return rbClassic;
	}

	public JRadioButton getRbLuminance()
	{
		return rbLuminance;
	}

	public JRadioButton getRbCustom()
	{
		return rbCustom;
	}

	public MultiplyChannelsPanel getMcp() {
		return mcp;
	}

	public JButton getBtnOk()
	{
		return btnOk;
	}

	public JButton getBtnCancel()
	{
		return btnCancel;
	}

	public boolean isOkPressed()
	{
		return okPressed;
	}

	public boolean isCancelPressed()
	{
		return cancelPressed;
	}

	public MonochromeConversionType getSelectedType()
	{
		// CLASSIC until another radio button is clicked; it keeps the last selection even after
		// Cancel.
		return selectedType;
	}

	
}
