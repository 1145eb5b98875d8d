/*
 * Shows one image (a Bild) in a Swing internal frame on a desktop pane, with a status bar, a popup
 * menu, zooming and brightness stretching. Each view change (zoom, stretch, pixel edit, crosshair)
 * goes through refreshImage, which renders a new BufferedImage, replaces the label and scroll
 * pane, and restores the scroll centre. The zoom is a divisor, shown in the title as "1/zoom", and
 * is kept both in this frame and in the Bild, which most methods read it back from. The
 * constructor sets theBild to null at its end, so setTheBild must be called before any method that
 * reads the Bild. The frame lazily opens one histogram frame and one FITS header frame and clears
 * them again when they close.
 */
package de.alvatec.gui;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BufferedImageThreadRunner;
import de.alvatec.bild.Histogramm;
import de.alvatec.bild.RGBBild;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.CoordinateTransformer;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.gui.menu.ImagePopupMenu;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.match.Star;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * A frame to (re)present one image
 */
public class ImageFrame extends JInternalFrame
                            implements MouseListener
                                      ,MouseMotionListener
                                      ,ActionListener
                                      ,InternalFrameListener
                                      ,KeyListener
{
	private static final long serialVersionUID = 5504368852283128025L;
	
	/**
	 * Passed on to EditPixelDialog so the dialog can work with the application display.
	 */
	private ImageDisplay imageDisplay = null;
	
	/**
	 * Last rendered image; width and height hold its size, or 256 when there is no usable image.
	 */
	Image      img        = null;	
	public int width      = 0;
	public int height     = 0;
	
	// to be represented 
	public Bild theBild;
	
	// Name to be display
	private String             name;	
	private JDesktopPane       desktop;
	private JScrollPane        areaScrollPane;
	private ImageLabel         imgLabel;	
	private JLabel             statusBar;	
	/**
	 * Current black and white points; refreshImage stores whatever it is given here.
	 */
	private ScreenStretchInfo  stretchInfo;	
	private ImagePopupMenu 	   popup;
	private String 			   statusInfo;	
	/**
	 * Scale divisor of the shown image, for example 2 shows every second pixel in each direction;
	 * setZoom maps values of zero or less to 1.
	 */
	private double 			   zoom;	
	private HGFrame            histogram;	
	private FitsHeaderFrame	   fitsHeaderFrame;	
	/**
	 * Position of the popup-triggering mouse event in scroll pane coordinates, read later by
	 * editPixel.
	 */
	private Dimension 		   mousePos;
	
	/**
	 * Kept because refreshImage replaces areaScrollPane, and listeners registered only on the old
	 * pane would be lost.
	 */
	private ArrayList<MouseListener> extML;	 //External MouseListeners (used by plugins)
	private ArrayList<MouseMotionListener> extMML;	 //External MouseMotionListeners (used by plugins)
	
	/**
	 * Class name used as a prefix in log messages.
	 */
	private static final String cln = "ImageFrame";

	/**
	 * Open a bitmap (BufferedImage) in a InternalFrame
	 * 
	 * @param imageDisplay The ImageDisplay in somethimes we want to refresh the Image 
	 * @param name Text to be display as title of the Window. Usualy this is the file-name
	 * @param theBild A pointer to the image
	 * @param desktop Parent (JDesktopPane) if "this" frame
	 */
	public ImageFrame(ImageDisplay imageDisplay	, String name	, Bild theBild, JDesktopPane desktop) {
		super(name, true, // resizable
				            true, // closable
				            true, // maximizable
				            true);// iconifiable
		
		this.imageDisplay = imageDisplay;
		JFrame.setDefaultLookAndFeelDecorated(true);
		
		stretchInfo = new ScreenStretchInfo();
		this.desktop = desktop;
		this.name = name;
		this.theBild = theBild;
		
		// Renders with the full 0..65535 range and an automatic zoom chosen from the image size.
		img = getBufferedImage();
		
		if (img != null) {
			width  = img.getWidth(this);
			height = img.getHeight(this);
		}

		// Falls back to a 256 by 256 frame when no image could be rendered or its size is not
		// positive.
		if (img == null || width < 1 || height < 1) {
			width = 256;
			height = 256;
		}

		imgLabel = new ImageLabel(new ImageIcon(img));
		imgLabel.setBiWidth(width); 
		imgLabel.setBiHeight(height);

		setSize(width + getInsets().left + getInsets().right
				, height + getInsets().top + getInsets().bottom);
		
		areaScrollPane = new JScrollPane(imgLabel);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		areaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		areaScrollPane.getViewport().setBackground(Color.DARK_GRAY);
		
		areaScrollPane.setBackground(Color.DARK_GRAY);
		
		getContentPane().setBackground(Color.LIGHT_GRAY);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(areaScrollPane, BorderLayout.CENTER);
		
		statusBar = new JLabel();
		Font font = statusBar.getFont();
		// Called before the font change; it only sets the text, so the order does not matter.
		updateStatusInfo();
				
		Font newFont = font.deriveFont(10F);
						
		statusBar.setFont(newFont);
		getContentPane().add(statusBar, BorderLayout.SOUTH);		
		
		popup = new ImagePopupMenu(this);

		// Listeners go on the scroll pane rather than the label; refreshImage must re-add them to
		// each new pane.
		areaScrollPane.addMouseListener(this);
		areaScrollPane.addMouseMotionListener(this);
		
		setFocusable(true);
		addKeyListener(this);
		
		setResizable(true);
		pack();
		setVisible(true);		
				
		// From here on the frame holds no Bild until setTheBild attaches one.
		this.theBild = null;
	} 

	/**
	 * Picks the zoom from the image size, checking the larger thresholds last so they win; for
	 * example 1500 by 900 passes the 1024 and 1200 width checks but not 2200, giving zoom 3.
	 */
	public BufferedImage getBufferedImage(final int blackPt, final int whitePt) {
		int w = theBild.getWidth();
		int h = theBild.getLen();
		
		zoom = 1;		
		if (w > 1024 || h > 800) {zoom = 2;}
		if (w > 1200 || h > 1000) {zoom = 3;}
		if (w > 2200 || h > 2000) {zoom = 4;}
		if (w > 3200 || h > 3000) {zoom = 5;}
		// The Bild keeps its own copy of the zoom, which zoomIn, zoomOut and refreshImage() read
		// back.
		theBild.setZoom(zoom);

		return getBufferedImage(blackPt, whitePt, zoom);
	}

	public BufferedImage getBufferedImage() {
		// 0 and 65535 span the full 16-bit sample range, that is, no stretch.
		return getBufferedImage(0, 65535);
	}

	
	/**
	 * Returns identical Image with lower zoom.
	 * Starts several threads to get image more quickly 
	 * 
	 * @param zM  >1 means zoom out
	 * 
	 * @return An Image with reduced size.
	 */
	public BufferedImage getBufferedImage(final int blackPt, final int whitePt, final double zM) {
		BufferedImage wBufferedImage;
		this.zoom = zM;
		theBild.setZoom(zM);
		// Rendering is delegated to the thread runner; note its argument order is white point
		// before black point.
		wBufferedImage = new BufferedImageThreadRunner(theBild, whitePt, blackPt, zM).getBufferedImage();
		
		if (theBild.getTheStars() != null) {
			Enumeration<Star> e = theBild.getTheStars().elements();
			Star wS;
			while (e.hasMoreElements()) {
				wS = e.nextElement();
				try {
					// Marks each star by dividing its coordinates by the zoom and rounding, e.g.
					// x=101 at zoom 2 becomes 50.5, rounded to 51. A star outside the image
					// throws, which is caught here so the remaining stars are still drawn.
					wBufferedImage.setRGB((int) Math.round(wS.getX() / zM), (int) Math.round(wS.getY() / zM), 65000);
					
				} catch (Throwable t) {
					SLogger.error(SLogger.ERROR, t.getMessage());
					SLogger.error(SLogger.ERROR, "Error: X=" + wS.getX() + ", Y=" + wS.getY() );
				}													
			}

		}
		
		return wBufferedImage;
	}		
	
	/**
	 * Halves zooms of 1 or less and subtracts 1 from larger ones, clamped at 0.25, so 3 goes to 2,
	 * 1, 0.5 and then stays at 0.25.
	 */
	private void zoomIn() {
		zoom = theBild.getZoom();
		
		if (zoom <= 1) {
			zoom = zoom / 2;
		} else {
			zoom = zoom - 1;
		}
		
		if (zoom <= 0.25) {
			zoom = 0.25;
		}

		if (zoom > 0) {
			refreshImage(stretchInfo, zoom);
		}	
	}
	
	/**
	 * Sets black and white points 40 % below and above the average brightness, e.g. an average of
	 * 1000 gives 600..1400. Eight-bit images are first scaled by 256 into the 16-bit range, so an
	 * average of 100 gives 15360..35840. setStretchInfo redraws only if the points actually
	 * change.
	 */
	public void autoStretch() {
		double aB = theBild.getAvgBrightness();
		if (theBild.getBitsPerSamp() == 8) {
			aB = aB * 256; 
		}
		ScreenStretchInfo wBiInfo = new ScreenStretchInfo(getStretchInfo());
		wBiInfo.setBlackPt((int) Math.round(aB - (aB * 0.4)));
		wBiInfo.setWhitePt((int) Math.round(aB + (aB * 0.4)));
		setStretchInfo(wBiInfo);
		// event id announcing changed stretch info to the frame listeners
		fireInternalFrameEvent(25554);
	}
		
	
	/**
	 * Creates the histogram frame once and reuses it; internalFrameClosing sets the field back to
	 * null so the next call builds a new one.
	 */
	private void openHistogram() {
		if (histogram == null) {
			Histogramm histogramm = new Histogramm(theBild);				
			histogram = new HGFrame(this.getName() ,histogramm);		
			desktop.add(histogram);
			histogram.addInternalFrameListener(this);
			
		}
		try {
			histogram.setSelected(true);
		} catch (PropertyVetoException e) {
			SLogger.warn("Exception: " + e.getMessage());
		}				
	}

	/**
	 * Same lazy pattern as openHistogram; the frame is later recognised on closing by its name
	 * prefix.
	 */
	private void openFitsHeader() {
		if (fitsHeaderFrame == null) {
			fitsHeaderFrame = new FitsHeaderFrame(theBild.getFname(), theBild.getFitsHeader());				
			desktop.add(fitsHeaderFrame);
			fitsHeaderFrame.addInternalFrameListener(this);			
		}
		try {
			fitsHeaderFrame.setSelected(true);
		} catch (PropertyVetoException e) {
			SLogger.warn("Exception: " + e.getMessage());
		}				
	}

	/**
	 * Uses the position saved when the popup opened, not the current mouse position;
	 * calcMousePosInImage may return null there when that point lies outside the image.
	 */
	private void editPixel() {
		EditPixelDialog wEditPixelDialog = 
			new EditPixelDialog(this.imageDisplay,this, calcMousePosInImage(mousePos));
		if (wEditPixelDialog.isOkPressed() && wEditPixelDialog.isChangesMade()) {
			refreshImage();
		}
	}

	/**
	 * Doubles zooms of 1 or less and adds 1 to larger ones. A result of 20 or more is stored in
	 * the field but not drawn; the next call reads the Bild's zoom again, so the view stays at 19.
	 */
	private void zoomOut() {
		zoom = theBild.getZoom();
		
		if (zoom <= 1) {
			zoom = zoom * 2;
		} else {
			zoom = zoom + 1;
		}	
		
		if (zoom < 20) {	
			refreshImage(stretchInfo, zoom);
		}
	}
	
	private void zoomTo1() {
		zoom = 1;
		refreshImage(stretchInfo, zoom);
	}

	/**
	 * The commands are compared case-insensitively and tested one after another, so each command
	 * string triggers only its matching handler.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equalsIgnoreCase("Zoom in")) {
			zoomIn();
		}
		if (ae.getActionCommand().equalsIgnoreCase("Zoom out")) {
			zoomOut();
		}
		if (ae.getActionCommand().equalsIgnoreCase("Zoom to 1:1")) {
			zoomTo1();
		}		
		if (ae.getActionCommand().equalsIgnoreCase("Histogram")) {
			openHistogram();
		}	
		if (ae.getActionCommand().equalsIgnoreCase("Toggle auto Stretch")) {
			toggleAutoStretch();
		}	
		if (ae.getActionCommand().equalsIgnoreCase("Edit Pixel")) {
			editPixel();
		}	
		if (ae.getActionCommand().equalsIgnoreCase("Show Fits-Header")) {
			openFitsHeader();
		}	
		
	}
	
	/**
	 * Black at or below 0 with white at or above 65535 counts as unstretched and gets the
	 * automatic stretch; any other setting is reset to a new default ScreenStretchInfo.
	 */
	public void toggleAutoStretch() {
		if (stretchInfo.getBlackPt() <= 0
				&& stretchInfo.getWhitePt() >= 65535) {
			autoStretch();
		} else {
			stretchInfo = new ScreenStretchInfo();				
			fireInternalFrameEvent(25554);
			refreshImage();
		}
	}
	
	/**
	 * To be called from the parent JDesktopPane to 
	 * free the resources
	 */

	public void close() {
		// Hides the frame and unlinks it from its Bild before dispose. The child frames are closed
		// afterwards, and any throwable from that or from finalize is only logged.
		this.setVisible(false);
		this.theBild.setTheFrame(null);
		this.theBild = null;
		this.img = null;
		dispose();
		try {
			if (histogram != null) {
				histogram.close();
			}
			if (fitsHeaderFrame != null) {
				fitsHeaderFrame.close();
			}
			
			finalize();
		} catch (Throwable e) {
			SLogger.warn(cln + ".close() Fehler");
		}
	}
	
	/**
	 * Drops the references to the image data and the label.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		theBild = null;
		img = null;
		imgLabel = null;
	}

	public Bild getTheBild() {
		return theBild;
	}
	

	/**
	 * Attaches a Bild and adopts its stored zoom. Passing the current stretchInfo object back to
	 * setStretchInfo does not redraw, because the points are equal. Bilds whose file extension
	 * maps to FITS get a popup built with the extra FITS flag.
	 */
	public void setTheBild(Bild theBild) {
		this.theBild = theBild;
		if (this.theBild != null) {
			this.zoom = theBild.getZoom();
			setTitle(name +  "  Zoom: 1/" + this.zoom );
			
			this.theBild.setTheFrame(this);
			this.imgLabel.setMyBild(theBild);	
			this.setStretchInfo(stretchInfo);
			updateStatusInfo();
			if (GuiHelper.getFileTypeFromExtension(this.theBild.getFname())  
					== FileType.FITS) {
				this.popup = new ImagePopupMenu(this,true);
			}
		}
	}	
	
	/**
	 * The title shows the zoom of theBild, the image is refreshed with newZoom.
	 * 
	 * @param theBild
	 * @param newZoom
	 */
	public void setTheBild(Bild theBild,  double newZoom) {
		// refreshImage later overwrites this title with newZoom.
		this.theBild = theBild;
		if (this.theBild != null) {
			setTitle(name +  "  Zoom: 1/" + this.theBild.getZoom() );
			
			this.theBild.setTheFrame(this);
			this.imgLabel.setMyBild(theBild);	
			this.refreshImage(stretchInfo, newZoom);		
			updateStatusInfo();
			if (GuiHelper.getFileTypeFromExtension(this.theBild.getFname())  
					== FileType.FITS) {
				this.popup = new ImagePopupMenu(this,true);
			}

		}
	}	
	
	public String getName() {
		return name;
	}
	
	/**
	 * Central redraw: renders with the given stretch and zoom, then builds a new ImageLabel and
	 * JScrollPane instead of updating the old ones. The crosshair and the Bild must be handed to
	 * each new label, and the frame and external listeners must be re-added to each new pane.
	 */
	public void refreshImage(final ScreenStretchInfo pBiInfo, final double pZoom) {
		this.stretchInfo = pBiInfo;
		img = getBufferedImage(stretchInfo.getBlackPt(), stretchInfo.getWhitePt(), pZoom);
		
		if (img != null) {
			width  = img.getWidth(this);
			height = img.getHeight(this);
		}

		if (img == null || width < 1 || height < 1) {
			width = 256;
			height = 256;
		}
		
		// The scroll centres are taken as fractions before the old pane is removed, so the same
		// image region stays centred after a zoom change.
		JScrollBar      oldV = areaScrollPane.getVerticalScrollBar();
		double oldHCenter = GuiHelper.getSBCenterPercent(areaScrollPane.getHorizontalScrollBar());
		double oldVCenter = GuiHelper.getSBCenterPercent(oldV);

		getContentPane().remove(areaScrollPane);
		ImageIcon imgIcon = new ImageIcon(img);
		imgLabel = new ImageLabel(imgIcon);
		imgLabel.setCrossHair(crossHair);
		imgLabel.setMyBild(theBild);
		imgLabel.setBiWidth(width); 
		imgLabel.setBiHeight(height);	
		areaScrollPane = new JScrollPane(imgLabel);
		areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		areaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		areaScrollPane.getViewport().setBackground(Color.DARK_GRAY);

		areaScrollPane.addMouseListener(this);
		areaScrollPane.addMouseMotionListener(this);
		
		addExternalMouseListeners();
		addExternalMouseMotionListeners();	
		
		getContentPane().add(areaScrollPane, BorderLayout.CENTER);	
		setTitle(name +  "  Zoom: 1/" + pZoom);
		JScrollBar      newV = this.areaScrollPane.getVerticalScrollBar();	
		JScrollBar      newH = this.areaScrollPane.getHorizontalScrollBar();			

		updateStatusInfo();
		forceRepaint();
		// Restores the centre after the new pane is added and repainted, so the scroll bars
		// already have their new ranges.
		GuiHelper.setSBCenterPercent(newH, oldHCenter);	
		GuiHelper.setSBCenterPercent(newV, oldVCenter);
		System.runFinalization();
	    System.gc();
	}
	
	/**
	 * Crosshair position passed to each new ImageLabel; null when none has been set.
	 */
	private Dimension crossHair = null;

	public void drawCrosshair(int xNew, int yNew) {
		crossHair = new Dimension(xNew, yNew);
		drawCrosshair(crossHair);
	}
	
	/**
	 * Every crosshair change re-renders the whole image through refreshImage.
	 */
	public void drawCrosshair(Dimension crossHair) {
		this.crossHair = crossHair;
		this.refreshImage();
	}

	/**
	 * Add MouseListener from a Usercode like a Plugin until #removeExternalMouseListener()<br>
	 * more than one MouseListener can be add.<br>
	 * <blockquote>{@code areaScrollPane.addMouseListener(ml); }</blockquote>
	 * 
	 * @param ml the MouseListener 
	 * 
	 */		
	public void addExternalMouseListener(MouseListener ml) {
		if (extML == null) {
			extML = new ArrayList<MouseListener>();
		}
		// Also stored in extML so refreshImage can attach it to later scroll panes.
		extML.add(ml);
		areaScrollPane.addMouseListener(ml);	
	}
	
	/**
	 * Re-registers the stored plugin listeners on the current scroll pane after it has been
	 * replaced.
	 */
	private void addExternalMouseListeners() {
		if (extML != null) {
			Iterator<MouseListener> it = extML.iterator();
			while (it.hasNext()) {
				areaScrollPane.addMouseListener(it.next());	
			}
		}
	}
	
	private void addExternalMouseMotionListeners() {
		if (extMML != null) {
			Iterator<MouseMotionListener> it = extMML.iterator();
			while (it.hasNext()) {
				areaScrollPane.addMouseMotionListener(it.next());	
			}
		}
	}
	
	/** 
	 * Remove MouseListener from a Usercode like a Plugin
	 * more than one MouseListener can be removed.
	 * <blockquote>{@code areaScrollPane.removeMouseListener(ml) }</blockquote>
	 * 
	 * @param ml the MouseListener 
	 * 
	 */	
	public void removeExternalMouseListener(MouseListener ml) {
		// Removes from the current pane and from the list, so the listener is not attached again
		// on the next refresh.
		areaScrollPane.removeMouseListener(ml);
		if (extML != null) {
			extML.remove(ml);
		}
	}	
		
	/**
	 * Builds the size, value range, average and background summary, for example "W:100 H:80
	 * R:0-4095 Avg:1200 BGnd:300". The mouse handlers append the cursor position and pixel data to
	 * it.
	 */
	public void updateStatusInfo() {
		if (theBild != null) {
		statusInfo = "W:" + theBild.getWidth() + " H:" + theBild.getLen()
			+ " R:"   +  (int)theBild.getMinBrightness()  + "-" +  (int)theBild.getMaxBrightness() 
			+ " Avg:" +  Math.round(theBild.getAvgBrightness()) 
			+ " BGnd:" + theBild.getBackGround();	
			if (theBild.isChangedSinceSave()) { statusInfo += "Not saved";}
		} else {
			statusInfo = " ";
		}
	
		statusBar.setText(statusInfo);
	}

	public void refreshImage() {
		refreshImage(stretchInfo, theBild.getZoom());
	}

	public void refreshImage(ScreenStretchInfo pBiInfo) {
		refreshImage(pBiInfo, theBild.getZoom());
	}

	public void forceRepaint() {
		// Sets the frame to its current location again; used at the end of refreshImage.
		setLocation(getX(), getY());
	}

	public Dimension calcMousePosInImage(MouseEvent ev) {
		return calcMousePosInImage(new Dimension(ev.getPoint().x, ev.getPoint().y));
	}
	
	/**
	 * A mouse click at the Image has calculated coordinates depending 
	 * on the current scroll position of the window
	 * and may the scaling factor of zoomed image.
	 * 
	 * Returns null, when mouse was outside the Image 
	 * 
	 * @param imgPos position of the mouse in the (eventually scrolled) Image represented by this frame object
	 * @return Current position of mouse in the image
	 */
	public Dimension calcMousePosInImage(Dimension imgPos) { 
		// Converts via the label's getBiCoords result, then adds the viewport scroll offset,
		// multiplies by the zoom and subtracts 1. For example (10,20) with view position (100,0)
		// at zoom 2 gives (219,39). Returns null when the label gives null or the result lies
		// outside the Bild.
		Point p = areaScrollPane.getViewport().getViewPosition();
		Dimension ePos = imgLabel.getBiCoords(imgPos.width, imgPos.height);
		Dimension biPos = null;
		if (ePos != null) {
			// From kartesisch coordinates get array-Index (Bild.pix)  by round and -1 
			int xTmp =  (int)Math.round((ePos.getWidth() + p.x) *  theBild.getZoom());
			int yTmp =  (int)Math.round((ePos.getHeight() + p.y) *  theBild.getZoom());
			xTmp--; 
			yTmp--; 
			if (xTmp >=0 && xTmp <  theBild.getWidth()
					&& yTmp >=0 && yTmp <  theBild.getLen()) {
				biPos = new Dimension(xTmp,yTmp);	
			} 
		} 
		
		return biPos;
	}
	
	public void setName(String n) {
		name = n;
	}
	
	/*
	 * Implementation of some EventHandlers 
	 * MouseListener, MouseMotionListener, KeyEventHandler etc 
	 */

	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	/**
	 * Checked on both press and release because platforms differ in which event is the popup
	 * trigger; the position is saved for editPixel.
	 */
	private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {			
			mousePos = new Dimension(e.getX(), e.getY());
			popup.show(e.getComponent(),
					e.getX(), e.getY());
		}
	}

	public void mouseEntered(MouseEvent event) {}

	/**
	 * Drops the cursor details and leaves only the image summary.
	 */
	public void mouseExited(MouseEvent event) {
		statusBar.setText(statusInfo);
	}
	
	public void mouseClicked(MouseEvent event) {
		requestFocusInWindow(true); 
	}
	
	/**
	 * Is listening only for the purpose to show data of the point under the mouse cursor.
	 */
	public void mouseMoved(MouseEvent e) {
		// Shows the pixel under the cursor, indexed [y][x]; RGB types show three channels and grey
		// types show the first plane of the BWBild data.
		final Dimension biPos = calcMousePosInImage(e);
		
		if (biPos != null) {
			String imgData = "";			
			
			int x = (int) biPos.getWidth();
			int y = (int) biPos.getHeight();						
			
			if (theBild != null) {
				switch (theBild.getType()) {
					case TYPE_TIFF_RGB :
					case TYPE_FITS_RGB :
					case TYPE_RAW :
						RGBBild tB = (RGBBild) theBild;
						imgData = " RGB=(" + tB.getR()[y][x]
											+ ", "      + tB.getG()[y][x]
											+ ", "      + tB.getB()[y][x] + ")";
						break;
					case TYPE_FITS_GREY :
					case TYPE_TIFF_GREY :
					case TYPE_FITS_RAW  :
						BWBild tB1 = (BWBild) theBild;
						imgData = " L=" + tB1.getData()[0][y][x];
						break;
					default :
				}				
			}

			// For FITS data the pixel is also converted to world coordinates; positions outside
			// the projection throw IllegalArgumentException, and only the WCS part of the text is
			// then left out.
			if (theBild.getFitsHeader() != null) {
				// Show WorldCoordinates from Fits-Data   
				FitsHeader fitsHeader = theBild.getFitsHeader();				

				Coordinate p = new Coordinate(x, y);
				try {								
				    Coordinate wcs = CoordinateTransformer.convPixToWCS(p, fitsHeader);				
				    if (wcs != null) {				
				    	imgData += " WCS: " + wcs.getFormatedRaDecString();
				    }
				} catch(IllegalArgumentException ex) {
					// Data outside the range of the projection
		
				}
			}			
				
			statusBar.setText(statusInfo + " X=" + x + " Y=" + y + imgData);			
			
		} else {
			statusBar.setText(statusInfo);
		}
	}

	public void mouseDragged(MouseEvent event) {
	}

	public void keyPressed(KeyEvent e) {
		// Uses the typed character, so '+' from the main keyboard and the keypad both work when
		// they produce that character.
		switch(e.getKeyChar()) {
		case '+':
			zoomIn();
			break;
		case '-':
			zoomOut();
			break;
		case '1':
			zoomTo1();
			break;		
		}
		switch(e.getKeyCode()) {
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public double getZoom() {
		return zoom;
	}
	
	/**
	 * Only stores the value; it neither redraws nor updates the Bild's zoom.
	 */
	public void setZoom(double zoom) {
		if (zoom <= 0) {
			zoom = 1;
		}
		this.zoom = zoom;
	}
	
	
	public boolean isChangedSinceSave() {
		return theBild.isChangedSinceSave();
	}
	
	/** 
	 * To receive messages from some childs
	 */
	public void internalFrameActivated(InternalFrameEvent event) {
	}

	public void internalFrameClosed(InternalFrameEvent event) {

	}

	/**
	 * Any closing child whose name does not start with "Fits-Header: " is taken to be the
	 * histogram.
	 */
	public void internalFrameClosing(InternalFrameEvent event) {
		String f = event.getInternalFrame().getName();
		SLogger.log(cln + ".internalFrameClosing() " + f);
		
		if (f.startsWith("Fits-Header: ")) {
			fitsHeaderFrame = null;
		} else {
			histogram = null;
		}
	}

	public void internalFrameDeactivated(InternalFrameEvent event) {
	}

	public void internalFrameDeiconified(InternalFrameEvent event) {
	}

	public void internalFrameIconified(InternalFrameEvent event) {
	}

	public void internalFrameOpened(InternalFrameEvent event) {
	}

	/** 
	 * Add MouseMotionListener from a Usercode like a Plugin until #removeExternalMouseListener()<br>
	 * more than one MouseMotionListener can be add.<br>
	 * <blockquote>{@code areaScrollPane.addMouseMotionListener(mml) }</blockquote>
	 * 
	 * @param mml the MouseMotionListener 
	 * 
	 */	
	public void addExternalMouseMotionListener(MouseMotionListener mml) {		
		if (extMML == null) {
			extMML = new ArrayList<MouseMotionListener>();
		}		
		// Stored for re-registration on refreshed scroll panes, like addExternalMouseListener.
		extMML.add(mml);
		areaScrollPane.addMouseMotionListener(mml);		
	}
	
	/** 
	 * Remove MouseMotionListener from a Usercode like a Plugin
	 * more than one MouseMotionListener can be removed
	 * <blockquote>{@code areaScrollPane.removeMouseMotionListener(mml) }</blockquote>
	 * 
	 * @param mml the MouseMotionListener 
	 * 
	 */	
	public void removeExternalMouseMotionListener(MouseMotionListener mml) {		
		areaScrollPane.removeMouseMotionListener(mml);
		if (extMML != null) {
			extMML.remove(mml);
		}
	}
	
	public Dimension getCrossHair() {
		return crossHair;
	}

	public void setCrossHair(Dimension crossHair) {
		this.crossHair = crossHair;
	}

	public ScreenStretchInfo getStretchInfo() {
		return stretchInfo;
	}

	/**
	 * Redraws only when the black or white point differs from the current one, but always stores
	 * the new object.
	 */
	public void setStretchInfo(ScreenStretchInfo pStretchInfo) {
		if (pStretchInfo.getBlackPt() != stretchInfo.getBlackPt() ||
				pStretchInfo.getWhitePt() != stretchInfo.getWhitePt()) {
			stretchInfo = pStretchInfo;
			refreshImage(stretchInfo);
		}
		stretchInfo = pStretchInfo;
	}
		
} // class  ImageFrame
