package de.alvatec.starremoval;

import de.alvatec.gui.RentebexBaseDialog;

import java.awt.Frame;

/**
 * Dialog for star removal; all behaviour comes from RentebexBaseDialog.
 */
public class StarRemovalDialog extends RentebexBaseDialog {

	public StarRemovalDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

}
