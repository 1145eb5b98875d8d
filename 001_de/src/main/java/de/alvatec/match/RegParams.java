package de.alvatec.match;

import de.alvatec.util.SLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Process-wide settings for star detection and matching. There is one instance, obtained through
 * instance(), and it is persisted to the file rentebex.properties in the process working directory.
 */
public class RegParams {

	/**
	 * general parameters default values
	 */
	public static final int		TRANSFORM_LINEAR 	=	0;
	public static final int		TRANSFORM_QUADRATIC 	=	1;
	public static final int		TRANSFORM_CUBIC 	=	2;
	/**
	 * Created on the first call to instance(), which also reads the file. Every later call returns
	 * the same object.
	 */
	private static RegParams theInstance;
	private Properties props;
	private int						maxNumStars = 100;
	private double				brighnessRatio   = 0.6;
	private int						fwhmFactor = 4;
	private int						radius	= 10;
	private int 					transformMode = TRANSFORM_LINEAR;
	private int						halfIntervall = 75;
	private double 				angleTolerance	=0.05;
	private double 				distanceRatioTolerance = 0.05;
	private double 				brightnessRatioTolerance = 0.5;
	private double 				matchRatio   = 0.9;
	private double 				triangleRadius		=0.002;
	private int						matchMinVotes	=	2;
	private double 				matchMaxDist = 50;
	private double 				matrixTolerance = 1.0e-12;
	private double				matchPercentile = 0.35;
	private double				matchHaltSigma = 1.0e-12; 
	private double				matchNSigma = 10.0;
	private double				stdevPercentile = 0.683;
	/**
	 * Stays 0.0 when the properties file is absent. The value 2.5 applies only when the file
	 * exists but has no combineSigma key.
	 */
	private double				combineSigma;
	
	private boolean				searchCenterDistance;
	private boolean				searchOriginDistance;
	private boolean				searchBrightness;
	private boolean				sharpening;
	private boolean				sameScale;
	private boolean				bicubicInterpol;
	private boolean				ignoreBlackBorder;
	/**
	 * Null when the file is absent, and "." when the file exists but has no currentPath key.
	 */
	private String				currentPath;
	/**
	 * Neither saved nor loaded, so it is 0 at every start.
	 */
	private int						lastFileFilterType;
	
	/**
	 * These values hold only when rentebex.properties is missing. When the file exists,
	 * loadProperties replaces every persisted field and uses its own fallback for absent keys. For
	 * sharpening and bicubicInterpol that fallback is true, not false.
	 */
	private RegParams() {
		matrixTolerance = 1.0e-12;
		sharpening = false;
		bicubicInterpol = false;
		sameScale = true;
		searchBrightness = true;
		searchOriginDistance = true;
		searchCenterDistance = true;
		ignoreBlackBorder = true;
		lastFileFilterType = 0;
		// Must exist before loadProperties, which loads into it. saveProperties later writes into
		// the same object, so keys read from the file but not handled here are written back
		// unchanged.
		props = new Properties();
		loadProperties();
	}
	public static RegParams instance() {
		if (theInstance != null) {
			return theInstance;
		}
		theInstance = new RegParams();
		return theInstance;
	}

