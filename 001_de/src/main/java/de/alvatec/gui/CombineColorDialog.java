/*
 * Lets the user pick one frame from a FrameVector for each of the red, green and blue channels.
 * The constructor fills three drop-down lists with the frame names in vector order and shows the
 * dialog modally, so it returns only after OK or Cancel. The caller then reads getOkPressed and
 * the three index getters, whose values are positions in that same vector.
 */
package de.alvatec.gui;

import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import rentebex.FrameVector;

public class CombineColorDialog extends JDialog implements ActionListener {

    public static final int TYPE_BLEND = 0;
    public static final int TYPE_MEDIAN = 1;
    public static final int TYPE_SIGMA = 2;
    private Choice cRot;
    private Choice cGruen;
    private Choice cBlau;
    private Button btnOk, btnCancel;
    private int numFrames;
    /**
     * Stays false unless OK was pressed, including when the window is closed without using a
     * button.
     */
    private boolean okPressed;
    private RegParams theParams = RegParams.instance();

    public CombineColorDialog(Frame owner, FrameVector fv) {
        super(owner, "Blend", true);
        String title = "Blend";
        JDialog.setDefaultLookAndFeelDecorated(true);
        Point p = GuiHelper.getFrameCenter(owner);
        setBounds(p.x - 150, p.y - 150, 300, 300);
        numFrames = fv.size();

        Panel center = new Panel(new GridLayout(4, 2, 2, 2));
        // Four rows each: a header row followed by the red, green and blue rows, so the labels in
        // west line up with the lists in east.
        Panel east = new Panel(new GridLayout(4, 1, 2, 2));
        Panel west = new Panel(new GridLayout(4, 1, 2, 2));

        Label l1 = new Label("Color:");
        Label l2 = new Label("Frame:");
        
        west.add(l1);
        east.add(l2);

        cRot = new Choice();
        cGruen = new Choice();
        cBlau = new Choice();

        // Each list gets the same names in the same order, so a selected index maps straight back
        // to fv.getFrameAt(index).
        for (int j = 0; j < numFrames; j++) {
            cRot.addItem(fv.getFrameAt(j).getName());
            cGruen.addItem(fv.getFrameAt(j).getName());
            cBlau.addItem(fv.getFrameAt(j).getName());
        }

        Label lRot = new Label("Red:");
        west.add(lRot);
        east.add(cRot);

        Label lGruen = new Label("Green:");
        west.add(lGruen);
        east.add(cGruen);

        Label lBlau = new Label("Blue:");
        west.add(lBlau);
        east.add(cBlau);
        
        Panel south = new Panel();
        btnOk = new Button("OK");
        btnCancel = new Button("Cancel");
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        
        south.add(btnOk);
        south.add(btnCancel);
        
        setTitle("Combine channels");
        getContentPane().add(west, BorderLayout.WEST);
        getContentPane().add(east, BorderLayout.EAST);
        getContentPane().add(south, BorderLayout.SOUTH);
        
        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent evt) {
        // A Button's action command defaults to its label, so the OK and Cancel labels set above
        // are what is compared here.
        if (evt.getActionCommand().equalsIgnoreCase("OK")) {
            System.out.println("OK gedrueckt!");
            okPressed = true;
        }
        if (evt.getActionCommand().equalsIgnoreCase("Cancel")) {
            okPressed = false;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Returns -1 when fv was empty and the list holds no entries.
     */
    public int getRedIndex() {
        return cRot.getSelectedIndex();
    }
    
    public int getGreenIndex() {
        return cGruen.getSelectedIndex();
    }
    
    public int getBlueIndex() {
        return cBlau.getSelectedIndex();
    }


    public boolean getOkPressed() {
        return okPressed;
    }
    
}
