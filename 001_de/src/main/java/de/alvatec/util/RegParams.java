/*
 * Holds one shared set of values for star detection, matching and image transformation, plus
 * window geometry and the last-used path, reached only through instance(). The first instance()
 * call runs the constructor, which sets hard-coded defaults and then lets loadProperties replace
 * each persisted field with the file's value or its own fallback. Callers then read and change
 * fields through the getters and setters, and every change stays in memory only. saveProperties
 * copies the persisted fields back into the same Properties object and rewrites the whole file.
 * Keys that were read from the file but are unknown to this class stay in props and so survive a
 * save.
 */
package de.alvatec.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings for star matching and window layout. They are read from "rentebex.properties" in the
 * working directory when the instance is first created. They are written back only by
 * saveProperties.
 */
public class RegParams {
    /**
     * Created lazily by instance() and never replaced afterwards, so every caller sees and changes
     * the same values.
     */
    private static RegParams theInstance = null;
    /**
     * Codes that transformMode holds. setTransformMode accepts any int without checking it against
     * these three.
     */
    public static final int TRANSFORM_LINEAR = 0;
    public static final int TRANSFORM_QUADRATIC = 1;
    public static final int TRANSFORM_CUBIC = 2;
    /**
     * Holds everything read from the file. saveProperties overwrites only the keys it knows, so
     * other keys are written back unchanged.
     */
    private Properties props;
    /**
     * The window size and position fields are stored under keys equal to their names. Each falls
     * back to 0 when its key is absent or when the file cannot be opened.
     */
    private int mainWinWidth;
    private int mainWinHeight;
    private int mainWinPosX;
    private int mainWinPosY;
    private int fcWinWidth;
    private int fcWinHeight;
    /**
     * Only this field has an initializer, and loadProperties also falls back to 100 for it.
     */
    private int maxNumStars = 100;
    /**
     * The file key has the same spelling as the field, "minBrighnessRatio". A file is read back
     * only if its keys match these strings exactly.
     */
    private double minBrighnessRatio;        
    private double maxBrighnessRatio;
    private int fwhmFactor;
    private int radius;
    private int transformMode;
    private int halfIntervall;
    private double angleTolerance;
    private double distanceRatioTolerance;
    private double brightnessRatioTolerance;
    private double matchRatio;
    private double triangleRadius;
    private int matchMinVotes;        
    private double matchMaxDist;
    private double matrixTolerance;
    private double matchPercentile;   
    private double matchHaltSigma;   
    private double matchNSigma;
    private double stdevPercentile;
    /**
     * The constructor does not set this, so it stays 0.0 if the file cannot be opened. The value
     * 2.5 applies only when the file loads without this key.
     */
    private double combineSigma;
    private boolean searchCenterDistance;
    private boolean searchOriginDistance;
    private boolean searchBrightness;
    private boolean sharpening;
    private boolean sameScale;
    /**
     * Persisted under the key "bicubicInterpolation", not under the field name.
     */
    private boolean bicubicInterpol;
    private boolean ignoreBlackBorder;
    /**
     * Stays null until the file loads; after that it holds the file's value or ".". While it is
     * null, saveProperties leaves any earlier "currentPath" entry in props unchanged.
     */
    private String currentPath;
    /**
     * Neither loaded nor saved, so it is 0 at the start of every run whatever was set before.
     */
    private int lastFileFilterType;

    /**
     * The defaults are set before loadProperties so they remain if the file cannot be opened. For
     * absent keys loadProperties uses its own fallbacks, which for sharpening and bicubicInterpol
     * are true rather than the false set here.
     */
    private RegParams() {
        this.mainWinPosX = this.mainWinPosY = 0;
        this.minBrighnessRatio = 0.6;
        this.maxBrighnessRatio = 0.8;
        this.fwhmFactor = 4;
        this.radius = 10;
        this.transformMode = TRANSFORM_LINEAR;
        this.halfIntervall = 75;
        this.angleTolerance = 0.05;
        this.distanceRatioTolerance = 0.05;
        this.brightnessRatioTolerance = 0.5;
        this.matchRatio = 0.9;
        this.triangleRadius = 0.002;
        this.matchMinVotes = 2;
        this.matchMaxDist = 50;
        this.matchPercentile = .35;
        this.matchHaltSigma = 1.0E-12;
        this.matchNSigma = 10.0;
        this.stdevPercentile = .6830;
        this.matrixTolerance = 1.0E-12;
        this.searchBrightness = true;
        this.searchOriginDistance = true;
        this.searchCenterDistance = true;
        this.sharpening = false;
        this.sameScale =  true;
        this.ignoreBlackBorder = true;
        this.bicubicInterpol = false;
        lastFileFilterType = 0;
        // props must exist before loadProperties calls load on it.
        props = new Properties();
        loadProperties();
    }

