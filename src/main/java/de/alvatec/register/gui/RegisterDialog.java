/*
 * Shows a modal dialog that lets the user pick a master and the images to register, and copies the
 * chosen star-finder, match and register options into theParams when OK is pressed. Each public
 * constructor builds the list of names, creates a RegisterPanel through buildGUI with this dialog
 * as its action listener, then packs and shows the dialog. Because the dialog is modal,
 * setVisible(true) blocks until actionPerformed hides and disposes it, so callers read masterIdx,
 * regIdx and isManual1Star only after the constructor returns.
 */
package de.alvatec.register.gui;

import de.alvatec.gui.MsgBox;
import de.alvatec.normalize.gui.NormalizeDialog;
import de.alvatec.util.FrameVector;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

public class RegisterDialog extends NormalizeDialog
{
	RegisterPanel thePanel;

	protected RegisterDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}
	
	public RegisterDialog(Frame owner,FrameVector fv)
	{
		super(owner, "Register", true);
		// init must run before buildGUI, which reads theParams to fill the panel.
		init(owner);
		// Build a list of frame names
		String[] listVek = new String[fv.size()];
		for (int i = 0; i < fv.size(); i++)
		{
			listVek[i] = fv.getFrameAt(i).getName();
		}
		// Show it
		buildGUI(listVek);
		pack();
		setVisible(true);		
	}
	
	/**
	 * Only the first size entries of listfiles are listed, so size must not exceed the array
	 * length.
	 */
	public RegisterDialog(Frame owner,File[] listfiles,int size)
	{
		super(owner, "Register", true);
		init(owner);
		
		// Datenfelder initialisieren
		String[] listVek = new String[size];
		for (int i = 0; i < size; i++)
		{
			listVek[i] = listfiles[i].getName();
		}
		// Bauen
		buildGUI(listVek);
		
		// disable "which to register selection"
		thePanel.getTheList().setEnabled(false);
		
		// fertig
		pack();
		setVisible(true);
	}

	protected void buildGUI(String[] st)
	{
		thePanel = new RegisterPanel(theParams.getRegisterSettings(),st, this);
		getContentPane().add(thePanel, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equalsIgnoreCase("Ok"))
		{
			// Save - Panel 0: Master vector
			masterIdx=thePanel.getMaster().getSelectedIndex();
			// Save - Panel1 : registration vector
			regIdx=thePanel.getTheList().getSelectedIndices();
			// A failed check returns with the dialog still open, but masterIdx and regIdx have
			// already been overwritten.
			if (thePanel.getTheList().isEnabled() && (regIdx == null || regIdx.length == 0))
			{
				// besser bescheid sagen
				new MsgBox(this,"Attention","You must select at least one image to register",true);
				return;
			}

			// From Match properties tab
			int maxnum = Integer.parseInt((String)thePanel.getCMaxNumstars().getSelectedItem());
			theParams.getMatchSettings().setMaxNumStars(maxnum);
			int smode = thePanel.getCTransformMode().getSelectedIndex();
			theParams.getMatchSettings().setTransformMode(smode);

			// from StarFinder properties tab
			double minBr = Double.parseDouble((String)thePanel.getCStarMinBrightness().getSelectedItem());
			double maxBr = Double.parseDouble((String)thePanel.getCStarMaxBrightness().getSelectedItem());
			// With auto checked, the minimum is not compared; otherwise min 0.5 with max 0.5 is
			// rejected.
			if (minBr>=maxBr && !thePanel.getChkAutoMinBrightness().isSelected())
			{
				// besser bescheid sagen
				new MsgBox(this,"Attention","Max brightness must be greater than min brightness",true);
				return;
			}
			theParams.getStarFinderSettings().setMinBrightnessRatio(minBr);
			theParams.getStarFinderSettings().setMaxBrightnessRatio(maxBr);
			theParams.getStarFinderSettings()
			.setAutoMinBrightnessRatio(thePanel.getChkAutoMinBrightness().isSelected());
			double fwhmLowLimit = Double.parseDouble((String)thePanel.getcFWHMLowLimit().getSelectedItem());
			theParams.getStarFinderSettings().setFwhmLowLimit(fwhmLowLimit);
			int radius = Integer.parseInt((String) thePanel.getCRadius().getSelectedItem());
			theParams.getStarFinderSettings().setRadius(radius);

			theParams.getMatchSettings().setSameScale(thePanel.getSameScale().isSelected());

			// From Options - register tab
			theParams.getRegisterSettings().setUpsample2x(thePanel.getUpsample().isSelected());
			theParams.getRegisterSettings().setBicubicInterpol(thePanel.getBicubicInterpol().isSelected());
			theParams.getRegisterSettings().setNormalizeBgnd(thePanel.getNormalize().isSelected());			
			
		}
		if (e.getActionCommand().equalsIgnoreCase("Cancel"))
		{
			regIdx=null;
		}
		// Any command other than OK or Cancel also closes the dialog, leaving the fields as they
		// were.
		this.setVisible(false);
		this.dispose();
	}
	
	public boolean isManual1Star()
	{
		return thePanel.getManual1Star().isSelected();
	}

}
