/*
 * Modal dialog that chooses which frames or stack files to combine, with per-row weights for
 * blending and a sigma value for sigma combining. The private constructor builds the shared centre
 * and button panels and sets the title by type. Each public constructor then adds one row per
 * frame and shows the dialog, blocking until actionPerformed closes it. On OK the chosen rows are
 * compacted into frameIndices and weights, and the settings are written to RegParams. Callers
 * check getOkPressed before reading the arrays.
 */
package de.alvatec.gui;

import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;

import rentebex.FrameVector;

public class SelectionDialog extends JDialog implements ActionListener {

	/**
	 * The type chooses the title, whether the sigma field is shown and whether the weight fields
	 * can be edited.
	 */
	public static final int TYPE_BLEND = 0;

	public static final int TYPE_MEDIAN = 1;

	public static final int TYPE_SIGMA = 2;

	private Choice[] auswahl;

	private TextField[] tf;

	private Checkbox ignoreBlackBorder;

	private TextField tfSigma;

	private Button btnOk;

	private Button btnCancel;

	private int numFrames;

	/**
	 * Holds, for each non-empty row in row order, the choice index of the frame picked; picking
	 * the same frame in two rows puts it in twice.
	 */
	private int[] frameIndices;

	private double[] weights;

	private double sigma;

	/**
	 * Stays false after Cancel, after closing the window, or if a number fails to parse on OK.
	 */
	private boolean okPressed;

	private RegParams theParams;

	/**
	 * Dialogbox zur Auswahl der Bilder fuer die Verarbeitung und für das Blenden
	 * von Stacks
	 * 
	 * @param owner
	 * @param fv
	 *            Liste filtrierte Liste der zu verwendenden Bilder
	 */

	public SelectionDialog(Frame owner, FrameVector fv, int type) {
		this(owner, type);

		numFrames = fv.size();

		// The grid has one header row plus one row per frame, each with a choice and a weight
		// field.
		Panel north = new Panel(new GridLayout(numFrames + 1, 2, 2, 2));
		Label l1 = new Label("Frame:");
		Label l2 = new Label("Weight:");
		north.add(l1);
		north.add(l2);

		auswahl = new Choice[numFrames];
		tf = new TextField[numFrames];

		for (int i = 0; i < numFrames; i++) {
			auswahl[i] = new Choice();
			tf[i] = new TextField("1", 3);
			tf[i].setEnabled(false);

			// Every row lists all frame names plus a trailing empty entry, which is preselected,
			// so a row counts only once the user picks a frame in it.
			for (int j = 0; j < numFrames; j++) {
				auswahl[i].addItem(fv.getFrameAt(j).getName());
			}
			auswahl[i].addItem("");
			auswahl[i].select("");

			north.add(auswahl[i]);
			north.add(tf[i]);
		}

		// Only blending enables the weight fields; for the other types each weight stays at its
		// initial "1".
		switch (type) {
		case TYPE_BLEND:
			for (int i = 0; i < tf.length; i++) {
				tf[i].setEnabled(true);
			}
			break;

		}

		getContentPane().add(north, BorderLayout.NORTH);

		pack();
		setVisible(true);
	}

	/**
	 * Dialogbox zur Auswahl der Dateien für die Registrierung von Stacks
	 * 
	 * @param owner
	 * @param fa
	 * @param type
	 */

	public SelectionDialog(Frame owner, File[] fa, int type) {
		this(owner, type);

		numFrames = fa.length;

		Panel north = new Panel(new GridLayout(numFrames + 1, 2, 2, 2));
		Label l1 = new Label("Frame:");
		Label l2 = new Label("Weight:");
		north.add(l1);
		north.add(l2);

		auswahl = new Choice[numFrames];
		tf = new TextField[numFrames];

		for (int i = 0; i < numFrames; i++) {
			auswahl[i] = new Choice();
			tf[i] = new TextField("1", 3);
			tf[i].setEnabled(false);

			// Each row holds only its own file's name and is disabled, so the rows follow the
			// files in array order.
			auswahl[i].addItem(fa[i].getName());
			auswahl[i].setEnabled(false);

			north.add(auswahl[i]);
			north.add(tf[i]);
		}

		switch (type) {
		case TYPE_BLEND:
			for (int i = 0; i < tf.length; i++) {
				tf[i].setEnabled(true);
			}
			break;

		}

		getContentPane().add(north, BorderLayout.NORTH);

		pack();
		setVisible(true);

	}

