package de.alvatec.gui;

import de.alvatec.bild.Bild;
import de.alvatec.bild.Probe;
import de.alvatec.match.MatchFinderTS;
import de.alvatec.match.Star;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * The idea behind this one is quite simple:
 * give the user the chance to decide between three stars, also known as
 * the star triangle, in a first instance, one must select the three 
 * stars one after the other, and later on one must select them in the same
 * order.
 *
 */
public class ManualRegisterHandler extends JDialog implements ActionListener, MouseListener {

	public final static String BTNTXT_EXECUTE = "OK";
	private JButton jbExecute;
	private JLabel jlAdvice;
	private MatchFinderTS theMF;
	/**
	 * volatile so the waiting loops in the constructor see the value that actionPerformed sets.
	 */
	private volatile boolean finished;
	private ImageFrame masterFrame;
	private ImageFrame slaveFrame;
	private ImageFrame currentFrame;
	private Bild currentBild;
	
	/**
	 * ManualRegisterHandler
	 */
	public ManualRegisterHandler(Frame f, MatchFinderTS mf) {
		// Non-modal, so the image frames keep receiving mouse clicks while the dialog is open.
		super(f,"Manual star selection",false);
		theMF = mf;
		finished = false;
		initGUI();
		// Bild1 is taken as the master image and Bild2 as the slave. The three stars are selected
		// in the master first.
		masterFrame = (ImageFrame) theMF.getBild1().getTheFrame();
		slaveFrame = (ImageFrame) theMF.getBild2().getTheFrame();
		currentFrame = masterFrame;
		currentBild = currentFrame.getTheBild();		
		currentFrame.addExternalMouseListener(this);
		
		// wait until OK is pressed
		while (!finished) {
			// do nothing
		}
		// Reached only after OK ends the wait loop above.
		currentBild.createStarArray();
		
		// after here, remove mouseListener and readjust
		currentFrame.removeExternalMouseListener(this);
		
		// Reset so the second wait loop needs a new OK press.
		finished = false; 
		jlAdvice.setText("Now select the same three stars in second image");
		currentFrame = slaveFrame;
		currentBild = currentFrame.getTheBild();
		currentFrame.addExternalMouseListener(this);
		
		while (!finished) {
			// do nothing
		}
		
		currentBild.createStarArray();
		
		// after here, remove mouseListener and readjust
		currentFrame.removeExternalMouseListener(this);
		// close it!
		this.doClose();
	}

	/**
	 * mouseClicked
	 */
	public void mouseClicked(MouseEvent event) {
		
		int counter = 0;
		Dimension d;
		// The click position in the image is assumed to be non-null.
		d = currentFrame.calcMousePosInImage(event);
				
		Star[] starArray = currentBild.getStarArray();
		int clickedX = (int)d.getWidth();
		int clickedY = (int)d.getHeight();
		if (starArray != null) {
			for (int i=0; i<starArray.length; i++) {
				Star curStar = starArray[i];
				
				// The first star within probe size wins. The break means one click selects at most
				// one star.
				if (curStar.isCoordWithinProbeSize(clickedX, clickedY, currentBild.getZoom())) {
					counter++;
					// Okay, let's add a probe
					Probe p = new Probe(curStar.getX(),curStar.getY());
					currentBild.addProbe(p);
					// mark it with a very high brightness
					curStar.setBrightness(9999999);					
					currentFrame.forceRepaint();
					break;
				}
			}
		}
		currentFrame.forceRepaint();
	}
	

	/**
	 * initGUI
	 */
	private void initGUI() {
		try { 
			JDialog.setDefaultLookAndFeelDecorated(true);
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			JPanel north = new JPanel();
			jlAdvice = new JLabel(" Select three stars from image then press OK!");
			north.add(jlAdvice);			
			this.getContentPane().add(north, BorderLayout.NORTH);
			
			JPanel south = new JPanel();
			JPanel west = new JPanel();
			west.add(new JLabel(" "));
			JPanel east = new JPanel();
			east.add(new JLabel(" "));
			JPanel middle = new JPanel();
			middle.setLayout(new SpringLayout());

			this.getContentPane().add(middle, BorderLayout.CENTER);
			
			
			jbExecute = new JButton();
			south.add(jbExecute);
			jbExecute.setText(ManualRegisterHandler.BTNTXT_EXECUTE);
			jbExecute.addActionListener(this);

			this.getContentPane().add(south, BorderLayout.SOUTH);
			
			// Only OK ends the waits in the constructor, so closing the window must not hide it.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			// do some postPrepares
			pack();
			this.setVisible(true);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	

	
	/**
	 * actionPerformed 
	 *
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// Matched against the button text, ignoring case.
		if (e.getActionCommand().equalsIgnoreCase(ManualRegisterHandler.BTNTXT_EXECUTE)) {
			finished = true;
		}
	}
	
	/**
	 * 	Closes the screen
	 */
	private void doClose() {
		this.setVisible(false);
		this.dispose();
	}

	public void mouseEntered(MouseEvent event) {
		// do nothing
	}

	public void mouseExited(MouseEvent event) {
		// do nothing		
	}

	public void mousePressed(MouseEvent event) {
		// do nothing		
	}

	public void mouseReleased(MouseEvent event) {
		// do nothing		
	}
}
