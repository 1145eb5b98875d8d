/*
 * Shows a message dialog with one Ok button, centred on a Frame or JDialog owner, and splits the
 * message into separate labels at each | character. Both constructors size the box, build the
 * content through buildGui and open it. For a modal box the constructor returns only after Ok
 * closes it.
 */
package de.alvatec.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class MsgBox extends JDialog implements ActionListener {
    private JButton btnOk;
    private JButton btnCancel;
    private JLabel lblMsg;

    /**
     * 
     * @param owner Frame
     * @param title String
     * @param msg String
     * @param modal boolean
     * @throws HeadlessException
     */
    public MsgBox(Frame owner, String title, String msg, boolean modal)
                throws HeadlessException {
        super(owner, title, modal);
        this.setDefaultLookAndFeelDecorated(true);
        Point p = GuiHelper.getFrameCenter(owner);
        // A 400x150 box centred on the owner: an owner centre of (600, 300) gives a top-left
        // corner at (400, 225).
        setBounds(p.x - 200, p.y - 75, 400, 150);
        buildGui(msg);
        this.setVisible(true);
    }

    /**
     * 
     * @param owner JDialog
     * @param title String
     * @param msg String
     * @param modal boolean
     * @throws HeadlessException
     */
    public MsgBox(JDialog owner, String title, String msg, boolean modal)
                throws HeadlessException {
        super(owner, title, modal);
        this.setDefaultLookAndFeelDecorated(true);
        Point p = GuiHelper.getFrameCenter(owner);
        setBounds(p.x - 200, p.y - 75, 400, 150);
        buildGui(msg);
        this.setVisible(true);
    }

    private void buildGui(String msg) {
        this.btnOk = new JButton("Ok");
        Panel center = new Panel();
        Panel south = new Panel();
        // The message Saved|3 files gives two labels. Empty pieces, as in a||b, are skipped, and a
        // null message makes the tokenizer throw NullPointerException.
        StringTokenizer tk = new StringTokenizer(msg, "|");
        while (tk.hasMoreTokens()) {
            lblMsg = new JLabel(tk.nextToken());
            center.add(lblMsg);
        }
        south.add(btnOk);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        // Ok is the only button wired up, and it hides and releases the dialog.
        btnOk.addActionListener(this);
    }

    /**
     * actionPerformed
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        this.setVisible(false);
        this.dispose();
    }
}
