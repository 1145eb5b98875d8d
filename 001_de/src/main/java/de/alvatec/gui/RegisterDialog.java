/*
 * Modal dialog that lets the user choose a master frame, the frames to register and the
 * star-detection settings, then writes those settings into the shared RegParams instance. Each
 * constructor collects display names, builds the controls through buildGUI and calls
 * setVisible(true). Because the dialog is modal, that call blocks until actionPerformed hides and
 * disposes it. Only after the constructor returns should the caller read getMasterIdx and
 * getRegIdx. A null getRegIdx comes from Cancel, or from closing the window before Register was
 * ever pressed.
 */
package de.alvatec.gui;

import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import rentebex.FrameVector;

public class RegisterDialog extends JDialog implements ActionListener {

	/**
	 * Holds the same names as theList; its selected index becomes masterIdx, an index into the
	 * name array handed to buildGUI.
	 */
	private JComboBox master;

	private JList theList;

	private int masterIdx;

	/**
	 * Holds the list indices from the last Register press; Cancel sets it to null, and it stays
	 * null if the window is closed before any button is used.
	 */
	private int[] regIdx;

	private JCheckBox scale1;

	private JCheckBox bicubicInterpol;

	private JComboBox cMaxNumstars;

	private JComboBox cTransformMode;

	private JComboBox cStarMinBrightness;

	private JComboBox cStarMaxBrightness;

	/**
	 * Shared settings object, read to preset the controls and written when Register passes
	 * validation.
	 */
	private RegParams theParams;

	/**
	 * Dialogbox zur Auswahl der Parameter für die Registrierung von Bildern.
	 * In der Liste werden die vom Benutzer geänderten Namen übernommen!
	 * 
	 * @param owner
	 * @param fv
	 *            Liste der zu registrierenden Bilder
	 */

	public RegisterDialog(Frame owner, FrameVector fv) {
		// The modal flag is what makes setVisible(true) at the end of the constructor wait for a
		// button press.
		super(owner, "Register", true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		theParams = RegParams.instance();

		Point p = GuiHelper.getFrameCenter(owner);
		setBounds(p.x - 200, p.y - 150, 400, 300);
		// move(20, 20) puts the top-left corner at 20,20 in place of the centred position, and
		// pack below replaces the 400×300 size with the preferred size.
		move(20, 20);

		// Names are copied in fv order, so index i in both the combo box and the list means
		// fv.getFrameAt(i).
		String[] names = new String[fv.size()];
		for (int i = 0; i < fv.size(); i++) {
			names[i] = fv.getFrameAt(i).getName();
		}
		buildGUI(names);
		pack();
		setVisible(true);
	}

	/**
	 * Dialogbox zur Auswahl der Parameter für die Registrierung von Stacks.
	 * 
	 * @param owner
	 * @param files
	 * @param numFrames
	 */

	public RegisterDialog(Frame owner, File[] files, int numFrames) {
		super(owner, "Register", true);
		theParams = RegParams.instance();

		// Only the first numFrames entries of files are read, so files must hold at least that
		// many or the loop throws ArrayIndexOutOfBoundsException.
		String[] names = new String[numFrames];
		for (int i = 0; i < numFrames; i++) {
			names[i] = files[i].getName();
		}

		buildGUI(names);
		// With the list disabled, actionPerformed skips the "select at least one image" check, and
		// regIdx then receives whatever getSelectedIndices returns.
		theList.setEnabled(false);
		pack();
		setVisible(true);
	}

	private void buildGUI(String[] names) {
		// north
		JPanel north = new JPanel();
		north.setLayout(new GridLayout(1, 4, 15, 15));

		JPanel n1 = new JPanel();
		JPanel n2 = new JPanel();
		JLabel l1 = new JLabel("Master Frame:");
		l1.setHorizontalAlignment(SwingConstants.LEFT);
		n1.add(l1);
		north.add(n1);

		master = new JComboBox(names);
		master.setMaximumRowCount(25);
		n2.add(master);
		north.add(n2);

		JPanel n3 = new JPanel();
		JPanel n4 = new JPanel();
		JLabel l2 = new JLabel("Images to register:");

		// One spare row is shown below short lists, capped at 25 rows: 10 names give 11 visible
		// rows, and 40 names give 25 with scrolling.
		int listlen = names.length <= 25 ? names.length + 1 : 25;
		theList = new JList(names);
		theList.setVisibleRowCount(listlen);
		n3.add(l2);
		north.add(n3);
		n4.setLayout(new BoxLayout(n4, BoxLayout.X_AXIS));
		n4.add(theList);
		north.add(n4);

		// center
		JPanel center = new JPanel();
		center.setLayout(new SpringLayout());

		// 1. Zeile

		JLabel l3 = new JLabel("Number of stars:");
		cMaxNumstars = new JComboBox();
		cMaxNumstars.addItem("50");
		cMaxNumstars.addItem("75");
		cMaxNumstars.addItem("100");
		cMaxNumstars.addItem("150");
		cMaxNumstars.addItem("300");
		// The preset only takes effect when the stored value prints exactly as one of the items:
		// 100 selects "100", while 200 matches nothing, and this non-editable combo box keeps its
		// first item, "50".
		cMaxNumstars.setSelectedItem("" + theParams.getMaxNumStars());
		center.add(l3);
		center.add(cMaxNumstars);

		// 2. Zeile
		JLabel l4 = new JLabel("Transform mode:");
		cTransformMode = new JComboBox();
		cTransformMode.addItem("Linear");
		cTransformMode.setSelectedItem("Linear");
		center.add(l4);
		center.add(cTransformMode);

		// 3. Zeile
		JLabel l5 = new JLabel("Star min. brightness:");
		cStarMinBrightness = new JComboBox();
		cStarMinBrightness.addItem("0.0125");
		cStarMinBrightness.addItem("0.025");
		cStarMinBrightness.addItem("0.05");
		cStarMinBrightness.addItem("0.1");
		cStarMinBrightness.addItem("0.2");
		cStarMinBrightness.addItem("0.3");
		cStarMinBrightness.addItem("0.4");
		cStarMinBrightness.addItem("0.5");
		cStarMinBrightness.addItem("0.6");
		cStarMinBrightness.addItem("0.7");
		cStarMinBrightness.addItem("0.8");
		cStarMinBrightness.addItem("0.9");
		center.add(l5);

		// The same string match applies to the double: 0.05 prints as "0.05" and is selected, and
		// any value not in the list leaves "0.0125" selected.
		cStarMinBrightness.setSelectedItem("" + theParams.getMinBrighnessRatio());
		center.add(cStarMinBrightness);

		// 4. Zeile
		scale1 = new JCheckBox("Same scale", theParams.getSameScale());
		center.add(scale1);
		center.add(new JLabel(""));

		JLabel lsbmx = new JLabel("Star max. brightness:");
		center.add(lsbmx);

		cStarMaxBrightness = new JComboBox();
		cStarMaxBrightness.addItem("0.5");
		cStarMaxBrightness.addItem("0.6");
		cStarMaxBrightness.addItem("0.7");
		cStarMaxBrightness.addItem("0.8");
		cStarMaxBrightness.addItem("0.9");
		cStarMaxBrightness.addItem("1.0");
		cStarMaxBrightness.setSelectedItem("" + theParams.getMaxBrighnessRatio());
		center.add(cStarMaxBrightness);

		bicubicInterpol = new JCheckBox("bicubic Interpolation", theParams
				.getBicubicInterpol());

		center.add(bicubicInterpol);
		center.add(new JLabel(""));

		// Twelve components have been added to center, matching the 3 and 4 passed here.
		SpringUtilities.makeCompactGrid(center, 3, 4, 3, 3, 9, 7);

		// south
		JPanel south = new JPanel();
		JButton btnOk = new JButton("Register");
		JButton btnCancel = new JButton("Cancel");
		south.add(btnOk);
		south.add(btnCancel);

		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);

		// A button's action command defaults to its label, so actionPerformed sees "Register" or
		// "Cancel".
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
	}