	/**
	 * Runs first through this(...), creating theParams, the centre controls and the buttons that
	 * the public constructors and actionPerformed depend on.
	 */
	private SelectionDialog(Frame owner, int type) {
		super(owner, "Blend", true);

		String title = "Blend";
		JDialog.setDefaultLookAndFeelDecorated(true);
		theParams = RegParams.instance();

		Point p = GuiHelper.getFrameCenter(owner);
		// This size is temporary, because pack in the public constructors replaces it.
		setBounds(p.x - 150, p.y - 150, 300, 300);

		Panel center = new Panel(new GridLayout(2, 1));
		Panel ctop = new Panel();
		ignoreBlackBorder = new Checkbox("Ignore black border", theParams.getIgnoreBlackBorder());
		ctop.add(ignoreBlackBorder);
		center.add(ctop);

		Panel cbottom = new Panel();
		Label l3 = new Label("Sigma:");
		cbottom.add(l3);
		l3.setVisible(false);

		// The field is filled from the stored sigma, so it still parses in actionPerformed even
		// when it is hidden for non-sigma types.
		tfSigma = new TextField("" + theParams.getCombineSigma(), 3);
		tfSigma.setEnabled(false);
		tfSigma.setVisible(false);
		cbottom.add(tfSigma);

		center.add(cbottom);

		Panel south = new Panel();
		btnOk = new Button("OK");
		btnCancel = new Button("Cancel");

		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);

		south.add(btnOk);
		south.add(btnCancel);

		// An unknown type keeps the "Blend" title with the sigma field hidden.
		switch (type) {
		case TYPE_BLEND:
			title = "Blend";
			break;
		case TYPE_MEDIAN:
			title = "Median combine";
			break;
		case TYPE_SIGMA:
			title = "Sigma combine";
			tfSigma.setEnabled(true);
			tfSigma.setVisible(true);
			l3.setVisible(true);
			break;

		}// end switch

		setTitle(title);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent evt) {

		int numSelected = 0;
		int i, j;

		if (evt.getActionCommand().equalsIgnoreCase("OK")) {

			System.out.println("OK gedrï¿½ckt!");

			// The first pass counts the filled rows to size the arrays, and the second fills them;
			// with 4 rows of which rows 0 and 2 are chosen, both arrays get length 2 and j takes
			// the values 0 and 1.
			for (i = 0; i < numFrames; i++) {
				if (!auswahl[i].getSelectedItem().equals("")) {
					numSelected++;
				}
			}

			frameIndices = new int[numSelected];
			weights = new double[numSelected];
			j = 0;

			for (i = 0; i < numFrames; i++) {
				if (!auswahl[i].getSelectedItem().equals("")) {
					// Choice items were added in fv order, so the selected index is also the
					// frame's index in fv.
					frameIndices[j] = auswahl[i].getSelectedIndex();
					// A weight that is not a number makes Double.valueOf throw
					// NumberFormatException before the dialog closes and before okPressed is set.
					weights[j] = Double.valueOf(tf[i].getText())
							.doubleValue();
					j++;
				}
			}

			// Sigma is parsed and stored for every type, not just for sigma combining.
			sigma = Double.valueOf(tfSigma.getText()).doubleValue();
			theParams.setIgnoreBlackBorder(ignoreBlackBorder.getState());
			theParams.setCombineSigma(sigma);
			okPressed = true;
		}
		if (evt.getActionCommand().equalsIgnoreCase("Cancel")) {
			okPressed = false;
		}
		setVisible(false);
		dispose();
	}

	public double[] getWeights() {
		return weights;
	}

	public int[] getFrameIndices() {
		return frameIndices;
	}

	public boolean getOkPressed() {
		return okPressed;
	}

	public double getSigma() {
		return sigma;
	}

	public void setSigma(double sigma) {
		this.sigma = sigma;
	}

}
