package de.alvatec.bvcalibration;

import de.alvatec.base.ColorIndex;
import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.Background;
import de.alvatec.bild.Probe;
import de.alvatec.bild.RGBBild;
import de.alvatec.bvcalibration.gui.BVCalibrationDialog;
import de.alvatec.catalog.CatalogStar;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.CoordinateTransformer;
import de.alvatec.catalog.CoordinateUtil;
import de.alvatec.catalog.NoCatalogDataException;
import de.alvatec.chnlmult.ChnlMultThreadRunner;
import de.alvatec.files.ColorIndexReader;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressDialog;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.match.Match;
import de.alvatec.match.StarPair;
import de.alvatec.match.Trans;
import de.alvatec.photometry.AperturePhotometer;
import de.alvatec.platesolve.PlateSolveHelper;
import de.alvatec.starfinder.StarFinderParamType;
import de.alvatec.starfinder.StarFinderThreadRunner;
import de.alvatec.util.SLogger;
import de.alvatec.util.ThreadSleeper;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Automatic B-V color calibration: catalog stars are matched to stars found in the active image,
 * and per-channel factors derived from their color indices are applied to a copy of it.
 */
public class BVCalibHandlerAuto extends BaseColorCalibrationHandler {

  /**
   * Upper bound on the catalog stars passed to matching after sorting.
   */
  public static final int MAX_NUM_STARS = 200;

  /**
   * Below this many pairs a warning is printed; above it, calcFactorsFromStarPairs switches from
   * median to sigma averaging.
   */
  public static final int NUM_STAR_PAIR_LOW_LIMIT = 40;

  public static final String CATALOG_STARS_IMAGE_FNAME = "CatalogStars";

  /**
   * Set by makeAllCoordinatesPositive and used to size the catalog star image, so that method must
   * run first.
   */
  private int maxX, maxY;

  private Vector<ColorIndex> vci;

  private boolean findBackground;

  /**
   * Reset at each calibration start; mouseClicked sets it to release the wait in handleBackGround.
   */
  private volatile boolean backgroundSelected;

  private Probe probe;

  private RGBBild result;

  private RGBBild theBild;

  /**
   * Instantiates a new BVCalibHandlerAuto object.
   *
   * @param theImgDisplay  the image display object
   * @param progressHandler the progress handler
   */
  public BVCalibHandlerAuto(ImageDisplay theImgDisplay, ProgressHandler progressHandler) {
    super(theImgDisplay, progressHandler);
  }

