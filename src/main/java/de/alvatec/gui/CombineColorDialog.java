/*
 * Modal dialog that lets the user choose which frame of a FrameVector supplies the red, green and
 * blue channel. All three combo boxes list every frame name in vector order, so a selected index
 * is a frame index. The constructor builds, packs and shows the dialog and returns only after OK
 * or Cancel. The caller then checks getOkPressed before using the three index getters.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.FrameVector;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class CombineColorDialog extends RentebexBaseDialog implements ActionListener{

    private JComboBox cRot;
    private JComboBox cGruen;
    private JComboBox cBlau;
    private JButton btnOk;
    private JButton btnCancel;
    private int numFrames;
    /**
     * Remains false when the dialog is closed without OK, for example through the window's close
     * box.
     */
    private boolean okPressed;
    private FrameVector fv;

    public CombineColorDialog(Frame f, FrameVector fv){
        super(f,"Combine channels",true);
        this.fv=fv;
        this.numFrames = fv.size();

        init(f);
        buildGUI();
        pack();
        this.setVisible(true);
    }

    private void buildGUI(){
        setLayout(new BorderLayout());
        // auswahl = select
        JPanel select = new JPanel(new SpringLayout());
        JLabel lIntensitaet = new JLabel("Color:");
        JLabel lFrame = new JLabel("Frame:");
        select.add(lIntensitaet);
        select.add(lFrame);

        cRot = new JComboBox();
        cGruen = new JComboBox();
        cBlau = new JComboBox();

        for(int i = 0; i < numFrames; i++){
            cRot.addItem(fv.getFrameAt(i).getName());
            cGruen.addItem(fv.getFrameAt(i).getName());
            cBlau.addItem(fv.getFrameAt(i).getName());
        }
        
        select.add(new JLabel("Red:"));
        select.add(cRot);
        select.add(new JLabel("Green:"));
        select.add(cGruen);
        select.add(new JLabel("Blue:"));
        select.add(cBlau);
        // Four rows by two columns: the Color and Frame header row plus one row for each channel.
        SpringUtilities.makeCompactGrid(select,4,2,3,3,5,10);


        // die zwei Knoepfe
        JPanel buttons = new JPanel();
        btnOk = new JButton("OK");
        btnCancel = new JButton("Cancel");
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        buttons.add(btnOk);
        buttons.add(btnCancel);

        getContentPane().add(select,BorderLayout.CENTER);
        getContentPane().add(buttons,BorderLayout.SOUTH);
        
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(btnOk);
    }


    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equalsIgnoreCase("OK")){
            okPressed = true;            
        }
        if(e.getActionCommand().equalsIgnoreCase("Cancel")){
            okPressed = false;
        }
        // Either button hides and disposes the dialog, which ends the modal wait in the
        // constructor.
        setVisible(false);
        this.dispose();

    }

    /**
     * The first added item is selected automatically, so this returns 0 unless changed, and -1
     * when the vector is empty.
     */
    public int getRedIndex(){
        return cRot.getSelectedIndex();
    }
    public int getGreenIndex(){
        return cGruen.getSelectedIndex();
    }
    public int getBlueIndex(){
        return cBlau.getSelectedIndex();
    }

    public boolean getOkPressed() {
        return okPressed;
    }

    
    
}