	public void actionPerformed(ActionEvent event) {

		if (event.getActionCommand().equalsIgnoreCase("Register")) {
			SLogger.debug("OK gedrueckt!");

			masterIdx = master.getSelectedIndex();
			regIdx = theList.getSelectedIndices();
			// The empty-selection check is applied only when the list is enabled; after the
			// message the dialog stays open for another try.
			if (theList.isEnabled() && (regIdx == null || regIdx.length == 0)) {
				new MsgBox(this, "Attention", "You must select at least one image to register", true);
				return;
			}

			SLogger.debug("masterIdx=" + masterIdx);

			// The items are fixed numeric strings, so parseInt cannot fail here.
			int n = Integer.parseInt((String) cMaxNumstars.getSelectedItem());
			theParams.setMaxNumStars(n);

			// The position in the list is stored, not the text; with "Linear" as the only item,
			// the stored value is always 0.
			n = cTransformMode.getSelectedIndex();
			theParams.setTransformMode(n);

			double min = Double.parseDouble((String) cStarMinBrightness.getSelectedItem());

			double max = Double.parseDouble((String) cStarMaxBrightness.getSelectedItem());
			// Equal values are rejected too: min 0.5 with max 0.5 shows the message and keeps the
			// dialog open, although max stars and transform mode have already been written to
			// theParams.
			if (min >= max) {
				new MsgBox(this, "Attention", "Max brightness must be greater than min brightness", true);
				return;
			}
			theParams.setMinBrighnessRatio(min);
			theParams.setMaxBrighnessRatio(max);

			theParams.setSameScale(scale1.isSelected());
			theParams.setBicubicInterpol(bicubicInterpol.isSelected());

		}

		if (event.getActionCommand().equalsIgnoreCase("Cancel")) {
			SLogger.debug("Cancel gedrueckt!");

			regIdx = null;
		}

		// Every command reaching this point closes the dialog, which lets the blocked constructor
		// return.
		setVisible(false);
		dispose();
	}

	public int getMasterIdx() {
		return masterIdx;
	}

	public int[] getRegIdx() {
		return regIdx;
	}

}