    /**
     * The first call builds and caches the instance, which includes reading the file. Later calls
     * return that same object without touching the file again.
     */
    public static RegParams instance() {
        if (RegParams.theInstance != null) return RegParams.theInstance;
        RegParams.theInstance = new RegParams();
        return RegParams.theInstance;
    }

    /**
     * Each value becomes text through StringBuffer.append, so booleans are written as "true" or
     * "false" and doubles in Double.toString form, for example "1.0E-12", which Double.parseDouble
     * reads back. I/O failures are logged through SLogger and not rethrown, so the caller gets no
     * signal whether the save worked.
     */
    public void saveProperties() {
        props.setProperty("mainWinWidth", new StringBuffer().append(mainWinWidth).toString() );
        props.setProperty("mainWinHeight", new StringBuffer().append(mainWinHeight).toString() );
        props.setProperty("mainWinPosX", new StringBuffer().append(mainWinPosX).toString() );
        props.setProperty("mainWinPosY", new StringBuffer().append(mainWinPosY).toString() );
        props.setProperty("fcWinWidth", new StringBuffer().append(fcWinWidth).toString() );
        props.setProperty("fcWinHeight", new StringBuffer().append(fcWinHeight).toString() );
        props.setProperty("minBrighnessRatio", new StringBuffer().append(minBrighnessRatio).toString() );
        props.setProperty("maxBrighnessRatio", new StringBuffer().append(maxBrighnessRatio).toString() );
        props.setProperty("maxNumStars", new StringBuffer().append(maxNumStars).toString() );
        props.setProperty("minBrighnessRatio", new StringBuffer().append(minBrighnessRatio).toString() );
        props.setProperty("fwhmFactor", new StringBuffer().append(fwhmFactor).toString() );
        props.setProperty("radius", new StringBuffer().append(radius).toString() );
        props.setProperty("transformMode", new StringBuffer().append(transformMode).toString() );
        props.setProperty("halfIntervall", new StringBuffer().append(halfIntervall).toString() );
        props.setProperty("angleTolerance", new StringBuffer().append(angleTolerance).toString() );
        props.setProperty("distanceRatioTolerance", new StringBuffer().append(distanceRatioTolerance).toString() );
        props.setProperty("brightnessRatioTolerance", new StringBuffer().append(brightnessRatioTolerance).toString() );
        props.setProperty("matchRatio", new StringBuffer().append(matchRatio).toString() );
        props.setProperty("triangleRadius", new StringBuffer().append(triangleRadius).toString() );
        props.setProperty("matchMinVotes", new StringBuffer().append(matchMinVotes).toString() );
        props.setProperty("matchMaxDist", new StringBuffer().append(matchMaxDist).toString() );
        props.setProperty("matchPercentile", new StringBuffer().append(matchPercentile).toString() );
        props.setProperty("matchHaltSigma", new StringBuffer().append(matchHaltSigma).toString() );
        props.setProperty("matchNSigma", new StringBuffer().append(matchNSigma).toString() );
        props.setProperty("stdevPercentile", new StringBuffer().append(stdevPercentile).toString() );
        props.setProperty("matrixTolerance", new StringBuffer().append(matrixTolerance).toString());
        props.setProperty("combineSigma", new StringBuffer().append(combineSigma).toString());
        props.setProperty("searchBrightness", new StringBuffer().append(searchBrightness).toString());
        props.setProperty("searchOriginDistance", new StringBuffer().append(searchOriginDistance).toString());
        props.setProperty("searchCenterDistance", new StringBuffer().append(searchCenterDistance).toString());
        props.setProperty("sharpening", new StringBuffer().append(sharpening).toString());
        props.setProperty("sameScale", new StringBuffer().append(sameScale).toString());
        props.setProperty("ignoreBlackBorder", new StringBuffer().append(ignoreBlackBorder).toString());
        props.setProperty("bicubicInterpolation", new StringBuffer().append(bicubicInterpol).toString());
        // Skipped while null because Properties.setProperty throws NullPointerException for a null
        // value.
        if (currentPath != null) props.setProperty("currentPath", new StringBuffer().append(currentPath).toString());
        try {
            // FileOutputStream truncates the existing file, so the file ends up holding exactly
            // what props contains.
            FileOutputStream os = new FileOutputStream("rentebex.properties");
            // A null comment argument means store writes only its timestamp comment line before
            // the entries.
            props.store(os, null);
            os.close();
        } catch (FileNotFoundException e) {
            SLogger.error(1, "Properties file not found");
        } catch (IOException e) {
            SLogger.error(1, "Problems writing properties file");
        }
    }

