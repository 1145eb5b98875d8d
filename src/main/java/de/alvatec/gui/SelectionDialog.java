/*
 * Shows a modal dialog where the user picks the inputs and weights for one combination method and,
 * for the sigma-based methods, a sigma value. One public constructor offers every frame of a
 * FrameVector in each row's drop-down, so rows can be assigned freely; the other lists the given
 * files one per fixed row. Both first run the private constructor, which sets the title and builds
 * the sigma, black-border and OK/Cancel area from RegParams, then add the grid, pack and show.
 * actionPerformed turns the rows into parallel index and weight arrays, stores settings and
 * closes; callers then read the getters.
 */
package de.alvatec.gui;

import de.alvatec.combination.CombinationType;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class SelectionDialog extends JDialog implements ActionListener {

    public final static int TYPE_BLEND = 0;
    public final static int TYPE_MEDIAN = 1;
    public final static int TYPE_SIGMA = 2;
    public final static int TYPE_SD = 3;
    public final static int TYPE_MAX = 4;

    private CombinationType type;
    /**
     * One drop-down and one weight field per row, kept as parallel arrays so auswahl[i] pairs with
     * tf[i].
     */
    private JComboBox[] auswahl;
    private JTextField[] tf;
    private JCheckBox ignoreBlackBorder;
    private JTextField tfSigma;
    private JButton btnOk;
    private JButton btnCancel;
    private JScrollPane jScrollPane;
    private int numFrames;
    /**
     * Null until an OK press parses; entry k here and in weights both come from the k-th non-blank
     * row.
     */
    private int[] frameIndices;
    private double[] weights;
    private double sigma;
    /**
     * False until OK finishes parsing; Cancel, or closing through the window frame without any
     * action, leaves it false.
     */
    private boolean okPressed;
    private RegParams theParams;

    /**
     * Rows are free slots: each drop-down lists every frame name, so any frame can go in any row,
     * and a row left blank is skipped.
     */
    public SelectionDialog(Frame parent, FrameVector src, CombinationType type) {
        this(parent, type);
        jScrollPane = new JScrollPane();

        numFrames = src.size();
        // Create a panel that uses Springlayout
        JPanel panel1 = new JPanel();
        panel1.setLayout(new SpringLayout());
        // Add some components
        JLabel tmpLabel0 = new JLabel(" ");
        JLabel label1 = new JLabel("Frame:");
        JLabel label2 = new JLabel("Weight:");
        JLabel tmpLabel1 = new JLabel(" ");
        panel1.add(tmpLabel0);
        panel1.add(label1);
        panel1.add(label2);
        panel1.add(tmpLabel1);

        auswahl = new JComboBox[numFrames];
        tf = new JTextField[numFrames];
        for (int i = 0; i < numFrames; i++) {
            JLabel tmpLabel2 = new JLabel(" ");
            JLabel tmpLabel3 = new JLabel(" ");
            auswahl[i] = new JComboBox();
            // The weight starts at 1 and stays disabled unless the type is BLEND, so every other
            // method returns weight 1.0 for each chosen row.
            tf[i] = new JTextField("1", 3);
            tf[i].setEnabled(false);
            for (int ii = 0; ii < numFrames; ii++) {
                auswahl[i].addItem(src.getFrameAt(ii).getName());
            }
            // The blank entry comes after all frame names, so a non-blank selection's index equals
            // that frame's position in src; picking the second frame gives index 1. Selecting the
            // blank marks the row unused.
            auswahl[i].addItem("");
            auswahl[i].setSelectedItem("");
            panel1.add(tmpLabel2);
            panel1.add(auswahl[i]);
            panel1.add(tf[i]);
            panel1.add(tmpLabel3);
        }

        switch (type) {
            case BLEND:
                for (int i = 0; i < tf.length; i++) {
                    tf[i].setEnabled(true);
                }
                break;
            case MEDIAN:
                break;
            case SIGMA:

                break;
            case SDMASK:

                break;
        }

        // Lay out the panel
        SpringUtilities.makeCompactGrid(panel1, // parent
            numFrames + 1, 4, // rows, cols
            3, 3, // initX, initY
            9, 7); // xPad, yPad
        jScrollPane = new JScrollPane(panel1,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        this.getContentPane().add(jScrollPane, BorderLayout.CENTER);
        this.pack();
        // The dialog is modal, so this call blocks until actionPerformed hides it; when the
        // constructor returns, the results can be read.
        this.setVisible(true);
    }

    /**
     * Each file gets a fixed row with a disabled single-item drop-down whose only entry is
     * auto-selected, so every file counts on OK and each frame index is 0; only the position in
     * the weight array identifies the file.
     */
    public SelectionDialog(Frame parent, File[] src, CombinationType type) {
        this(parent, type);
        int sColumns = 2;
        int rowOffset = 0;

        // switch to 4 columns if the list becomes too long
        numFrames = src.length;
        int tmpRows = numFrames;
        // Above 14 files each row holds two file/weight pairs and the row count is rounded up: 15
        // files give 8 data rows, 9 grid rows and 36 cells.
        if (numFrames > 14) {
            sColumns = 4;
            tmpRows = (tmpRows + 1) / 2;
            rowOffset = 0;
        }

        int sRows = tmpRows + 1;
        int sCells = sColumns * sRows;
        int cCounter = 0;
        // Create a panel that uses Springlayout
        JPanel panel = new JPanel(new SpringLayout());
        // Add some components
        JLabel lFrame = new JLabel("Frame:");
        JLabel lWeight = new JLabel("Weight:");
        panel.add(lFrame);
        cCounter++;
        panel.add(lWeight);
        cCounter++;

        if (sColumns == 4) {
            JLabel lFrame2 = new JLabel("Frame:");
            panel.add(lFrame2);
            cCounter++;
            JLabel lWeight2 = new JLabel("Weight:");
            panel.add(lWeight2);
            cCounter++;
        }

        auswahl = new JComboBox[numFrames];
        tf = new JTextField[numFrames];
        // Components fill the grid row by row, so with four columns file i lands in row 1 + i/2,
        // in the left pair when i is even.
        for (int i = 0; i < numFrames; i++) {
            auswahl[i] = new JComboBox();
            tf[i] = new JTextField("1", 3);
            tf[i].setEnabled(false);
            auswahl[i].addItem(src[i].getName());
            auswahl[i].setEnabled(false);
            panel.add(auswahl[i]);
            cCounter++;
            panel.add(tf[i]);
            cCounter++;
        }
        // fill the empty workplaces in the grid with labels so it will look
        // right
        for (int i = cCounter; i < sCells; i++) {
            JLabel tmpLabel2 = new JLabel("");
            panel.add(tmpLabel2);

        }

        // Lay out the panel
        SpringUtilities.makeCompactGrid(panel, sRows + rowOffset, sColumns, 3,
            3, 9, 2);

        switch (type) {
            case BLEND:
                for (int i = 0; i < tf.length; i++) {
                    tf[i].setEnabled(true);
                }
                break;
            case MEDIAN:
                break;
            case SIGMA:

                break;
            case SDMASK:

                break;
        }

        this.jScrollPane = new JScrollPane(panel,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        this.getContentPane().add(this.jScrollPane, BorderLayout.CENTER);
        this.pack();
        this.setVisible(true);
    }

    /**
     * type and theParams are assigned before buildSouthPanel because it reads both.
     */
    private SelectionDialog(Frame parent, CombinationType type) {
        super(parent, "Blend", true);
        this.type = type;
        theParams = RegParams.instance();
        String tmp = "Blend";

        JDialog.setDefaultLookAndFeelDecorated(true);

        Point pp = GuiHelper.getFrameCenter(parent);
        // Centres a 300x300 box on the parent; the later pack() replaces the size but keeps this
        // location.
        setBounds(pp.x - 150, pp.y - 150, 300, 300);

        JPanel panel1 = buildSouthPanel();

        switch (type) {
            case BLEND:
                tmp = "Blend";
                break;
            case MEDIAN:
                tmp = "Median combine";
                break;
            case SIGMA:
                tmp = "Sigma combine";
                break;
            case SDMASK:
                tmp = "SD combine";
                break;
            case MAXIMUM:
                tmp = "Max combine";
                break;
        }
        this.setTitle(tmp);
        this.getContentPane().add(panel1, BorderLayout.SOUTH);
    }

    private JPanel buildSouthPanel() {
        JPanel panel1 = new JPanel(new BorderLayout());

        // build center panel
        JPanel pCenterBorders = new JPanel(new GridLayout(2, 1));

        JPanel pCenterUp = new JPanel();
        ignoreBlackBorder = new JCheckBox("Ignore black border",
            theParams.getIgnoreBlackBorder());
        pCenterUp.add(ignoreBlackBorder);
        pCenterBorders.add(pCenterUp);

        JPanel pCenterDown = new JPanel();
        final JLabel labelSig = new JLabel("Sigma:");
        pCenterDown.add(labelSig);
        labelSig.setVisible(false);
        // Starts hidden and disabled with the stored combine sigma; for BLEND and MEDIAN it stays
        // so, yet its text is still parsed on OK.
        tfSigma = new JTextField(theParams.getCombineSigma() + "", 3);
        tfSigma.setEnabled(false);
        tfSigma.setVisible(false);
        pCenterDown.add(tfSigma);

        pCenterBorders.add(pCenterDown);

        // build south panel
        JPanel pSouthOk = new JPanel();
        btnOk = new JButton(RentebexBaseDialog.BTNTXT_OK);
        btnCancel = new JButton(RentebexBaseDialog.BTNTXT_CANCEL);
        // Both buttons report here; actionPerformed tells them apart by their action command,
        // which is the button text.
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);

        pSouthOk.add(btnOk);
        pSouthOk.add(btnCancel);

        switch (type) {
            case BLEND:
            case MEDIAN:
                break;
            case SIGMA:
                tfSigma.setText(theParams.getCombineSigma() + "");
                tfSigma.setEnabled(true);
                tfSigma.setVisible(true);
                labelSig.setVisible(true);
                break;
            case SDMASK:
                tfSigma.setText(theParams.getCombineSDSigma() + "");
                tfSigma.setEnabled(true);
                tfSigma.setVisible(true);
                labelSig.setVisible(true);
                break;
            case MAXIMUM:
                // Max shows a fixed, uneditable 0.0.
                tfSigma.setText("0.0");
                tfSigma.setEnabled(false);
                tfSigma.setVisible(true);
                labelSig.setVisible(true);
                break;
        }
        panel1.add(pCenterBorders, BorderLayout.CENTER);
        panel1.add(pSouthOk, BorderLayout.SOUTH);
        return panel1;
    }

    /**
     * The first pass counts non-blank rows to size the arrays; the second fills them in row order.
     * With three rows and rows 0 and 2 chosen, both arrays get length 2.
     */
    public void actionPerformed(ActionEvent e) {
        int wcounter = 0;

        if (e.getActionCommand().equalsIgnoreCase(RentebexBaseDialog.BTNTXT_OK)) {
            for (int i = 0; i < numFrames; i++) {
                if (auswahl[i].getSelectedItem().equals("")) {

                } else
                    wcounter += 1;
            }
            frameIndices = new int[wcounter];
            weights = new double[wcounter];
            int ccounter = 0;
            for (int i = 0; i < numFrames; i++) {
                if (auswahl[i].getSelectedItem().equals("")) {

                } else {
                    frameIndices[ccounter] = ((JComboBox) auswahl[i])
                        .getSelectedIndex();
                    // A non-numeric weight throws NumberFormatException here, leaving the method
                    // before the dialog is hidden, so it stays open.
                    weights[ccounter] = Double.valueOf(tf[i].getText())
                        .doubleValue();
                    ccounter += 1;
                }
            }

            sigma = Double.valueOf(tfSigma.getText()).doubleValue();
            // Set only once every field has parsed, so closing the dialog after a bad entry is no OK.
            okPressed = true;

            // The black-border choice is saved for every type; only SIGMA and SDMASK save the
            // sigma, each to its own setting.
            theParams.setIgnoreBlackBorder(ignoreBlackBorder.isSelected());

            switch (this.type) {
                case BLEND:
                case MEDIAN:
                case MAXIMUM:
                    // NOP
                    break;
                case SIGMA:
                    theParams.setCombineSigma(sigma);
                    break;
                case SDMASK:
                    theParams.setCombineSDSigma(sigma);
                    break;
            }
        }
        if (e.getActionCommand().equalsIgnoreCase(RentebexBaseDialog.BTNTXT_CANCEL)) {
            okPressed = false;
        }
        // Any action closes the dialog, which releases the blocked setVisible call in the
        // constructor.
        setVisible(false);
        dispose();
    }

    /**
     * Null unless OK completed; weights[k] belongs to getFrameIndices()[k].
     */
    public double[] getWeights() {
        return weights;
    }

    public int[] getFrameIndices() {
        return frameIndices;
    }

    public boolean getOkPressed() {
        return okPressed;
    }

    /**
     * After OK this is the parsed field: 0.0 for MAXIMUM, the stored combine sigma for BLEND and
     * MEDIAN.
     */
    public double getSigma() {
        return sigma;
    }

    /**
     * Only sets the field; an OK press overwrites it with the parsed text.
     */
    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

}
