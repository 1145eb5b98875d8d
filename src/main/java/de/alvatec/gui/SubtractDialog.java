/*
 * Modal dialog holding a multi-select list and two buttons. The constructor blocks in
 * setVisible(true) until actionPerformed records in okPressed whether the confirm button was used
 * and disposes the dialog.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.GuiHelper;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SubtractDialog extends JDialog implements ActionListener {

	private Choice auswahl1;

	private TextField[] tf;

	private List theList;

	private Button btnOk;

	private Button btnCancel;

	private boolean okPressed;

	private int numFrames;

	private int[] frameIndices;

	public SubtractDialog(Frame owner, ImageFrame[] imgfrm, int nF) {
		super(owner, "Subtract", true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		JFrame.setDefaultLookAndFeelDecorated(true);

		// nF is only stored and logged in this class.
		numFrames = nF;
		System.out.println("SubtractDialog Constructor. numFrames = "
				+ numFrames);

		Point p = GuiHelper.getFrameCenter(owner);

		this.setBounds(p.x - 150, p.y - 150, 300, 300);
		Panel center = new Panel();
		center.setLayout(new GridLayout(2, 3, 15, 15));

		// The list shows 4 rows and, because of the true argument, allows multiple selection.
		theList = new List(4, true);
		center.add(theList);

		Panel south = new Panel();
		Button btnOk = new Button("Register");
		Button btnCancel = new Button("Cancel");
		south.add(btnOk);
		south.add(btnCancel);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		// Both buttons get this listener; a button's action command defaults to its
		// label.
		btnOk.setActionCommand("OK");
		// The confirm button is labelled "Register", but actionPerformed matches on the "OK"
		// command set above.
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);

		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent evt) {

		int numSelected = 0;

		System.out.println("OK gedrückt!");

		// Closing the window without a button leaves okPressed at its default of false.
		if (evt.getActionCommand().equalsIgnoreCase("OK")) {
			okPressed = true;
		}
		if (evt.getActionCommand().equalsIgnoreCase("Cancel")) {
			okPressed = false;
		}

		setVisible(false);
		dispose();

	}
}
