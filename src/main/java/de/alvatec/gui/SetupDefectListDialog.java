/*
 * Lets the user maintain named defect lists, each stored as a file in the calibration defects
 * directory and held in memory as a Vector of Rectangles. Each Rectangle's x is the column, and
 * its y and height span Y Start to Y End. The combo box picks the current list and the table shows
 * its entries. The X/Y fields with Add, Modify and Delete edit the in-memory Vector, and
 * setTableValues then redraws the table from it. Switching lists, adding a list and pressing Ok
 * first write the current list back through saveCurrentList. The fields vDefects and
 * currentDefectListName are the shared state; checkButtons derives the Add, Modify, Delete and
 * Delete list states from them and from the table selection, after each button action, selection
 * change and list switch.
 */
package de.alvatec.gui;

import de.alvatec.files.ColumnDefectReader;
import de.alvatec.files.ColumnDefectWriter;
import de.alvatec.gui.table.SelectableTable;
import de.alvatec.gui.table.TableSelectionEvent;
import de.alvatec.gui.table.TableSelectionListener;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class SetupDefectListDialog extends JDialog
		implements ActionListener, TableSelectionListener, ItemListener {

	private static final long serialVersionUID = -2364721392290700411L;

	public static final String BTNTXT_OK = "Ok";

	public static final String BTNTXT_ADD = "Add";

	public static final String BTNTXT_MODIFY = "Modify";

	public static final String BTNTXT_DELETE = "Delete";

	public static final String BTNTXT_ADDLIST = "Add list";

	public static final String BTNTXT_DELLIST = "Delete list";

	/**
	 * Row count of the table and the limit on entries per list; addDefect refuses more, and
	 * setTableValues stops drawing at this many.
	 */
	public static final int MAX_TABLE_SIZE = 125;

	private JComboBox cbDefectList;

	private SelectableTable defectTable;

	private JTextField tfX;

	private JTextField tfYStart;

	private JTextField tfYEnd;

	private JTextField tfListName;

	private JButton btnAdd;

	private JButton btnModify;

	private JButton btnDelete;

	private JButton btnAddList;

	private JButton btnDeleteList;

	/**
	 * Entries of the current list; null before any list is read, when a read failed, and after
	 * deleteCurrentList if no list remains, which disables Add, Modify and Delete.
	 */
	private Vector<Rectangle> vDefects;

	/**
	 * Combo box entry of the list being edited, used as the file name when saving; null when the
	 * combo box has no entries.
	 */
	private String currentDefectListName;

	private RegParams theParams = RegParams.instance();

	/**
	 * Constructor which creates a modal dialog to setup a defect list
	 *
	 * @param frame The parent frame.
	 */
	public SetupDefectListDialog(Frame frame) {
		// Modal, so the setVisible(true) below blocks the caller until the dialog is hidden, for
		// example by Ok.
		super(frame,"Setup defect list", true);
		init(frame);
		buildGUI();
		// Must follow buildGUI, which creates the buttons and table that checkButtons reads.
		checkButtons();
		pack();
		setVisible(true);
	}

	/**
	 * Initializes the dialog.
	 */
	protected void init(Frame owner){
		JDialog.setDefaultLookAndFeelDecorated(true);
		Point p = GuiHelper.getFrameQuarterCenter(owner);
		// The later setLocation puts the top-left corner at p, and pack in the constructor sets
		// the final size from the components' preferred sizes.
		setBounds(p.x - 200, p.y - 150, 400, 300);
		setLocation(p);
	}

	/**
	 * Builds the GUI for this dialog.
	 */
	private void buildGUI() {
		this.setLayout(new BorderLayout(3, 3));

		JPanel centerPanel = new JPanel();
		JPanel bottomPanel = new JPanel();

		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(buildDefectPanel(), BorderLayout.EAST);
		centerPanel.add(buildDFLPanel(), BorderLayout.WEST);

		JButton btn1 = new JButton(BTNTXT_OK);

		btn1.addActionListener(this);
		bottomPanel.add(btn1);

		// Blank labels act as margins on three sides.
		this.add(new JLabel(" "), BorderLayout.NORTH);
		this.add(new JLabel(" "), BorderLayout.EAST);
		this.add(new JLabel(" "), BorderLayout.WEST);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.SOUTH);

	}

	/**
	 * Gets the defect list panel.
	 *
	 * @return Defect list panel.
	 */
	private JPanel buildDFLPanel() {
		JPanel dflPanel = new JPanel(new BorderLayout(3,3));
		JPanel nameSelPane = new JPanel(new GridLayout(1, 2, 3, 3));
		JPanel tnPanel = new JPanel();
		JLabel dlName = new JLabel("Defect list: ");

		dlName.setHorizontalAlignment(SwingConstants.RIGHT);
		cbDefectList = new JComboBox();
		nameSelPane.add(dlName);
		nameSelPane.add(cbDefectList);

		// MAX_TABLE_SIZE fixed rows of three columns; rows past the list's entries stay blank but
		// can still be selected, which checkButtons and the handlers check for.
		defectTable = new SelectableTable(MAX_TABLE_SIZE, 3);
		// Relies on the table having at least three columns, in the X, Y Start, Y End order that
		// setTableValues writes.
		Enumeration en = defectTable.getTableHeader().getColumnModel().getColumns();
		((TableColumn)en.nextElement()).setHeaderValue("X");
		((TableColumn)en.nextElement()).setHeaderValue("Y Start");
		((TableColumn)en.nextElement()).setHeaderValue("Y End");
		defectTable.addTableSelectionListener(this);

		btnAddList = new JButton(BTNTXT_ADDLIST);
		btnDeleteList = new JButton(BTNTXT_DELLIST);

		btnAddList.addActionListener(this);
		btnDeleteList.addActionListener(this);

		// Needs cbDefectList and defectTable created above; it fills the combo box, loads the
		// first list and registers this dialog as item listener.
		initDefectListsAndTable();

		JScrollPane scrollPane = new JScrollPane(defectTable);
		tfListName = new JTextField();
		tfListName.setColumns(25);
		tfListName.setMaximumSize(tfListName.getPreferredSize());


		tnPanel.add(tfListName);
		tnPanel.add(btnAddList);
		tnPanel.add(btnDeleteList);
		dflPanel.add(nameSelPane,BorderLayout.NORTH);
		dflPanel.add(scrollPane,BorderLayout.CENTER);
		dflPanel.add(tnPanel,BorderLayout.SOUTH);

		return dflPanel;
	}

	/**
	 * Reads in the defect list data and returns it in the desired format.
	 *
	 * @param listName [String] The name of the read defect list.
	 * @return [Vector<Rectangle>] Read data.
	 */
	private Vector<Rectangle> readDefectListFromFile(String listName) {
		// Reads from the defects directory plus the list name; on IOException a message box is
		// shown and null is returned, which callers store in vDefects.
		String dflFileLoad = theParams.getCalDefectsDefFilesDir()+"/"+listName;
		ColumnDefectReader cdfr = new ColumnDefectReader();
		Vector<Rectangle> vRet = null;

		try {
			vRet = cdfr.read(dflFileLoad);
		} catch (IOException e) {
			new MsgBox(this,"Error reading file", dflFileLoad+" could not be loaded.|"+e.getMessage(),true);
		}

		return vRet;
	}

	/**
	 * Sets the JTable (defectTable) values with the values of the delivered
	 * parameter.
	 *
	 * @param vDefectData [Vector<Rectangle>] The values to set to the JTable.
	 */
	private void setTableValues(Vector<Rectangle> vDefectData) {
		// A null Vector leaves the table untouched, so rows shown before stay visible.
		if (vDefectData != null) {
			Iterator<Rectangle> i = vDefectData.iterator();
			int idx = 0;

			// Cleared first so rows of a longer previous list do not remain below the new ones.
			defectTable.clearTable();

			while (i.hasNext()) {
				Rectangle r = i.next();

				defectTable.setValueAt(r.x, idx, 0);
				defectTable.setValueAt(r.y, idx, 1);
				// Y End is derived: a rectangle with y 10 and height 5 shows 15, the inverse of
				// the subtraction in addDefect and modifyDefect.
				defectTable.setValueAt(r.y + r.height, idx, 2);
				idx++;

				// The table has only MAX_TABLE_SIZE rows; the check follows the increment, so the
				// warning is also logged when the list holds exactly 125 entries.
				if (idx >= MAX_TABLE_SIZE) {
					SLogger.warn("To many items [" + idx + "] in defect list.");
					break;
				}
			}
		}
	}


	/**
	 * Gets the defect panel.
	 *
	 * @return The defect panel for editing X, Y-Start, Y-End.
	 */
	private JPanel buildDefectPanel() {
		JPanel xyPanel = new JPanel(new BorderLayout(10, 10));
		xyPanel.add(new JLabel(" "), BorderLayout.NORTH);
		xyPanel.add(new JLabel(" "), BorderLayout.EAST);
		xyPanel.add(new JLabel(" "), BorderLayout.WEST);
		xyPanel.add(new JLabel(" "), BorderLayout.SOUTH);

		JPanel groupPanel = new JPanel(new SpringLayout());
		JPanel coordPanel = new JPanel(new SpringLayout());
		JPanel btnsPanel = new JPanel(new SpringLayout());

		tfX = new JTextField();
		tfX.setColumns(5);
		tfX.setMaximumSize(tfX.getPreferredSize());

		tfYStart = new JTextField();
		tfYStart.setMaximumSize(tfYStart.getPreferredSize());

		tfYEnd = new JTextField();
		tfYEnd.setMaximumSize(tfYEnd.getPreferredSize());


		JLabel label1 = new JLabel(" X:");
		label1.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel label2 = new JLabel(" Y-Start:");
		label2.setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel label3 = new JLabel(" Y-End:");
		label3.setHorizontalAlignment(SwingConstants.RIGHT);

		coordPanel.add(label1);
		coordPanel.add(tfX);
		coordPanel.add(label2);
		coordPanel.add(tfYStart);
		coordPanel.add(label3);
		coordPanel.add(tfYEnd);

		// The three label and field pairs fill a compact grid of three rows and two columns in add
		// order.
		SpringUtilities.makeCompactGrid(coordPanel, 3, 2, 17, 17, 17, 17);

		//Lay out the panel.
		btnAdd = new JButton(BTNTXT_ADD);
		btnAdd.addActionListener(this);
		btnModify = new JButton(BTNTXT_MODIFY);
		btnModify.addActionListener(this);
		btnDelete = new JButton(BTNTXT_DELETE);
		btnDelete.addActionListener(this);

		// Modify and Delete need a selected entry, so they start disabled until checkButtons finds
		// one.
		btnModify.setEnabled(false);
		btnDelete.setEnabled(false);

		btnsPanel.add(btnAdd);
		btnsPanel.add(btnModify);
		btnsPanel.add(btnDelete);
		SpringUtilities.makeCompactGrid(btnsPanel, 3, 1, 57, 17, 17, 17);

		groupPanel.add(coordPanel);
		groupPanel.add(btnsPanel);
		SpringUtilities.makeCompactGrid(groupPanel, 2, 1, 5, 5, 5, 20);

		xyPanel.add(groupPanel, BorderLayout.CENTER);

		return xyPanel;
	}

	/**
	 * Gets a vector with all defect list names.
	 * 
	 * @return Vector with all defect list names.
	 */
	private Vector<String> getAllDefectListNames() {
		Vector<String> v = new Vector<String>();
		// Names of the .cdf files in the defects directory; a null result gives an empty Vector,
		// so callers need not check for null.
		List<String> l = FileUtil.listFilesForFolder(theParams.getCalDefectsDefFilesDir(), ".cdf");

		if (l != null) {
			Iterator<String> i = l.iterator();

			while (i.hasNext()) {
				v.add(i.next());
			}
		}

		return v;
	}

	/**
	 * Called when corresponding actions on gui elements occurs.
	 *
	 * @param e The action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Buttons are matched by their text, which JButton uses as its default action command,
		// ignoring case; Ok saves the current list before disposing the dialog.
		if (e.getActionCommand().equalsIgnoreCase(BTNTXT_OK)) {
			saveCurrentList();
			this.setVisible(false);
			this.dispose();
		} else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_ADD)) {
			addDefect();
		} else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_MODIFY)) {
			modifyDefect();
		} else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_DELETE)) {
			deleteDefect();
		} else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_ADDLIST)) {
			addDefectList();
		} else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_DELLIST)) {
			deleteCurrentList();
		} else {
			SLogger.debug(e.getActionCommand());
		}

		checkButtons();
	}


	/**
	 * Adds a new defect list to the combo box and creates a new vector of
	 * defects.
	 */
	private void addDefectList() {
		// The suffix is appended before the checks, so length > 4 means the typed name is
		// non-empty: "a" gives "a.cdf" of length 5, an empty field gives ".cdf" of length 4.
		String sVal = tfListName.getText()+".cdf";

		// Duplicates are detected against the files on disk, not against the combo box entries.
		if (sVal.length() > 4 && getAllDefectListNames().contains(sVal)) {
			new MsgBox(this,"Ambigous input", "List name already exists!", true);
		} else if (sVal.length() > 4) {
			// Saves the list being edited before its Vector is replaced, then saves the new empty
			// Vector to create the file under the new name.
			saveCurrentList();
			vDefects = new Vector<Rectangle>();
			// Set before the combo box changes, so any itemStateChanged call fired by addItem or
			// setSelectedItem saves and reloads under the new name rather than the old one.
			currentDefectListName = sVal;
			saveCurrentList();
			cbDefectList.addItem(sVal);
			cbDefectList.setSelectedItem(sVal);
			setTableValues(vDefects);
			tfListName.setText("");
		} else {
			new MsgBox(this,"Ambigous input", "List name must not be empty!", true);
		}

		checkButtons();
	}

	/**
	 * Initializes the defect list config combobox as well as the defect table
	 * with the first found lists and their contents.
	 */
	private void initDefectListsAndTable() {
		// The listener is removed while the combo box is refilled so removeAllItems and addItem do
		// not run itemStateChanged, which would save and reload lists mid-rebuild.
		cbDefectList.removeItemListener(this);
		cbDefectList.removeAllItems();
		Iterator<String> ij = getAllDefectListNames().iterator();

		while (ij.hasNext()) {
			String listName = ij.next();
			cbDefectList.addItem(listName);
		}

		// After refilling, the combo box selects its first entry, so this is the first listed
		// file, or null when none exist.
		currentDefectListName = (String)cbDefectList.getSelectedItem();

		// When no list exists vDefects keeps its value; deleteCurrentList sets it to null
		// beforehand so the editing buttons become disabled.
		if (currentDefectListName != null && currentDefectListName.length() > 0) {
			vDefects = readDefectListFromFile(currentDefectListName);
		}

		cbDefectList.addItemListener(this);
		setTableValues(vDefects);
	}

	/**
	 * Enables or disables the buttons according to the current state.
	 */
	private void checkButtons() {
		// Add and Delete list need a current list name.
		if (currentDefectListName != null && currentDefectListName.length() > 0) {
			btnAdd.setEnabled(true);
			btnDeleteList.setEnabled(true);
		} else {
			btnAdd.setEnabled(false);
			btnDeleteList.setEnabled(false);
		}

		int selRow = defectTable.getSelectedRow();

		// Modify and Delete need a selected row that holds an entry, 0 <= row < size; a null
		// Vector also disables Add, overriding the branch above.
		if (vDefects != null) {
			if (selRow < vDefects.size() && selRow >= 0) {
				btnDelete.setEnabled(true);
				btnModify.setEnabled(true);
			} else {
				btnDelete.setEnabled(false);
				btnModify.setEnabled(false);
			}
		} else {
			btnDelete.setEnabled(false);
			btnModify.setEnabled(false);
			btnAdd.setEnabled(false);
		}
	}

	/**
	 * Deletes the current defect list from config.
	 */
	private void deleteCurrentList() {
		ColumnDefectWriter cdw = new ColumnDefectWriter();

		cdw.delete(currentDefectListName);
		// Cleared so that, if no list remains, nothing stays editable; otherwise
		// initDefectListsAndTable loads the first remaining list.
		vDefects = null;
		initDefectListsAndTable();
	}

	/**
	 * Saves the currently selected defect list to file.
	 */
	private void saveCurrentList() {
		String fn = "";

		try {
			fn = currentDefectListName;
			ColumnDefectWriter cdw = new ColumnDefectWriter();
			// An IOException is reported in a message box and otherwise swallowed, so callers
			// carry on as if the list was saved.
			cdw.write(vDefects, fn);
		} catch (IOException e1) {
			new MsgBox(this, "Error saving file", fn+" could not be saved.|"+e1.getMessage(), true);
		}
	}

	/**
	 * Deletes a defect from the intern defect vector {@code vDefects}.
	 */
	private void deleteDefect() {
		int selRow = defectTable.getSelectedRow();

		// Only the upper bound is checked; the lower bound relies on Delete being enabled only for
		// a row with 0 <= row < size.
		if (vDefects != null && selRow < vDefects.size()) {
			vDefects.removeElementAt(selRow);
			setTableValues(vDefects);

			// Selects the row above the removed one, e.g. deleting row 3 selects row 2; removing
			// row 0 sets no selection here.
			if (vDefects.size() > 0 && (selRow - 1) >= 0) {
				defectTable.changeSelection(selRow - 1, 0, false, false);
			}
		}
	}

	/**
	 * Replaces a defect in the intern defect vector {@code vDefects}.
	 */
	private void modifyDefect() {
		int selRow = defectTable.getSelectedRow();

		if (vDefects != null) {
			// The Vector holds the Rectangle by reference, so changing r below changes the stored
			// entry; get relies on Modify being enabled only for a valid row.
			Rectangle r = vDefects.get(selRow);

			try {
				// All three fields are parsed before r is touched, so a NumberFormatException from
				// an empty or non-numeric field leaves the entry unchanged.
				int x = (new Integer(tfX.getText())).intValue();
				int y = (new Integer(tfYStart.getText())).intValue();
				int yEnd = (new Integer(tfYEnd.getText())).intValue();
				r.x = x;
				r.y = y;
				// Height is stored relative to the new y: Y Start 10 and Y End 15 give height 5.
				r.height = yEnd - r.y;
				setTableValues(vDefects);
				// Selects the edited row again after the redraw.
				defectTable.changeSelection(selRow, 0, false, false);
			} catch (NumberFormatException exp) {
				new MsgBox(this, "Wrong input", "Ambigous number input: " + exp.getMessage(), true);
			}
		}
	}

	/**
	 * Adds a defect to the intern defect vector {@code vDefects}.
	 */
	private void addDefect() {
		Rectangle r = new Rectangle();

		try {
			// A parse failure in any field skips the add and shows a message instead.
			r.x = (new Integer(tfX.getText())).intValue();
			r.y = (new Integer(tfYStart.getText())).intValue();
			r.height = (new Integer(tfYEnd.getText())).intValue() - r.y;

			if (vDefects != null) {
				// When the list already holds MAX_TABLE_SIZE entries, the new defect is dropped
				// without a message.
				if (vDefects.size() < MAX_TABLE_SIZE) {
					vDefects.add(r);
					setTableValues(vDefects);
					// Selects the newly appended last row.
					defectTable.changeSelection(vDefects.size() - 1, 0, false, false);
				}
			}
		} catch (NumberFormatException exp) {
			new MsgBox(this, "Wrong input", "Ambigous number input: " + exp.getMessage(), true);
		}
	}

	/**
	 * Updates the x, y-start and y-end values from the defect table to the
	 * value selected in the defect table.
	 */
	@Override
	public void selectionChanged(TableSelectionEvent tse) {
		int row = tse.getRow();

		// Rows past the last entry are blank and leave the fields unchanged; values come from the
		// table cells, so Y End is y plus height.
		if (vDefects != null && row < vDefects.size()) {
			tfX.setText(""+defectTable.getValueAt(row, 0));
			tfYStart.setText(""+defectTable.getValueAt(row, 1));
			tfYEnd.setText(""+defectTable.getValueAt(row, 2));
		}

		checkButtons();
	}

	/**
	 * Called when the state of the defect lists combobox has changed.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Saves the list being left: currentDefectListName still names it here and is switched
		// only after the new list is read. The event type is not checked, so the handler runs for
		// both the deselect and select events of one switch, and the second run saves and rereads
		// the list just loaded.
		if (currentDefectListName != null && currentDefectListName.length() > 0) {
			saveCurrentList();
		}

		String s2 = (String)cbDefectList.getSelectedItem();
		vDefects = readDefectListFromFile(s2);
		setTableValues(vDefects);
		currentDefectListName = s2;
		checkButtons();
	}
}
