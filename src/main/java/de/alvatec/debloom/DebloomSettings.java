/*
 * Holds the deblooming parameters as plain getter and setter pairs with defaults: bloom limit
 * 51000, interpolation width 3, star limit 8000 and hot pixel removal switched on.
 */
package de.alvatec.debloom;

public class DebloomSettings {

    /**
     * DebloomingHandler passes bloom limit, star limit and interpolation width to BWBild.deBloom
     * in that order.
     */
    private int dblBloomLimit = 51000;
    private int dblIntplWidth = 3;
    private int dblStarLimit = 8000;
    private boolean dblRemoveHotPixel = true;

    public DebloomSettings() {
    }

    public int getDblBloomLimit() {
        return dblBloomLimit;
    }

    public void setDblBloomLimit(int dblBloomLimit) {
        this.dblBloomLimit = dblBloomLimit;
    }

    public int getDblIntplWidth() {
        return dblIntplWidth;
    }

    public void setDblIntplWidth(int dblIntplWidth) {
        this.dblIntplWidth = dblIntplWidth;
    }

    public int getDblStarLimit() {
        return dblStarLimit;
    }

    public void setDblStarLimit(int dblStarLimit) {
        this.dblStarLimit = dblStarLimit;
    }

    public boolean isDblRemoveHotPixel() {
        return dblRemoveHotPixel;
    }

    public void setDblRemoveHotPixel(boolean dblRemoveHotPixel) {
        this.dblRemoveHotPixel = dblRemoveHotPixel;
    }
}
