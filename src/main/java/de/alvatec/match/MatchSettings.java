package de.alvatec.match;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Matching parameters with their defaults. The getter/setter pairs are the values exchanged
 * through javax.xml.bind. The mode constants are marked XmlTransient.
 */
public class MatchSettings
{
    /**
     * These are the allowed values of transformMode.
     */
    @XmlTransient
    public static final int TRANSFORM_LINEAR = 0;
    @XmlTransient
    public static final int TRANSFORM_QUADRATIC = 1;
    @XmlTransient
    public static final int TRANSFORM_CUBIC = 2;

    // Maximum Number of Stars to find
    private int maxNumStars;

    // linear, quadratic or cubic Transform
    private int transformMode;

    // number of star in tolerance intervall
    // must be equal Star found in bild2
    private int halfIntervall;

    // Percentage of Stars in halfintervall to be
    // used as anglefactor
    private double angleTolerance;

    // Percentage of star in intervall to be
    // used as distance factor
    private double distanceRatioTolerance;

    // tolerance for the matching procedure
    private double matchRatio;

    // Maximum dist between two stars to form a triangle
    private double triangleRadius;

    // Minimum Number of matching Triangles
    private int matchMinVotes;

    // Maximum distance between two stars to be a match
    private double matchMaxDist;

    // tolerance factor for matrix calculation
    private double matrixTolerance;

    // Percentage to ignore for Stedev of matchtransform
    private double matchPercentile;
    
    private double matchHaltSigma;

    private double matchNSigma;

    // Percentage of Points to be considert for stdev
    private double stdevPercentile;

    // state if both scale can be expexted to be the same
    private boolean sameScale;

    /**
     * Percentages are stored as fractions from 0 to 1. So matchPercentile 0.35 means 35 percent
     * and stdevPercentile 0.683 means 68.3 percent.
     */
    public MatchSettings()
    {
        maxNumStars = 100;
        // 0 is TRANSFORM_LINEAR.
        transformMode = 0;
        this.halfIntervall = 75;
        this.angleTolerance = 0.05;
        this.distanceRatioTolerance = 0.05;
        this.matchRatio = 0.9;
        this.triangleRadius = 0.002;
        this.matchMinVotes = 2;
        this.matchMaxDist = 50;
        this.matrixTolerance = 1.0E-12;
        this.matchPercentile = 0.35;
        this.matchHaltSigma = 1.0E-12;
        this.matchNSigma = 10.0;
        this.stdevPercentile = 0.683;
        this.sameScale = true;
    }

    public int getMaxNumStars()
    {
        return maxNumStars;
    }

    /**
     * Zero or negative values are stored without any check.
     */
    public void setMaxNumStars(int maxNumStars)
    {
        this.maxNumStars = maxNumStars;
    }

   

    public int getTransformMode()
    {
        return transformMode;
    }

    /**
     * There is no range check. Values other than the three TRANSFORM constants are stored as
     * given.
     */
    public void setTransformMode(int transformMode)
    {
        this.transformMode = transformMode;
    }

    public int getHalfIntervall()
    {
        return halfIntervall;
    }

    public void setHalfIntervall(int halfIntervall)
    {
        this.halfIntervall = halfIntervall;
    }

    public double getAngleTolerance()
    {
        return angleTolerance;
    }

    public void setAngleTolerance(double angleTolerance)
    {
        this.angleTolerance = angleTolerance;
    }

    public double getDistanceRatioTolerance()
    {
        return distanceRatioTolerance;
    }

    public void setDistanceRatioTolerance(double distanceRatioTolerance)
    {
        this.distanceRatioTolerance = distanceRatioTolerance;
    }

    public double getMatchRatio()
    {
        return matchRatio;
    }

    public void setMatchRatio(double matchRatio)
    {
        this.matchRatio = matchRatio;
    }

    public double getTriangleRadius()
    {
        return triangleRadius;
    }

    public void setTriangleRadius(double triangleRadius)
    {
        this.triangleRadius = triangleRadius;
    }

    public int getMatchMinVotes()
    {
        return matchMinVotes;
    }

    public void setMatchMinVotes(int matchMinVotes)
    {
        this.matchMinVotes = matchMinVotes;
    }

    public double getMatchMaxDist()
    {
        return matchMaxDist;
    }

    public void setMatchMaxDist(double matchMaxDist)
    {
        this.matchMaxDist = matchMaxDist;
    }

    public double getMatrixTolerance()
    {
        return matrixTolerance;
    }

    public void setMatrixTolerance(double matrixTolerance)
    {
        this.matrixTolerance = matrixTolerance;
    }

    public double getMatchPercentile()
    {
        return matchPercentile;
    }

    public void setMatchPercentile(double matchPercentile)
    {
        this.matchPercentile = matchPercentile;
    }

    public double getMatchHaltSigma()
    {
        return matchHaltSigma;
    }

    public void setMatchHaltSigma(double matchHaltSigma)
    {
        this.matchHaltSigma = matchHaltSigma;
    }

    public double getMatchNSigma()
    {
        return matchNSigma;
    }

    public void setMatchNSigma(double matchNSigma)
    {
        this.matchNSigma = matchNSigma;
    }

    public double getStdevPercentile()
    {
        return stdevPercentile;
    }

    public void setStdevPercentile(double stdevPercentile)
    {
        this.stdevPercentile = stdevPercentile;
    }

    public boolean isSameScale()
    {
        return sameScale;
    }

    public void setSameScale(boolean sameScale)
    {
        this.sameScale = sameScale;
    }

    /**
     * Shows only maxNumStars and sameScale. No other setting appears in this text.
     */
    @Override
    public String toString()
    {
        return "maxNumStars="+maxNumStars+", sameScale="+sameScale;
    }    
}
