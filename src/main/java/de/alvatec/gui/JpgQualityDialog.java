/*
 * Shows a modal dialog for choosing a JPG quality with a slider and returns the choice through
 * getters. The constructor builds the window and then blocks in setVisible(true) until OK or
 * Cancel disposes it or the user closes it. qualityValue starts as the last stored quality and
 * follows the slider. Only OK writes it back to RegParams. Afterwards the caller reads
 * getQualityValue(), isOkPressed() and isCancelPressed(); if the window was closed from its title
 * bar, both flags stay false.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JpgQualityDialog extends JDialog implements ActionListener, ChangeListener {

    private static final long serialVersionUID = -4808097400956280432L;
    public static final String BTNTXT_OK = "OK";
    public static final String BTNTXT_CANCEL = "Cancel";
    private JButton btnOk;
    private JButton btnCancel;
    private JLabel jlQuality;
    private JSlider jslQuality;
    private int qualityValue;
    private boolean okPressed;
    private boolean cancelPressed;

    /**
     * 
     * Ctor
     * 
     * @param f
     *            parent-frame
     */
    public JpgQualityDialog(Frame f) {
        // The true flag makes the dialog modal, so setVisible(true) below does not return until
        // the dialog is hidden.
        super(f, "JPG Quality", true);
        init(f);
        buildGUI();
        // Set after buildGUI, so it matches the slider's starting value even though no change
        // event has fired yet.
        qualityValue = RegParams.instance().getLastJpgQuality();
        pack();
        this.setVisible(true);
    }

    /**
     * Build the GUI
     */
    private void buildGUI() {
        // fuellen
        JPanel north = new JPanel();
        north.add(new JLabel("Select the JPG quality:"));

        JPanel middle = new JPanel();
        middle.setLayout(new SpringLayout());
        jlQuality = new JLabel("Quality: " + RegParams.instance().getLastJpgQuality());
        // The JSlider defaults to the range 0 to 100; at spacings of 10 and 2 this shows eleven
        // labelled ticks.
        jslQuality = new JSlider();
        jslQuality.setMajorTickSpacing(10);
        jslQuality.setMinorTickSpacing(2);
        jslQuality.setPaintTicks(true);
        jslQuality.setPaintLabels(true);
        jslQuality.setValue(RegParams.instance().getLastJpgQuality());
        // The listener is added after setValue, so setting the starting value does not fire
        // stateChanged.
        jslQuality.addChangeListener(this);
        middle.add(jlQuality);
        middle.add(jslQuality);
        SpringUtilities.makeCompactGrid(middle, 2, 1, // rows,
                // cols
                5, 5, // initX, initY
                5, 5); // xPad, yPad

        JPanel south = new JPanel();
        south.setLayout(new SpringLayout());
        JPanel grid = new JPanel();
        btnOk = new JButton(JpgQualityDialog.BTNTXT_OK);
        btnCancel = new JButton(JpgQualityDialog.BTNTXT_CANCEL);
        grid.add(btnOk);
        grid.add(btnCancel);
        south.add(grid);
        SpringUtilities.makeCompactGrid(south, 1, 1, // rows, cols
                3, 3, // initX, initY
                9, 3); // xPad, yPad

        JPanel east = new JPanel();
        JPanel west = new JPanel();
        east.add(new JLabel(" "));
        west.add(new JLabel(" "));

        // hinzufuegen
        this.getContentPane().add(north, BorderLayout.NORTH);
        this.getContentPane().add(middle, BorderLayout.CENTER);
        this.getContentPane().add(south, BorderLayout.SOUTH);
        this.getContentPane().add(east, BorderLayout.EAST);
        this.getContentPane().add(west, BorderLayout.WEST);

        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
    }

    /**
     * 
     * init - work on the GUI
     */
    private void init(Frame f) {
        JDialog.setDefaultLookAndFeelDecorated(true);
        // setLocation below puts the dialog's top-left corner on this point and replaces the x and
        // y given to setBounds; the constructor's later pack() sets the final size.
        Point center = GuiHelper.getFrameQuarterCenter(f);
        this.setBounds(center.x - 200, center.y - 150, 400, 300);
        this.setLocation(center);
    }

    /*************************************
     * Listener
     ************************************/
    /**
     * actionPerformed
     */
    public void actionPerformed(ActionEvent e) {
        // The action command defaults to the button text, so this matches the labels set from
        // BTNTXT_OK and BTNTXT_CANCEL.
        if (e.getActionCommand().equalsIgnoreCase(JpgQualityDialog.BTNTXT_OK)) {
            okPressed = true;
            // Only confirmation stores the value, so next time both the slider and the label start
            // from it.
            RegParams.instance().setLastJpgQuality(qualityValue);
            this.setVisible(false);
            this.dispose();
        } else if (e.getActionCommand().equalsIgnoreCase(JpgQualityDialog.BTNTXT_CANCEL)) {
            okPressed = false;
            cancelPressed = true;
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * must implement the following in order to listen to the jslQuality
     * 
     * @param e
     *            the ChangeEvent
     */
    public void stateChanged(ChangeEvent e) {
        // Each slider move updates qualityValue and the label text, so the value OK stores is
        // always the slider's current value.
        if (e.getSource() == jslQuality) {
            qualityValue = jslQuality.getValue();
            jlQuality.setText("Quality: " + qualityValue);
        }
    }
    
    /**
     * @return Returns the qualityValue.
     */
    public int getQualityValue() {
        return qualityValue;
    }
    
    /**
     * @param qualityValue The qualityValue to set.
     */
    public void setQualityValue(int qualityValue) {
        this.qualityValue = qualityValue;
    }
    
    /**
     * @return Returns the okPressed.
     */
    public boolean isOkPressed() {
        return okPressed;
    }
    
    /**
     * @param okPressed The okPressed to set.
     */
    public void setOkPressed(boolean okPressed) {
        this.okPressed = okPressed;
    }
    
    /**
     * @return Returns the cancelPressed.
     */
    public boolean isCancelPressed() {
        return cancelPressed;
    }
    
    /**
     * @param cancelPressed The cancelPressed to set.
     */
    public void setCancelPressed(boolean cancelPressed) {
        this.cancelPressed = cancelPressed;
    }
}
