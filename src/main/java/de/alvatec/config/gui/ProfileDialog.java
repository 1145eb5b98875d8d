/*
 * Swing dialog that saves, loads and deletes named copies of the RegParams configuration as XML
 * files in the profiles folder. The constructor builds both panels and shows the dialog. Every
 * button reports to actionPerformed, which picks the action by the button label and turns the
 * chosen name into profiles/NAME.xml. After each action it refills both combo boxes from the
 * folder listing, so they follow the files on disk.
 */
package de.alvatec.config.gui;

import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * The dialog is its own listener for all four buttons, so each button's label also serves as its
 * action command.
 */
public class ProfileDialog extends RentebexBaseDialog implements ActionListener {

    /**
     * These labels are the commands that actionPerformed compares, ignoring case.
     */
    public static final String BTNTXT_CLOSE = "Close";
    public static final String BTNTXT_SAVE = "Save";
    public static final String BTNTXT_LOAD = "Load";
    public static final String BTNTXT_DELETE = "Delete";

    /** Folder of the saved profiles, beside the default config file; one file NAME.xml a profile. */
    static final File PROFILE_DIR = new File("profiles");

    /**
     * cbSaveAs is editable so a new name can be typed, while cbAvailable only offers names of
     * existing files.
     */
    JComboBox<String> cbSaveAs;
    JComboBox<String> cbAvailable;

    public ProfileDialog(Frame parent) {
        super(parent, "Profiles");

        // The contents are built and packed before setVisible, so the dialog appears fully laid
        // out.
        init(parent);
        this.buildGUI();

        pack();
        setVisible(true);
    }

    private void buildGUI() {
        JPanel mainPanel = new JPanel(new SpringLayout());
        JPanel savePanel = buildSavePanel();
        mainPanel.add(savePanel);
        mainPanel.add(buildAvailablePanel());
        // One column of two cells, with initial offset 3,3 and padding 9 horizontally, 7
        // vertically.
        SpringUtilities.makeCompactGrid(mainPanel, 2, 1, 3, 3, 9, 7);
        // listProfiles must run after both panels are built, because it clears and fills both
        // combo fields, which are null before then.
        listProfiles();

        JPanel southPanel = new JPanel();
        JButton closeButton = new JButton(BTNTXT_CLOSE);
        closeButton.addActionListener(this);
        southPanel.add(closeButton);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
    }

    private JPanel buildSavePanel() {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(GuiHelper.createTitledBorder("Save profile as"));

        cbSaveAs = new JComboBox<String>();
        cbSaveAs.setEditable(true);
        panel.add(cbSaveAs);

        JButton buttonSave = new JButton(BTNTXT_SAVE);
        buttonSave.addActionListener(this);
        panel.add(buttonSave);

        // 1 row by 2 columns must match the two components added above. Otherwise the grid cannot
        // be laid out.
        SpringUtilities.makeCompactGrid(panel, 1, 2, 3, 3, 9, 7);
        return panel;
    }

    private JPanel buildAvailablePanel() {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(GuiHelper.createTitledBorder("Available profiles"));

        cbAvailable = new JComboBox<String>();
        panel.add(cbAvailable);
        for (String text : new String[] { BTNTXT_LOAD, BTNTXT_DELETE }) {
            JButton button = new JButton(text);
            button.addActionListener(this);
            panel.add(button);
        }
        // The grid of 1 row by 3 columns matches the combo box and the two buttons added above.
        SpringUtilities.makeCompactGrid(panel, 1, 3, 3, 3, 9, 7);
        return panel;
    }

    /** Fills both combo boxes with the names of the saved profiles. */
    private void listProfiles() {
        cbSaveAs.removeAllItems();
        cbAvailable.removeAllItems();
        // list() returns null when the folder is missing or unreadable, for example before the
        // first save, and both boxes then stay empty.
        String[] names = PROFILE_DIR.list();
        if (names == null) {
            return;
        }
        java.util.Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".xml")) {
                // Removes the four-character ".xml" suffix, so "night.xml" becomes "night";
                // profileFile adds it back.
                cbSaveAs.addItem(name.substring(0, name.length() - 4));
                cbAvailable.addItem(name.substring(0, name.length() - 4));
            }
        }
    }

    /**
     * The name's toString is joined with the suffix, so "night" maps to profiles/night.xml,
     * relative to the working directory.
     */
    private static File profileFile(Object name) {
        return new File(PROFILE_DIR, name + ".xml");
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The command is matched against the button label, ignoring case. Renaming BTNTXT_CLOSE
        // changes both sides together.
        if (e.getActionCommand().equalsIgnoreCase(BTNTXT_CLOSE)) {
            this.doClose();
            return;
        }
        // For Save, the editor's current text is read, so a typed name that is not yet committed
        // is still used; Load and Delete use the selected entry.
        Object name = e.getActionCommand().equalsIgnoreCase(BTNTXT_SAVE)
                ? cbSaveAs.getEditor().getItem() : cbAvailable.getSelectedItem();
        // A null or blank name does nothing, and the lists are not refreshed.
        if (name == null || name.toString().trim().isEmpty()) {
            return;
        }
        try {
            if (e.getActionCommand().equalsIgnoreCase(BTNTXT_SAVE)) {
                // Creates the folder on the first save, so the save does not fail on a missing
                // directory.
                PROFILE_DIR.mkdirs();
                RegParams.instance().saveConfig(profileFile(name).getPath());
            } else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_LOAD)) {
                RegParams.instance().loadConfig(profileFile(name).getPath());
            } else if (e.getActionCommand().equalsIgnoreCase(BTNTXT_DELETE)) {
                // The result of delete is not checked; the refresh below shows whether the file is
                // gone.
                profileFile(name).delete();
            }
        } catch (IOException ex) {
            SLogger.error(ex);
        }
        // The refresh also runs after a logged IOException, so the lists always match the folder.
        listProfiles();
    }

}