    /**
     * Called only from the constructor. A missing or unreadable file is logged and the
     * constructor's values stay. A value that is not a number makes parseInt or parseDouble throw
     * NumberFormatException, which is not caught here, so it leaves the constructor and instance()
     * without a stored object.
     */
    private void loadProperties() {
        try {
            FileInputStream is = new FileInputStream("rentebex.properties");
            props.load(is);
            is.close();
            // Each key is read in turn, and when it is absent a fallback is used. Most fallbacks
            // repeat the constructor's defaults; combineSigma, sharpening, bicubicInterpol and
            // currentPath differ.
            String tmp;
            tmp = props.getProperty("mainWinWidth");
            mainWinWidth = tmp != null ? Integer.parseInt(tmp) : 0;
            tmp = props.getProperty("mainWinHeight");
            mainWinHeight = tmp != null ? Integer.parseInt(tmp) : 0;
            tmp = props.getProperty("mainWinPosX");
            mainWinPosX = tmp != null ? Integer.parseInt(tmp) : 0;
            tmp = props.getProperty("mainWinPosY");
            mainWinPosY = tmp != null ? Integer.parseInt(tmp) : 0;
            tmp = props.getProperty("fcWinWidth");
            fcWinWidth = tmp != null ? Integer.parseInt(tmp) : 0;
            tmp = props.getProperty("fcWinHeight");
            fcWinHeight = tmp != null ? Integer.parseInt(tmp) : 0;
            tmp = props.getProperty("maxNumStars");
            maxNumStars = tmp != null ? Integer.parseInt(tmp) : 100;
            tmp = props.getProperty("minBrighnessRatio");
            minBrighnessRatio = tmp != null ? Double.parseDouble(tmp) : 0.6;
            tmp = props.getProperty("maxBrighnessRatio");
            maxBrighnessRatio = tmp != null ? Double.parseDouble(tmp) : 0.8;
            tmp = props.getProperty("fwhmFactor");
            fwhmFactor = tmp != null ? Integer.parseInt(tmp) : 4;
            tmp = props.getProperty("radius");
            radius = tmp != null ? Integer.parseInt(tmp) : 10;
            tmp = props.getProperty("transformMode");
            // Any integer found in the file is taken as is, even one that matches none of the
            // TRANSFORM_ constants.
            transformMode = tmp != null ? Integer.parseInt(tmp) : RegParams.TRANSFORM_LINEAR;
            tmp = props.getProperty("halfIntervall");
            halfIntervall = tmp != null ? Integer.parseInt(tmp) : 75;
            tmp = props.getProperty("angleTolerance");
            angleTolerance = tmp != null ? Double.parseDouble(tmp) : 0.05;
            tmp = props.getProperty("distanceRatioTolerance");
            distanceRatioTolerance = tmp != null ? Double.parseDouble(tmp) : 0.05;
            tmp = props.getProperty("brightnessRatioTolerance");
            brightnessRatioTolerance = tmp != null ? Double.parseDouble(tmp) : 0.5;
            tmp = props.getProperty("matchRatio");
            matchRatio = tmp != null ? Double.parseDouble(tmp) : 0.9;
            tmp = props.getProperty("triangleRadius");
            triangleRadius = tmp != null ? Double.parseDouble(tmp) : 0.002;
            tmp = props.getProperty("matchMinVotes");
            matchMinVotes = tmp != null ? Integer.parseInt(tmp) : 2;
            tmp = props.getProperty("matchMaxDist");
            matchMaxDist = tmp != null ? Double.parseDouble(tmp) : 50.0;
            tmp = props.getProperty("matchPercentile");
            matchPercentile = tmp != null ? Double.parseDouble(tmp) : .35;
            tmp = props.getProperty("matchHaltSigma");
            matchHaltSigma = tmp != null ? Double.parseDouble(tmp) : 1.0E-12;
            tmp = props.getProperty("matchNSigma");
            matchNSigma = tmp != null ? Double.parseDouble(tmp) : 10.0;
            tmp = props.getProperty("stdevPercentile");
            stdevPercentile = tmp != null ? Double.parseDouble(tmp) : .6830;
            tmp = props.getProperty("matrixTolerance");
            matrixTolerance = tmp != null ? Double.parseDouble(tmp) : 1.0E-12;
            tmp = props.getProperty("combineSigma");
            combineSigma = tmp != null ? Double.parseDouble(tmp) : 2.5;
            tmp = props.getProperty("searchBrightness");
            // Boolean.parseBoolean yields true only for "true" in any letter case. A misspelled
            // value therefore reads as false instead of falling back to true.
            searchBrightness = tmp != null ? Boolean.parseBoolean(tmp) : true;
            tmp = props.getProperty("searchOriginDistance");
            searchOriginDistance = tmp != null ? Boolean.parseBoolean(tmp) : true;
            tmp = props.getProperty("searchCenterDistance");
            searchCenterDistance = tmp != null ? Boolean.parseBoolean(tmp) : true;
            tmp = props.getProperty("sharpening");
            sharpening = tmp != null ? Boolean.parseBoolean(tmp) : true;
            tmp = props.getProperty("sameScale");
            sameScale = tmp != null ? Boolean.parseBoolean(tmp) : true;
            tmp = props.getProperty("ignoreBlackBorder");
            ignoreBlackBorder = tmp != null ? Boolean.parseBoolean(tmp) : true;
            tmp = props.getProperty("bicubicInterpolation");
            bicubicInterpol = tmp != null ? Boolean.parseBoolean(tmp) : true;
            tmp = props.getProperty("currentPath");
            // The default is "." when the key is absent, so once the file has loaded,
            // getCurrentPath returns a non-null value.
            currentPath = tmp != null ? tmp : ".";
        } catch (FileNotFoundException e) {
            SLogger.error(1, "Properties file not found");
        } catch (IOException e) {
            SLogger.error(1, "Problems reading properties file");
        }
    }

