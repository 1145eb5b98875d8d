/*
 * Shows a modal preferences form whose widgets are filled from theParams when built and written
 * back to theParams only when Ok is pressed and validation passes. The public constructor calls
 * buildGUI, which stacks a general settings grid, the proxy panel, the star catalogue panel and
 * the external raw converter panel, each reading its initial values from theParams. Widgets report
 * to actionPerformed, which dispatches by action command or, for the three browse buttons that
 * share one label, by event source. chkProxyPanelState and chkRawPanelState keep dependent fields
 * enabled in step with the check boxes and radio buttons, and doValidation checks only the fields
 * those controls currently require.
 */
package de.alvatec.gui;

import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class PreferencesDialog extends RentebexBaseDialog implements
		ActionListener {
	/**
	 * Widget labels double as action commands: actionPerformed compares the incoming command
	 * against these strings, so changing a label text changes which branch handles that widget.
	 */
	public static final String CHKTXT_USE_PROXY = "Use proxy";
	public static final String CHKTXT_USE_EXT_RAW_CONVERTER = "Use external Raw converter";
	public static final String RB_DCRAW = "DCRaw";
	public static final String RB_LIBRAW = "LibRaw";
	public static final String CHKTXT_AUTO_STRETCH = "Auto stretch image on load";

	/**
	 * All three browse buttons share this label, so their events cannot be told apart by command
	 * and are matched by source instead.
	 */
	private static final String BTNTXT_DCRAW_PATH = "...";

	public static final String RB_VIZIER = "Vizier";
	public static final String RB_USNO = "USNO";

	/**
	 * Choices offered for the CPU count; the array length also sets how many rows the combo box
	 * shows without scrolling.
	 */
	public static final int VALUES[] = { 1, 2, 3, 4, 5, 6, 7, 8 };

	protected ComboBoxInt cbNumCPUs;
	private JCheckBox chkAutoStretchOnLoad;

	private JCheckBox chkUseProxy;
	private JTextField tfProxyName, tfProxyPort;
	private JLabel jlProxyName, jlProxyPort;

	private JCheckBox chkUseExtRawConv;

	private JTextField tfDCRawPath;
	private JLabel jlDCRawPath;
	private JButton btnDCRawPath;

	private JTextField tfLibRawURPath, tfLibRawRIPath;
	private JLabel jlLibRawURPath, jlLibRawRIPath;
	private JButton btnLibRawURPath, btnLibRawRIPath;

	private JRadioButton rbVizier;
	private JRadioButton rbUSNO;

	private JRadioButton rbDCRaw;
	private JRadioButton rbLibRaw;

	/**
	 * Does not call buildGUI, pack or setVisible, so a caller using this constructor must build
	 * and show the dialog itself.
	 */
	protected PreferencesDialog(Frame myOwner, String title, boolean modal) {
		super(myOwner, title, modal);
		init(myOwner);
	}

	/**
	 * buildGUI runs before pack so that pack sizes the dialog to the finished components, and
	 * showing comes last.
	 */
	public PreferencesDialog(Frame myOwner) {
		super(myOwner, "Preferences", true);
		init(myOwner);

		buildGUI();

		pack();
		setVisible(true);
	}

	/**
	 * The Ok button's command is its text "Ok", matched here case-insensitively against "OK". On
	 * success every widget value is copied into theParams, including fields that are currently
	 * disabled, so their text is saved as it stands. Check box and converter radio events only
	 * refresh enabled states; the catalogue radio buttons match no branch, and their selection is
	 * read only when Ok is pressed.
	 */
	public void actionPerformed(java.awt.event.ActionEvent ae) {
		if (ae.getActionCommand().equalsIgnoreCase("OK")) {
			List<String> v = doValidation();
			if (v.isEmpty()) {
				int numCPUs = cbNumCPUs.getSelectedInt();
				theParams.setNumCPUs(numCPUs);

				theParams.setAutoStretchOnLoad(chkAutoStretchOnLoad.isSelected());

				theParams.setNetUseProxy(chkUseProxy.isSelected());
				theParams.setNetProxyHost(tfProxyName.getText());
				// The port is stored as raw text; neither this method nor doValidation checks that
				// it is numeric.
				theParams.setNetProxyPort(tfProxyPort.getText());

				theParams.setExtRawConvUse(chkUseExtRawConv.isSelected());
				// Both flags come from radio buttons in one ButtonGroup, so at most one is stored
				// as true, and both are false if neither was selected.
				theParams.setDcrUseDCRaw(rbDCRaw.isSelected());
				theParams.setLibRawUseLibRaw(rbLibRaw.isSelected());

				theParams.setDcrPath(tfDCRawPath.getText());

				theParams.setLibRawRawIndentifyCommandPath(tfLibRawRIPath
						.getText());
				theParams.setLibRawUnprocessedRawCommandPath(tfLibRawURPath
						.getText());

				// Any state other than Vizier selected, including neither button selected, is
				// saved as "nofs".
				theParams.setNomadSource(rbVizier.isSelected() ? "vizier"
						: "nofs");

				doClose();
			} else {
				// Each message is followed by " |", so messages A and B give "A |B |".
				String t = "";
				for (String s : v)
					t += s + " |";

				new MsgBox(this, "Validation failed", t, true);
			}
		} else if (ae.getActionCommand().equalsIgnoreCase("Cancel")) {
			doClose();
		} else if (ae.getActionCommand().equalsIgnoreCase(CHKTXT_USE_PROXY)) {
			chkProxyPanelState();
		} else if (ae.getActionCommand().equalsIgnoreCase(
				CHKTXT_USE_EXT_RAW_CONVERTER)) {
			chkRawPanelState();
		} else if (ae.getActionCommand().equalsIgnoreCase(RB_DCRAW)) {
			chkRawPanelState();
		} else if (ae.getActionCommand().equalsIgnoreCase(RB_LIBRAW)) {
			chkRawPanelState();
		} else if (ae.getSource() == btnDCRawPath) {
			FileChooser fc;
			// Starts in the current working directory; on approval the canonical path replaces the
			// field text, and if resolving it fails the error is logged and the field keeps its
			// old text.
			fc = new FileChooser(".");
			fc.setDialogTitle("Select DCRaw executable");
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(true);
			int rval = fc.showOpenDialog(getOwner());
			if (rval == JFileChooser.APPROVE_OPTION) {
				File importDirectory = fc.getSelectedFile();
				try {
					tfDCRawPath.setText(importDirectory.getCanonicalPath());
				} catch (IOException ioe) {
					SLogger.error(ioe);
				}
			}
		} else if (ae.getSource() == btnLibRawURPath) {
			// Same flow as the DCRaw browse branch, filling the LibRaw unprocessed_raw path field.
			FileChooser fc;
			fc = new FileChooser(".");
			fc.setDialogTitle("Select uprocessed_raw executable");
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(true);
			int rval = fc.showOpenDialog(getOwner());
			if (rval == JFileChooser.APPROVE_OPTION) {
				File importDirectory = fc.getSelectedFile();
				try {
					tfLibRawURPath.setText(importDirectory.getCanonicalPath());
				} catch (IOException ioe) {
					SLogger.error(ioe);
				}
			}
		} else if (ae.getSource() == btnLibRawRIPath) {
			// Same flow again, filling the LibRaw raw-identify path field.
			FileChooser fc;
			fc = new FileChooser(".");
			fc.setDialogTitle("Select raw-identify executable");
			fc.setMultiSelectionEnabled(false);
			fc.setAcceptAllFileFilterUsed(true);
			int rval = fc.showOpenDialog(getOwner());
			if (rval == JFileChooser.APPROVE_OPTION) {
				File importDirectory = fc.getSelectedFile();
				try {
					tfLibRawRIPath.setText(importDirectory.getCanonicalPath());
				} catch (IOException ioe) {
					SLogger.error(ioe);
				}
			}
		}
	}

	/**
	 * @return the validation messages; empty if all entries are valid
	 */
	private List<String> doValidation() {
		// Checks mirror chkRawPanelState: proxy fields only when the proxy is used, and only the
		// selected converter's path fields when an external converter is used. A field counts as
		// missing only if its text is exactly empty, so whitespace passes.
		List<String> v = new ArrayList<String>();

		if (chkUseProxy.isSelected()) {
			if (tfProxyName.getText().isEmpty())
				v.add("Please enter a value for Proxy host.");

			if (tfProxyPort.getText().isEmpty())
				v.add("Please enter a value for Proxy port.");
		}

		if (chkUseExtRawConv.isSelected()) {
			if (rbLibRaw.isSelected()) {
				if (tfLibRawURPath.getText().isEmpty())
					v.add("Please enter a value for LibRaw unprocessed_raw path.");

				if (tfLibRawRIPath.getText().isEmpty())
					v.add("Please enter a value for LibRaw raw-identify path.");
			} else if (rbDCRaw.isSelected()) {
				if (tfDCRawPath.getText().isEmpty())
					v.add("Please enter a value for DCRaw path.");
			}
		}

		return v;
	}

	/**
	 * Builds the panels from the current theParams; the four sub-panels sit one per row in a 4 by
	 * 1 grid. Ok and Cancel get this dialog as listener here, while the other widgets register in
	 * their panel builders.
	 */
	protected void buildGUI() {
		JPanel jp = new JPanel(new SpringLayout());

		JPanel jpSettings = new JPanel(new SpringLayout());

		JLabel numCPUs = new JLabel("Number of CPUs:");
		numCPUs.setHorizontalAlignment(SwingConstants.LEFT);
		jpSettings.add(numCPUs);
		cbNumCPUs = new ComboBoxInt(VALUES);
		cbNumCPUs.setMaximumRowCount(VALUES.length);
		cbNumCPUs.setSelectedItem(theParams.getNumCPUs());
		jpSettings.add(cbNumCPUs);

		chkAutoStretchOnLoad = new JCheckBox(CHKTXT_AUTO_STRETCH);
		chkAutoStretchOnLoad.setSelected(theParams.isAutoStretchOnLoad());
		jpSettings.add(chkAutoStretchOnLoad);

		// Filler for the fourth cell, since the grid below lays out 2 rows of 2 cells after the
		// label, combo box and check box.
		jpSettings.add(new JLabel(""));

		SpringUtilities.makeCompactGrid(jpSettings, 2, 2, 3, 3, 9, 7);

		jp.add(jpSettings);

		jp.add(buildProxyPanel());

		jp.add(buildCatalogSourcePanel());

		jp.add(buildExtRawConvPanel());

		SpringUtilities.makeCompactGrid(jp, 4, 1, 3, 3, 9, 7);

		JPanel jpButtons = new JPanel();
		JButton jbOk = new JButton("Ok");
		JButton jbCancel = new JButton("Cancel");
		jpButtons.add(jbOk);
		jpButtons.add(jbCancel);

		getContentPane().add(jp, BorderLayout.CENTER);
		getContentPane().add(jpButtons, BorderLayout.SOUTH);

		jbOk.addActionListener(this);
		jbCancel.addActionListener(this);
	}

	/**
	 * Six cells in a 3 by 2 grid: the check box with a blank filler, then the host and port label
	 * and field pairs.
	 */
	private JPanel buildProxyPanel() {
		JPanel jp = new JPanel(new SpringLayout());

		chkUseProxy = new JCheckBox(CHKTXT_USE_PROXY);
		jp.add(chkUseProxy);
		chkUseProxy.setSelected(theParams.isNetUseProxy());
		chkUseProxy.addActionListener(this);

		jp.add(new JLabel(" "));
		jlProxyName = new JLabel("Proxy host");
		jp.add(jlProxyName);
		tfProxyName = new JTextField(theParams.getNetProxyHost());
		tfProxyName.setColumns(25);
		jp.add(tfProxyName);

		jlProxyPort = new JLabel("Proxy port");
		jp.add(jlProxyPort);
		tfProxyPort = new JTextField(theParams.getNetProxyPort());
		jp.add(tfProxyPort);

		jp.setBorder(GuiHelper.createBorder());
		SpringUtilities.makeCompactGrid(jp, 3, 2, 3, 3, 9, 7);
		// Must run after both labels and fields exist, since it enables or disables them from the
		// restored check box state.
		chkProxyPanelState();

		return jp;
	}

	/**
	 * The check box and radio buttons are created before the path panels, and chkRawPanelState
	 * runs only after both path panels exist because it touches all of these widgets.
	 */
	private JPanel buildExtRawConvPanel() {
		JPanel jp = new JPanel(new BorderLayout());

		JPanel jpTop = new JPanel(new SpringLayout());

		chkUseExtRawConv = new JCheckBox(CHKTXT_USE_EXT_RAW_CONVERTER);
		chkUseExtRawConv.setSelected(theParams.isExtRawConvUse());
		jpTop.add(chkUseExtRawConv);
		chkUseExtRawConv.addActionListener(this);
		jpTop.add(new JLabel(" "));

		rbLibRaw = new JRadioButton(RB_LIBRAW);
		rbDCRaw = new JRadioButton(RB_DCRAW);
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbLibRaw);
		bg.add(rbDCRaw);
		// Selecting within a ButtonGroup clears the other button, so if both stored flags are true
		// DCRaw ends up selected because it is set second; if both are false neither is selected.
		rbLibRaw.setSelected(theParams.isLibRawUseLibRaw());
		rbDCRaw.setSelected(theParams.isDcrUseDCRaw());
		rbLibRaw.addActionListener(this);
		rbDCRaw.addActionListener(this);
		jpTop.add(rbLibRaw);
		jpTop.add(rbDCRaw);

		SpringUtilities.makeCompactGrid(jpTop, 2, 2, 3, 3, 9, 7);

		jp.add(jpTop, BorderLayout.NORTH);

		JPanel jpCenter = new JPanel(new SpringLayout());

		jpCenter.add(buildLibRawPanel());
		jpCenter.add(buildDCRawPanel());

		SpringUtilities.makeCompactGrid(jpCenter, 2, 1, 3, 3, 9, 7);

		jp.add(jpCenter, BorderLayout.CENTER);

		jp.setBorder(GuiHelper.createBorder());

		chkRawPanelState();

		return jp;
	}

	/**
	 * One row of label, path field and browse button.
	 */
	private JPanel buildDCRawPanel() {
		JPanel jp = new JPanel(new SpringLayout());

		jlDCRawPath = new JLabel("DCRaw path");
		jp.add(jlDCRawPath);
		tfDCRawPath = new JTextField(theParams.getDcrPath());
		tfDCRawPath.setColumns(45);
		jp.add(tfDCRawPath);
		btnDCRawPath = new JButton(BTNTXT_DCRAW_PATH);
		jp.add(btnDCRawPath);
		btnDCRawPath.addActionListener(this);

		jp.setBorder(GuiHelper.createBorder());

		SpringUtilities.makeCompactGrid(jp, 1, 3, 3, 3, 9, 7);

		return jp;
	}

	/**
	 * Two rows of label, path field and browse button: unprocessed_raw first, then raw-identify.
	 */
	private JPanel buildLibRawPanel() {
		JPanel jp = new JPanel(new SpringLayout());

		jlLibRawURPath = new JLabel("LibRaw unprocessed_raw path");
		jp.add(jlLibRawURPath);
		tfLibRawURPath = new JTextField(
				theParams.getLibRawUnprocessedRawCommandPath());
		tfLibRawURPath.setColumns(45);
		jp.add(tfLibRawURPath);
		btnLibRawURPath = new JButton(BTNTXT_DCRAW_PATH);
		jp.add(btnLibRawURPath);
		btnLibRawURPath.addActionListener(this);

		jlLibRawRIPath = new JLabel("LibRaw raw-identify path");
		jp.add(jlLibRawRIPath);
		tfLibRawRIPath = new JTextField(
				theParams.getLibRawRawIndentifyCommandPath());
		tfLibRawRIPath.setColumns(45);
		jp.add(tfLibRawRIPath);
		btnLibRawRIPath = new JButton(BTNTXT_DCRAW_PATH);
		jp.add(btnLibRawRIPath);
		btnLibRawRIPath.addActionListener(this);

		jp.setBorder(GuiHelper.createBorder());
		SpringUtilities.makeCompactGrid(jp, 2, 3, 3, 3, 9, 7);

		return jp;
	}

	private JPanel buildCatalogSourcePanel() {
		JPanel jp = new JPanel(new SpringLayout());

		jp.add(new JLabel("Star catalogue provider:"));
		jp.add(new JLabel(" "));
		rbVizier = new JRadioButton(RB_VIZIER);
		rbUSNO = new JRadioButton(RB_USNO);
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbVizier);
		bg.add(rbUSNO);
		// Stored source "vizier" selects Vizier and "nofs" selects USNO; any other stored value
		// leaves both unselected, which actionPerformed then saves as "nofs".
		rbVizier.setSelected(theParams.getNomadSource().equals("vizier"));
		rbUSNO.setSelected(theParams.getNomadSource().equals("nofs"));
		rbVizier.addActionListener(this);
		rbUSNO.addActionListener(this);
		jp.add(rbVizier);
		jp.add(rbUSNO);

		SpringUtilities.makeCompactGrid(jp, 2, 2, 3, 3, 5, 5);

		jp.setBorder(GuiHelper.createBorder());

		return jp;
	}

	/**
	 * Enables the host and port fields and their labels exactly when the proxy check box is
	 * ticked.
	 */
	private void chkProxyPanelState() {
		if (chkUseProxy.isSelected()) {
			tfProxyName.setEnabled(true);
			tfProxyPort.setEnabled(true);
			jlProxyName.setEnabled(true);
			jlProxyPort.setEnabled(true);
		} else {
			tfProxyName.setEnabled(false);
			tfProxyPort.setEnabled(false);
			jlProxyName.setEnabled(false);
			jlProxyPort.setEnabled(false);
		}
	}

	/**
	 * Radio buttons are enabled only while the external converter is in use; then only the
	 * selected converter's labels, fields and browse buttons are enabled, so with neither radio
	 * selected all path widgets stay disabled. With the check box off every raw widget is disabled
	 * but keeps its text and selection.
	 */
	private void chkRawPanelState() {
		rbDCRaw.setEnabled(chkUseExtRawConv.isSelected());
		rbLibRaw.setEnabled(chkUseExtRawConv.isSelected());

		if (chkUseExtRawConv.isSelected()) {
			tfDCRawPath.setEnabled(rbDCRaw.isSelected());
			jlDCRawPath.setEnabled(rbDCRaw.isSelected());
			btnDCRawPath.setEnabled(rbDCRaw.isSelected());

			tfLibRawRIPath.setEnabled(rbLibRaw.isSelected());
			jlLibRawRIPath.setEnabled(rbLibRaw.isSelected());
			btnLibRawRIPath.setEnabled(rbLibRaw.isSelected());

			tfLibRawURPath.setEnabled(rbLibRaw.isSelected());
			jlLibRawURPath.setEnabled(rbLibRaw.isSelected());
			btnLibRawURPath.setEnabled(rbLibRaw.isSelected());
		} else {
			tfDCRawPath.setEnabled(false);
			jlDCRawPath.setEnabled(false);
			btnDCRawPath.setEnabled(false);

			tfLibRawRIPath.setEnabled(false);
			jlLibRawRIPath.setEnabled(false);
			btnLibRawRIPath.setEnabled(false);

			tfLibRawURPath.setEnabled(false);
			jlLibRawURPath.setEnabled(false);
			btnLibRawURPath.setEnabled(false);
		}
	}
}