  /**
   * Handle calibration.
   */
  public void handleCalibration() {
    List<StarPair> sp = null;
    backgroundSelected = false;
    ProgressDialog progressDialog = null;

    try {
      ColorIndexReader cir = new ColorIndexReader();

      vci = cir.read();

      ImageFrame imgFrame =
          imgDisplay.getPageFrame().getPageFrameByName(imgDisplay.getActiveImageFrameName());

      if (imgFrame != null) {
        result = null;
        theBild = (RGBBild) imgFrame.getTheBild();

        List<CatalogStar> theStars = null;
        BVCalibrationDialog bvCalibDlg = new BVCalibrationDialog(imgDisplay);
        if (bvCalibDlg.isOkPressed()) {
          // Single function steps:
          // 1. Get the catalog stars around the image center
          // 2. Find stars in actual image
          // 3. Match the image stars against the catalog stars
          // 4. Find color balance factors from the B-V values
          // 5. Write new pixel data with adapted color balance

          ProgressDialog pd = new ProgressDialog(imgDisplay.getFrame(), "B-V color calibration");
          ProgressHandler overAllProgressHandler = pd.getOverallProgress();
          ProgressHandler subTaskProgressHandler = pd.getSubtaskProgress();
          progressDialog = pd;
          textOutput = pd.getTsa();
          overAllProgressHandler.setSteps(7, 1);
          subTaskProgressHandler.setIndeterminate(true);

          PlateSolveHelper pls = new PlateSolveHelper(theParams.getBvPlateSolveSettings(), textOutput);
          String fov;
          if (bvCalibDlg.isUseFOVFromFits()) {
            // The FOV from the FITS header is truncated to a whole number before use.
            fov = "" + (int) CoordinateTransformer.getFOVFromFitsHeader(theBild.getFitsHeader());
          } else {
            fov = bvCalibDlg.getFOV();
          }
          SLogger.log("FOV=" + fov);
          if (bvCalibDlg.isUseObjectName()) {
            theStars = pls.getStarsViaObjectName(bvCalibDlg);
          } else {
            if (bvCalibDlg.isUseCoordManual()) {
              theStars = pls.getStarsViaCoordinates(bvCalibDlg);
            } else {
              Coordinate coord = CoordinateTransformer.getCoordFromFitsHeader(theBild.getFitsHeader());
              pd.getTsa().println("Coordinates are: " + coord.toString());
              theStars = pls.getStarsViaCoordinates(coord, fov);
            }
          }
          subTaskProgressHandler.setIndeterminate(false);
          overAllProgressHandler.countMainStep();
          // A null star list ends with only the dialog being closed.
          if (theStars != null) {
            sp = matchStars(theStars, pls.getCenter(), overAllProgressHandler, subTaskProgressHandler);
            if (sp != null) {
              int numValidPairs = sp.size();
              textOutput.println("Number of matching pairs: " + numValidPairs);
              if (numValidPairs < NUM_STAR_PAIR_LOW_LIMIT) {
                textOutput.println("Warning: Number of matching star pairs is low!");
              }
              SLogger.log("Number of matching pairs: " + numValidPairs);

              // f holds the red, green and blue factors in that order, as passed to
              // ChnlMultThreadRunner.
              double[] f = calcFactorsFromStarPairs(sp, bvCalibDlg.getNormalization());
              overAllProgressHandler.countMainStep();

              if (f != null) {
                subTaskProgressHandler.setIndeterminate(true);
                // Multiply channels, the background is corrected afterwards
                textOutput.print("Doing channel multiplication ..");
                // The multiplication runs in place on a copy, so theBild keeps its pixels. The
                // factors are written into the copy's FITS header first.
                result = new RGBBild(theBild);
                FitsHeader fh = addFactorsToFitsHeader(result.getFitsHeader(), f);
                result.setFitsHeader(fh);
                new ChnlMultThreadRunner(result, result, f[0], f[1], f[2]);
                textOutput.println("Done!");
                subTaskProgressHandler.setIndeterminate(false);
                overAllProgressHandler.countMainStep();

                theBild.initTheStars();
                // Background equalization follows the multiplication so it acts on the scaled
                // channels; in manual mode it blocks until the user clicks.
                handleBackGround(imgFrame, bvCalibDlg.isAutoBack());
                // Statistics are recalculated after both pixel changes.
                result.calcStats();
                imgFrame.refreshImage();
                result.setFname("CI_" + result.getFname());
                result.setChangedSinceSave(true);
                imgDisplay.display(result);
                imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
              } else {
                pd.setDone();
                pd.getTsa().println("Factors could not be calculated, color calibration failed!");
              }
            } else {
              pd.setDone();
              pd.getTsa().println("Stars could not be matched, color calibration failed!");
            }
          }
          pd.setDone();
        }
      }
    } catch (IOException ioe) {
      new MsgBox(imgDisplay.getFrame(), "I/O Error", ioe.getMessage(), true);
      if (progressDialog != null) {
        progressDialog.setDone();
        progressDialog.getTsa().println("Color calibration failed!");
      }
    } catch (NoCatalogDataException ncde) {
      new MsgBox(imgDisplay.getFrame(), "Error", ncde.getMessage(), true);
      if (progressDialog != null) {
        progressDialog.setDone();
        progressDialog.getTsa().println("Color calibration failed!");
      }
    }
  }

