/*
 * Dialog that collects debayer settings. It starts from the DebayerSettings obtained from
 * theParams and shows them in a RawDebayerPanel above OK and Cancel buttons. The constructor
 * builds, packs and shows the dialog itself. OK stores the panel's settings and sets okPressed,
 * which callers read through the getters after construction.
 */
package de.alvatec.raw.debayer.gui;

import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.raw.debayer.DebayerSettings;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog für Auswahl der DeBayer-Methode
 * 
 * 
 */
public class RawDeBayerDialog extends RentebexBaseDialog implements
		ActionListener {

	// -------------------------------------------------------------------------

	private static final long serialVersionUID = -4473987813854143538L;

	private RawDebayerPanel stretchPanel;

	private DebayerSettings rawDebayerParams;

	private boolean okPressed;

	// -------------------------------------------------------------------------

	/**
	 * Ctor
	 * 
	 */
	public RawDeBayerDialog(Frame frame) {

		super(frame, "RAW DeBayering", true);

		init(frame);

		this.rawDebayerParams = theParams.getDebayerSettings();

		this.stretchPanel = new RawDebayerPanel(rawDebayerParams);

		/*
		 * Komponenten
		 */
		JPanel mainPanel = new JPanel();
		JButton buttonOk = new JButton("OK");
		JButton buttonCancel = new JButton("Cancel");

		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);

		mainPanel.add(buttonOk);
		mainPanel.add(buttonCancel);

		getContentPane().add(stretchPanel, BorderLayout.CENTER);
		getContentPane().add(mainPanel, BorderLayout.SOUTH);

		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(buttonOk);

		pack();
		// RawDebayerHandler reads isOkPressed right after the constructor returns. The choice must
		// therefore be settled when setVisible returns.
		setVisible(true);

	}

	// -------------------------------------------------------------------------

	public void actionPerformed(ActionEvent event) {

		// The action commands are the button texts, compared without regard to case.
		if (event.getActionCommand().equalsIgnoreCase("OK")) {
			okPressed = true;
			// The settings are taken from the panel only on OK. After Cancel, getRawDebayerParams
			// still returns the settings read from theParams.
			rawDebayerParams = stretchPanel.getRawDebayerParams();
			setVisible(false);
			dispose();
		} else if (event.getActionCommand().equalsIgnoreCase("Cancel")) {
			// Any close other than OK leaves okPressed at its default of false, so the handler
			// does nothing.
			okPressed = false;
			doClose();
		}

	}

	// -------------------------------------------------------------------------

	public boolean isOkPressed() {
		return okPressed;
	}

	// -------------------------------------------------------------------------

	public void setOkPressed(boolean okPressed) {
		this.okPressed = okPressed;
	}

	// -------------------------------------------------------------------------

	public DebayerSettings getRawDebayerParams() {
		return rawDebayerParams;
	}

	// -------------------------------------------------------------------------
}
