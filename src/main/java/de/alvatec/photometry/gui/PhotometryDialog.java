/*
 * A non-modal Swing dialog that gathers the inputs for a photometry run on three tabs: image
 * files, star selection with aperture options, and AAVSO report settings. The Star selection tab
 * stays disabled until the files panel's list holds at least one entry, which the ListDataListener
 * callbacks track. Clicks are split between this dialog, which handles Cancel, Apply and the
 * checkbox toggles, and the caller's ActionListener, which gets Remove, Calculate, load/save
 * settings and both exports. Dialog and caller share the PhotometricSettings star list: table rows
 * index into it, Apply edits its entries in place, and closing sets a volatile cancel flag the
 * caller can poll.
 */
package de.alvatec.photometry.gui;

import de.alvatec.base.ImageDisplay;
import de.alvatec.catalog.CatalogStar;
import de.alvatec.gui.ComboBoxInt;
import de.alvatec.gui.FileList;
import de.alvatec.gui.FileListTransferHandler;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.gui.table.TableSelectionEvent;
import de.alvatec.gui.table.TableSelectionListener;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.match.Star;
import de.alvatec.match.StarType;
import de.alvatec.photometry.aavso.Filter;
import de.alvatec.photometry.aavso.ObsType;
import de.alvatec.photometry.settings.PhotometricData;
import de.alvatec.photometry.settings.PhotometricSettings;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Implements four listener interfaces so that one object can be registered on its own buttons and
 * checkboxes, the star table, the files panel list and the window itself.
 */
