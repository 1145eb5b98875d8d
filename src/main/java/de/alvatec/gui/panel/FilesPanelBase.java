package de.alvatec.gui.panel;

import de.alvatec.gui.FileList;
import de.alvatec.gui.FileListTransferHandler;
import de.alvatec.gui.filechooser.EmbeddedFileChooser;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

/**
 * Base-class for all of the file-selection panels like "Add flat-dark frames", "Add images", ...
 * 
 */
public class FilesPanelBase extends JPanel {
	
    public static final String BTNTXT_OK = "OK";
    public static final String BTNTXT_CANCEL = "Cancel";
    public static final String BTNTXT_ADD_TO_IMAGES = "Add to images";
    public static final String BTNTXT_ADD_TO_DARKS = "Add to darks";
    public static final String BTNTXT_ADD_TO_FLATS = "Add to flats";
    public static final String BTNTXT_ADD_TO_FLATDARKS = "Add to flat darks";
	
	/** File chooser */
	private EmbeddedFileChooser fileChooser;
	
	
	private JButton jbOk;
	private JButton jbCancel;
	
	/** Path the file-chooser will be initialized with */
	private String currentPath;
	
	
	/**
	 * Constructor. Creates a new file panel an sets the current path
	 * @param path Path to select in the file chooser
	 */
	public FilesPanelBase(String path, ActionListener listener, ListDataListener listdataListener) {
		// This is set before buildGUI because the chooser is created from it. Subclass overrides
		// of the build hooks run inside this constructor, before the subclass's own fields are
		// initialised.
		currentPath = path;
		buildGUI(listener, listdataListener);
	}
	
	
	
	/**
	 * Creates the GUI.
	 *
	 */
	protected void buildGUI(ActionListener listener, ListDataListener listdataListener) {
        setLayout(new BorderLayout());
		JPanel centerPanel = new JPanel();
		JPanel choosePanel = new JPanel();
		JPanel btnsPanel = new JPanel();
		centerPanel.setLayout(new SpringLayout());
		choosePanel.setLayout(new SpringLayout());
		fileChooser = new EmbeddedFileChooser(currentPath);
		// The chooser starts with the filter type used last.
		fileChooser.setFilter(RegParams.instance().getLastFileFilterType());
		fileChooser.setDragEnabled(true);
		btnsPanel.setLayout(new SpringLayout());
		btnsPanel.add(buildLstBtnsPanel());
		btnsPanel.add(buildChkPanel());
		// Two rows x one column: list buttons above, check boxes below.
		SpringUtilities.makeCompactGrid(btnsPanel, 2, 1, 3, 3, 3, 3);
		choosePanel.add(fileChooser);
		choosePanel.add(btnsPanel);
		// One row x two columns: the chooser on the left, the button column on the right.
		SpringUtilities.makeCompactGrid(choosePanel, 1, 2, 3, 3, 3, 3);
		JPanel listPanel = buildListPanel(listdataListener);
		centerPanel.add(choosePanel);
		centerPanel.add(listPanel);
		SpringUtilities.makeCompactGrid(centerPanel, 2, 1, 3, 3, 3, 3);
		add(centerPanel, BorderLayout.CENTER);
		add(buildSouthButtons(listener), BorderLayout.SOUTH);
	}

	
	/**
	 * Creates the panel with 'Ok' and 'Cancel' buttons.
	 * @return Panel with buttons
	 */
	protected JPanel buildSouthButtons(ActionListener listener) {
		JPanel result = new JPanel();
		jbOk = new JButton(BTNTXT_OK);
		// OK starts disabled, and callers enable it through setOkBtnEnabled.
		jbOk.setEnabled(false);
		jbCancel = new JButton(BTNTXT_CANCEL);

        // Both buttons report to the same listener, which tells them apart by their texts "OK" and
        // "Cancel".
        jbOk.addActionListener(listener);
        jbCancel.addActionListener(listener);

        result.add(jbOk);
        result.add(jbCancel);
		
		return result;
	}
	
	
	/**
	 * Creates the panel with buttons in front of the list.
	 * @return Panel with buttons
	 */
	protected JPanel buildLstBtnsPanel() {
		// The default is an empty panel. Subclasses override this to add their own buttons.
		return new JPanel();
	}
	
	
	/**
	 * Creates the panel with additional checkboxes.
	 * @return Panel with checkboxes
	 */
	protected JPanel buildChkPanel() {
		return new JPanel();
	}
	

	/**
	 * Called by {@link #buildGUI(ActionListener, ListDataListener)} to create the panel with the list of already selected files
	 * and optional additional components like buttons to be placed behind the list.
	 * @return List panel
	 */
	protected JPanel buildListPanel(ListDataListener listener) {
		return new JPanel();
	}
	
	
	/**
	 * Creates the labelled panel holding the given list.
	 * @return Created panel
	 */
	protected JPanel createList(FileList filelist, String labelText) {
		// The list shows 15 rows before scrolling.
		filelist.setVisibleRowCount(15);
		filelist.setTransferHandler(new FileListTransferHandler());
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().setView(filelist);
		JPanel thePanel = new JPanel();
		thePanel.setLayout(new SpringLayout());
		thePanel.add(new JLabel(labelText));
		thePanel.add(scrollPane);
		thePanel.setBorder(GuiHelper.createBorder());
		SpringUtilities.makeCompactGrid(thePanel, 2, 1, 3, 3, 3, 3);
		return thePanel;
	}
	
	
	/**
	 * Adds all file names selected in the file chooser panel to the given file list.
	 * @param list List to add files to
	 */
	public void addToList(FileList list) {
		// A null selection adds nothing. Each file is added by its absolute path, in the order the
		// chooser returns them.
		File[] names = fileChooser.getSelectedFiles();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				list.addItem(names[i].getAbsolutePath());
			}
		}
	}
	
	
	public void setOkBtnEnabled(boolean value) {
		jbOk.setEnabled(value);
	}
	
	
	/**
	 * Returns the current path from the file chooser
	 * @return Current path
	 */
	public String getCurrentPath() {
		return fileChooser.getPath();
	}
	
	
	/**
	 * Returns the file chooser itself.
	 * @return File chooser
	 */
	public EmbeddedFileChooser getFileChooser() {
		return fileChooser;
	}

}