  /**
   * Match stars.
   *
   * @param catList                the catalog list
   * @param catCenter              the catalog center
   * @param theMainProgressHandler the main progress handler
   * @param subTaskProgressHandler the sub task progress handler
   * @return the list
   */
  private List<StarPair> matchStars(List<CatalogStar> catList,
                                    Coordinate catCenter,
                                    ProgressHandler theMainProgressHandler,
                                    ProgressHandler subTaskProgressHandler) {
    List<StarPair> sp = null;

    SLogger.log("Center: " + catCenter.getFormatedRaDecString());

    catList = CoordinateUtil.transformRaDecToImageCoordinates(catList, catCenter, 20000.0);
    // Must precede building catStarBild because it sets maxX and maxY. It runs before shrinking,
    // so the bounds cover every catalog star.
    catList = makeAllCoordinatesPositive(catList);
    // If there are too many stars then sort by lower magnitude and
    // shrink list to MAX_NUM_STARS size
    catList = CoordinateUtil.sortAndShrinkList(catList, MAX_NUM_STARS);
    CatalogStar[] catStars = new CatalogStar[catList.size()];
    catList.toArray(catStars);

    textOutput.println("Using " + catList.size() + " stars from catalog.");
    theMainProgressHandler.countMainStep();
    subTaskProgressHandler.setIndeterminate(true);

    Match m = new Match(theParams.getBvMaxNumStars(), false);
    // The image's previous stars are cleared before the star finder fills them again.
    theBild.clearAll();

    theBild.initTheStars();
    textOutput.print("Find stars in image ..");
    new StarFinderThreadRunner(theBild, StarFinderParamType.BV_CAL);
    textOutput.println("Done!");
    subTaskProgressHandler.setIndeterminate(false);
    theMainProgressHandler.countMainStep();

    // The margin beyond the largest shifted coordinate keeps a star at maxX or maxY inside the
    // image.
    RGBBild catStarBild = new RGBBild(maxX + 2, maxY + 2);
    catStarBild.initTheStars();
    catStarBild.setStarArray(catStars);
    new PlateSolveHelper(theParams.getBvPlateSolveSettings(), null).addStarsToBild(catStarBild, catList);
    catStarBild.setStarCount(catStars.length);
    catStarBild.printStarArray();
    catStarBild.setFname(CATALOG_STARS_IMAGE_FNAME);
    catStarBild.setChangedSinceSave(false);
    imgDisplay.display(catStarBild);
    imgDisplay.setImageCount(imgDisplay.getImageCount() + 1);
    m.setBild1(catStarBild);
    m.setBild2(theBild);

    subTaskProgressHandler.setIndeterminate(true);
    textOutput.print("Matching stars in image against catalog ..");
    Trans trans = m.findTrans();
    textOutput.println("Done!");
    subTaskProgressHandler.setIndeterminate(false);
    theMainProgressHandler.countMainStep();
    // Without a transform no pairs are returned, and the caller reports the failure.
    if (trans != null) {
      trans.print();
      sp = m.getMatchedStarPairs();
    }
    return sp;
  }

  /**
   * Handle back ground.
   *
   * @param imgFrame the image frame
   * @param autoBack auto-background correction selected
   */
  private void handleBackGround(ImageFrame imgFrame, boolean autoBack) {
    Background bg;
    // Manual mode blocks this thread, polling every 100 ms, until a click selects the background
    // point.
    if (!autoBack) {
      new MsgBox(imgDisplay.getFrame(), "Star color calibration",
          "Click with the mouse into the image to select background.", true);
      findBackground = true;
      imgFrame.addExternalMouseListener(BVCalibHandlerAuto.this);
      while (!backgroundSelected) {
        ThreadSleeper.sleep(100);
      }
      imgFrame.removeExternalMouseListener(BVCalibHandlerAuto.this);

      theBild.addProbe(probe);
      imgFrame.refreshImage();
      // The probe is measured on the multiplied result, not on theBild.
      probe.calcProbe(result.getData());
      bg = new Background(probe.getData());
    } else {
      bg = result.getBackGround();
    }
    equalizeBackground(result, bg);
  }

  /**
   * Calculates the R,G,B factors from the matching star pairs.
   * Depending on the number of star pairs it either takes the median of
   * all valid values or the sigma Average method.
   *
   * @param list          the list with all catalogue to CCD stars matches
   * @param normalization the normalization to use
   * @return the double[] containing the red, green and blue factors
   */
  private double[] calcFactorsFromStarPairs(List<StarPair> list, BVNormalizationOption normalization) {
    double[] avgFactors = null;
    int numStars = list.size();
    double result[] = null;
    List<double[]> calcedFactors = new ArrayList<double[]>();
    double fluxes[][] = new double[numStars][];
    int n = 0;
    AperturePhotometer ap = new AperturePhotometer(SATURATION_LEVEL);

    // Calculate the aperture fluxes for all stars (in CCD image)
    for (StarPair sp : list) {
      SLogger.log("Pair [1]=" + sp.s2);
      SLogger.log("Pair [0]=" + sp.s1);
      // s2 is the image star measured for flux; s1 is the catalog star that supplies B-V.
      fluxes[n] = ap.calcFlux(theBild, sp.s2, true);
      ColorIndex ci = findColorIndex((CatalogStar) sp.s1);
      SLogger.log("Calculating factors, i=" + n);
      result = calcFactors(fluxes[n], ci);
      // Pairs without computable factors are dropped, so the n below counts usable pairs, not
      // matches.
      if (result != null) {
        calcedFactors.add(result);
      }
      n++;
    }

    double[][] allFactors = new double[calcedFactors.size()][];
    n = 0;

    for (double[] r : calcedFactors) {
      allFactors[n] = r;
      n++;
    }

    // More than NUM_STAR_PAIR_LOW_LIMIT usable values use sigma averaging; 40 or fewer use the
    // median.
    if (n > NUM_STAR_PAIR_LOW_LIMIT) {
      avgFactors = sigmaFactors(allFactors, calcedFactors.size());
    } else {
      avgFactors = medianFactors(allFactors, calcedFactors.size());
    }
    avgFactors = normFactors(avgFactors, normalization);

    return avgFactors;
  }


