/*
 * Persisted photometry settings: observer code and observation type, filter and chart id, notes,
 * the catalog stars to measure, and switches for an arbitrary zero point, centroid snapping and
 * automatic apertures. It is the XML root element and binds field by field, so private fields are
 * written directly without the getters. isWCSComplete tells whether every listed star has sky
 * coordinates.
 */
package de.alvatec.photometry.settings;

import de.alvatec.catalog.CatalogStar;
import de.alvatec.photometry.aavso.Filter;
import de.alvatec.photometry.aavso.ObsType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PhotometricSettings")
public class PhotometricSettings {
    private String                 obscode;
    private ObsType                obstype;
    /**
     * Starts empty rather than null; setStarList can still store null, which isWCSComplete checks
     * for.
     */
    private List<CatalogStar> starList     = new ArrayList<CatalogStar>();
    private Filter                 filter;
    private String                 chartId;

    private String                 notes;
    private boolean              useArbitraryZ = false;
    private double               arbitraryZ  = 0.0;
    /**
     * Unmarshalling starts from a freshly constructed object, so if this element is missing from
     * the file the initializer keeps the value true; the same holds for autoAperture.
     */
    @XmlElement(defaultValue = "true")
    private boolean              snapToCentroid = true;
    @XmlElement(defaultValue = "true")
    private boolean              autoAperture = true;

    /**
     * A null list gives false and any star without an RA/Dec coordinate gives false. An empty list
     * gives true because the loop never runs.
     */
    public boolean isWCSComplete() {
        if (starList == null)
            return false;
        for (CatalogStar star : starList)
            if (star.getCoordRaDec() == null) return false;
        return true;
    }

    public List<CatalogStar> getStarList() {
        return starList;
    }

    public void setStarList(List<CatalogStar> starList) {
        this.starList = starList;
    }

    public String getObscode() {
        return obscode;
    }

    public void setObscode(String obscode) {
        this.obscode = obscode;
    }

    public ObsType getObstype() {
        return obstype;
    }

    public void setObstype(ObsType obstype) {
        this.obstype = obstype;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public String getChartId() {
        return chartId;
    }

    public void setChartId(String chartId) {
        this.chartId = chartId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isUseArbitraryZ() {
        return useArbitraryZ;
    }

    public void setUseArbitraryZ(boolean useArbitraryZ) {
        this.useArbitraryZ = useArbitraryZ;
    }

    public double getArbitraryZ() {
        return arbitraryZ;
    }

    public void setArbitraryZ(double arbitraryZ) {
        this.arbitraryZ = arbitraryZ;
    }

    public boolean isSnapToCentroid() {
        return snapToCentroid;
    }

    public void setSnapToCentroid(boolean snapToCentroid) {
        this.snapToCentroid = snapToCentroid;
    }

    public boolean isAutoAperture() {
        return autoAperture;
    }

    public void setAutoAperture(boolean autoAperture) {
        this.autoAperture = autoAperture;
    }
}
