/*
 * Modal dialog that lets the user pick a multiplication factor for each of the red, green and blue
 * channels of an RGB image, and previews the result in an image frame. Moving a slider turns its
 * position into a factor and writes it into the matching text field. Preview and Ok read the three
 * text fields, apply the factors to the frame's image using the original image as source, and
 * repaint the frame. The constructor does not return until the dialog is closed; after that,
 * getOkPressed tells whether Ok closed it.
 */
package de.alvatec.gui;

import de.alvatec.bild.RGBBild;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Zeigt einen modalen Dialog an, um die Faktoren fuer die Channel-Multiplikation
 * anzugeben. Realisiert einen Auswahldialog, mit dem sich die Faktoren fuer die
 * einzelnen Farbkanaele angeben lassen.
 */
 
public class MultChannelsDialog extends JDialog implements ActionListener, ChangeListener, InternalFrameListener
{

	private JSlider jslRed;
	private JSlider jslGreen;
	private JSlider jslBlue;
	
	private TextField tfRed;
	private TextField tfGreen;
	private TextField tfBlue;
	
	private JFrame theOwner;
	private Button btnPreview;
	
	private RGBBild tmpBild;
	private RGBBild originalBild;
	private ImageFrame theFrame;
	
	/**
	 * Current channel factors. They start at 1.0 and are rewritten by slider moves and by
	 * preview_Action from the text fields.
	 */
	private double fktRed;
	private double fktGreen;
	private double fktBlue;
	
	/**
	 * Factor range mapped onto the sliders' default 0..100 positions; only the difference between
	 * the two enters the formula in stateChanged.
	 */
	private double maxFkt;
	private double minFkt;
	
	/**
	 * Stays at its default false unless Ok completes, so closing the window by its frame also
	 * reads as not confirmed.
	 */
	private boolean okPressed;
	private boolean previewPressed = false;

	/**
	 * Erzeugt den Dialog.
	 */
	 
