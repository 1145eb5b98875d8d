/*
 * Collects the settings for a batch conversion. A combo box chooses the conversion type, and an
 * embedded file chooser picks the source files, with its filter switched to match the source
 * format of that type. The constructor builds the layout and shows the dialog. Callers then read
 * okPressed, the conversion type and the file list, which the OK handler fills with absolute paths
 * before closing. Cancel only sets the flags and closes.
 */
package de.alvatec.files.conversion.gui;

import de.alvatec.files.conversion.FileConversionType;
import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.gui.filechooser.EmbeddedFileChooser;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class FileConversionDialog extends RentebexBaseDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JButton btnOk, btnCancel;
	private boolean okPressed;
    private boolean cancelPressed;
	private EmbeddedFileChooser efc;
	private JComboBox cbConversionType;
    private String currentPath;
    /**
     * Absolute paths of the chosen files. The list is filled only when OK is pressed, is otherwise
     * empty, and is never null.
     */
    private List<String> fileList;
    /**
     * Stays null until OK is pressed or the combo box changes, even though the combo box starts on
     * FITS_TO_TIFF.
     */
    private FileConversionType conversionType;

    public FileConversionDialog(Frame owner, String currentPath) {
        super(owner, "Batch File Conversion", true);
        
        // init runs before currentPath is set and before buildGUI, which reads currentPath for the
        // file chooser.
        init(owner);
        this.currentPath = currentPath;
        fileList = new ArrayList<String>();

        buildGUI();
        pack();
        setVisible(true);
    }

    private void buildGUI() {
        setLayout(new BorderLayout());

        JPanel p = new JPanel(new BorderLayout());

        JPanel p2 = new JPanel(new SpringLayout());
        cbConversionType = new JComboBox();
        cbConversionType.addItem(FileConversionType.FITS_TO_JPG);
        cbConversionType.addItem(FileConversionType.FITS_TO_TIFF);
        cbConversionType.addItem(FileConversionType.TIFF_TO_FITS);
        cbConversionType.addItem(FileConversionType.TIFF_TO_JPG);
        cbConversionType.addItem(FileConversionType.JPG_TO_FITS);
        cbConversionType.addItem(FileConversionType.RAW_TO_FITS);
        // The default selection has a FITS source, which is why the chooser below starts on filter
        // 1, the same filter the FITS cases select in actionPerformed.
        cbConversionType.setSelectedItem(FileConversionType.FITS_TO_TIFF);
        cbConversionType.addActionListener(this);
        p2.add(new JLabel("Conversion: "));
        p2.add(cbConversionType);

        // Lays out one row of two cells, the label and the combo box, with 5 pixel margins and
        // gaps.
        SpringUtilities.makeCompactGrid(p2, 1, 2, 5, 5, 5, 5);
        p.add(p2, BorderLayout.NORTH);

        efc = new EmbeddedFileChooser(currentPath);
        efc.setExclusiveFilter(1);
        p.add(efc, BorderLayout.CENTER);

        add(p, BorderLayout.CENTER);

        p2 = new JPanel();
        btnOk = new JButton("OK");
        btnOk.addActionListener(this);
        btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(this);
        p2.add(btnOk);
        p2.add(btnCancel);
        add(p2, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        File[] files;
        // Buttons are told apart by action command, which for a JButton defaults to its label. The
        // combo box fires "comboBoxChanged", so it falls through to the source test.
        if (event.getActionCommand().equalsIgnoreCase("OK")) {
            okPressed = true;
            cancelPressed = false;
            conversionType = (FileConversionType) cbConversionType.getSelectedItem();
            files = efc.getSelectedFiles();
            // A null selection adds nothing, leaving the list empty for the caller to check.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String fname = files[i].getAbsolutePath();
                    fileList.add(fname);
                }
            }
            doClose();
        }
        else if (event.getActionCommand().equalsIgnoreCase("Cancel")) {
            okPressed = false;
            cancelPressed = true;
            doClose();
        }
        else if (event.getSource().equals(cbConversionType)) {
            conversionType = (FileConversionType) cbConversionType.getSelectedItem();
            // Clears the selection so that files of the previous source format are not kept after
            // the filter changes.
            efc.setSelectedFiles(null);
            // restrict the file chooser to the source format of the conversion
            switch (conversionType) {
            case FITS_TO_JPG:
                efc.setExclusiveFilter(1);
                break;
            case FITS_TO_TIFF:
                efc.setExclusiveFilter(1);
                break;
            case TIFF_TO_FITS:
                efc.setExclusiveFilter(0);
                break;
            case TIFF_TO_JPG:
                efc.setExclusiveFilter(0);
                break;
            case JPG_TO_FITS:
                efc.setExclusiveFilter(2);
                break;
            case RAW_TO_FITS:
                efc.setExclusiveFilter(3);
                break;
            default:
                SLogger.warn("unknown conversion type!" + conversionType);
                break;
            }
        }
    }

    public boolean isOkPressed() {
        return okPressed;
    }

    public void setOkPressed(boolean okPressed) {
        this.okPressed = okPressed;
    }

    public boolean isCancelPressed() {
        return cancelPressed;
    }

    public void setCancelPressed(boolean cancelPressed) {
        this.cancelPressed = cancelPressed;
    }

    public List<String> getFileList() {
        return fileList;
    }

    public FileConversionType getConversionType() {
        return conversionType;
    }

}
