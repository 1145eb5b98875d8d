package de.alvatec.gui.panel;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.raw.debayer.DebayerSettings;
import de.alvatec.raw.debayer.gui.RawDebayerPanel;
import de.alvatec.util.RegParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Contains GUI-components for calibration settings.
 *
 */
public class CalibrationPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = -4458849195805660778L;

    /**
     * The check box texts also serve as their action commands, and actionPerformed tells the two
     * boxes apart by these strings. Changing a label text therefore changes event dispatch as
     * well.
     */
    private static final String CHK_REPAIR_DEFECTS_TXT = "Repair defects";
    private static final String CHK_FILES_RAW_TXT = "Files are RAW (for DSLR and OSC images only)";

    /** Check box for 'Defect repair' */
    private JCheckBox chkRepairDefects;
    /** Combo box for selection of mask file */
    private JComboBox  cbDefinitionFiles;
    private JLabel lDefinitionFile;
    private JCheckBox chkFilesAreRaw;
    
    private RawDebayerPanel rawDebayerPanel;
    private DebayerSettings rawDebayerParams;

    /** Object holding all current input parameters */
    private RegParams theParams = RegParams.instance();


    /**
     * Constructor.
     * @param stringlist List of defect file names
     */
    public CalibrationPanel(ActionListener actionListener, List<String> stringlist) {
        setLayout(new SpringLayout());
        
        JPanel defectsPanel = new JPanel(new SpringLayout());
        // Two blank labels fill the first grid row, giving six cells for the 3 x 2 grid below.
        defectsPanel.add(new JLabel(" "));
        defectsPanel.add(new JLabel(" "));
        chkRepairDefects = new JCheckBox(CHK_REPAIR_DEFECTS_TXT);
        chkRepairDefects.addActionListener(this);
        chkRepairDefects.setSelected(theParams.isCalRepairDefects());
        // With no definition file to choose, repair is forced off whatever the stored setting
        // says, and the box cannot be switched on.
        if (stringlist == null || stringlist.isEmpty()) {
            // There is no defect definition file available - so we disable the check-box at all:
            chkRepairDefects.setSelected(false);
            chkRepairDefects.setEnabled(false);
        }
        defectsPanel.add(chkRepairDefects);
        defectsPanel.add(new JLabel(" "));

        lDefinitionFile = new JLabel("Defect definition file:");
        defectsPanel.add(lDefinitionFile);
        cbDefinitionFiles = createCbDefinitionFiles(stringlist);
        defectsPanel.add(cbDefinitionFiles);
        // This must follow the empty-list check, so that a missing or empty list also leaves the
        // combo box disabled.
        cbDefinitionFiles.setEnabled(chkRepairDefects.isSelected());
        lDefinitionFile.setEnabled(chkRepairDefects.isSelected());
        // This is 3 rows x 2 columns, matching the six components added above. Adding or removing
        // a component means changing these counts.
        SpringUtilities.makeCompactGrid(defectsPanel, 3, 2, 3, 3, 9, 7);
        
        JPanel rawPanel = new JPanel(new SpringLayout());
        rawDebayerParams = theParams.getDebayerSettings(); 
        rawDebayerPanel = new RawDebayerPanel(rawDebayerParams);
        rawDebayerPanel.setBorder(GuiHelper.createBorder());
        
        chkFilesAreRaw = new JCheckBox(CHK_FILES_RAW_TXT);
        chkFilesAreRaw.addActionListener(this);
        chkFilesAreRaw.setSelected(theParams.isCalFilesAreRaw());
        // The debayer settings are only editable while the RAW box is ticked.
        rawDebayerPanel.setEnabled(chkFilesAreRaw.isSelected());
        rawPanel.add(chkFilesAreRaw);
        rawPanel.add(rawDebayerPanel);
        SpringUtilities.makeCompactGrid(rawPanel, 2, 1, 3, 3, 9, 7);
        
        add(defectsPanel);
        add(rawPanel);
        SpringUtilities.makeCompactGrid(this, 2, 1, 5, 5, 9, 7);
    }

    /**
     * Returns a combo box containing all defect definition file names from the given list.
     * @param files List of defect definition file names
     * @return Combo box
     */
    private JComboBox createCbDefinitionFiles(List<String> files) {
        final JComboBox result = new JComboBox<>();
        if (files != null) {
            // This preselects the stored file if it is in the list. Otherwise the combo box keeps
            // its default selection, the first item added. A null stored name matches nothing.
            String lastFile = theParams.getCalDefectsDefFile();
            Iterator<String> it = files.iterator();
            while (it.hasNext()) {
                String curFile = it.next();
                result.addItem(curFile);
                if (curFile.equals(lastFile)) {
                	result.setSelectedItem(curFile);
                }
            }            
        }
        return result;
    }

    /**
     * Returns the list of parameters for RAW debayering.
     * @return List of parameters
     */
    public DebayerSettings getRawDebayerParams() {
    	// The settings are read again from the panel, so callers get the current edits and the
    	// cached field is kept in step.
    	rawDebayerParams = rawDebayerPanel.getRawDebayerParams();
        return rawDebayerParams;
    }

    /**
     * Indicates if defect repair is activated.
     * @return Flag
     */
    public boolean isRepairDefects() {
        return chkRepairDefects.isSelected();
    }

    /**
     * Returns the selected defect definition file from the corresponding combo box.
     * @return Name of the file
     */
    public String getSelectedDefinitionFile() {
        // This is null when the list was null or empty.
        return (String)cbDefinitionFiles.getSelectedItem();
    }
    
    /**
     * Returns the 'Repair defects'-checkbox.
     * @return Checkbox
     */
    public JCheckBox getChkRepairDefects() {
    	return chkRepairDefects;
    }
    
    /**
     * Indicates whether input files are expected to be RAW or processed (TIF, FITS)
     * @return Flag
     */
    public boolean isFilesAreRaw() {
    	return chkFilesAreRaw.isSelected();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent arg0) {
        // The label is enabled and disabled here and in the constructor, so it always follows the
        // box.
        if (arg0.getActionCommand().equals(CHK_REPAIR_DEFECTS_TXT)) {
            cbDefinitionFiles.setEnabled(chkRepairDefects.isSelected());
            lDefinitionFile.setEnabled(chkRepairDefects.isSelected());
        } else if (arg0.getActionCommand().equals(CHK_FILES_RAW_TXT)) {
        	rawDebayerPanel.setEnabled(chkFilesAreRaw.isSelected());
        }
    }

}
