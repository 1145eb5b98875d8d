/*
 * Modal dialog that shows the sigma, the ignore-zero flag and the good and rejected percentages of
 * a CombinationBase as label and value pairs. The constructor reads every value once, lays out the
 * dialog and shows it. It returns when Ok hides the dialog.
 */
package de.alvatec.gui;

import de.alvatec.combination.CombinationBase;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class CombineStatsDialog extends JDialog implements ActionListener  {
    public CombineStatsDialog(Frame f, CombinationBase v){
        super(f, "Combination Statistics", true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        Point p = GuiHelper.getFrameCenter(f);
        // Centres a 300x200 dialog on the owner: with a centre at (500,400) the corner is at
        // (350,300).
        this.setBounds(p.x-150,p.y-100,300,200);
        // Alle Panels anlegen, eins fuer den Titel, eins fuer die Werte und eins fuer den Knopf
        JPanel titel = new JPanel();
        JPanel body = new JPanel();
        JPanel btn = new JPanel();

        // Layoutmanager setzen
        titel.setLayout(new GridLayout(2,1,15,15));
        // SpringLayout does not arrange anything by itself; the makeCompactGrid call below sets
        // the constraints.
        body.setLayout(new SpringLayout());

        // Label definieren

        JLabel lSigmaTxt = new JLabel("Sigma: ");
        lSigmaTxt.setHorizontalAlignment(SwingConstants.LEFT);
        // The values are copied into the labels at construction and do not follow later changes to
        // v.
        JLabel lSigma = new JLabel(""+v.getSigma());
        lSigma.setHorizontalAlignment(SwingConstants.LEFT);
        
        body.add(lSigmaTxt);
        body.add(lSigma);
        
        JLabel lIgnoreZeroTxt = new JLabel("Ignore zero: ");
        lIgnoreZeroTxt.setHorizontalAlignment(SwingConstants.LEFT);
        // The boolean flag is shown as the words yes or no.
        JLabel lIgnoreZero = new JLabel(""+(v.isIgnoreZero()?"yes":"no"));
        lIgnoreZero.setHorizontalAlignment(SwingConstants.LEFT);
        
        body.add(lIgnoreZeroTxt);
        body.add(lIgnoreZero);
        
        JLabel lGoodTxt = new JLabel("Good: ");
        lGoodTxt.setHorizontalAlignment(SwingConstants.LEFT);
        // The percentage goes through GuiHelper.formatDouble before the percent sign is appended.
        JLabel lGood = new JLabel(""+GuiHelper.formatDouble(v.getGoodPct())+" %");
        lGood.setHorizontalAlignment(SwingConstants.LEFT);
        
        body.add(lGoodTxt);
        body.add(lGood);
        
        JLabel lRejectedTxt = new JLabel("Rejected: ");
        lRejectedTxt.setHorizontalAlignment(SwingConstants.LEFT);
        JLabel lRejected = new JLabel(""+GuiHelper.formatDouble(v.getRejectedPct())+" %");
        lRejected.setHorizontalAlignment(SwingConstants.LEFT);
        
        body.add(lRejectedTxt);
        body.add(lRejected);
        
        // Four rows by two columns, matching the four text and value pairs in the order they were
        // added.
        SpringUtilities.makeCompactGrid(body,4,2,3,3,9,7);
        
        
        
        // diverse Bemerkungen und borders
        JLabel lTrenn = new JLabel(" ");
        // The w and e panels fill the west and east border slots as side margins around the
        // values.
        JPanel w = new JPanel();
        w.add(lTrenn);
        JPanel e = new JPanel();
        e.add(lTrenn);

        // Knopf mit OK hinzufuegen
        JButton btnOk = new JButton("Ok");
        btn.add(btnOk);
        
        // Jetzt alles ins dialog packen
        getContentPane().add(titel,BorderLayout.NORTH);
        getContentPane().add(body,BorderLayout.CENTER);
        getContentPane().add(btn,BorderLayout.SOUTH);
        getContentPane().add(e,BorderLayout.EAST);
        getContentPane().add(w,BorderLayout.WEST);

        // Ereignisbehandlung fuer Knopf
        btnOk.addActionListener(this);

        // anzeigen
        setVisible(true);
    }

    /**
     * Only the Ok button is registered, so any action closes the dialog and ends the modal wait.
     */
    public void actionPerformed(ActionEvent e) {
        setVisible(false);

        this.dispose(); //Nicht benoetigte Ressourcen freigeben

    }
}
