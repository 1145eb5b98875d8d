package de.alvatec.register;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildTransformer;
import de.alvatec.catalog.CatalogStar;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.match.Star;
import de.alvatec.match.Trans;
import de.alvatec.starfinder.StarFinder;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;
import de.alvatec.util.ThreadSleeper;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Registers each image by a single star or comet that the user clicks, once in the master and once
 * per image. The resulting transform is a pure shift, so rotation and scale are not corrected.
 */
public class RegistrationHandlerManual extends RegistrationHandler implements MouseListener
{
	private ImageDisplay imgDisplay;
	private ImageFrame theFrame;
	private volatile boolean starFound;
	private Star currentStar;
	// reference star selected in the master
	private Star masterStar;
	private boolean showMsgBox;

	public RegistrationHandlerManual(RegisterSettings registerSettings,
			ImageDisplay imgDisplay, ProgressHandler progressHandler,
			TextOutput textOutput, boolean showMsgBox)
	{
		super(registerSettings, progressHandler, textOutput);
		this.imgDisplay=imgDisplay;
		this.showMsgBox=showMsgBox;
	}

	/**
	 * Master stars are not searched automatically, because the master reference comes from a
	 * click.
	 */
	@Override
	protected void findStarsInMaster()
	{
		// no action
	}

	@Override
	public Bild register(Bild bild)
	{
		Bild tempBild=null;
		starFound=false;
		
		SLogger.log(registerSettings.toString());
		// Without a master nothing is selected or transformed, and null is returned.
		if (master != null)
		{
			// master was set
			if (masterStar==null)
			{
				// reference star in master is selected only once
				textOutput.println("\nClick on star/comet in master!");
				if (showMsgBox)
					new MsgBox(imgDisplay.getFrame(),
							"Manual registration",
							"Click on star/comet in master!",
							true);
				// Runs only while masterStar is null, so the master star is clicked on the first
				// call and then reused for every later image.
				masterStar=selectStar(master);
				// star in master is mandatory
				master.addStar(masterStar);
				// The count and the array are rebuilt so they agree with the star map after the
				// added star.
				master.setStarCount(master.getTheStars().size());
				master.createStarArray();
				ThreadSleeper.sleep(500);
			}

			normalize=registerSettings.isNormalizeBgnd();
			if (normalize)
			{
				// adapt background to the master
				bild.addOffset(Background.calcOffset(masterBackground, bild.getBackGround()), true);
			}
			
			progressHandler.setIndeterminate(true);
			// Upsampling comes after the background offset and before the click, so the image star
			// is picked in upsampled pixel coordinates.
			if (registerSettings.isUpsample2x()) 
				bild=BildTransformer.upsample2x(bild);			

			progressHandler.countSubStep();

			progressHandler.setIndeterminate(false);
			progressHandler.countSubStep();

			// Select star in image
			textOutput.println("\nClick on star/comet in image!");
			if (showMsgBox)
				new MsgBox(imgDisplay.getFrame(),
						"Manual registration",
						"Click on star/comet in image!",
						true);
			// The return value is ignored because the image star is read from currentStar in
			// calcTrans. This call must therefore run after the master selection and before
			// calcTrans.
			selectStar(bild);
			bild.setStarCount(bild.getTheStars().size());
			bild.createStarArray();
			ThreadSleeper.sleep(500);

			// Calculate transform out of master and image
			Trans trans=calcTrans();

			// transform the image
			progressHandler.setIndeterminate(true);			
			// The output keeps the input's width and length, so pixels shifted past the edge fall
			// outside it.
			tempBild=BildTransformer.transform(bild, trans,
					bild.getWidth(), bild.getLen());
			// If the transform returns null, the header is left alone and null is returned.
			if (tempBild!=null)
			{
				// Ensure statistics parameters make sense to see the image properly
				// max,min aktualisieren
				tempBild.calcStats();

				// Change wcs and add history information to the fits header
				FitsHeader fitsHeader=tempBild.getFitsHeader();
				// The old world coordinate solution no longer matches the shifted pixels.
				fitsHeader.clearWCS();
				FitsKeyword fitsKey=new FitsKeyword("HISTORY","RenteBex: Registered to "+master.getFname());
				fitsHeader.addOrReplaceKeyword(fitsKey);				
			}
			progressHandler.setIndeterminate(false);

			// If master is again used it should not contain star matches of different bilder
			master.clearMatches();
		}

		//return here registered frame
		return tempBild;
	}

