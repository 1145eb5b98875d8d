package de.alvatec.bvcalibration;

import de.alvatec.base.ColorIndex;
import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Background;
import de.alvatec.bild.Bild;
import de.alvatec.bild.Probe;
import de.alvatec.bild.RGBBild;
import de.alvatec.bvcalibration.gui.G2CalibrationDialog;
import de.alvatec.chnlmult.ChnlMultThreadRunner;
import de.alvatec.files.ColorIndexReader;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.match.Star;
import de.alvatec.photometry.AperturePhotometer;
import de.alvatec.starfinder.StarFinder;
import de.alvatec.util.SLogger;
import de.alvatec.util.ThreadSleeper;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Interactive calibration of B-V images.
 * 
 * <h2>BV-calibration</h2> 
 * 
 * <h3> Short description </h3>
 * 
 * You select one or more stars from the image, select the appropriate B-V
 * value of the colour index catalogue and the image will be corrected for 
 * the colour of the stars and for the background.
 * 
 * <h3> Description of the algorithm </h3>
 * 
 *<p>
 *  Position the cursor above a star and click the mouse. The application
 *  tries to find a star in the proximity of the cursor. This is repeated
 *  until the number of stars requested in the dialog is reached.
 *</p>
 *
 *<p>
 *  After the stars are selected you have to press the OK button. First the
 *  flux of each selected star is measured and the colour factors are
 *  calculated from its colour index. The factors of all stars are averaged,
 *  normalized as chosen in the dialog and applied to the channels of a copy
 *  of the image.
 *</p>
 * <p>
 *  In the next step the background of the image is determined. If the
 *  automatic background is not chosen, you have to select the background
 *  of the image with the mouse. This selection is requested with a pop-up.
 *  Otherwise the background of the image is used.
 *</p><p>
 *  In the last step the background of the image is equalized.
 *</p>
 */
public class BVCalibHandlerManual extends BaseColorCalibrationHandler
{
  /**
   * Field initializers run after the superclass constructor, so imgDisplay is already set. The
   * handler stays bound to the frame that was active at construction, and that frame's image must
   * be an RGBBild or the cast throws.
   */
  private ImageFrame theFrame = imgDisplay.getPageFrame().getPageFrameByName (imgDisplay.getActiveImageFrameName());
  private RGBBild bild;
  private RGBBild original = (RGBBild) theFrame.getTheBild();
  private volatile boolean starSelected;
  private volatile boolean backgroundSelected;
  private boolean findStar;
  private boolean findBackground;
  private Star[] stars;
  private double[][] starValues;
  private Vector<ColorIndex> vci;
  private ColorIndex[] ci;
  private Probe probe;
  private Background backGround;
  
  /**
   * Default star search radius will be selected here.
   */
  private int starSeachRadius = 20;
  
  // Dialog frame containing stars, colour index/magnitude catalogue 
  private G2CalibrationDialog dialog;
  
  /**
   * Counts number of stars selected.
   */
  private int numStarsSelected;
  
  /**
   * Maximum number of calibration stars.
   */
  public static final int MAX_NUMSTARS = 5;
  
  /**
   * Constructs a handler object.
   * 
   * @param display Points to image display
   * @param frame The image frame (not used)
   * @param progressHandler A JProgressBar
   */
  public BVCalibHandlerManual(ImageDisplay display, ImageFrame frame, ProgressHandler progressHandler)
  {
    super(display, progressHandler);
    // Both arrays hold MAX_NUMSTARS entries, so dialog.getNumStars() must not exceed 5 or storing
    // a star or colour index throws.
    ci = new ColorIndex[MAX_NUMSTARS];
    stars = new Star[MAX_NUMSTARS];
  }
  