	/**
	 * Writes every persisted field and overwrites the file. Key names must stay in step with
	 * loadProperties: brighnessRatio is stored as minBrighnessRatio and bicubicInterpol as
	 * bicubicInterpolation. Failures are logged, not thrown.
	 */
	public void saveProperties() {
		props.setProperty("maxNumStars", (new StringBuffer()).append(maxNumStars).toString());
		props.setProperty("minBrighnessRatio", (new StringBuffer()).append(brighnessRatio).toString());
		props.setProperty("fwhmFactor", (new StringBuffer()).append(fwhmFactor).toString());
		props.setProperty("radius", (new StringBuffer()).append(radius).toString());
		props.setProperty("transformMode", (new StringBuffer()).append(transformMode).toString());
		props.setProperty("halfIntervall", (new StringBuffer()).append(halfIntervall).toString());
		// Doubles are written with Double.toString, which parseDouble reads back to the same
		// value. For example, 1.0e-12 is written as 1.0E-12.
		props.setProperty("angleTolerance", (new StringBuffer()).append(angleTolerance).toString());
		props.setProperty("distanceRatioTolerance", (new StringBuffer()).append(distanceRatioTolerance).toString());
		props.setProperty("brightnessRatioTolerance", (new StringBuffer()).append(brightnessRatioTolerance).toString());
		props.setProperty("matchRatio", (new StringBuffer()).append(matchRatio).toString());
		props.setProperty("triangleRadius", (new StringBuffer()).append(triangleRadius).toString());
		props.setProperty("matchMinVotes", (new StringBuffer()).append(matchMinVotes).toString());
		props.setProperty("matchMaxDist", (new StringBuffer()).append(matchMaxDist).toString());
		props.setProperty("matchPercentile", (new StringBuffer()).append(matchPercentile).toString());
		props.setProperty("matchHaltSigma", (new StringBuffer()).append(matchHaltSigma).toString());
		props.setProperty("matchNSigma", (new StringBuffer()).append(matchNSigma).toString());
		props.setProperty("stdevPercentile", (new StringBuffer()).append(stdevPercentile).toString());
		props.setProperty("matrixTolerance", (new StringBuffer()).append(matrixTolerance).toString());
		props.setProperty("combineSigma", (new StringBuffer()).append(combineSigma).toString());
		props.setProperty("searchBrightness", (new StringBuffer()).append(searchBrightness).toString());
		props.setProperty("searchOriginDistance", (new StringBuffer()).append(searchOriginDistance).toString());
		props.setProperty("searchCenterDistance", (new StringBuffer()).append(searchCenterDistance).toString());
		props.setProperty("sharpening", (new StringBuffer()).append(sharpening).toString());
		props.setProperty("sameScale", (new StringBuffer()).append(sameScale).toString());
		props.setProperty("ignoreBlackBorder", (new StringBuffer()).append(ignoreBlackBorder).toString());
		props.setProperty("bicubicInterpolation", (new StringBuffer()).append(bicubicInterpol).toString());
		// A null currentPath is appended as the text null, and a later load returns that text.
		props.setProperty("currentPath", (new StringBuffer()).append(currentPath).toString());
		try {
			// The name is relative, so the file is written to the working directory of the
			// process.
			FileOutputStream os = new FileOutputStream("rentebex.properties");
			try {
				props.store(os, null);
			} finally {
				os.close();
			}
		} catch (FileNotFoundException e) {
			SLogger.error(1, "Properties file not found");
		} catch (IOException e) {
			SLogger.error(1, "Problems writing properties file");
		}
	}
	
