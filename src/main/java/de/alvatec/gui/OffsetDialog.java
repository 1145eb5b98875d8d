/*
 * Shows a modal dialog that reads one integer offset, or three for red, green and blue, plus an
 * "Ignore Zero" flag. The constructor blocks until actionPerformed hides the dialog. Afterwards
 * the caller checks isOkPressed and then reads getValues and isIgnoreZero.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.GuiHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog für Offset Fenster
 * 
 */
public class OffsetDialog extends JDialog implements ActionListener {
	private boolean okPressed;
	private boolean rgb;
	private JButton btnOk;
	private JButton btnCancel;
	private JCheckBox cbIgnoreZero;
	private JTextField tfOffsetR;
	private JTextField tfOffsetG;
	private JTextField tfOffsetB;
	private int[] values;
	private boolean ignoreZero;

	/**
	 * rgb decides both the layout and the length of values: 3 entries if true, 1 if false.
	 */
	public OffsetDialog(Frame owner, boolean rgb) {
		super(owner, "Add Offset", true);

		this.rgb = rgb;

		// init
		JDialog.setDefaultLookAndFeelDecorated(true);
		Point p = GuiHelper.getFrameCenter(owner);

		// The top-left is placed 150 pixels left of and above the owner's center; pack() later
		// replaces the 300x300 size.
		setBounds(p.x - 150, p.y - 150, 300, 300);

		// gui
		// Panels
		JPanel panelNorth = new JPanel();
		panelNorth.add(new JLabel(" "));
		JPanel panelEast = new JPanel();
		panelEast.add(new JLabel(" "));
		JPanel panelWest = new JPanel();
		panelWest.add(new JLabel(" "));

		JPanel panelCenter;
		if (rgb) {
			// Four rows: three label/field pairs, then the checkbox row; the grey variant uses two
			// rows.
			panelCenter = new JPanel(new GridLayout(4, 2, 5, 5));
			JLabel lblOffsetR = new JLabel("Offset R:");
			JLabel lblOffsetG = new JLabel("Offset G:");
			JLabel lblOffsetB = new JLabel("Offset B:");
			tfOffsetR = new JTextField();
			tfOffsetG = new JTextField();
			tfOffsetB = new JTextField();
			tfOffsetR.setColumns(4);
			tfOffsetG.setColumns(4);
			tfOffsetB.setColumns(4);

			// add components to center panel
			panelCenter.add(lblOffsetR);
			panelCenter.add(tfOffsetR);
			panelCenter.add(lblOffsetG);
			panelCenter.add(tfOffsetG);
			panelCenter.add(lblOffsetB);
			panelCenter.add(tfOffsetB);
		} else {
			panelCenter = new JPanel(new GridLayout(2, 2, 5, 5));
			JLabel lblOffsetR = new JLabel("Offset:");
			tfOffsetR = new JTextField();
			// add components to center panel
			panelCenter.add(lblOffsetR);
			panelCenter.add(tfOffsetR);
		}

		// An empty label fills the second cell of the checkbox row so the grid stays full.
		JLabel dummy = new JLabel("");
		cbIgnoreZero = new JCheckBox("Ignore Zero", true);
		panelCenter.add(cbIgnoreZero);
		panelCenter.add(dummy);

		Panel panelSouth = new Panel();
		btnOk = new JButton("OK");
		btnCancel = new JButton("Cancel");

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);

		panelSouth.add(btnOk);
		panelSouth.add(btnCancel);

		// add items to window
		setTitle("Add Offset");

		getContentPane().add(panelNorth, BorderLayout.NORTH);
		getContentPane().add(panelWest, BorderLayout.WEST);
		getContentPane().add(panelEast, BorderLayout.EAST);
		getContentPane().add(panelCenter, BorderLayout.CENTER);
		getContentPane().add(panelSouth, BorderLayout.SOUTH);

		pack();
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// "OK" matches the button text set below.
		if (ae.getActionCommand().equalsIgnoreCase("OK")) {
			try {
				if (rgb) {
					this.values = new int[3];
					// parseInt throws NumberFormatException on empty or non-integer text such as "" or
					// "1.5"; the dialog then stays open so the input can be corrected.
					this.values[0] = Integer.parseInt(tfOffsetR.getText()); // r
					this.values[1] = Integer.parseInt(tfOffsetG.getText()); // g
					this.values[2] = Integer.parseInt(tfOffsetB.getText()); // b
				} else {
					this.values = new int[1];
					this.values[0] = Integer.parseInt(tfOffsetR.getText());
				}
			} catch (NumberFormatException e) {
				// If any field fails, even after earlier fields parsed, values is reset to null
				// and return keeps the dialog open.
				this.values = null;
				return;
			}

			okPressed = true;
			
			// Read only on a valid OK, so after Cancel isIgnoreZero returns false even though the
			// checkbox starts checked.
			ignoreZero = cbIgnoreZero.isSelected();
		}

		if (ae.getActionCommand().equalsIgnoreCase("Cancel")) {
			okPressed = false;
		}

		// Runs for both OK and Cancel; closing from the title bar never reaches here, leaving
		// okPressed false and values null.
		setVisible(false);
		dispose();
	}

	// Getters
	public boolean isOkPressed() {
		return okPressed;
	}

	public boolean isIgnoreZero() {
		return ignoreZero;
	}

	public int[] getValues() {
		// Non-null only after a successful OK; for example, RGB inputs "5", "0", "-3" give {5, 0,
		// -3}.
		return values;
	}
}