public class PhotometryDialog extends RentebexBaseDialog implements
		ActionListener, TableSelectionListener, ListDataListener,
		WindowListener {
	/**
	 * These labels also serve as the action commands that actionPerformed compares
	 * case-insensitively, so renaming a label changes which branch a click reaches.
	 */
	public static final String BTNTXT_APPLY = "Apply";
	public static final String BTNTXT_REMOVE = "Remove";
	public static final String BTNTXT_CALCULATE = "Calculate";
	public static final String BTNTXT_SAVE_SETTINGS = "Save settings";
	public static final String BTNTXT_LOAD_SETTINGS = "Load settings";
	public static final String BTNTXT_SAVE_CSV = "Save as csv";
	public static final String BTNTXT_SAVE_AAVSO = "Save as AAVSO";
	/**
	 * Checkbox labels double as action commands in the same way as the button labels above.
	 */
	public static final String CHK_USE_ARBITRARY_Z = "Use arbitrary Z";
	public static final String CHK_SNAP_TO_CENTROID = "Snap to centroid";
	public static final String CHK_AUTO_APERTURE = "Auto aperture";

	/**
	 * Choices from 2 to 20 pixels, shared by both the aperture radius combo and the gap width
	 * combo.
	 */
	public static final int[] APERTURE_RADII = { 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	/**
	 * Annulus width choices run from 6 to 30, wider than the aperture range.
	 */
	public static final int[] APERTURE_ANNULUS = { 6, 7, 8, 9, 10, 11, 12, 13,
			14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };

	private JTabbedPane jtbPhotometry;
	private ButtonGroup buttonGroup;
	private JRadioButton rbVarStar;
	private JRadioButton rbRefStar;
	private JRadioButton rbChkStar;
	private PhotometricStarTablePanel starTablePanel;
	private JPanel jpStarSelectionPanel;
	private JPanel jpSettingsPanel;
	private PhotometryFilesPanel pFiles;
	private JTextField tfRefMag;
	private JTextField tfLabel;
	private JTextField tfObsCode;
	private JTextField tfChartId;
	private JTextField tfNotes;
	private JComboBox<ObsType> cbObsType;
	private JComboBox<String> cbFilter;
	private JButton btnRemove;
	private JButton btnApply;
	private JButton btnCaclulate;
	private JButton btnSaveSettings;
	private JButton btnLoadSettings;
	private JButton btnSaveCSV;
	private JButton btnSaveAAVSO;
	private JCheckBox chkUseArbitraryZ;
	private JTextField tfArbitraryZ;
	private JCheckBox chkSnapToCentroid;
	private JCheckBox chkAutoAperture;
	private ComboBoxInt cbAperture;
	private ComboBoxInt cbGap;
	private ComboBoxInt cbAnnulus;

	/**
	 * Volatile so that a write made by doClose on the event thread is visible to any other thread
	 * polling isCancelPressed.
	 */
	private volatile boolean cancelPressed;
	private PhotometricSettings photometricSettings;
	/**
	 * Row index into the star list, refreshed from the table on every selection change and again
	 * on each Apply.
	 */
	private int selectedRow;
	/**
	 * Listener supplied by the caller; it receives the buttons whose work happens outside this
	 * dialog.
	 */
	private ActionListener al;
	private TableSelectionListener tsl;
	/**
	 * Starting folder for the files panel, taken from the shared parameters and written back
	 * whenever files are added.
	 */
	private String currentPath;
	private ChangeListener cl;

	/**
	 * Fields must be assigned before buildGUI, because the builders register al, tsl and cl and
	 * read photometricSettings for the Z panel. pack runs before setSavedSize so the saved size
	 * replaces the computed one. The dialog is non-modal, so the constructor returns right after
	 * showing it.
	 */
	public PhotometryDialog(ImageDisplay display,
			PhotometricSettings photometricSettings, ActionListener al,
			TableSelectionListener tsl, ChangeListener cl) {
		super(display.getFrame(), "Photometry", false);
		SLogger.debug("PhotometryDialog, EDT="+SwingUtilities.isEventDispatchThread());
		init(display.getFrame());
		cancelPressed = false;
		this.photometricSettings = photometricSettings;
		this.al = al;
		this.tsl = tsl;
		this.cl = cl;
		// Read before buildGUI because buildFilesPanel hands this path to the files panel.
		currentPath = theParams.getCurrentPath();
		buildGUI();
		addWindowListener(this);
		pack();
		setSavedSize(theParams.getPmDialogSettings());
		setVisible(true);
	}

	private void buildGUI() {
		SLogger.debug("PhotometryDialog builGUI, EDT="+SwingUtilities.isEventDispatchThread());
		jtbPhotometry = new JTabbedPane();

		pFiles = buildFilesPanel();
		jtbPhotometry.add("Files", pFiles);

		jpStarSelectionPanel = buildPhotStarSelectionPanel();
		jtbPhotometry.add("Star selection", jpStarSelectionPanel);
		// Index 1 is the Star selection tab; intervalAdded enables it once a file is listed.
		jtbPhotometry.setEnabledAt(1, false);
		// Registered after the Files tab exists, so the caller does not get the selection event
		// Swing fires when the first tab is added.
		jtbPhotometry.addChangeListener(cl);

		jpSettingsPanel = buildSettingsPanel();
		jtbPhotometry.add("Settings", jpSettingsPanel);

		getContentPane().add(jtbPhotometry, BorderLayout.CENTER);

	}

	private JPanel buildSettingsPanel() {
		JPanel dialogPanel = new JPanel(new BorderLayout());

		// Four label/field pairs fill the 4x2 grid below. Each maximum size is pinned to the
		// preferred size so SpringLayout does not stretch the controls.
		JPanel panelAAVSOSettings = new JPanel(new SpringLayout());
		panelAAVSOSettings.add(new JLabel("AAVSO Observer code"));
		tfObsCode = new JTextField(15);
		tfObsCode.setMaximumSize(new Dimension(tfObsCode.getPreferredSize().width, tfObsCode.getPreferredSize().height));
		panelAAVSOSettings.add(tfObsCode);
		panelAAVSOSettings.add(new JLabel("Observation type"));
		cbObsType = new JComboBox<ObsType>(ObsType.values());
		cbObsType.setMaximumSize(new Dimension(cbObsType.getPreferredSize().width, cbObsType.getPreferredSize().height));
		panelAAVSOSettings.add(cbObsType);
		panelAAVSOSettings.add(new JLabel("Filter"));
		cbFilter = new JComboBox<String>(Filter.getNames());
		cbFilter.setMaximumSize(new Dimension(cbFilter.getPreferredSize().width, cbFilter.getPreferredSize().height));
		panelAAVSOSettings.add(cbFilter);
		panelAAVSOSettings.add(new JLabel("AAVSO Chart Id"));
		tfChartId = new JTextField(15);
		tfChartId.setMaximumSize(new Dimension(tfChartId.getPreferredSize().width, tfChartId.getPreferredSize().height));
		panelAAVSOSettings.add(tfChartId);
		SpringUtilities.makeCompactGrid(panelAAVSOSettings, 4, 2, 3, 3, 5, 5);

		dialogPanel.add(panelAAVSOSettings, BorderLayout.CENTER);
		
		// A 2x1 grid holding the label above a wide notes field.
		JPanel panelModelSettings = new JPanel(new SpringLayout());
		panelModelSettings.add(new JLabel("Notes"));
		tfNotes = new JTextField(50);
		tfNotes.setMaximumSize(new Dimension(tfNotes.getPreferredSize().width, tfNotes.getPreferredSize().height));
		panelModelSettings.add(tfNotes);
		SpringUtilities.makeCompactGrid(panelModelSettings, 2, 1, 3, 3, 5, 5);
		
		dialogPanel.add(panelModelSettings, BorderLayout.SOUTH);

		return dialogPanel;
	}

	private PhotometryFilesPanel buildFilesPanel() {
		// The dialog itself is passed in; intervalAdded and intervalRemoved later read pFiles, so
		// that field must be set before any list event arrives.
		return new PhotometryFilesPanel(currentPath, this, this);
	}

	private JPanel buildPhotStarSelectionPanel() {
		JPanel dialogPanel = new JPanel(new BorderLayout());

		dialogPanel.add(buildRBPanel(), BorderLayout.NORTH);

		// A 1x1 SpringLayout wrapper around the star table panel.
		JPanel tablePanel = new JPanel(new SpringLayout());
		tablePanel.add(buildTablePanel());
		dialogPanel.add(buildEditPanel(), BorderLayout.EAST);

		SpringUtilities.makeCompactGrid(tablePanel, 1, 1, 3, 3, 5, 5);
		dialogPanel.add(tablePanel, BorderLayout.CENTER);

		// ******** Table Selection Listener ***********
		starTablePanel.addTableSelectionListener(this);
		// The caller's listener is attached to the same table, so both this dialog and the caller
		// see each selection.
		starTablePanel.addTableSelectionListener(tsl);

		// Its default action command "Cancel" reaches the first branch of actionPerformed.
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setMaximumSize(new Dimension(btnCancel.getPreferredSize().width, btnCancel.getPreferredSize().height));
		btnCancel.addActionListener(this);
		dialogPanel.add(btnCancel, BorderLayout.SOUTH);

		return dialogPanel;
	}

	/**
	 * The 12x2 grid requires exactly 24 children, so blank labels fill the left column to keep the
	 * buttons in the right one. Adding or removing a widget needs a matching filler or a changed
	 * row count.
	 */
	private JPanel buildEditPanel() {
		JPanel panelEditPanel = new JPanel(new SpringLayout());
		JPanel editPanel = new JPanel(new SpringLayout());

		editPanel.add(new JLabel("Ref. Mag"));
		tfRefMag = new JTextField();
		tfRefMag.setColumns(10);
		editPanel.add(tfRefMag);

		editPanel.add(new JLabel("Label"));
		tfLabel = new JTextField();
		tfLabel.setColumns(17);
		editPanel.add(tfLabel);

		editPanel.add(new JLabel(""));

		btnApply = new JButton(BTNTXT_APPLY);
		btnApply.setMaximumSize(new Dimension(50, btnApply.getPreferredSize().height));
		editPanel.add(btnApply);
		// Apply starts disabled; selectionChanged enables it only for a row inside the star list,
		// which protects the list lookup in actionPerformed.
		btnApply.setEnabled(false);
		btnApply.addActionListener(this);

		editPanel.add(new JLabel(""));

		btnRemove = new JButton(BTNTXT_REMOVE);
		btnRemove.setMaximumSize(new Dimension(50, btnRemove.getPreferredSize().height));
		editPanel.add(btnRemove);
		btnRemove.addActionListener(this);
		// Goes to both listeners, but the dialog's Remove branch is empty, so the caller's
		// listener does the work.
		btnRemove.addActionListener(al);

		editPanel.add(new JLabel(""));

		btnCaclulate = new JButton(BTNTXT_CALCULATE);
		btnCaclulate.setMaximumSize(new Dimension(50, btnCaclulate.getPreferredSize().height));
		editPanel.add(btnCaclulate);
		btnCaclulate.addActionListener(this);
		// actionPerformed has no Calculate branch, so only the caller's listener acts on this
		// button.
		btnCaclulate.addActionListener(al);

		editPanel.add(new JLabel(" "));
		editPanel.add(new JLabel(" "));

		editPanel.add(new JLabel(" "));
		editPanel.add(new JLabel(" "));

		editPanel.add(new JLabel(" "));

		btnLoadSettings = new JButton(BTNTXT_LOAD_SETTINGS);
		btnLoadSettings.setMaximumSize(new Dimension(50, btnLoadSettings.getPreferredSize().height));
		editPanel.add(btnLoadSettings);
		// Load, save and export buttons are wired only to the caller's listener.
		btnLoadSettings.addActionListener(al);

		editPanel.add(new JLabel(" "));
		btnSaveSettings = new JButton(BTNTXT_SAVE_SETTINGS);
		btnSaveSettings.setMaximumSize(new Dimension(50, btnSaveSettings.getPreferredSize().height));
		editPanel.add(btnSaveSettings);
		btnSaveSettings.addActionListener(al);

		editPanel.add(new JLabel(" "));
		editPanel.add(new JLabel(" "));

		editPanel.add(new JLabel(" "));
		btnSaveCSV = new JButton(BTNTXT_SAVE_CSV);
		btnSaveCSV.setMaximumSize(new Dimension(50, btnSaveCSV.getPreferredSize().height));
		editPanel.add(btnSaveCSV);
		btnSaveCSV.addActionListener(al);
		editPanel.add(new JLabel(" "));
		btnSaveAAVSO = new JButton(BTNTXT_SAVE_AAVSO);
		btnSaveAAVSO.setMaximumSize(new Dimension(50, btnSaveAAVSO.getPreferredSize().height));
		editPanel.add(btnSaveAAVSO);
		btnSaveAAVSO.addActionListener(al);

		SpringUtilities.makeCompactGrid(editPanel, 12, 2, 3, 3, 5, 5);
		panelEditPanel.add(editPanel);

		panelEditPanel.add(new JLabel(" "));
		panelEditPanel.add(new JLabel(" "));
		panelEditPanel.add(buildSnapPanel());
		panelEditPanel.add(buildZPanel());

		// Fixes the column width at 250 pixels while keeping the computed height.
		panelEditPanel.setPreferredSize(new Dimension(250, panelEditPanel.getPreferredSize().height));
		// Five rows: the edit grid, two spacer labels, the snap panel and the Z panel.
		SpringUtilities.makeCompactGrid(panelEditPanel, 5, 1, 3, 3, 5, 5);
		return panelEditPanel;
	}

	/**
	 * Both boxes start checked, and checkApertureCBStatus runs after the three combos exist, so
	 * the combos start disabled. The 5x2 grid holds ten children: two checkbox/spacer pairs and
	 * three label/combo pairs.
	 */
	private JPanel buildSnapPanel() {
		JPanel snapPanel = new JPanel(new SpringLayout());
		snapPanel.setBorder(GuiHelper.createBorder());

		chkSnapToCentroid = new JCheckBox(CHK_SNAP_TO_CENTROID);
		chkSnapToCentroid.setSelected(true);
		snapPanel.add(chkSnapToCentroid);
		snapPanel.add(new JLabel(" "));
		chkAutoAperture = new JCheckBox(CHK_AUTO_APERTURE);
		chkAutoAperture.setSelected(true);
		snapPanel.add(chkAutoAperture);
		snapPanel.add(new JLabel(" "));
		snapPanel.add(new JLabel("Aperture radius"));

		cbAperture = new ComboBoxInt(APERTURE_RADII);
		// The prototype value sizes the renderer, then the preferred width is forced to 40 pixels.
		cbAperture.setPrototypeDisplayValue(22);
		cbAperture.setPreferredSize(new Dimension(40, cbAperture
				.getPreferredSize().height));
		snapPanel.add(cbAperture);

		snapPanel.add(new JLabel("Gap width"));
		// The gap combo reuses the radius range rather than having its own table.
		cbGap = new ComboBoxInt(APERTURE_RADII);
		cbGap.setPrototypeDisplayValue(22);
		cbGap.setPreferredSize(new Dimension(40, cbGap.getPreferredSize().height));
		snapPanel.add(cbGap);
		
		snapPanel.add(new JLabel("Annulus width"));
		cbAnnulus = new ComboBoxInt(APERTURE_ANNULUS);
		cbAnnulus.setPrototypeDisplayValue(22);
		cbAnnulus.setPreferredSize(new Dimension(40, cbAnnulus
				.getPreferredSize().height));
		snapPanel.add(cbAnnulus);

		SpringUtilities.makeCompactGrid(snapPanel, 5, 2, 3, 3, 3, 3);
		
		chkSnapToCentroid.addActionListener(this);
		chkAutoAperture.addActionListener(this);

		checkApertureCBStatus();

		return snapPanel;
	}

	private JPanel buildZPanel() {
		JPanel zPanel = new JPanel(new SpringLayout());
		zPanel.setBorder(GuiHelper.createBorder());
		chkUseArbitraryZ = new JCheckBox(CHK_USE_ARBITRARY_Z);
		// The initial check state and value come from the settings, and the text field is editable
		// only while the box is checked.
		chkUseArbitraryZ.setSelected(photometricSettings.isUseArbitraryZ());
		zPanel.add(chkUseArbitraryZ);
		tfArbitraryZ = new JTextField();
		tfArbitraryZ.setColumns(8);
		tfArbitraryZ.setText(GuiHelper.formatDouble(photometricSettings
				.getArbitraryZ()));
		tfArbitraryZ.setPreferredSize(new Dimension(60, tfArbitraryZ
				.getPreferredSize().height));
		tfArbitraryZ.setEnabled(photometricSettings.isUseArbitraryZ());
		zPanel.add(tfArbitraryZ);

		SpringUtilities.makeCompactGrid(zPanel, 2, 1, 3, 3, 5, 5);
		chkUseArbitraryZ.addActionListener(this);

		return zPanel;
	}

	private JPanel buildTablePanel() {
		starTablePanel = new PhotometricStarTablePanel();
		return starTablePanel;
	}

	private JPanel buildRBPanel() {
		JPanel rbPanel = new JPanel(new SpringLayout());

		// Grouping the buttons and preselecting Var Star means user clicks always leave exactly
		// one selected. getSelectedStarType returns TYPE_NONE only when none is selected.
		buttonGroup = new ButtonGroup();
		rbVarStar = new JRadioButton("Var Star");
		rbRefStar = new JRadioButton("Ref Star");
		rbChkStar = new JRadioButton("Chk Star");
		buttonGroup.add(rbVarStar);
		buttonGroup.add(rbRefStar);
		buttonGroup.add(rbChkStar);
		rbPanel.add(rbVarStar);
		rbPanel.add(rbRefStar);
		rbPanel.add(rbChkStar);
		rbVarStar.setSelected(true);
		SpringUtilities.makeCompactGrid(rbPanel, 1, 3, 3, 3, 5, 5);

		return rbPanel;
	}

	/**
	 * Updates only the table panel; the settings star list is not touched here, unlike
	 * setPhotometricTableValues.
	 */
	public void addStarToList(CatalogStar star) {
		starTablePanel.addTableValue(star);
	}

	/**
	 * Enables the star tab from the first file onward, and stores the files panel's path in the
	 * shared parameters so the next dialog opens there.
	 */
	@Override
	public void intervalAdded(ListDataEvent e) {
		if (pFiles.getLstFiles().getNoOfItems() >= 1)
			jtbPhotometry.setEnabledAt(1, true);
		currentPath = pFiles.getCurrentPath();
		theParams.setCurrentPath(currentPath);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The Remove branch is intentionally empty because the caller's listener handles that
		// button.
		if (e.getActionCommand().equalsIgnoreCase("Cancel"))
			doClose();
		else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_REMOVE)) {
		} else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_APPLY)) {
			// The table row is used directly as an index into the star list, which relies on both
			// coming from the same list through setPhotometricTableValues. The label is always
			// saved; a magnitude is parsed only for reference stars. On bad input, for example
			// "12,3", which Double.parseDouble rejects, the old magnitude stays and a message box
			// appears, but the label is already applied.
			selectedRow = starTablePanel.getSelectedRow();
			Star star = photometricSettings.getStarList().get(selectedRow);
			star.getPhotometricData().setLabel(tfLabel.getText());
			if (star.getPhotometricData().getType() == StarType.TYPE_REFERENCE) {
				try {
					double refMag = Double.parseDouble(tfRefMag.getText());
					star.getPhotometricData().setAppMag(refMag);
				} catch (NumberFormatException nfe) {
					new MsgBox(
							this,
							"Wrong input",
							"Please enter a valid number for Ref. Mag!", true);
				}
			}
			// The table is redrawn from the list in every case, including after a failed parse.
			starTablePanel.setPhotometricTableValues(photometricSettings
					.getStarList());
		} else if (e.getActionCommand().equalsIgnoreCase(
				PhotometryDialog.CHK_USE_ARBITRARY_Z)) {
			tfArbitraryZ.setEnabled(chkUseArbitraryZ.isSelected());
		} else if (e.getActionCommand().equalsIgnoreCase(
				PhotometryDialog.CHK_SNAP_TO_CENTROID)) {
			// Unchecking snap also clears auto aperture and re-enables the manual combos. Checking
			// snap again leaves auto aperture as it is.
			if (!chkSnapToCentroid.isSelected()) {
				chkAutoAperture.setSelected(false);
				checkApertureCBStatus();
			}
		} else if (e.getActionCommand().equalsIgnoreCase(
				PhotometryDialog.CHK_AUTO_APERTURE)) {
			checkApertureCBStatus();
		}
	}

	/**
	 * The three manual combos are enabled exactly when auto aperture is off.
	 */
	private void checkApertureCBStatus() {
		cbAperture.setEnabled(!chkAutoAperture.isSelected());
		cbGap.setEnabled(!chkAutoAperture.isSelected());
		cbAnnulus.setEnabled(!chkAutoAperture.isSelected());
	}

	/**
	 * True only while the Star selection tab, at index 1, is showing.
	 */
	public boolean isStarTabSelected() {
		return jtbPhotometry.getSelectedIndex() == 1;
	}

	/**
	 * Shows the list with 15 visible rows in a scroll pane, installs a FileListTransferHandler on
	 * it, and stacks a title label above it in a bordered 2x1 grid.
	 */
	protected JPanel createList(FileList list, String title) {
		list.setVisibleRowCount(15);
		list.setTransferHandler(new FileListTransferHandler());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().setView(list);

		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());

		panel.add(new JLabel(title));
		panel.add(scrollPane);
		panel.setBorder(GuiHelper.createBorder());

		SpringUtilities.makeCompactGrid(panel, 2, 1, 3, 3, 3, 3);
		return panel;
	}

	/**
	 * Maps the radio buttons to star types in the order Var, Ref, Chk, with TYPE_NONE as the
	 * fallback.
	 */
	public StarType getSelectedStarType() {
		StarType result;
		if (rbVarStar.isSelected())
			result = StarType.TYPE_VARIABLE;
		else if (rbRefStar.isSelected())
			result = StarType.TYPE_REFERENCE;
		else if (rbChkStar.isSelected())
			result = StarType.TYPE_CHECK;
		else
			result = StarType.TYPE_NONE;
		return result;
	}

	public boolean isCancelPressed() {
		return cancelPressed;
	}

	public void setCancelPressed(boolean cancelPressed) {
		this.cancelPressed = cancelPressed;
	}

	/**
	 * Raises the cancel flag and stores the current position and size, which the constructor
	 * restores through setSavedSize the next time the dialog opens.
	 */
	@Override
	protected void doClose() {
		cancelPressed = true;
		theParams.setPmDialogSettings(getCurrentPosSize());
		super.doClose();
	}

	@Override
	public void selectionChanged(TableSelectionEvent e) {
		// The bounds check rejects -1, meaning no selection, and any row beyond the list. The
		// stored aperture values are doubles rounded to the nearest int before selection, so 4.4
		// selects 4 and 4.5 selects 5. A reference magnitude is shown only for reference stars;
		// other types clear the field.
		selectedRow = starTablePanel.getSelectedRow();
		if (selectedRow >= 0
				&& selectedRow < photometricSettings.getStarList().size()) {
			btnApply.setEnabled(true);
			PhotometricData data = photometricSettings.getStarList()
					.get(selectedRow).getPhotometricData();
			tfLabel.setText(data.getLabel());
			if (data.getType() == StarType.TYPE_REFERENCE)
				tfRefMag.setText(GuiHelper.formatDouble(data.getAppMag(),
						"000.000"));
			else
				tfRefMag.setText("");
			setAperture((int)Math.round(data.getApertureRadius()));
			setAnnulus((int)Math.round(data.getApertureAnnulus()));
			setGap((int)Math.round(data.getApertureGap()));
		} else {
			// Disabling Apply here keeps actionPerformed from indexing the list with an invalid
			// row.
			btnApply.setEnabled(false);
		}
	}

	/**
	 * Reads the live table selection rather than the cached selectedRow field.
	 */
	public int getSelectedRow() {
		return starTablePanel.getSelectedRow();
	}

	public void setChartId(String str) {
		tfChartId.setText(str);
	}

	public String getChartId() {
		return tfChartId.getText();
	}

	public void setObsCode(String str) {
		tfObsCode.setText(str);
	}

	public String getObsCode() {
		return tfObsCode.getText();
	}

	/**
	 * A null filter leaves the current choice; the combo holds filter names, so selection goes by
	 * name.
	 */
	public void setSelectedFilter(Filter filter) {
		if (filter != null)
			cbFilter.setSelectedItem(filter.getName());
	}

	/**
	 * Converts the selected name back into a Filter through Filter.getByName.
	 */
	public Filter getSelectedFilter() {
		return Filter.getByName((String) cbFilter.getSelectedItem());
	}

	public void setSelectedObsType(ObsType obsType) {
		cbObsType.setSelectedItem(obsType);
	}

	public ObsType getSelectedObsType() {
		return (ObsType) cbObsType.getSelectedItem();
	}

	public void setNotes(String notes) {
		tfNotes.setText(notes);
	}

	public String getNotes() {
		return tfNotes.getText();
	}

	/**
	 * The table and the settings get the same list instance, which keeps table rows aligned with
	 * the list indices used by Apply and selectionChanged.
	 */
	public void setPhotometricTableValues(List<CatalogStar> starList) {
		starTablePanel.setPhotometricTableValues(starList);
		photometricSettings.setStarList(starList);
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		if (pFiles.getLstFiles().getNoOfItems() < 1)
			jtbPhotometry.setEnabledAt(1, false);
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
	}

	public List<String> getFileList() {
		return pFiles.getLstFiles().getItems();
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Closing the window takes the same path as Cancel, so the flag is set and the size is saved.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		doClose();
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	public boolean isUseArbitraryZ() {
		return chkUseArbitraryZ.isSelected();
	}

	/**
	 * setSelected on a checkbox fires no ActionEvent, so the text field's enabled state is synced
	 * here directly.
	 */
	public void setUseArbitraryZ(boolean useArbitraryZ) {
		chkUseArbitraryZ.setSelected(useArbitraryZ);
		tfArbitraryZ.setEnabled(useArbitraryZ);
	}

	public void setArbitraryZ(String arbitraryZ) {
		tfArbitraryZ.setText(arbitraryZ);
	}

	public String getArbitraryZ() {
		return tfArbitraryZ.getText();
	}

	public boolean isSnapToCentroid() {
		return chkSnapToCentroid.isSelected();
	}

	/**
	 * Unlike a click on the box, setting it here does not clear auto aperture.
	 */
	public void setSnapToCentroid(boolean snapToCentroid) {
		this.chkSnapToCentroid.setSelected(snapToCentroid);
	}

	public boolean isAutoAperture() {
		return chkAutoAperture.isSelected();
	}

	/**
	 * Calls checkApertureCBStatus itself because the programmatic change bypasses actionPerformed.
	 */
	public void setAutoAperture(boolean autoAperture) {
		this.chkAutoAperture.setSelected(autoAperture);
		checkApertureCBStatus();
	}

	public int getAperture() {
		return cbAperture.getSelectedInt();
	}

	/**
	 * The int is autoboxed to an Integer for the combo's setSelectedItem.
	 */
	public void setAperture(int aperture) {
		this.cbAperture.setSelectedItem(aperture);
	}

	public int getAnnulus() {
		return cbAnnulus.getSelectedInt();
	}

	public void setAnnulus(int annulus) {
		this.cbAnnulus.setSelectedItem(annulus);
	}

	public int getGap() {
		return cbGap.getSelectedInt();
	}

	public void setGap(int gapwidth) {
		this.cbGap.setSelectedItem(gapwidth);
	}


}