	public MultChannelsDialog(JFrame owner, RGBBild original, ImageFrame tmpfr)
	{
		// Modal, so the setVisible(true) at the end of this constructor blocks until the dialog is
		// hidden or disposed.
		super(owner, "Multiply Channels", /*Modal*/ true);
		
		// These static calls change the decoration default only for frames and dialogs created
		// afterwards, not for this already constructed dialog.
		JDialog.setDefaultLookAndFeelDecorated(true);
		JFrame.setDefaultLookAndFeelDecorated(true);
			
		Point p = GuiHelper.getFrameCenter(owner);
		// Centres a 300x300 box on the owner; pack() further down replaces the size with the
		// preferred size but keeps this top-left corner.
		this.setBounds((int)p.getX()-150, (int)p.getY()-150, 300, 300);
		theOwner = owner;
		
		fktRed   = 1.0;
		fktGreen = 1.0;
		fktBlue  = 1.0;
		
		maxFkt = 5.0;
		minFkt = 0.0;
		
		/**
		 * Panels des Dialogs
		 */
		Panel center = new Panel();
		Panel east   = new Panel();
		Panel west   = new Panel();
		
		/**
		 * Layout der Fenster-Panels
		 */
		center.setLayout(new GridLayout(3,1));
		east.setLayout(new GridLayout  (3,1));
		west.setLayout(new GridLayout  (3,1));
		
		/**
		 * Drei Slider - je einen fuer jede Farbe
		 */
		jslRed   = new JSlider();
		jslGreen = new JSlider();
		jslBlue  = new JSlider();	
		
		/**
		 * Die Slider erhalten jeweils eine Skala der Werte von 0.0 bis 5.0.
		 */
		
		jslRed.setMajorTickSpacing(10);
		jslGreen.setMajorTickSpacing(10);
		jslBlue.setMajorTickSpacing(10);
		
		jslRed.setMinorTickSpacing(1);
		jslGreen.setMinorTickSpacing(1);
		jslBlue.setMinorTickSpacing(1);
		
		
		jslRed.setPaintTicks(true);
		jslGreen.setPaintTicks(true);
		jslBlue.setPaintTicks(true);
		
		/**
		 * Textfelder, in denen der Faktor angezeigt wird.
		 */
		tfRed = new TextField(5);
		tfRed.setText(""+fktRed);
		
		tfGreen = new TextField(5);
		tfGreen.setText(""+fktGreen);
		
		tfBlue = new TextField(5);
		tfBlue.setText(""+fktBlue);
		
		/**
		 * Panels zusammensetzen
		 */
		west.add(new Label("Red"));
		center.add(jslRed);
		east.add(tfRed);
		
		west.add(new Label("Green"));
		center.add(jslGreen);
		east.add(tfGreen);
		
		west.add(new Label("Blue"));	
		center.add(jslBlue);
		east.add(tfBlue);
		
		/**
		 * Knoepfe zur Auswahl
		 */
		Panel south = new Panel();
		
		Button btnOk = new Button("Ok");
		Button btnCancel = new Button("Cancel");
		
		south.add(btnOk);
		south.add(btnCancel);
		
		Panel north = new Panel();
		btnPreview = new Button("Preview");
		
		north.add(btnPreview);
		
		/**
		 * Panels zum Dialog dazu pappen
		 */
		getContentPane().add(west,   BorderLayout.WEST);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(east,   BorderLayout.EAST);
		
		getContentPane().add(south,  BorderLayout.SOUTH);
		
		getContentPane().add(north,  BorderLayout.NORTH);
		
		/**
		 * Die Listener setzen
		 */
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnPreview.addActionListener(this);
		
		// Position 20 gives 5.0 / 100 * 20 = 1.0, matching the initial factors; setting it before
		// the listeners are added fires no stateChanged.
		jslRed.setValue(20);
		jslGreen.setValue(20);
		jslBlue.setValue(20);
		
		jslRed.addChangeListener(this);
		jslGreen.addChangeListener(this);
		jslBlue.addChangeListener(this);
		
		this.pack();
		
		// Must be assigned before setVisible, because the blocking call runs the event handlers
		// that use these images.
		originalBild = original;
		tmpBild      = (RGBBild)tmpfr.getTheBild();
		theFrame     = tmpfr;
		
		this.setVisible(true);
	
	} //Konstruktor MultChannelsDialog()

    /**
     * Liefert Button actions.
     */
    public void actionPerformed (ActionEvent event) 
    {
    	// Commands are the button labels, compared ignoring case; the three checks are independent
    	// ifs, not an else chain.
    	if (event.getActionCommand().equalsIgnoreCase("Ok"))
    	{
    		System.out.println("OK gedrueckt!");
    		
    		// Ok computes the image from the current factors, also after a preview. An unparsable
    		// factor throws before okPressed is set, so the dialog stays open.
    		preview_Action();
    		okPressed = true;
    		this.setVisible(false);
    		this.dispose();
    	} 
    	
    	if (event.getActionCommand().equalsIgnoreCase("Preview"))
    	{
    		System.out.println("Preview gedrueckt!");
    		preview_Action();
    	} 
    	
    	// Cancel only records okPressed = false; a result already written into the frame's image
    	// by an earlier Preview is left as it is.
    	if (event.getActionCommand().equalsIgnoreCase("Cancel"))
    	{
    		okPressed = false;
    		System.out.println("Cancel gedrueckt!");
    		this.setVisible(false);
    		this.dispose();
    	}
    	    	   	
    } //actionPerformed()

