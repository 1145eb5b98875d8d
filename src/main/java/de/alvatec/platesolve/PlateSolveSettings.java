/*
 * Plain settings bean for plate solving. It holds how the start point is found (object name, FITS
 * header coordinates or a manual centre), where the field of view comes from, and the catalog
 * limiting magnitude. The defaults select object-name lookup with an empty name, a centre of 0,0,
 * a field of view of 60 and a fixed limit of 15.
 */
package de.alvatec.platesolve;

public class PlateSolveSettings {
    private boolean         useObjectName = true;
    private boolean         useCoordFromFitsHeader = false;
    private boolean         useFOVFromFitsHeader = false;
    private double          centRA;
    private double          centDE;
    private int             imgFOV;
    private int             catLimMag = 15;
    /**
     * When true, PlateSolveHelper ignores catLimMag and uses 20, so catLimMag only matters while
     * this is false.
     */
    private boolean         catLimMagAuto = false;
    private String          objectName;
    
    /**
     * Sets defaults for the fields that get no value where they are declared.
     */
    public PlateSolveSettings() {
        centRA = 0.0;
        centDE = 0.0;
        imgFOV = 60;
        objectName = "";
    }

    public boolean isUseObjectName() {
        return useObjectName;
    }

    public void setUseObjectName(boolean useObjectName) {
        this.useObjectName = useObjectName;
    }

    public boolean isUseCoordFromFitsHeader() {
        return useCoordFromFitsHeader;
    }

    public void setUseCoordFromFitsHeader(boolean useCoordFromFitsHeader) {
        this.useCoordFromFitsHeader = useCoordFromFitsHeader;
    }

    public double getCentRA() {
        return centRA;
    }

    public void setCentRA(double centRA) {
        this.centRA = centRA;
    }

    public double getCentDE() {
        return centDE;
    }

    public void setCentDE(double centDE) {
        this.centDE = centDE;
    }

    public int getImgFOV() {
        return imgFOV;
    }

    public void setImgFOV(int imgFOV) {
        this.imgFOV = imgFOV;
    }

    public int getCatLimMag() {
        return catLimMag;
    }

    public void setCatLimMag(int catLimMag) {
        this.catLimMag = catLimMag;
    }

    public boolean isCatLimMagAuto() {
        return catLimMagAuto;
    }

    public void setCatLimMagAuto(boolean catLimMagAuto) {
        this.catLimMagAuto = catLimMagAuto;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public boolean isUseFOVFromFitsHeader() {
        return useFOVFromFitsHeader;
    }

    public void setUseFOVFromFitsHeader(boolean useFOVFromFitsHeader) {
        this.useFOVFromFitsHeader = useFOVFromFitsHeader;
    }
}
