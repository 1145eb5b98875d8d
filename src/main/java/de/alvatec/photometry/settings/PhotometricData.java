/*
 * Holds one star's photometric values: its type, time stamp and air mass, measured flux,
 * instrumental and apparent magnitude, three aperture sizes and a label. The class binds to XML
 * field by field, so only type, appMag, the aperture values and label are written. The fields
 * marked transient are left out of the XML and read back as zero, since unmarshalling starts from
 * the no-argument constructor.
 */
package de.alvatec.photometry.settings;

import de.alvatec.match.StarType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Photometric properties of a star.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PhotometricData {
    /**
     * Starts as TYPE_NONE, so a new star has a defined type until it is classified.
     */
    public StarType type = StarType.TYPE_NONE;
    @XmlTransient
    public long             timeStamp;
    @XmlTransient
    public double           airMass;
    @XmlTransient
    public double           flux;
    @XmlTransient
    public double           instrMag;

    /**
     * NaN marks an apparent magnitude that has not been set; NaN never equals itself, so only
     * Double.isNaN detects this state.
     */
    public double           appMag            = Double.NaN;

    public double           apertureRadius;

    public double           apertureGap;

    public double           apertureAnnulus;

    public String           label;

    public PhotometricData() {
    }

    /**
     * Copies each of the ten fields one by one; type and label are copied as references, so the
     * copy shares those objects with its source.
     */
    public PhotometricData(PhotometricData pd) {
        this();
        type = pd.type;
        timeStamp = pd.timeStamp;
        airMass = pd.airMass;
        flux = pd.flux;
        instrMag = pd.instrMag;
        appMag = pd.appMag;
        apertureRadius = pd.apertureRadius;
        apertureGap = pd.apertureGap;
        apertureAnnulus = pd.apertureAnnulus;
        label = pd.label;
    }

    public StarType getType() {
        return type;
    }

    public void setType(StarType type) {
        this.type = type;
    }

    public double getFlux() {
        return flux;
    }

    public void setFlux(double flux) {
        this.flux = flux;
    }

    public double getInstrMag() {
        return instrMag;
    }

    public void setInstrMag(double instrMag) {
        this.instrMag = instrMag;
    }

    public double getAppMag() {
        return appMag;
    }

    public void setAppMag(double appMag) {
        this.appMag = appMag;
    }

    public double getApertureRadius() {
        return apertureRadius;
    }

    public void setApertureRadius(double apertureRadius) {
        this.apertureRadius = apertureRadius;
    }

    public double getApertureGap() {
        return apertureGap;
    }

    public void setApertureGap(double apertureGap) {
        this.apertureGap = apertureGap;
    }

    public double getApertureAnnulus() {
        return apertureAnnulus;
    }

    public void setApertureAnnulus(double apertureAnnulus) {
        this.apertureAnnulus = apertureAnnulus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getAirMass() {
        return airMass;
    }

    public void setAirMass(double airMass) {
        this.airMass = airMass;
    }

}