    /**
     * Slider-PositionBenutzer bewegt die Slider
     */
    public void stateChanged(ChangeEvent event)
    {
    	int iVal;
    	
    	if (event.getSource() == jslRed)
    	{
    		iVal = jslRed.getValue();
    		// Factor = (maxFkt - minFkt) / 100 * position. For example, position 37 gives 0.05 *
    		// 37, about 1.85. With minFkt 0 the range runs from 0.0 at position 0 to 5.0 at 100.
    		fktRed = (maxFkt-minFkt)/100.0*iVal;
    		System.out.println("Red changed! "+fktRed);
    		tfRed.setText(""+fktRed);
    	}
    	
    	if (event.getSource() == jslGreen)
    	{
    		iVal = jslGreen.getValue();
    		fktGreen = (maxFkt-minFkt)/100.0*iVal;
    		System.out.println("Green changed! "+fktGreen);
    		tfGreen.setText(""+fktGreen);
    	}
    	
    	if (event.getSource() == jslBlue)
    	{
    		iVal = jslBlue.getValue();
    		fktBlue = (maxFkt-minFkt)/100.0*iVal;
    		System.out.println("Blue changed! "+fktBlue);
    		tfBlue.setText(""+fktBlue);
    	}
    	
    } //stateChanged()
    
    /**
     * Stellt einen Preview des aktuellen Koppelungsprodukts im Frame dar
     */
    private void preview_Action()
    {
    	// Factors come from the text fields, not the sliders, so a typed value wins, even one
    	// above 5.0 or below zero. A non-numeric entry throws NumberFormatException, possibly
    	// after earlier factors were already overwritten, and the image is then not recomputed.
    	String tmp = tfRed.getText();
    	fktRed = Double.parseDouble(tmp);
    	
    	tmp = tfGreen.getText();
    	fktGreen = Double.parseDouble(tmp);
    	
    	
    	tmp = tfBlue.getText();
    	fktBlue = Double.parseDouble(tmp);
    	
    	// The original image is passed as source on every call and the result goes into the
    	// frame's image; the repaint keeps the frame's current black and white points.
    	tmpBild.chnlMultiplikation(originalBild,fktRed, fktGreen, fktBlue);
    	theFrame.refreshImage(theFrame.getBlackPt(), theFrame.getWhitePt());
    	previewPressed = true;
    	
    } //preview_Action()
    
    /*--- implements InternalFrameListener ---*/

    public void internalFrameClosed(InternalFrameEvent ie) 
    {
    	// These InternalFrameListener callbacks only print the event, most of them together with
    	// the internal frame's name.
    	System.out.println("windowClosed() "+ie.getInternalFrame().getName() );
    } 
    /**
     * Event fuer schliessen-Button
     * @param ie
     */
    public void internalFrameClosing(InternalFrameEvent ie)
    {
    	String winName;
    	winName = ie.getInternalFrame().getName();
    	System.out.println("windowClosing() "+winName);
    } 
    /**
     * Event fuer oeffnen eines Frames
     * @param ie
     */
    public void internalFrameOpened(InternalFrameEvent ie)
    {
    	String winName;
    	winName = ie.getInternalFrame().getName() ;
    	System.out.println("windowOpened() "+winName );
    } 
    public void internalFrameDeactivated(InternalFrameEvent ie)
    { 
    	System.out.println("windowDeactivated()");
    } 
    public void internalFrameDeiconified(InternalFrameEvent ie)
    { 
    	String winName;
    	winName = ie.getInternalFrame().getName() ;
    	System.out.println("windowDeiconified() "+winName );
    } 
    public void internalFrameIconified(InternalFrameEvent ie)
    { 
    	System.out.println("windowIconified()");
    } 
    /**
     * Anzeige welches Frame als activ ausgewaehlt wurde 
     * @param ie
     */
    public void internalFrameActivated(InternalFrameEvent ie)
    {
    	String winName;
    	winName = ie.getInternalFrame().getName() ;
    	System.out.println("windowActivated() "+winName );
    } 
    
    public boolean getOkPressed()
    {
  	  // True only after Ok ran preview_Action without an exception; meaningful once the
  	  // constructor has returned.
  	  return okPressed;
    } // getOkPressed
}

/* End of MultChannelsDialog.java */
