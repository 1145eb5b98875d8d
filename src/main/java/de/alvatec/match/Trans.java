package de.alvatec.match;

import de.alvatec.util.SLogger;

/**
 * Polynomial mapping from (px, py) to (x, y). order selects the degree, and the letter fields
 * serve as different coefficients per order: linear uses a..f, quadratic a..l, cubic a..p.
 */
public class Trans {

    /**
     * The counter is shared by all instances, so ids run 0, 1, 2, ... in creation order.
     */
    private static int idnumber = 0;

    protected int id;
    protected int order = 0;

    protected double a;
    protected double b;
    protected double c;
    protected double d;
    protected double e;
    protected double f;
    protected double g;
    protected double h;
    protected double i;
    protected double j;
    protected double k;
    protected double l;
    protected double m;
    protected double n;
    protected double o;
    protected double p;

    protected int nr = 0;
    protected int nm = 0;
    protected double sig = 0.0;
    protected double sx = 0.0;
    protected double sy = 0.0;

    public Trans() {
        id = idnumber++;
    }

    public double calcX(double px, double py) {
        double res = 0.0;

        // Any order other than 0, 1 or 2 leaves the result at 0.0.
        switch (order) {
            case 0:
                res = a + b * px + c * py;
                break;
            case 1:
                res = a + b * px + c * py + d * px * px + e * px * py + f * py * py;
                break;
            // The cubic model adds only px*r2 and py*r2 with r2 = px*px + py*py, not the full set
            // of cubic terms.
            case 2:
                res = a + b * px + c * py + d * px * px + e * px * py + f * py * py
                        + g * px * (px * px + py * py) + h * py * (px * px + py * py);
                break;
        }

        return res;
    }
    

    /**
     * Same formulas as the double overload; keep both in step when changing coefficients.
     */
    public double calcX(int px, int py) {
        double res = 0.0;

        switch (order) {
            case 0:
                res = a + b * px + c * py;
                break;
            case 1:
                res = a + b * px + c * py + d * px * px + e * px * py + f * py * py;
                break;
            case 2:
                res = a + b * px + c * py + d * px * px + e * px * py + f * py * py
                        + g * px * (px * px + py * py) + h * py * (px * px + py * py);
                break;
        }

        return res;
    }
        
    
    public double calcY(double px, double py) {
        double res = 0.0;

        // The y coefficients start right after those used for x in the same order: d for linear, g
        // for quadratic, i for cubic.
        switch (order) {
            case 0:
                res = d + e * px + f * py;
                break;
            case 1:
                res = g + h * px + i * py + j * px * px + k * px * py + l * py * py;
                break;
            case 2:
                res = i + j * px + k * py + l * px * px + m * px * py + n * py * py
                        + o * px * (px * px + py * py) + p * py * (px * px + py * py);
                break;
        }

        return res;
    }


    public double calcY(int px, int py) {
        double res = 0.0;

        switch (order) {
            case 0:
                res = d + e * px + f * py;
                break;
            case 1:
                res = g + h * px + i * py + j * px * px + k * px * py + l * py * py;
                break;
            case 2:
                res = i + j * px + k * py + l * px * px + m * px * py + n * py * py
                        + o * px * (px * px + py * py) + p * py * (px * px + py * py);
                break;
        }

        return res;
    }

    /**
     * Linear shift: the target pixel (x, y) is read from (x + dx, y + dy). BildTransformer maps
     * each target pixel through this transform to its source pixel.
     */
    public void makeTransShift(double dx, double dy) {
        order = 0;
        a = dx;
        b = 1.0;
        c = 0.0;
        d = dy;
        e = 0.0;
        f = 1.0;
    }

    /**
     * Target pixel (x, y) of the doubled image is read from source position (x / 2 - 0.25,
     * y / 2 - 0.25): target pixel centres map onto source pixel centres, so each source pixel
     * fills its 2x2 block.
     */
    public void makeTransUpsample2x() {
        order = 0;
        a = -0.25;
        b = 0.5;
        c = 0.0;
        d = -0.25;
        e = 0.0;
        f = 0.5;
    }

    /**
     * Target pixel (x, y) is read from (width - 1 - x, len - 1 - y), which turns the image by 180
     * degrees in place.
     */
    public void makeTransRot180(int width, int len) {
        order = 0;
        a = width - 1;
        b = -1.0;
        c = 0.0;
        d = len - 1;
        e = 0.0;
        f = -1.0;
    }

    /**
     * Rotation in degrees of the x axis under the linear part: the angle of the vector
     * (dx'/dpx, dy'/dpx). The y coefficient of px is e, h or j depending on the order.
     */
    public double getRotationAngle() {
        double yOfPx = 0.0;

        switch (order) {
            case 0:
                yOfPx = e;
                break;
            case 1:
                yOfPx = h;
                break;
            case 2:
                yOfPx = j;
                break;
        }

        return Math.toDegrees(Math.atan2(yOfPx, b));
    }

    public void print() {

        SLogger.debug("Transformation:");

        switch (order) {
            case 0:
                SLogger.debug("linear");
                break;
            case 1:
                SLogger.debug("quadratic");
                break;
            case 2:
                SLogger.debug("cubic");
                break;
        }
        SLogger.debug("a = " + a + ", b = " + b + ", c = " + c + ", d = " + d + ", e = " + e);
        SLogger.debug("f = " + f + ", g = " + g + ", h = " + h + ", i = " + i + ", j = " + j);
        SLogger.debug("k = " + k + ", l = " + l + ", m = " + m + ", n = " + n + ", o = " + o);
        SLogger.debug("p = " + p + ", nr = " + nr + ", nm = " + nm + ", sig = " + sig + ", sx = " + sx + ", sy = " + sy);
        
    }
}
