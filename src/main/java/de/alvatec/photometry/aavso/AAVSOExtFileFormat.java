/*
 * Turns per-image star measurements into observation records and writes them as a text file of "#"
 * header lines followed by one delimited row per record. The constructor walks each star list,
 * splits it by star type, and makes one record per variable star; the comparison and check columns
 * come from the reference and check stars of that same list. Records can also be added with addObs
 * or replaced with setObsList. writeToFile then writes the header from obscode, software,
 * delimiter, date and obsType, followed by the rows in list order.
 */
package de.alvatec.photometry.aavso;

import de.alvatec.catalog.CatalogStar;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.match.Star;
import de.alvatec.match.StarType;
import de.alvatec.photometry.settings.PhotometricSettings;
import de.alvatec.util.JulianDate;
import de.alvatec.util.SLogger;
import de.alvatec.util.Version;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AAVSOExtFileFormat {

    private String type = "Extended";
    private String obscode;
    /**
     * Default value of the SOFTWARE header: the program name plus the current version string.
     */
    private String software = "Rentebex "+Version.getVersionStr();
    /**
     * Placed between every column and substituted for ";" in the column header line, so changing
     * it changes the whole file consistently.
     */
    private String delimiter = ";";
    private DateType date = DateType.JD;
    private ObsType obsType;

    /**
     * Rows are written in insertion order; the constructor appends first and addObs appends after
     * those.
     */
    private List<ObsData> obsList = new ArrayList<ObsData>();

    public AAVSOExtFileFormat(){}

    /**
     * Precondition: any star list holding a variable star must also hold at least one reference
     * star, or ref.get(0) throws IndexOutOfBoundsException; lists without variables add nothing.
     */
    public AAVSOExtFileFormat(PhotometricSettings photoSettings, List<List<CatalogStar>> measurementData){
        this();
        this.setObscode(photoSettings.getObscode());
        this.setObsType(photoSettings.getObstype());
        for (List<CatalogStar> starList : measurementData){
            List<CatalogStar> vari = extractStarTypes(starList,StarType.TYPE_VARIABLE);
            List<CatalogStar> ref = extractStarTypes(starList, StarType.TYPE_REFERENCE);
            List<CatalogStar> chk = extractStarTypes(starList, StarType.TYPE_CHECK);
            for (Star star : vari){
                ObsData obsData = new ObsData();
                obsData.setStarId(star.getPhotometricData().getLabel());
                // The date is stored as text by concatenating the Julian date computed from the
                // measurement timestamp.
                obsData.setDate(""+JulianDate.getJD(star.getPhotometricData().getTimeStamp()));
                obsData.setAirMass(star.getPhotometricData().getAirMass());
                obsData.setMagnitude(star.getPhotometricData().appMag);
                obsData.setFilter(photoSettings.getFilter());
                // Two or more reference stars give the name ENSEMBLE and a NaN magnitude; exactly
                // one gives its label and apparent magnitude, e.g. three references give ENSEMBLE.
                obsData.setCompStarName((ref.size() > 1) ? "ENSEMBLE" : ref.get(0).getPhotometricData().getLabel());
                obsData.setCompInstrMag((ref.size() > 1) ? Double.NaN : ref.get(0).getPhotometricData().getAppMag());
                // No check star gives the name na, which writeToFile tests to write na in the KMAG
                // column.
                if (chk.size() < 1){
                    obsData.setChkStarName("na");
                    obsData.setChkInstrMag(Double.NaN);
                }
                else {
                    obsData.setChkStarName((chk.size() > 1) ? "ENSEMBLE" : chk.get(0).getPhotometricData().getLabel());
                    obsData.setChkInstrMag((chk.size() > 1) ? Double.NaN : chk.get(0).getPhotometricData().getAppMag());
                }
                obsData.setChartId(photoSettings.getChartId());
                obsData.setNotes(photoSettings.getNotes());
                this.obsList.add(obsData);
            }
        }
    }

    /**
     * Write AAVSO data to file in AAVSO extended format.
     * 
     * @param file the target file
     * @throws IOException 
     */
    public void writeToFile(File file) throws IOException {
        // getCanonicalPath can throw IOException before the file is opened.
        SLogger.log("Write AAVSO to file, filename="+file.getCanonicalPath());
        // Creates or truncates the target file, using the platform default character set.
        FileWriter fw = new FileWriter(file);
        BufferedWriter bw = new BufferedWriter(fw);
        try {
        bw.write("#TYPE=EXTENDED\n");
        bw.write("#OBSCODE="+this.obscode+"\n");
        bw.write("#SOFTWARE="+this.software+"\n");
        bw.write("#DELIM="+this.delimiter+"\n");
        bw.write("#DATE="+this.date.getName()+"\n");
        bw.write("#OBSTYPE="+this.obsType.getName()+"\n");
        // Fifteen column names; their ";" separators are replaced so the header uses the same
        // delimiter as the data rows.
        bw.write("#NAME;DATE;MAG;MERR;FILT;TRANS;MTYPE;CNAME;CMAG;KNAME;KMAG;AMASS;GROUP;CHART;NOTES\n".replace(";", this.delimiter));
        for (ObsData obsData : this.obsList){
            bw.write(obsData.getStarId()+this.delimiter);
            bw.write(obsData.getDate()+this.delimiter);
            bw.write(GuiHelper.formatDoubleAAVSO(obsData.getMagnitude())+this.delimiter);
            // MERR, TRANS and MTYPE are written as fixed values, whatever magError, transformed
            // and magType hold in the record.
            bw.write("na" + this.delimiter);
            // Concatenation uses the enum's toString, which Filter does not override, so the
            // constant name such as V is written, not the display name.
            bw.write(obsData.getFilter()+this.delimiter);
            bw.write("NO" + this.delimiter);
            bw.write("STD" + this.delimiter);
            bw.write(obsData.getCompStarName()+this.delimiter);
            // ENSEMBLE entries carry a NaN magnitude, so na is written instead; the name must be
            // non-null for equals.
            if (obsData.getCompStarName().equals("ENSEMBLE"))
                bw.write("na" + this.delimiter);
            else
                bw.write(GuiHelper.formatDoubleAAVSO(obsData.getCompInstrMag())+this.delimiter);
            bw.write(obsData.getChkStarName()+this.delimiter);
            if (obsData.getChkStarName().equals("na"))
                bw.write("na" + this.delimiter);
            else
                bw.write(GuiHelper.formatDoubleAAVSO(obsData.getChkInstrMag())+this.delimiter);
            // An air mass of zero or below, including the unset default 0.0, is written as na.
            if (obsData.getAirMass() > 0.0)
                bw.write(GuiHelper.formatDoubleAAVSO(obsData.getAirMass())+this.delimiter);
            else
                bw.write("na" + this.delimiter);
            // GROUP is always 1, whatever groupId holds.
            bw.write("1" + this.delimiter);
            bw.write(obsData.getChartId()+this.delimiter);
            // Null or empty notes become na, so the last column is never blank.
            if (obsData.getNotes() != null && obsData.getNotes().length() > 0)
                bw.write(obsData.getNotes());
            else
                bw.write("na");
            // Rows end with "\n" regardless of platform.
            bw.write("\n");
        }
        } finally {
        // Closing the buffered writer flushes its pending rows into fw; both closes run even if a
        // write throws.
        bw.close();
        fw.close();
        }
        // Reached only when every write succeeded, since exceptions propagate past the finally
        // block.
        SLogger.log("Write AAVSO to file finished.");
    }
    
    /**
     * @param starList
     * @param type
     * @return List of CatalogStars with StarType type.
     */
    private List<CatalogStar> extractStarTypes(List<CatalogStar> starList, StarType type){
        List<CatalogStar> list = new ArrayList<CatalogStar>();
        for (CatalogStar star : starList){
            // Keeps the input order; enum constants compare by identity.
            if (star.getPhotometricData().getType() == type)
                list.add(star);
        }
        return list;
    }
    
    public void addObs(ObsData obsData){
        this.obsList.add(obsData);
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * @return the obscode
     */
    public String getObscode() {
        return obscode;
    }
    /**
     * @param obscode the obscode to set
     */
    public void setObscode(String obscode) {
        this.obscode = obscode;
    }
    /**
     * @return the software
     */
    public String getSoftware() {
        return software;
    }
    /**
     * @param software the software to set
     */
    public void setSoftware(String software) {
        this.software = software;
    }
    /**
     * @return the delimiter
     */
    public String getDelimiter() {
        return delimiter;
    }
    /**
     * @param delimiter the delimiter to set
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
    /**
     * @return the date
     */
    public DateType getDate() {
        return date;
    }
    /**
     * @param date the date to set
     */
    public void setDate(DateType date) {
        this.date = date;
    }
    /**
     * @return the obsType
     */
    public ObsType getObsType() {
        return obsType;
    }
    /**
     * @param obsType the obsType to set
     */
    public void setObsType(ObsType obsType) {
        this.obsType = obsType;
    }
    /**
     * @return the obsList
     */
    public List<ObsData> getObsList() {
        // Returns the live list, so changes made through it affect what writeToFile writes.
        return obsList;
    }
    /**
     * @param obsList the obsList to set
     */
    public void setObsList(List<ObsData> obsList) {
        // Replaces the list reference; later addObs calls modify the list that was passed in.
        this.obsList = obsList;
    }
}
