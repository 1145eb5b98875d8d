package de.alvatec.photometry.aavso;

/**
 * One report row. Nothing is checked on set; doubles start at 0.0 and strings at null.
 */
public class ObsData {

    private String starId; // Star ID
    /**
     * Text written as is. The constructor of AAVSOExtFileFormat stores a Julian date here.
     */
    private String date; // Date of observation
    private double magnitude; // Calibrated/transformed magnitude
    private double magError; // Estimated error of measurement
    /**
     * Written through the enum's default string form, which is the constant name.
     */
    private Filter filter; // Filter used
    private boolean transformed; // Was this magnitude transformed to a standard system.
    private String magType; // Type of magnitude measurement
    /**
     * "ENSEMBLE" when more than one reference star was used. writeToFile compares against this
     * exact text to decide whether to print CMAG.
     */
    private String compStarName; // Name of comparison star used in calculation
    /**
     * NaN for an ensemble, and then it is not written.
     */
    private double compInstrMag; // Magnitude of comparison star
    /**
     * "na" when there is no check star, "ENSEMBLE" when there are several. writeToFile prints KMAG
     * only for other names.
     */
    private String chkStarName; // Name of check star used in calculation
    /**
     * NaN for "na" or "ENSEMBLE" check stars.
     */
    private double chkInstrMag; // Magnitude of check star
    /**
     * Values of 0.0 or less, which includes the default, are written as "na".
     */
    private double airMass; // Air mass
    private String groupId; // Common ID for replicate measurements of the same magnitude.
    private String chartId; // Identification for the sequence used for the comparison
    //  star magnitudes
    private String notes; // Extra circumstances

    public ObsData(){

    }

    /**
     * @return the starId
     */
    public String getStarId() {
        return starId;
    }

    /**
     * @param starId the starId to set
     */
    public void setStarId(String starId) {
        this.starId = starId;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the magnitude
     */
    public double getMagnitude() {
        return magnitude;
    }

    /**
     * @param magnitude the magnitude to set
     */
    public void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }

    /**
     * @return the magError
     */
    public double getMagError() {
        return magError;
    }

    /**
     * @param magError the magError to set
     */
    public void setMagError(double magError) {
        this.magError = magError;
    }

    /**
     * @return the filter
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * @return the transformed
     */
    public boolean isTransformed() {
        return transformed;
    }

    /**
     * @param transformed the transformed to set
     */
    public void setTransformed(boolean transformed) {
        this.transformed = transformed;
    }

    /**
     * @return the magType
     */
    public String getMagType() {
        return magType;
    }

    /**
     * @param magType the magType to set
     */
    public void setMagType(String magType) {
        this.magType = magType;
    }

    /**
     * @return the compStarName
     */
    public String getCompStarName() {
        return compStarName;
    }

    /**
     * @param compStarName the compStarName to set
     */
    public void setCompStarName(String compStarName) {
        this.compStarName = compStarName;
    }

    /**
     * @return the compInstrMag
     */
    public double getCompInstrMag() {
        return compInstrMag;
    }

    /**
     * @param compInstrMag the compInstrMag to set
     */
    public void setCompInstrMag(double compInstrMag) {
        this.compInstrMag = compInstrMag;
    }

    /**
     * @return the chkStarName
     */
    public String getChkStarName() {
        return chkStarName;
    }

    /**
     * @param chkStarName the chkStarName to set
     */
    public void setChkStarName(String chkStarName) {
        this.chkStarName = chkStarName;
    }

    /**
     * @return the chkInstrMag
     */
    public double getChkInstrMag() {
        return chkInstrMag;
    }

    /**
     * @param chkInstrMag the chkInstrMag to set
     */
    public void setChkInstrMag(double chkInstrMag) {
        this.chkInstrMag = chkInstrMag;
    }

    /**
     * @return the airMass
     */
    public double getAirMass() {
        return airMass;
    }

    /**
     * @param airMass the airMass to set
     */
    public void setAirMass(double airMass) {
        this.airMass = airMass;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the chartId
     */
    public String getChartId() {
        return chartId;
    }

    /**
     * @param chartId the chartId to set
     */
    public void setChartId(String chartId) {
        this.chartId = chartId;
    }

    /**
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @param notes the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }


}
