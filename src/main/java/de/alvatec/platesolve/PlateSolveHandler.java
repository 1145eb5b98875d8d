/*
 * Plate-solves the image in the active frame. handle shows the start dialog and, on OK, opens a
 * progress dialog whose text area becomes the output for this handler and its helper. It then
 * takes a start coordinate from an object name, manual entry or the FITS header, and a field of
 * view. solve fetches catalog stars around that point, places them in a synthetic image, detects
 * stars in the real image, matches the two star sets to get a transform, and passes the matched
 * pairs to PlateSolver. ph and phs are set only in handle, so solve depends on being called from
 * there.
 */
package de.alvatec.platesolve;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.catalog.CatalogStar;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.CoordinateTransformer;
import de.alvatec.catalog.CoordinateUtil;
import de.alvatec.catalog.NameResolver;
import de.alvatec.catalog.NoCatalogDataException;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressDialog;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.match.Match;
import de.alvatec.match.Trans;
import de.alvatec.platesolve.gui.PlateSolveDialog;
import de.alvatec.starfinder.StarFinderParamType;
import de.alvatec.starfinder.StarFinderThreadRunner;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.util.List;

public class PlateSolveHandler extends BaseActionHandler {
    /**
     * Limit passed to sortAndShrinkList for the catalog stars used in matching.
     */
    public static final int MAX_NUM_STARS = 200;

    private RegParams       theParams     = RegParams.instance();
    private Bild            theBild;
    /**
     * Field initializers run before the constructor body, so helper receives whatever textOutput
     * the base class holds at that moment; handle later swaps in the progress dialog's area.
     */
    private PlateSolveHelper helper      = new PlateSolveHelper(
                                               theParams.getBvPlateSolveSettings(), textOutput);
    ProgressHandler         ph;
    ProgressHandler         phs;

    public PlateSolveHandler(ImageDisplay id, ProgressHandler ph) {
        super(id);
        ImageFrame ic = id.getActiveImageFrame();
        if (ic != null) {
            theBild = ic.getTheBild();
        }
    }

    public void handle() {
        ProgressDialog dlgProgress = null;

        // Open dialog
        try {
            PlateSolveDialog startDialog = new PlateSolveDialog(imgDisplay);

            if (startDialog.isOkPressed()) {
                // Create Progress Frame
                dlgProgress = new ProgressDialog(imgDisplay.getFrame(), "Plate solving");
                ph = dlgProgress.getOverallProgress();
                phs = dlgProgress.getSubtaskProgress();
                textOutput = dlgProgress.getTsa();

                // Set output area in plate solve helper
                helper.setTextOutput(textOutput);

                // Overall progress has seven main steps. The subtask bar stays indeterminate while
                // the start point is resolved.
                ph.setSteps(7, 1);
                phs.setIndeterminate(true);

                // Start point, either name or coordinates
                Coordinate coord;
                // Start coordinate sources, checked in order: object name through NameResolver,
                // manual RA h/m/s and Dec d/m/s, otherwise the image's FITS header.
                if (startDialog.isUseObjectName()) {
                    dlgProgress.getTsa().print("Resolving name " + startDialog.getObjectName() + " ... ");
                    NameResolver nr = new NameResolver();
                    coord = nr.resolveName(startDialog.getObjectName());
                    dlgProgress.getTsa().println("Done!");
                    dlgProgress.getTsa().println("Coordinates are: " + coord.toString());
                }
                else { // Use coordinates
                    if (startDialog.isUseCoordManual()) {
                        coord = new Coordinate(startDialog.getRaHH(), startDialog.getRaMM(), startDialog.getRaSS(),
                                startDialog.getDeDD(), startDialog.getDeMM(), startDialog.getDeSS());
                        dlgProgress.getTsa().println("Coordinates are: " + coord.toString());
                    }
                    else { // Use coordinates from FITS header
                        coord = CoordinateTransformer.getCoordFromFitsHeader(theBild.getFitsHeader());
                        dlgProgress.getTsa().println("Coordinates are: " + coord.toString());
                    }
                }
                // Field of view
                String fov;
                if (startDialog.isUseFOVFromFits()) {
                    // The FITS value is cut to an int before it becomes a string, because the
                    // helper parses the FOV with Integer.parseInt; 45.8 becomes "45". A typed
                    // value must also be a plain integer.
                    fov = (int) CoordinateTransformer.getFOVFromFitsHeader(theBild.getFitsHeader()) + "";
                }
                else {
                    fov = startDialog.getFOV();
                }
                dlgProgress.getTsa().println("FOV: " + fov + " arcminutes");

                ph.countMainStep();
                phs.setIndeterminate(false);

                // Start plate solving process
                solve(coord, fov);

                dlgProgress.setDone();
            }
        }
        catch (NoCatalogDataException ncde) {
            // Only missing catalog data is caught here. It is shown in a message box, and an open
            // progress dialog is closed with a failure note; other exceptions reach the caller.
            new MsgBox(imgDisplay.getFrame(), "Error", ncde.getMessage(), true);
            if (dlgProgress != null) {
                dlgProgress.setDone();
                dlgProgress.getTsa().println("Plate solving failed!");
            }
        }
    }