    public double getAngleTolerance() {
        return angleTolerance;
    }

    /**
     * This and the setters below change only the in-memory value, with no range check. A change
     * reaches the file only when saveProperties runs later.
     */
    public void setAngleTolerance(double angleTolerance) {
        this.angleTolerance = angleTolerance;
    }

  
    public double getMinBrighnessRatio() {
        return minBrighnessRatio;
    }

    /**
     * Nothing checks the value against maxBrighnessRatio, so a minimum above the maximum is
     * accepted.
     */
    public void setMinBrighnessRatio(double brighnessRatio) {
        this.minBrighnessRatio = brighnessRatio;
    }

    
    public double getBrightnessRatioTolerance() {
        return brightnessRatioTolerance;
    }
    public void setBrightnessRatioTolerance(double brightnessRatioTolerance) {
        this.brightnessRatioTolerance = brightnessRatioTolerance;
    }
    public double getDistanceRatioTolerance() {
        return distanceRatioTolerance;
    }
    public void setDistanceRatioTolerance(double distanceRatioTolerance) {
        this.distanceRatioTolerance = distanceRatioTolerance;
    }

    public int getFwhmFactor()
    {
        return fwhmFactor;
    }

    public void setFwhmFactor( int fwhmFactor ) {
        this.fwhmFactor = fwhmFactor;
    }

    public int getMaxNumStars() {
        return maxNumStars;
    }