  /**
   * Find color index for a catalog star.
   *
   * @param star the catalog star object
   * @return the color index object
   */
  private ColorIndex findColorIndex(CatalogStar star) {
    ColorIndex theCI = null;
    ColorIndex tmpCI;

    // vci must be sorted by ascending B-V; the star is interpolated between the first entry above
    // its B-V and the one before it. Starting at 1 keeps i - 1 valid, and a B-V below the first
    // entry uses the first two entries.
    for (int i = 1; i < vci.size(); i++) {
      tmpCI = vci.elementAt(i);

      if (tmpCI.getBv() > star.getBV()) {
        theCI = new ColorIndex(star.getBV(), vci.elementAt(i - 1), tmpCI);
        break;
      }
    }
    // If there is no color index found then take the largest one
    if (theCI == null) {
      SLogger.warn("Warning: No ColorIndex found for star with B-V=" + star.getBV());
      theCI = vci.lastElement();
    }
    return theCI;
  }

  /**
   * Checks all catalogue star positions and tests if they are nonnegative.
   * If not then they are moved so as to avoid negative image coordinates.
   * The new image's maximum x and maximum y for the pixel coordinates <br>
   * are found.
   *
   * @param list the list with the catalogue stars
   * @return the modified list with pixel positions on the (0,0) base
   */
  private List<CatalogStar> makeAllCoordinatesPositive(List<CatalogStar> list) {
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int xOff;
    int yOff;

    maxX = 0;
    maxY = 0;

    for (CatalogStar cs : list) {
      if (cs.getDx() < minX) {
        minX = cs.getX();
      }
      if (cs.getDy() < minY) {
        minY = cs.getY();
      }
      if (cs.getDx() > maxX) {
        maxX = cs.getX();
      }
      if (cs.getDy() > maxY) {
        maxY = cs.getY();
      }
    }
    // The offsets move the smallest coordinates found to 0. With minX = -150 and maxX = 300, xOff
    // is 150 and maxX becomes 450. Positive minima give negative offsets.
    xOff = 0 - minX;
    yOff = 0 - minY;

    for (CatalogStar cs : list) {
      cs.setDx(cs.getDx() + xOff);
      cs.setDy(cs.getDy() + yOff);
    }
    maxX = maxX + xOff;
    maxY = maxY + yOff;
    SLogger.log("minX=" + minX);
    SLogger.log("minY=" + minY);
    SLogger.log("xOff=" + xOff);
    SLogger.log("yOff=" + yOff);
    SLogger.log("maxX=" + maxX);
    SLogger.log("maxY=" + maxY);

    return list;
  }

  /**
   * Calculates and returns the center of all stars in the list.
   *
   * @param list the list with all stars
   * @return the coordinate object containing the center position
   */
  private Coordinate calcCenterFromStarPositions(List<CatalogStar> list) {
    // Center of the bounding box, not the mean; x from 10 to 50 gives 30. A null list yields null,
    // and an empty one gives NaN coordinates.
    Coordinate result = null;

    if (list != null) {
      double dx = 0;
      double dy = 0;
      double minX = Double.POSITIVE_INFINITY;
      double minY = Double.POSITIVE_INFINITY;
      double maxX = Double.NEGATIVE_INFINITY;
      double maxY = Double.NEGATIVE_INFINITY;

      for (CatalogStar cs : list) {
        if (cs.getDy() < minY) {
          minY = cs.getDy();
        }
        if (cs.getDy() > maxY) {
          maxY = cs.getDy();
        }
        if (cs.getDx() < minX) {
          minX = cs.getDx();
        }
        if (cs.getDx() > maxX) {
          maxX = cs.getDx();
        }
      }
      dx = minX + (maxX - minX) / 2;
      dy = minY + (maxY - minY) / 2;
      result = new Coordinate(dx, dy);
    }
    return result;
  }

  /**
   * Handle mouse click.
   *
   * @param evt the mouse event object
   */
  @Override
  public void mouseClicked(MouseEvent evt) {
    ImageFrame imgFrame =
        imgDisplay.getPageFrame().getPageFrameByName(imgDisplay.getActiveImageFrameName());
    Dimension pos = imgFrame.calcMousePosInImage(evt);
    int x = (int) pos.getWidth();
    int y = (int) pos.getHeight();

    // Clicks create a probe only while background selection is active.
    if (findBackground) {
      // The probe is assigned before the flag because handleBackGround reads it once the flag is
      // set.
      probe = new Probe(x, y);
      backgroundSelected = true;
    }

    imgFrame.forceRepaint();
  }
}