    private void solve(Coordinate coord, String fov) throws NoCatalogDataException {
        List<CatalogStar> stars = null;

        phs.setIndeterminate(true);

        // Retrieve stars from catalog
        stars = helper.getStarsViaCoordinates(coord, fov);

        phs.setIndeterminate(false);
        // Only continue when stars are received
        if (stars != null && stars.size() > 0) {
            Coordinate imgCenter = CoordinateUtil.calcCenterFromStarPositions(stars, coord, fov);

            // Convert RA DEC coordinates, then sort and shrink the list of catalog stars
            List<CatalogStar> stars2 = CoordinateUtil.sortAndShrinkList(
                    CoordinateUtil.transformRaDecToImageCoordinates(stars, imgCenter, 1.0), MAX_NUM_STARS);

            // The array form of the shortened list becomes the synthetic image's star array, and
            // its length sets that image's star count.
            CatalogStar[] starsA = stars2.toArray(new CatalogStar[stars2.size()]);

            textOutput.println("Using " + stars2.size() + " stars from catalog.");

            ph.countMainStep();
            phs.setIndeterminate(true);

            Match match = new Match(theParams.getBvMaxNumStars(), false);
            // Clears and reinitialises the image's star data, so detection starts from an empty
            // star set.
            theBild.clearAll();
            theBild.initTheStars();
            textOutput.print("Find stars in image ..");
            // Star detection step: only the construction matters here, because the reference is
            // never read.
            @SuppressWarnings("unused")
            StarFinderThreadRunner ftr = new StarFinderThreadRunner(theBild, StarFinderParamType.BV_CAL);
            textOutput.println("Done!");
            phs.setIndeterminate(false);
            ph.countMainStep();
            // Create BWBild and fill with catalog stars
            BWBild catalogBild = new BWBild(1000, 1000);
            catalogBild.initTheStars();
            catalogBild.setStarArray(starsA);
            helper.addStarsToBild(catalogBild, stars2);

            catalogBild.setStarCount(starsA.length);
            catalogBild.printStarArray();
            catalogBild.setFname("Catalog");
            catalogBild.setChangedSinceSave(false);
            // theBild is the first star set and the catalog image the second; a null result from
            // findTrans is reported as failure below.
            match.setBild1(theBild);
            match.setBild2(catalogBild);
            phs.setIndeterminate(true);
            textOutput.print("Matching stars in image against catalog ..");
            Trans imageToCatalog = match.findTrans();
            textOutput.println("Done!");
            phs.setIndeterminate(false);
            ph.countMainStep();
            if (imageToCatalog != null) {
                textOutput.println("Done!");
                imageToCatalog.print();

                List pairs = match.getMatchedStarPairs();
                PlateSolver ps = new PlateSolver(theBild, imageToCatalog, imgCenter, pairs);
                ps.printStarPairs(pairs);

                ps.solve();

                // Fewer than 40 pairs still counts as solved but adds a warning. For example, 25
                // pairs prints the low-count message, and 40 or more prints the success line.
                if (pairs.size() < 40) {
                    textOutput
                            .println("Plate solving seems successful but number of matched star pairs is low!!");
                    textOutput.println("Number of matched star pairs: " + pairs.size());
                }
                else {
                    textOutput.println("Plate solving was successful! Number of matched star pairs: "
                            + pairs.size());
                }
                SLogger.log("Number of matching pairs: " + pairs.size());
                textOutput.println("Image center   = " + ps.getImgCenterRaDec().toString());
                textOutput.println("Rotation angle = " + ps.getRotationAngle());
                textOutput.println("Focal length   = " + ps.getFocalLength() + " mm");

                theBild.setChangedSinceSave(true);
            }
            else {
                textOutput.println("Plate solving failed!");
            }

        }
        else {
            textOutput.println("No catalog stars received. Plate solving failed!");
        }

    }
}