    /**
     * Any int is stored, including zero or a negative number.
     */
    public void setMaxNumStars(int maxNumStars) {
        this.maxNumStars = maxNumStars;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean getSearchBrightness() {
        return searchBrightness;
    }

    public void setSearchBrightness(boolean searchBrightness) {
        this.searchBrightness = searchBrightness;
    }

    public boolean getSearchCenterDistance() {
        return searchCenterDistance;
    }

    public void setSearchCenterDistance(boolean searchCenterDistance) {
        this.searchCenterDistance = searchCenterDistance;
    }

    
    public boolean getSearchOriginDistance() {
        return searchOriginDistance;
    }
    public void setSearchOriginDistance(boolean searchOriginDistance) {
        this.searchOriginDistance = searchOriginDistance;
    }

    
    public int getHalfIntervall() {
        return halfIntervall;
    }
    public void setHalfIntervall(int halfIntervall) {
        this.halfIntervall = halfIntervall;
    }

    public boolean getSharpening() {
        return sharpening;
    }

    public void setSharpening(boolean sharpening) {
        this.sharpening = sharpening;
    }

    public boolean getSameScale() {
        return sameScale;
    }

    public void setSameScale(boolean sameScale) {
        this.sameScale = sameScale;
    }
    public double getMatchRatio() {
        return matchRatio;
    }
    public void setMatchRatio(double matchRatio) {
        this.matchRatio = matchRatio;
    }
    public double getTriangleRadius() {
        return triangleRadius;
    }
    public void setTriangleRadius(double triangleRadius) {
        this.triangleRadius = triangleRadius;
    }
    public int getMatchMinVotes() {
        return matchMinVotes;
    }
    public void setMatchMinVotes(int matchMinVotes) {
        this.matchMinVotes = matchMinVotes;
    }
    public double getMatrixTolerance() {
        return matrixTolerance;
    }
    public void setMatrixTolerance(double matrixTolerance) {
        this.matrixTolerance = matrixTolerance;
    }
    public int getTransformMode() {
        return transformMode;
    }
    /**
     * The value is stored unchecked; the read side expects one of TRANSFORM_LINEAR,
     * TRANSFORM_QUADRATIC or TRANSFORM_CUBIC.
     */
    public void setTransformMode(int transformMode) {
        this.transformMode = transformMode;
    }

    public double getMatchMaxDist() {
        return matchMaxDist;
    }

    public void setMatchMaxDist(double matchMaxDist) {
        this.matchMaxDist = matchMaxDist;
    }

    public double getMatchPercentile() {
        return matchPercentile;
    }
    public void setMatchPercentile(double matchPercentile) {
        this.matchPercentile = matchPercentile;
    }
    public double getMatchHaltSigma() {
        return matchHaltSigma;
    }
    public void setMatchHaltSigma(double matchHaltSigma) {
        this.matchHaltSigma = matchHaltSigma;
    }
    public double getMatchNSigma() {
        return matchNSigma;
    }
    public void setMatchNSigma(double matchNSigma) {
        this.matchNSigma = matchNSigma;
    }
    public double getStdevPercentile() {
        return stdevPercentile;
    }
    public void setStdevPercentile(double stdevPercentile) {
        this.stdevPercentile = stdevPercentile;
    }
    /**
     * Returns null if the properties file could not be opened during construction.
     */
    public String getCurrentPath() {
        return currentPath;
    }
    /**
     * A null set here is not written by saveProperties, so the earlier saved path remains in the
     * file.
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }
    public void setIgnoreBlackBorder(boolean ignoreBlackBorder) {
        this.ignoreBlackBorder = ignoreBlackBorder;
    }
    public boolean getIgnoreBlackBorder() {
        return ignoreBlackBorder;
    }
    public boolean getBicubicInterpol() {
        return bicubicInterpol;
    }
    public void setBicubicInterpol(boolean bicubicInterpol) {
        this.bicubicInterpol = bicubicInterpol;
    }
    public int getLastFileFilterType() {
        return lastFileFilterType;
    }
    /**
     * Lasts only for the current run, because neither loadProperties nor saveProperties handles
     * this field.
     */
    public void setLastFileFilterType(int lastFileFilterType) {
        this.lastFileFilterType = lastFileFilterType;
    }

    /**
     * Returns 0.0 when the file was missing at startup and no setter has run since.
     */
    public double getCombineSigma() {
        return combineSigma;
    }
    public void setCombineSigma(double combineSigma) {
        this.combineSigma = combineSigma;
    }

    public int getMainWinHeight() {
        return mainWinHeight;
    }
    public void setMainWinHeight(int mainWinHeight) {
        this.mainWinHeight = mainWinHeight;
    }
    public int getMainWinWidth() {
        return mainWinWidth;
    }
    public void setMainWinWidth(int mainWinWidth) {
        this.mainWinWidth = mainWinWidth;
    }
    public int getMainWinPosX() {
        return mainWinPosX;
    }
    public void setMainWinPosX(int mainWinPosX) {
        this.mainWinPosX = mainWinPosX;
    }
    public int getMainWinPosY() {
        return mainWinPosY;
    }
    public void setMainWinPosY(int mainWinPosY) {
        this.mainWinPosY = mainWinPosY;
    }
    
    public int getFcWinHeight() {
        return fcWinHeight;
    }
    public void setFcWinHeight(int fcWinHeight) {
        this.fcWinHeight = fcWinHeight;
    }
    public int getFcWinWidth() {
        return fcWinWidth;
    }
    public void setFcWinWidth(int fcWinWidth) {
        this.fcWinWidth = fcWinWidth;
    }
    /**
     * Written under the key "maxBrighnessRatio" and read back with the fallback 0.8.
     */
    public double getMaxBrighnessRatio() {
        return maxBrighnessRatio;
    }
    public void setMaxBrighnessRatio(double maxBrighnessRatio) {
        this.maxBrighnessRatio = maxBrighnessRatio;
    }
}
