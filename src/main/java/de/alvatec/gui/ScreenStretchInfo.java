package de.alvatec.gui;

/**
 * Black and white points plus the unzoomed stretch range. After reset both span 0..65535; setters
 * store values as given and enforce no ordering between them.
 */
public class ScreenStretchInfo {

    // boolean, if gamma curve is tuned to a specific zoom area
    private boolean stretchZoomed;
    // unzoomed stretch: low limit of range
    private int stretchLowLimit;
    // unzoomed stretch: high limit of range
    private int stretchHighLimit;
    // value of black point
    private int blackPt;
    // value of white point
    private int whitePt;

    public ScreenStretchInfo() {
        super();
        reset();
    }

    /**
     * this() resets first, then all five fields are overwritten, so the copy is independent of
     * other. A null argument throws NullPointerException.
     */
    public ScreenStretchInfo(ScreenStretchInfo other) {
        this();
        blackPt = other.getBlackPt();
        whitePt = other.getWhitePt();
        stretchZoomed = other.isStretchZoomed();

        stretchHighLimit = other.getStretchHighLimit();
        stretchLowLimit = other.getStretchLowLimit();
    }

    public void reset() {
        blackPt = 0;
        whitePt = 65535;
        stretchZoomed = false;

        stretchLowLimit = 0;
        stretchHighLimit = 65535;
    }

    /**
     * After reset this gives "Z=false, bPt=0, wPt=65535, ll=0, hl=65535".
     */
    public String toString() {
        return "Z=" + stretchZoomed + ", " + "bPt=" + blackPt + ", " + "wPt="
            + whitePt + ", " + "ll=" + stretchLowLimit + ", " + "hl="
            + stretchHighLimit;
    }

    /**
     * @return the stretchZoomed
     */
    public boolean isStretchZoomed() {
        return stretchZoomed;
    }

    /**
     * @param stretchZoomed
     *            the stretchZoomed to set
     */
    public void setStretchZoomed(boolean stretchZoomed) {
        this.stretchZoomed = stretchZoomed;
    }

    /**
     * @return the stretchLowLimit
     */
    public int getStretchLowLimit() {
        return stretchLowLimit;
    }

    /**
     * @param stretchLowLimit
     *            the stretchLowLimit to set
     */
    public void setStretchLowLimit(int stretchLowLimit) {
        this.stretchLowLimit = stretchLowLimit;
    }

    /**
     * @return the stretchHighLimit
     */
    public int getStretchHighLimit() {
        return stretchHighLimit;
    }

    /**
     * @param stretchHighLimit
     *            the stretchHighLimit to set
     */
    public void setStretchHighLimit(int stretchHighLimit) {
        this.stretchHighLimit = stretchHighLimit;
    }

    /**
     * @return the blackPt
     */
    public int getBlackPt() {
        return blackPt;
    }

    /**
     * @param blackPt
     *            the blackPt to set
     */
    public void setBlackPt(int blackPt) {
        this.blackPt = blackPt;
    }

    /**
     * @return the whitePt
     */
    public int getWhitePt() {
        return whitePt;
    }

    /**
     * @param whitePt
     *            the whitePt to set
     */
    public void setWhitePt(int whitePt) {
        this.whitePt = whitePt;
    }

}
