package de.alvatec.config.gui;

import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class ProfileDialog extends RentebexBaseDialog implements ActionListener {

    public static final String BTNTXT_CLOSE = "Close";
    public static final String BTNTXT_SAVE = "Save";
    public static final String BTNTXT_LOAD = "Load";
    public static final String BTNTXT_DELETE = "Delete";

    JComboBox<String> cbSaveAs;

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
        // Single cell (1 row, 1 column), with initial offset 3,3 and padding 9 horizontally, 7
        // vertically.
        SpringUtilities.makeCompactGrid(mainPanel, 1, 1, 3, 3, 9, 7);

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
        panel.add(cbSaveAs);

        JButton buttonSave = new JButton(BTNTXT_SAVE);
        panel.add(buttonSave);

        // 1 row by 2 columns must match the two components added above. Otherwise the grid cannot
        // be laid out.
        SpringUtilities.makeCompactGrid(panel, 1, 2, 3, 3, 9, 7);
        return panel;
    }

    private JPanel buildAvailablePanel() {
        JPanel panel = new JPanel();
        return panel;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // The command is matched against the button label, ignoring case. Renaming BTNTXT_CLOSE
        // changes both sides together.
        if (e.getActionCommand().equalsIgnoreCase(BTNTXT_CLOSE)) {
            this.doClose();
        }
    }

}