	/**
	 * Reads rentebex.properties into props and copies each key into its field. A missing file or a
	 * read error is logged, and the fields keep their initial values. A malformed number throws
	 * NumberFormatException, which is not caught here. It escapes the constructor and instance(),
	 * so no instance is stored.
	 */
	private void loadProperties() {
		try {
			FileInputStream is = new FileInputStream("rentebex.properties");
			try {
				props.load(is);
			} finally {
				is.close();
			}
			String tmp = props.getProperty("maxNumStars");
			// Integer keys must hold whole numbers; for example, "100.0" makes parseInt throw.
			maxNumStars = tmp != null ? Integer.parseInt(tmp) : 100;
			tmp = props.getProperty("minBrighnessRatio");
			brighnessRatio = tmp != null ? Double.parseDouble(tmp) : 0.6;
			tmp = props.getProperty("fwhmFactor");
			fwhmFactor = tmp != null ? Integer.parseInt(tmp) : 4;
			tmp = props.getProperty("radius");
			radius = tmp != null ? Integer.parseInt(tmp) : 10;
			tmp = props.getProperty("transformMode");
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
			matchMaxDist = tmp != null ? Double.parseDouble(tmp) : 50;
			tmp = props.getProperty("matchPercentile");
			matchPercentile = tmp != null ? Double.parseDouble(tmp) : 0.35;
			tmp = props.getProperty("matchHaltSigma");
			matchHaltSigma = tmp != null ? Double.parseDouble(tmp) : 1.0e-12;
			tmp = props.getProperty("matchNSigma");
			matchNSigma = tmp != null ? Double.parseDouble(tmp) : 10;
			tmp = props.getProperty("stdevPercentile");
			stdevPercentile = tmp != null ? Double.parseDouble(tmp) : 0.683;
			tmp = props.getProperty("matrixTolerance");
			matrixTolerance = tmp != null ? Double.parseDouble(tmp) : 1.0e-12;
			tmp = props.getProperty("combineSigma");
			combineSigma = tmp != null ? Double.parseDouble(tmp) : 2.5;
			tmp = props.getProperty("searchBrightness");
			// parseBoolean gives true only for "true" in any letter case. Any other text,
			// including "yes" or "1", gives false.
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
			currentPath = tmp != null ? tmp : ".";
		} catch (FileNotFoundException e) {
			SLogger.error(1, "Properties file not found");
		} catch (IOException e) {
			SLogger.error(1, "Problems reading properties file");
		}
	}
	/**
	 * @return the angle
	 */
	public double getAngleTolerance() {
		return angleTolerance;
	}
	/**
	 * @param angle the angle to set
	 */
	public void setAngleTolerance(double angle) {
		this.angleTolerance = angle;
	}
	/**
	 * @return the brighnessRatio
	 */
	public double getBrighnessRatio() {
		return brighnessRatio;
	}
	/**
	 * @param brighnessRatio the brighnessRatio to set
	 */
	public void setBrighnessRatio(double brighnessRatio) {
		this.brighnessRatio = brighnessRatio;
	}
	/**
	 * @return the brightnessRatioTolerance
	 */
	public double getBrightnessRatioTolerance() {
		return brightnessRatioTolerance;
	}
	/**
	 * @param brightnessRatioTolerance the brightnessRatioTolerance to set
	 */
	public void setBrightnessRatioTolerance(double brightnessRatioTolerance) {
		this.brightnessRatioTolerance = brightnessRatioTolerance;
	}
	/**
	 * @return the distanceRatioTolerance
	 */
	public double getDistanceRatioTolerance() {
		return distanceRatioTolerance;
	}
	/**
	 * @param distanceRatioTolerance the distanceRatioTolerance to set
	 */
	public void setDistanceRatioTolerance(double distanceRatioTolerance) {
		this.distanceRatioTolerance = distanceRatioTolerance;
	}
	/**
	 * @return the fwhmFactor
	 */
	public int getFwhmFactor() {
		return fwhmFactor;
	}
	/**
	 * @param fwhmFactor the fwhmFactor to set
	 */
	public void setFwhmFactor(int fwhmFactor) {
		this.fwhmFactor = fwhmFactor;
	}
	/**
	 * @return the maxNumStars
	 */
	public int getMaxNumStars() {
		return maxNumStars;
	}
	/**
	 * @param maxNumStars the maxNumStars to set
	 */
	public void setMaxNumStars(int maxNumStars) {
		this.maxNumStars = maxNumStars;
	}
	/**
	 * @return the radius
	 */
	public int getRadius() {
		return radius;
	}
	/**
	 * @param radius the radius to set
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}
	/**
	 * @return the searchBrightness
	 */
	public boolean getSearchBrightness() {
		return searchBrightness;
	}
	/**
	 * @param searchBrightness the searchBrightness to set
	 */
	public void setSearchBrightness(boolean searchBrightness) {
		this.searchBrightness = searchBrightness;
	}
	/**
	 * @return the searchCenterDistance
	 */
	public boolean getSearchCenterDistance() {
		return searchCenterDistance;
	}
	/**
	 * @param searchCenterDistance the searchCenterDistance to set
	 */
	public void setSearchCenterDistance(boolean searchCenterDistance) {
		this.searchCenterDistance = searchCenterDistance;
	}
	/**
	 * @return the searchOriginDistance
	 */
	public boolean getSearchOriginDistance() {
		return searchOriginDistance;
	}
	/**
	 * @param searchOriginDistance the searchOriginDistance to set
	 */
	public void setSearchOriginDistance(boolean searchOriginDistance) {
		this.searchOriginDistance = searchOriginDistance;
	}
	/**
	 * @return the halfIntervall
	 */
	public int getHalfIntervall() {
		return halfIntervall;
	}
	/**
	 * @param halfIntervall the halfIntervall to set
	 */
	public void setHalfIntervall(int halfIntervall) {
		this.halfIntervall = halfIntervall;
	}
	/**
	 * @return the sharpening
	 */
	public boolean getSharpening() {
		return sharpening;
	}
	/**
	 * @param sharpening the sharpening to set
	 */
	public void setSharpening(boolean sharpening) {
		this.sharpening = sharpening;
	}
	/**
	 * @return the sameScale
	 */
	public boolean getSameScale() {
		return sameScale;
	}
	/**
	 * @param sameScale the sameScale to set
	 */
	public void setSameScale(boolean sameScale) {
		this.sameScale = sameScale;
	}
	/**
	 * @return the matchRatio
	 */
	public double getMatchRatio() {
		return matchRatio;
	}
	/**
	 * @param matchRatio the matchRatio to set
	 */
	public void setMatchRatio(double matchRatio) {
		this.matchRatio = matchRatio;
	}
	/**
	 * @return the triangleRadius
	 */
	public double getTriangleRadius() {
		return triangleRadius;
	}
	/**
	 * @param triangleRadius the triangleRadius to set
	 */
	public void setTriangleRadius(double triangleRadius) {
		this.triangleRadius = triangleRadius;
	}
	/**
	 * @return the matchMinVotes
	 */
	public int getMatchMinVotes() {
		return matchMinVotes;
	}
	/**
	 * @param matchMinVotes the matchMinVotes to set
	 */
	public void setMatchMinVotes(int matchMinVotes) {
		this.matchMinVotes = matchMinVotes;
	}
	/**
	 * @return the matrixTolerance
	 */
	public double getMatrixTolerance() {
		return matrixTolerance;
	}
	/**
	 * @param matrixTolerance the matrixTolerance to set
	 */
	public void setMatrixTolerance(double matrixTolerance) {
		this.matrixTolerance = matrixTolerance;
	}
	/**
	 * @return the transformMode
	 */
	public int getTransformMode() {
		return transformMode;
	}
	/**
	 * @param transformMode the transformMode to set
	 */
	public void setTransformMode(int transformMode) {
		this.transformMode = transformMode;
	}
	/**
	 * @return the matchMaxDist
	 */
	public double getMatchMaxDist() {
		return matchMaxDist;
	}
	/**
	 * @param matchMaxDist the matchMaxDist to set
	 */
	public void setMatchMaxDist(double matchMaxDist) {
		this.matchMaxDist = matchMaxDist;
	}
	/**
	 * @return the matchPercentile
	 */
	public double getMatchPercentile() {
		return matchPercentile;
	}
	/**
	 * @param matchPercentile the matchPercentile to set
	 */
	public void setMatchPercentile(double matchPercentile) {
		this.matchPercentile = matchPercentile;
	}
	/**
	 * @return the matchHaltSigma
	 */
	public double getMatchHaltSigma() {
		return matchHaltSigma;
	}
	/**
	 * @param matchHaltSigma the matchHaltSigma to set
	 */
	public void setMatchHaltSigma(double matchHaltSigma) {
		this.matchHaltSigma = matchHaltSigma;
	}
	/**
	 * @return the matchNSigma
	 */
	public double getMatchNSigma() {
		return matchNSigma;
	}
	/**
	 * @param matchNSigma the matchNSigma to set
	 */
	public void setMatchNSigma(double matchNSigma) {
		this.matchNSigma = matchNSigma;
	}
	/**
	 * @return the stdevPercentile
	 */
	public double getStdevPercentile() {
		return stdevPercentile;
	}
	/**
	 * @param stdevPercentile the stdevPercentile to set
	 */
	public void setStdevPercentile(double stdevPercentile) {
		this.stdevPercentile = stdevPercentile;
	}
	/**
	 * @return the currentPath
	 */
	public String getCurrentPath() {
		return currentPath;
	}
	/**
	 * @param currentPath the currentPath to set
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
	public void setLastFileFilterType(int lastFileFilterType) {
		this.lastFileFilterType = lastFileFilterType;
	}
	public double getCombineSigma() {
		return combineSigma;
	}
	public void setCombineSigma(double combineSigma) {
		this.combineSigma = combineSigma;
	}
}