  /**
   * Main program of B-V Calibration.
   * 
   * @return Calibrated image
   */
  public Bild handleCalibration()
  {
    // Resets the state so the handler can run again.
    this.starSelected = false;
    numStarsSelected = 0;
    this.backgroundSelected = false;
    this.bild = null;
    
    // Read the colour index catalogue.
    ColorIndexReader ccr = new ColorIndexReader();
    try
    {
      vci = ccr.read();
      dialog = new G2CalibrationDialog(imgDisplay.getFrame(), vci);
      
      original.initTheStars();
      original.clearProbes();
      // Respond to mouse event. Whenever the mouse is clicked and mouse cursor
      // is over image, mouseClicked(...) at the end of this class is activated.
      theFrame.addExternalMouseListener(this);
      
      // Polls every 100 ms while mouseClicked sets starSelected from the event thread.
      while ((numStarsSelected < dialog.getNumStars()) && !dialog.isCancelPressed())
      {
        this.findStar = true;
        this.starSelected = false;
        while (!this.starSelected && !dialog.isCancelPressed())
        {
          ThreadSleeper.sleep(100);
        }
        // This is read once the click loop ends, also after Cancel, and pairs the dialog's current
        // selection with the star just found.
        ci[numStarsSelected] = dialog.getSelectedCI();
        // The star only counts if a colour index was selected.
        if (ci[numStarsSelected] != null)
          numStarsSelected++;
      }
      theFrame.removeExternalMouseListener(this);
      this.findStar = false;
      dialog.setStatusText("Star selection finished.");
      dialog.setBtnOkEnabled(true);
      // Wait until the OK or Cancel button is pressed.
      while (!dialog.isOkPressed() && !dialog.isCancelPressed())
      {
        ThreadSleeper.sleep(100);
      }
      if (dialog.isOkPressed())
      {
        // Three main steps are counted: one before photometry, one after colour scaling and one
        // after background equalization.
        progressHandler.setSteps(3, 1);
        progressHandler.countMainStep();
        this.starValues = new double[this.numStarsSelected][];
        List<double[]> li = new ArrayList<double[]>();
        AperturePhotometer app = new AperturePhotometer(SATURATION_LEVEL);
        for (int i = 0; i < this.numStarsSelected; i++)
        {
          // Flux is measured on the uncorrected original. Stars whose factors come back null are
          // left out of the average.
          this.starValues[i] = app.calcFlux(this.original, this.stars[i], true);
          double[] factors = this.calcFactors(this.starValues[i], ci[i]);
          if (factors != null)
            li.add(factors);
        }
        // Copies the valid factor sets into an array; nfactors ends equal to li.size().
        double[][] factors = new double[li.size()][];
        int nfactors = 0;
        for (Iterator<double[]> it = li.iterator(); it.hasNext(); nfactors++)
        {
          factors[nfactors] = it.next();
        }
        double[] fct = this.avgFactors(factors, nfactors);
        if (fct != null)
        {
          fct = this.normFactors(fct, dialog.getNormalization());
          progressHandler.setIndeterminate(true);
          // Colour scaling and background equalization are applied to this new RGBBild built from
          // the original. The channel runner gets it as both source and target.
          this.bild = new RGBBild(this.original);
          FitsHeader fh = this.bild.getFitsHeader();
          fh = this.addFactorsToFitsHeader(fh, fct);
          this.bild.setFitsHeader(fh);
          new ChnlMultThreadRunner(this.bild, this.bild, fct[0], fct[1], fct[2]);
          progressHandler.setIndeterminate(false);
          progressHandler.countMainStep();
          if (! (dialog.isAutoBack()))
          {
            new MsgBox(imgDisplay.getFrame(), "Star color calibration", "Click with the mouse into the image to select background.",true);
            findBackground = true;
            theFrame.addExternalMouseListener(this);
            // Only a click in the image ends this wait. findStar is already false, so mouseClicked
            // takes the background branch.
            while (!backgroundSelected)
            {
              ThreadSleeper.sleep(100);
            }
            theFrame.removeExternalMouseListener(this);
            findBackground = false;
            // The probe is shown on the original but sampled from the colour-corrected data.
            original.addProbe(this.probe);
            theFrame.refreshImage();
            probe.calcProbe(this.bild.getData());
            backGround = new Background(probe.getData());
          } else
          {
            backGround = this.bild.getBackGround();
          }
          this.equalizeBackground(this.bild, backGround);
          this.bild.calcStats();
          theFrame.refreshImage();
          progressHandler.countMainStep();
        }
      }
    }
    catch (IOException e)
    {
      new MsgBox(imgDisplay.getFrame(), "I/O Error", e.getMessage(), true);
    }
    // This is null when Cancel ends the dialog or when no image copy was made.
    return this.bild;
  }
  
  /**
   * Find a star or select the background position when the mouse is clicked.
   * 
   * @param e MouseEvent
   */
  public void mouseClicked(MouseEvent e)
  {
    // The Dimension carries the image position: width is x and height is y.
    Dimension d = theFrame.calcMousePosInImage(e);
    // Convert to integer pixel positions.
    int mx = (int) d.getWidth();
    int my = (int) d.getHeight();
    if (this.findStar)
    {
      // The search radius comes from the dialog; starSeachRadius is not read here.
      int r = this.dialog.getSelectedRadius();
      SLogger.log("Radius=" + r);
      Star actStar = new StarFinder(this.original, this.theParams.getBvStarFinderSettings()).findLocalStar(mx, my, r, 0.1, 1.0);
      // A found star is stored in the array *stars*.
      if (actStar != null)
      {
        original.getTheStars().put (actStar.getPos(), actStar);
        SLogger.log("Star found, FWHM=" + actStar.getFwhm());
        // The star goes into the slot of the current count. If no colour index is chosen
        // afterwards, the count stays the same and the next star found overwrites this slot.
        this.stars[this.numStarsSelected] = actStar;
        this.starSelected = true;
      } else
      {
        SLogger.log ("No star found");
      }
    } else if (this.findBackground)
    {
      probe = new Probe(mx,my);
      this.backgroundSelected = true;
    }
    theFrame.forceRepaint();
  }
  
  public int getStarSeachRadius()
  {
    return this.starSeachRadius;
  }
  
  public void setStarSeachRadius(int sr)
  {
    this.starSeachRadius = sr;
  }
  
} // End of class BVCalibHandlerManual
