/*
 * Shows a histogram in an internal frame, with a channel combo box above an HGPanel that draws the
 * bars. For an RGB histogram the combo offers R, G, B and RGB, and RGB (index 3) is preselected.
 * Otherwise it offers only L, at index 0. The selected index is passed to the panel as the channel
 * number through setChnl. close hides the frame, drops the histogram reference and disposes the
 * frame.
 */
package de.alvatec.gui;

import de.alvatec.bild.Histogramm;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * InternalFrame zur Anzeige des Histogramms
 *
 */

public class HGFrame extends JInternalFrame implements ActionListener
{
	private static final String cln = "HGFrame";
	/** Vorwort für den Namen des Frames */
	public static final String FRAME_NAME_PREFIX = "Hist ";
	private JPanel nord;
	private HGPanel mitte;
	private int bildbreite;
	private int bildhoehe;
	private int chnl;
	private JComboBox cChannel;
	Histogramm hist;

    /**
     * Konstruktor
     * @param name
     * @param h
     */
    public HGFrame(String name, Histogramm h)
    {
        // The flags make the frame closable only: it is not resizable, maximizable or iconifiable.
        super(HGFrame.FRAME_NAME_PREFIX + name, false, true, false, false);
        setName(HGFrame.FRAME_NAME_PREFIX + name);
        hist = h;
        JFrame.setDefaultLookAndFeelDecorated(true);
        bildbreite = 300;
        bildhoehe = 300;
        // The 300x300 size plus insets is replaced later by pack, which uses the preferred sizes
        // of the combo row and the panel.
        setSize(bildbreite + this.getInsets().left + this.getInsets().right,
        				this.bildhoehe + this.getInsets().top + this.getInsets().bottom);

        getContentPane().setLayout(new BorderLayout());
        nord = new JPanel();
        nord.setLayout(new SpringLayout());
        cChannel = new JComboBox();
        if (hist.isTypeRGB())
        {
        	// Channel 3 matches the index of "RGB", so the panel and the combo start in agreement.
        	this.chnl = 3;
 			cChannel.addItem("R");
  			cChannel.addItem("G");
  			cChannel.addItem("B");
  			cChannel.addItem("RGB");
  			cChannel.setSelectedIndex(3);
        }
        else
        {
 			cChannel.addItem("L");
 			this.chnl = 0;
        }

        /* SubPanel mit Histogramm */

        mitte = new HGPanel(hist, this.chnl);

        JLabel l = new JLabel("Channel");
        nord.add(l);
        nord.add(cChannel);
        // A single row holds the label and the combo.
        SpringUtilities.makeCompactGrid(nord,
									    1, 2,						//1x2
									    3, 3,      	//initX, initY
									    9, 7);       //xPad, yPad
        // The listener is added only after the items are filled and preselected; setSelectedIndex
        // would otherwise fire actionPerformed while mitte is still null.
        cChannel.addActionListener(this);

        this.getContentPane().add(nord,BorderLayout.NORTH);
        this.getContentPane().add(mitte, BorderLayout.CENTER);


		this.setFocusable(true);
		this.setResizable(false);
		this.pack();
		this.setVisible(true);

    }

	public void actionPerformed(ActionEvent e)
	{
		// The combo index is the channel number: for an RGB histogram R=0 and RGB=3, and for other
		// histograms L=0.
		this.chnl = this.cChannel.getSelectedIndex();
		this.mitte.setChnl(this.chnl);
	}

	/**
	 * Schliesst das Fenster
	 *
	 */

	public void close()
	{
		this.setVisible(false);
		// The histogram reference is dropped so that this frame no longer holds it after closing.
		this.hist = null;
		this.dispose();
		try
		{
			this.finalize();
		}
		catch(Throwable e)
		{
			SLogger.warn("HGFrame.close() Fehler");
		}
	}


}
