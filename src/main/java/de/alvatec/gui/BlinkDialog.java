/*
 * Non-modal dialog where the user picks frames to blink, sets a speed with a slider and toggles
 * start and stop. It does no blinking itself: it only keeps state (started, close, speed, selected
 * indices) that other code reads through the getters. One constructor takes a file array and
 * disables the list, because the images are fixed; the other takes a FrameVector and leaves the
 * list enabled. Both turn the input into names, centre the dialog and call buildGUI, which lays it
 * out and shows it. The Close button and the window's close box both end in doClose.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.FrameVector;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BlinkDialog extends JDialog implements ActionListener,ChangeListener, WindowListener {


    private static final long serialVersionUID = -1999869834708931255L;
    /**
     * Upper limit on the list's visible rows; longer lists scroll.
     */
    private static final int ROWS = 15;
    private JPanel mitte;
    private JPanel sued;
    private JList lstAvail;
    private JSlider jslSpeed;
    private JButton btnStart;
    private JButton btnStop;
    private JButton btnClose;
    /**
     * started is toggled by Start and Stop and cleared by doClose; close becomes true once, in
     * doClose.
     */
    private boolean started;
    private boolean close;
    /**
     * Mirrors the slider value, which runs 0..100 for a default JSlider.
     */
    private int speed;

    public BlinkDialog(Frame owner, File[] files) {
        super(owner, "Blink", false);
        //Files in einen String[] umspeichern:
        String strTitle[] = new String[files.length];
        // One name per file in array order, so an index from getSelectedIndices maps back to
        // files[i].
        for(int i = 0; i<files.length;i++){
            strTitle[i] = files[i].getName();
        }
        JDialog.setDefaultLookAndFeelDecorated(true);


        // Dialogfenster nach Haupteinstellungen ausrichten
        Point p = GuiHelper.getFrameCenter(owner);
        this.setBounds(p.x - 150, p.y - 150, 300, 300);
        // buildGUI already shows the dialog, so the list is disabled only after it becomes
        // visible.
        buildGUI(strTitle);
        // Ubergebene Bilder sind nicht dynamisch, also Auswahlbox disablen
        lstAvail.setEnabled(false);


    }


    public BlinkDialog(Frame owner, FrameVector fv) {
        super(owner, "Blink", false);
        String strTitle[] = new String[fv.size()];
        // Names are taken in vector order, so list index i refers to fv.getFrameAt(i).
        for(int i =0;i<fv.size();i++){
            strTitle[i] = fv.getFrameAt(i).getName();
        }
        JDialog.setDefaultLookAndFeelDecorated(true);


        // Dialogfenster nach Haupteinstellungen ausrichten
        Point p = GuiHelper.getFrameCenter(owner);
        this.setBounds(p.x - 150, p.y - 150, 300, 300);
        buildGUI(strTitle);



    }


    /** Baue das eigentliche GUI mit den Ubergebenen Titeln */
    private void buildGUI(String[] strTitle) {
        // The initial speed of 50 matches a default JSlider's starting value, so the field agrees
        // with the slider before the user moves it.
        started = false;
        close = false;
        // Default is 50
        speed = 50;
        mitte = new JPanel();
        sued = new JPanel();
        // Links: Auswahlbox mit Text
        mitte.setLayout(new SpringLayout());
        JPanel panLeft = new JPanel();
        JPanel panRight = new JPanel();
        panLeft.setLayout(new SpringLayout());
        panRight.setLayout(new SpringLayout());
        panLeft.add(new JLabel("Select images to blink"));
        JScrollPane sc = new JScrollPane();
        int numRows = ROWS;
        // With 4 titles the list shows 5 rows. With 15 titles it shows 16. With 20 titles it falls
        // back to 15 and scrolls.
        if(strTitle.length<=ROWS){
            numRows=strTitle.length+1;
        }
        lstAvail = new JList(strTitle);
        lstAvail.setVisibleRowCount(numRows);
        // Damit der Scrollbereich auch automatisch angezeigt wird!
        sc.getViewport().setView(lstAvail);
        panLeft.add(sc);
        // Two rows by one column, for the label and the scroll pane, in the order they were added.
        SpringUtilities.makeCompactGrid(panLeft, 2, 1, 3, 3, 9, 7);

        // Rechts: Geschwindigkeit, Start/Stop-Knopf
        // Geschwindigkeit ueber Slider (0..100, standardmaessig 50)

        jslSpeed = new JSlider();
        jslSpeed.setMajorTickSpacing(10);
        jslSpeed.setMinorTickSpacing(1);
        jslSpeed.setPaintTicks(true);
        jslSpeed.addChangeListener(this);
        panRight.add(jslSpeed);
        btnStart = new JButton("Start");
        btnStart.addActionListener(this);
        panRight.add(btnStart);
        btnStop = new JButton("Stop");
        btnStop.addActionListener(this);
        panRight.add(btnStop);
        // Three rows, for the slider and the Start and Stop buttons.
        SpringUtilities.makeCompactGrid(panRight, 3, 1, 3, 3, 9, 7);

        mitte.add(panLeft);
        mitte.add(panRight);
        SpringUtilities.makeCompactGrid(mitte, 1, 2, 3, 3, 9, 7);

        // Sued: Close-Knopf
        btnClose = new JButton("Close");
        btnClose.addActionListener(this);
        sued.add(btnClose);




        // Alles packen
        getContentPane().add(mitte, BorderLayout.CENTER);
        getContentPane().add(sued, BorderLayout.SOUTH);
        // Routes the close box through windowClosing so that it updates the same state as the
        // Close button.
        addWindowListener(this);
        // pack replaces the 300x300 size from setBounds with the preferred size; only the location
        // set there remains.
        pack();
        // Jetzt anzeigen
        setVisible(true);
    }


    /**
     * actionPerformed(Event e) ist die zentrale Ereignisbehandlungsroutine fuer alle Buttons
     * 
     * @param e :
     *            Ereignis
     */

    public void actionPerformed(ActionEvent e) {
        // The checks are independent ifs on the button label; only one can match for a given
        // button.
        if (e.getActionCommand().equalsIgnoreCase("Start")) {
            started = true;
        }
        if (e.getActionCommand().equalsIgnoreCase("Stop")) {
            started = false;
        }
        if (e.getActionCommand().equalsIgnoreCase("Close")) {
            doClose();

        }

    }

    protected void doClose() {
        // started is cleared before close is set, so code reading the getters sees the blinking
        // stopped as well as the dialog closed.
        started = false;
        close = true;
        setVisible(false);
        dispose(); // Nicht benoetigte Ressourcen freigeben


    }


    /**
     * Implementing Interface ChangeListener nur fuer Slider
     */

    public void stateChanged(ChangeEvent e) {
        // Only the speed slider is registered here; the source check keeps other change events
        // from altering speed.
        if (e.getSource() == jslSpeed) {
            speed = jslSpeed.getValue();
        }

    }


    /**
     * Returns indices into the title array, or an empty array when nothing is selected.
     */
    public int[] getSelectedIndices() {
        return lstAvail.getSelectedIndices();

    }


    public void windowClosed(WindowEvent e) {
        e.getWindow().getName();



    }


    /**
     * Closing from the title bar takes the same path as the Close button.
     */
    public void windowClosing(WindowEvent e) {
        e.getWindow().getName();
        doClose();



    }


    public void windowDeactivated(WindowEvent e) {

    }


    public void windowDeiconified(WindowEvent e) {
        e.getWindow().getName();



    }


    public void windowIconified(WindowEvent e) {

    }


    public void windowActivated(WindowEvent e) {
        e.getWindow().getName();

    }


    public void windowOpened(WindowEvent e) {
        e.getWindow().getName();

    }


    public boolean isStarted() {
        return started;
    }


    public void setStarted(boolean started) {
        this.started = started;
    }


    /**
     * Stays true after doClose; nothing shown resets it.
     */
    public boolean isClose() {
        return close;
    }


    public int getSpeed() {
        return speed;
    }


    /**
     * Changes only the field and not the slider, so the next slider move overwrites it.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