	/*
	 * Calculate transform between two manually selected stars
	 * 
	 * @return the filled trans object
	 */
	private Trans calcTrans()
	{
		// Shift from master to image. For example, an image star at (105,48) and a master star at
		// (100,50) give dx=5, dy=-2.
		double dx=currentStar.getDx()-masterStar.getDx();
		double dy=currentStar.getDy()-masterStar.getDy();
		Trans trans=new Trans();
		trans.makeTransShift(dx,dy);
		return trans;
	}	

	/**
	 * selectStar simply displays the passed image and waits for the user to select one star.
	 * @param bild
	 */
	private Star selectStar(Bild bild)
	{
		// Result star
		Star theStar=null;
		
		// Select master
		bild.initTheStars();
		bild.clearProbes();
		theFrame=imgDisplay.display(bild);
		theFrame.autoStretch();

		// Reset before the listener is attached, so a true value left over from an earlier
		// selection cannot end the wait at once.
		starFound=false;
		theFrame.addExternalMouseListener(this);

		// Blocks the calling thread, polling every 100 ms, until mouseClicked delivers a star. A
		// click where no star is found keeps it waiting.
		while (!starFound)
		{
			// Wait until star was found
			ThreadSleeper.sleep(100);
		}

		// Arriving here means the current star is in "currentStar"

		theFrame.removeExternalMouseListener(this);

		theStar=currentStar;

		// Close Frame
		imgDisplay.closeImageFrame(theFrame.getName());
		
		return theStar;
	}

	// **********************************************************************
	
	@Override
	public void mouseClicked(MouseEvent e)
	{
		Dimension dim=theFrame.calcMousePosInImage(e);
		int x=(int)dim.getWidth();
		int y=(int)dim.getHeight();
		boolean autoSearch=true;
		// Is shift modifier set? Then no autoSearch
		if (e.isShiftDown()) 
		{
			SLogger.debug("Shift was hold!");
			autoSearch=false;
		}
		CatalogStar cs=findStar(theFrame.getTheBild(), x, 
				y, autoSearch);
		if (cs != null)
		{
			// The star is stored under its position in the displayed image so the repaint draws
			// it.
			theFrame.getTheBild().getTheStars().put(cs.getPos(), cs);
			currentStar=cs;
			starFound=true;
			theFrame.forceRepaint();
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
	}


	@Override
	public void mouseEntered(MouseEvent e)
	{
	}
	

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	/*
	 * Searches for a star near x,y
	 * 
	 * @param b
	 *            the image to search in
	 * @param x
	 *            x-Position of mouse
	 * @param y
	 *            y- position of mouse
	 * @param autoSearch
	 *            Search for local maximum
	 * @return CatalogStar if found or null
	 */
	private CatalogStar findStar(Bild b, int x, int y, boolean autoSearch)
	{
		CatalogStar cst=null;
		Star s=null;
		
		// This is the maximumsearchrange
		int radius=15;
		SLogger.log("Radius=" + radius);
		// The local search is limited to the fixed 15-pixel radius above, not the radius chosen in
		// the dialog.
		if (autoSearch)
		{
			StarFinder sf=new StarFinder(b,RegParams.instance().getStarFinderSettings());
			s=sf.findLocalStar(x, y, radius, 0.05, 1.0);
		}
		else
			s=new Star(x, y);
		if (s != null)
		{
			cst = new CatalogStar(s);
			SLogger.log("Star found, FWHM=" + s.getFwhm());
		}
		else
			SLogger.log("No star found");
		return cst;
	}

}
