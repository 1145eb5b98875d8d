/*
 * Runs the star-list tool on the active image. doStarList opens the dialog and hooks this handler
 * into the image frame's mouse-motion and frame events. The dialog forwards its Search click to
 * actionPerformed, which runs the star finder, builds one StarListItem per found star and pushes
 * the list and the FWHM unit to the dialog. Selecting a table row then draws a crosshair on that
 * star, and moving the mouse close to a star selects its row. The item list, the frame and the
 * dialog are shared fields, and closing the dialog detaches the listeners again.
 */
package de.alvatec.starlist;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Bild;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.CoordinateTransformer;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.table.SelectableTable;
import de.alvatec.gui.table.TableSelectionEvent;
import de.alvatec.gui.table.TableSelectionListener;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.match.Star;
import de.alvatec.photometry.AperturePhotometer;
import de.alvatec.photometry.PhotometricCalculator;
import de.alvatec.starfinder.StarFinderParamType;
import de.alvatec.starfinder.StarFinderThreadRunner;
import de.alvatec.starlist.gui.StarListDialog;
import de.alvatec.util.SLogger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class StarListHandler extends BaseActionHandler
							 implements ActionListener,TableSelectionListener, MouseMotionListener, WindowListener, InternalFrameListener {

	/**
	 * Factor in the pixel-scale formula: arcseconds per pixel = 206265 / focal length * (pixel
	 * size / 1000).
	 */
	public static final double FWHM_CALC_CONST = 206265.0;
	
	/**
	 * Items in sorted star order from the last search. A table model row index is an index into
	 * this list, which is null before the first search.
	 */
	private List<StarListItem> starListItems;
	
	private ImageFrame imageFrame;
	
	private StarListDialog dialog;
	
	private ProgressHandler progressHandler;
	
	/**
	 * These keep their last values when the keywords are missing, but they are only used while
	 * fwhmArcSec is true.
	 */
	private double pixSizeMy;
	private double folcalLen;
	private boolean fwhmArcSec = false;
	private double arcSecPerPixel;
	
	
	
	
	
	public StarListHandler(ImageDisplay idisp)
	{
		super(idisp);
		
	}
	
	public void doStarList(ProgressHandler progressHandler) {
		SLogger.log("StarList gewaehlt!");
		
		imageFrame = imgDisplay.getPageFrame().getPageFrameByName(imgDisplay.getActiveImageFrameName());
		this.progressHandler = progressHandler;
		// With no active frame, no dialog is made and no listener is registered.
		if(imageFrame != null) {
			Bild theBild = imageFrame.getTheBild();
			dialog = new StarListDialog(imgDisplay.getFrame(),theBild.getFname(),this,this);
			dialog.addWindowListener(this);
			imageFrame.addExternalMouseMotionListener(this);
			imageFrame.addInternalFrameListener(this);
		}
	}
	
	/**
	 * Sorts the star array in place and rewrites each star's brightness, and its FWHM when XPIXSZ
	 * and FOCALLEN are present, so the stars themselves are changed. Returns an empty list when the image has no
	 * stars.
	 */
	private List<StarListItem> makeStarListItems(Bild bild) {
		List<StarListItem> starListItems = new ArrayList<StarListItem>();
		Star ast[] = bild.getStarArray();
		if(ast != null) {
			Star comp = new Star();
			// Sorting with the X-position criterion fixes the list order, and so the table's model
			// row order, for this search.
			comp.setSortCriteria(Star.SORT_POSITION_X);
			Arrays.sort(ast, comp);
		
			// Reset on each search so that an image without both keywords falls back to pixels.
			fwhmArcSec = false;
			FitsHeader fh = bild.getFitsHeader();
			if(fh != null) {
				FitsKeyword fk = fh.getKeyword("XPIXSZ");
				if(fk!=null) {
					pixSizeMy = fk.getReal();
					//get FOCALLEN kw
					fk = fh.getKeyword("FOCALLEN");
					if(fk!=null) {
						folcalLen = fk.getReal();
					
						fwhmArcSec = true;
						//pixScale ["/pixel] = 206265 * pixelGroesse / fokallaenge
						arcSecPerPixel = FWHM_CALC_CONST/folcalLen*(pixSizeMy/1000);
					}
				}
					
			}
			Coordinate tc = new Coordinate();
			PhotometricCalculator pc=new PhotometricCalculator();
			AperturePhotometer phota= new AperturePhotometer(65535);
			for(int i=0; i < ast.length;i++) {
				StarListItem sli = new StarListItem();
				sli.star = ast[i];
				ast[i].setBrightness(pc.calcInstrumentalMag(phota.calcFluxCombined(bild, ast[i], true)));
				if(fh != null) {
					tc.x = ast[i].getDx();
					tc.y = ast[i].getDy();
					// A header that cannot map pixels to sky coordinates leaves equCoord null,
					// which shows as empty RA and DE cells.
					try {
						sli.equCoord = CoordinateTransformer.convPixToWCS(tc, fh);
					}
					catch (IllegalArgumentException e){
						
					}
				}
				if(fwhmArcSec) {
					sli.star.setFwhm(sli.star.getFwhm()*arcSecPerPixel);
				}
				starListItems.add(sli);
			}
		}
		
		return starListItems;
	}
	
	
	
	@Override
	public void selectionChanged(TableSelectionEvent event) {
		SelectableTable table = (SelectableTable)event.getSource();
		// Sorting by a header reorders the view, so the view row is turned into a model row. That
		// row equals the list index because setTableValues fills rows in list order.
		int tindx = table.convertRowIndexToModel(event.getRow());
		StarListItem sli = starListItems.get(tindx);
		imageFrame.drawCrosshair(sli.star.getX(), sli.star.getY());
		
	}

	//MouseMotionListener - methods
	@Override
	public void mouseDragged(MouseEvent e) {
		//not needed
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		//if a star position is near the mouse position the corresponding row will be selected in the table
		Dimension imgCoord = imageFrame.calcMousePosInImage(e);
		int indx = findClosestStarIndex(imgCoord);
		if(indx>=0 && dialog != null)
			dialog.selectTableRow(indx);

	}

	/**
	 * Returns the first item in list order whose star lies strictly within 5 pixels of the mouse
	 * on both axes, or -1 if there is none; it need not be the nearest star. Width holds x and
	 * height holds y. Example: a mouse at (100,200) matches a star at (104,197) but not one at
	 * (105,200).
	 */
	private int findClosestStarIndex(Dimension imgCoord) {
		int rc = -1;
		final int delta = 5; 
		if(imgCoord!=null && starListItems != null)	{
			for(int i=0; i < starListItems.size();i++) {
				StarListItem sli = starListItems.get(i);
				if(sli.star.getX()> imgCoord.width - delta && sli.star.getX()<imgCoord.width + delta
				   && sli.star.getY()> imgCoord.height - delta && sli.star.getY()<imgCoord.height+ delta ) {
					rc = i;
					break;
				}
			}
		}
		
		return rc;
	}

	@Override
	public void windowOpened(WindowEvent e) {

	}

	@Override
	public void windowClosing(WindowEvent e) {

	}

	@Override
	public void windowClosed(WindowEvent e) {
		// Undoes what doStarList attached, clears the crosshair and reinitialises the image's
		// stars. Exceptions are swallowed so that the log line is still reached.
		if(imageFrame != null)
			try {
				imageFrame.removeExternalMouseMotionListener(this);
				imageFrame.removeInternalFrameListener(this);
				imageFrame.setCrossHair(null);
				imageFrame.getTheBild().initTheStars();
				imageFrame.refreshImage();
			} catch (Exception ex) {
				//nothing todo
			}
		//on closing the cross hair position isn't needed 
		SLogger.log("StarList dialog closed.");

	}

	@Override
	public void windowIconified(WindowEvent e) {

	}

	@Override
	public void windowDeiconified(WindowEvent e) {

	}

	@Override
	public void windowActivated(WindowEvent e) {

	}

	@Override
	public void windowDeactivated(WindowEvent e) {

	}

	//InternalFrameListener
	
	@Override
	public void internalFrameOpened(InternalFrameEvent e) {

	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		dialog.dispose();
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		if(dialog != null) dialog.dispose();
	}

	@Override
	public void internalFrameIconified(InternalFrameEvent e) {

	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent e) {

	}

	@Override
	public void internalFrameActivated(InternalFrameEvent e) {

	}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent e) {

	}
	
	//ActionListener  ( Dialog button  "Search")
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equalsIgnoreCase(StarListDialog.BTNTXT_SEARCH)) {
			Bild bild = imageFrame.getTheBild();
			
			progressHandler.setIndeterminate(true);
			new StarFinderThreadRunner(bild, StarFinderParamType.STAR_LIST);	
			imageFrame.forceRepaint();
			progressHandler.setIndeterminate(false);
			progressHandler.setDone();
			
			starListItems = makeStarListItems(bild);
			// The unit flag goes first because setStarList recomputes the average FWHM label,
			// which reads that flag.
			dialog.setFwhmArcSec(fwhmArcSec);
			dialog.setStarList(starListItems);
		}
	}
	
}
