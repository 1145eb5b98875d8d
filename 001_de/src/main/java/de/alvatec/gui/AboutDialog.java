/*
 * Shows a modal information dialog with the program name, version and credit lines, centred on its
 * owner. The constructor builds the layout and opens the dialog, and because the dialog is modal
 * it returns only after the Ok button closes it.
 */
package de.alvatec.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class AboutDialog extends JDialog implements ActionListener {
    /**
     * Shown as the second line of the top panel, under the bold title.
     */
    private static final String VERSION = "V 1.3.0";
    
    /**
     * 
     * @param owner Frame - Besitzer für den Dialog.
     */
    public AboutDialog(Frame owner) {
        super(owner, "About Rentebex", true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        Point p = GuiHelper.getFrameCenter(owner);
        // Centres the fixed 300x300 box on the owner: an owner centred at (500, 400) gives a
        // top-left corner at (350, 250).
        setBounds(p.x-150, p.y-150, 300, 300);
        Panel north = new Panel();
        Panel center = new Panel();
        Panel south = new Panel();
        // Two rows on top for title and version, and four rows in the middle for the credit lines.
        north.setLayout(new GridLayout(2,1,15,15));
        center.setLayout(new GridLayout(4,1,15,15));
        
        Label l1 = new Label("Rentebex");
        l1.setFont(new Font(null, Font.BOLD, 18));
        l1.setAlignment(Label.CENTER);
        
        Label lVersion = new Label(VERSION);
        lVersion.setAlignment(Label.CENTER);

        Label l2 = new Label("by");
        l2.setAlignment(Label.CENTER);
        
        Label l3 = new Label("Jan Beispiel");
        l3.setAlignment(Label.CENTER);

        Label l4 = new Label("http://www.author.example");
        l4.setAlignment(Label.CENTER);

        Label l5 = new Label("\u00A9 2006 Jan Beispiel");
        l5.setFont(new Font(null, Font.ITALIC, 10));
        l5.setAlignment(Label.CENTER);

        north.add(l1);
        north.add(lVersion);

        center.add(l2);
        center.add(l3);
        center.add(l4);
        center.add(l5);
        
        Button btnOk = new Button("Ok");
        south.add(btnOk);

        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        
        btnOk.addActionListener(this);
        
        // Because the dialog is modal, this call blocks until actionPerformed hides it.
        setVisible(true);
    }

    /**
     * actionPerformed
     * 
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        // Only the Ok button is registered, so any action closes and releases the dialog.
        setVisible(false);
        dispose();
    }
}
