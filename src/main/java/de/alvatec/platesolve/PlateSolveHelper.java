/*
 * Fetches catalog stars for plate solving and adds them to an image's star list. The connector is
 * chosen once, in the constructor: the Vizier connector when the source setting is "vizier",
 * otherwise the Nomad one. Each fetch turns the field of view into a search radius, applies the
 * magnitude limit from the settings, prints progress and records the search centre for getCenter.
 */
package de.alvatec.platesolve;

import de.alvatec.bild.Bild;
import de.alvatec.catalog.CatalogConnector;
import de.alvatec.catalog.CatalogStar;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.NoCatalogDataException;
import de.alvatec.catalog.NomadHttpConnector;
import de.alvatec.catalog.VizierHttpConnector;
import de.alvatec.gui.TextOutput;
import de.alvatec.gui.TextScrollArea;
import de.alvatec.match.Star;
import de.alvatec.platesolve.gui.PlateSolveDialog;
import de.alvatec.util.RegParams;

import java.util.List;

public class PlateSolveHelper {
    private TextOutput       textOutput;
    private CatalogConnector connector;

    private Coordinate       center;

    private PlateSolveSettings settings;

    public PlateSolveHelper(PlateSolveSettings settings, TextOutput tsa) {
        this.settings = settings;
        // A null output is replaced by a new TextScrollArea, so printing never hits null.
        if (tsa == null) {
            textOutput = new TextScrollArea();
        }
        else {
            textOutput = tsa;
        }
        // The comparison is case-sensitive and calls equals on the stored value, which therefore
        // must not be null.
        if (RegParams.instance().getNomadSource().equals("vizier")) {
            connector = new VizierHttpConnector();
        }
        else {
            connector = new NomadHttpConnector();
        }
    }

    public List<CatalogStar> getStarsViaObjectName(PlateSolveDialog dialog) throws NoCatalogDataException {
        List<CatalogStar> list = null;
        textOutput.print("Getting stars around " + dialog.getObjectName() + " and FOV=" + dialog.getFOV()
                + " arcmin .. ");
        // The FOV must parse as an integer. Integer division halves it into a radius: "60" gives
        // "30" and "45" gives "22". A non-integer string throws NumberFormatException.
        list = connector.readData(dialog.getObjectName(), "" + Integer.parseInt(dialog.getFOV()) / 2,
                getCatLimMag());
        center = connector.getCenter();
        textOutput.println("Done!");
        return list;
    }

    public List<CatalogStar> getStarsViaCoordinates(PlateSolveDialog dialog) throws NoCatalogDataException {
        List<CatalogStar> list = null;
        textOutput.print("Getting stars ..");
        list = connector.readData(dialog.getRaHH(), dialog.getRaMM(), dialog.getRaSS(), dialog.getDeDD(),
                dialog.getDeMM(), dialog.getDeSS(), "" + Integer.parseInt(dialog.getFOV()) / 2,
                getCatLimMag());
        center = connector.getCenter();
        textOutput.println("Done!");
        return list;
    }

    public List<CatalogStar> getStarsViaCoordinates(Coordinate coordinate, String fov) throws NoCatalogDataException {
        List<CatalogStar> list = null;
        textOutput.print("Getting stars ..");
        list = connector.readData(coordinate, "" + Integer.parseInt(fov) / 2, getCatLimMag());
        // Unlike the two dialog-based fetches, this one stores the requested coordinate as the
        // centre instead of asking the connector.
        center = coordinate;
        textOutput.println("Done!");
        return list;
    }

    public void addStarsToBild(Bild catalogBild, List<CatalogStar> stars) {
        // Each CatalogStar is added as a Star, one call per entry, so a duplicate in the list is
        // added twice.
        for (Star star : stars) {
            catalogBild.addStar(star);
        }
    }

    private int getCatLimMag() {
        // Auto mode uses a fixed limit of 20; otherwise the configured value applies, which is 15
        // by default.
        int catLimMag = 20;
        if (!settings.isCatLimMagAuto()) {
            catLimMag = settings.getCatLimMag();
        }
        return catLimMag;
    }

    public TextOutput getTextOutput() {
        return textOutput;
    }

    public void setTextOutput(TextOutput textOutput) {
        this.textOutput = textOutput;
    }

    /**
     * To be called after calling any method which retrieves stars from catalog.
     * Only then center contains a valid coordinate.
     */
    public Coordinate getCenter() {
        return center;
    }
}
