package de.alvatec.gui;

import de.alvatec.base.ProbeBase;
import de.alvatec.bild.Bild;
import de.alvatec.bild.Probe;
import de.alvatec.match.Star;
import de.alvatec.match.StarTriangle;
import de.alvatec.photometry.settings.PhotometricData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows an image and draws star markers, match triangles, probes and a crosshair over it. Image
 * coordinates are divided by the zoom and shifted by the centring gap.
 */
public class ImageLabel extends JLabel {

    private static final long serialVersionUID = -2413178537761609649L;
    
    ImageIcon img;
    /**
     * Size of the displayed image in screen pixels. paint() and getBiCoords() both use it to
     * centre the image, so the two must stay equal to what is on screen.
     */
    public int biWidth = 0, biHeight = 0;
    public Bild myBild;
    private Dimension crossHair;

    /**
     * 
     * Erzeugt das Label mit dem Bild und setzt einen gruenen Fadenkreuz-Cursor.
     * 
     * @param k -
     *            das anzuzeigende Bild
     */
    public ImageLabel(ImageIcon k) {
        super(k);
        img = k;
        crossHair = null;
        Image cursorImage = new ImageIcon(ClassLoader.getSystemResource("resources/cursor_crosshair_green.gif")).getImage();
        // The hotspot is the pixel of the cursor image that marks the click position.
        Point p = new Point(15, 15);
        setCursor(getToolkit().createCustomCursor(cursorImage, p, "GreenCrossHair"));
        this.setBackground(Color.DARK_GRAY);
    }

    /**
     * paintet den eigenen Code
     * 
     * @param g
     *            ist der Grafikcontext.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (img != null && myBild != null) {
            // The image is centred in the label, e.g. label 500 wide and image 400 gives a gap of
            // 50. The gap is clamped to 0 when the image is larger than the label. getBiCoords()
            // repeats this calculation.
            int horiGap = (this.getWidth() - biWidth) / 2;
            int vertGap = (this.getHeight() - biHeight) / 2;
            if (vertGap < 0)
                vertGap = 0;
            if (horiGap < 0)
                horiGap = 0;
            // Drawing order matters: each later layer paints over the earlier ones, so the
            // crosshair ends up on top.
            g.setColor(Color.green);
            drawStars(horiGap, vertGap, g);
            this.drawTheTriangle(horiGap, vertGap, g);
            drawMatches(horiGap, vertGap, g);
            drawProbes(horiGap, vertGap, g);
            drawCrossHair(horiGap, vertGap, crossHair, g);
        }
    }
    
    /**
     * Probes einzeichnen
     * 
     * @param horiGap
     * @param vertGap
     * @param g
     */
    public void drawProbes(int horiGap, int vertGap, Graphics g) {
        // The top-left corner is shifted by probeSize / 2 = 2, so the 5 pixel square sits roughly
        // centred on the probe.
        int probeSize = ProbeBase.PROBE_DRAW_SIZE;
        Color c = g.getColor();
        g.setColor(Color.CYAN);
        // A null probe list draws nothing.
        List<Probe> lProbes = myBild.getLProbes();
        double zoom = myBild.getZoom();
        if (lProbes != null) {
            for (Iterator<Probe> iter = lProbes.iterator(); iter.hasNext();) {
                Probe probe = iter.next();
                g.drawRect(horiGap - probeSize / 2 + (int) Math.round(probe.getX() / zoom), vertGap - probeSize / 2
                        + (int) Math.round(probe.getY() / zoom), probeSize, probeSize);
            }
        }
        // Restore the caller's colour so the next layer is not drawn in cyan.
        g.setColor(c);
    }

    /**
     * Alle Sterne einzeichnen, die Bildkoordinaten werden dabei durch den
     * Zoomfaktor geteilt und um den Rand (horiGap, vertGap) verschoben.
     * 
     * @param horiGap
     * @param vertGap
     * @param g
     */
    public void drawStars(int horiGap, int vertGap, Graphics g) {
        Color c = g.getColor();
        // Keys are star positions in image pixels: width is x and height is y.
        Hashtable<Dimension, Star> theStars = myBild.getTheStars();
        if (theStars != null) {
            Enumeration<Dimension> keys = theStars.keys();
            while (keys.hasMoreElements()) {
                Dimension d = keys.nextElement();
                Star star = theStars.get(d);
                PhotometricData pd = star.getPhotometricData();
                int crossSizeHalf = 5;
                if (pd != null) {
                    // photometric star: variable, reference or check
                    switch (pd.getType()) {
                    case TYPE_VARIABLE:
                        g.setColor(Color.RED);
                        // For photometric stars this draws the outer and annulus rings. The circle
                        // after the switch then adds the aperture ring, so three rings are drawn
                        // in total.
                        crossSizeHalf = this.drawPhotometricData(horiGap, vertGap, d, pd, g);
                        break;
                    case TYPE_REFERENCE:
                        g.setColor(Color.YELLOW);
                        crossSizeHalf = this.drawPhotometricData(horiGap, vertGap, d, pd, g);
                        break;
                    case TYPE_CHECK:
                        g.setColor(Color.CYAN);
                        crossSizeHalf = this.drawPhotometricData(horiGap, vertGap, d, pd, g);
                        break;
                    case TYPE_NONE:
                        g.setColor(Color.GREEN);
                        // intValue truncates toward zero, e.g. an FWHM of 3.9 gives 3.
                        crossSizeHalf = new Double(star.getFwhm()).intValue();
                        break;
                    default:
                        // normal star
                        g.setColor(Color.GREEN);
                        crossSizeHalf = new Double(star.getFwhm()).intValue();
                    }
                } else {
                    // normal star
                    g.setColor(Color.GREEN);
                    crossSizeHalf = new Double(star.getFwhm()).intValue();
                }
                int old_x = horiGap + (int) Math.round(d.width / myBild.getZoom());
                int old_y = vertGap + (int) Math.round(d.height / myBild.getZoom());
                int width = 2 * crossSizeHalf;
                // The diameter is scaled to screen pixels, e.g. half 5 at zoom 2 gives 10 / 2 = 5.
                // A result of 0 is widened by drawCircle.
                width = (int) Math.round(width / myBild.getZoom());
                drawCircle(old_x, old_y, width, g);
            }
        }
        g.setColor(c);
    }

    /**
     * draw the photometric data of this star
     * 
     * @param horiGap
     * @param vertGap
     * @param d
     * @param pd
     * @param g
     * @return the rounded aperture radius
     */
    private int drawPhotometricData(int horiGap, int vertGap, Dimension d, PhotometricData pd, Graphics g) {
        int crossSizeHalf;
        crossSizeHalf = (int) Math.round(pd.getApertureRadius());
        int crossSizeHalfOuter = (int) Math.round(pd.getApertureRadius() + pd.getApertureGap());
        int crossSizeHalfInner = (int) Math.round(pd.getApertureAnnulus());
        int old_x = horiGap + (int) Math.round(d.width / myBild.getZoom());
        int old_y = vertGap + (int) Math.round(d.height / myBild.getZoom());
        int width = 2 * crossSizeHalfOuter;
        width = (int) Math.round(width / myBild.getZoom());
        this.drawCircle(old_x, old_y, width, g);
        width = 2 * crossSizeHalfInner;
        width = (int) Math.round(width / myBild.getZoom());
        this.drawCircle(old_x, old_y, width, g);
        // Null or empty labels are skipped.
        if (pd.getLabel() != null && pd.getLabel().length() > 0) {
            old_x = horiGap + (int) Math.round(d.width / myBild.getZoom());
            old_y = vertGap + (int) Math.round(d.height / myBild.getZoom());
            // Raises the label baseline by the scaled annulus radius so the text sits at the top
            // of the annulus ring.
            int v_offset = (int) Math.round(crossSizeHalfInner / myBild.getZoom());
            printLabel(pd.getLabel(), old_x, old_y - v_offset, g);
        }
        return crossSizeHalf;
    }

    /**
     * die gefundenen Match-Dreiecke einzeichnen, verifizierte in Cyan, andere in Orange
     * 
     * @param horiGap
     * @param vertGap
     * @param g
     */
    public void drawMatches(int horiGap, int vertGap, Graphics g) {
        g.setColor(Color.pink);
        List<StarTriangle> m = myBild.getMatches();
        // getMatches() must not return null; unlike probes and stars it is not checked.
        for (int j = 0; j < m.size(); j++) {
            StarTriangle st = m.get(j);
            if (st.isVerified()) {
                g.setColor(Color.cyan);
            } else {
                g.setColor(Color.orange);
            }
            drawTriangle(st, horiGap, vertGap, g);
        }
    }

    /**
     * Zeichnet das Match-Dreieck
     * 
     * @param horiGap
     * @param vertGap
     * @param g
     */
    public void drawTheTriangle(int horiGap, int vertGap, Graphics g) {
        if (myBild.getSt() != null) {
            g.setColor(Color.green);
            drawTriangle(myBild.getSt(), horiGap, vertGap, g);
        }
        return;
    }

    /**
     * Ein starDreieck einzeichnen
     * 
     * @param t
     * @param horiGap
     * @param vertGap
     * @param g
     */
    protected void drawTriangle(StarTriangle t, int horiGap, int vertGap, Graphics g) {
        // S1 is always drawn in red to mark the first star of the triangle. S2, S3 and the edges
        // use the caller's colour. The diameter is 2 * FWHM / zoom + 1, e.g. FWHM 3 at zoom 2
        // gives 4.
        Color c = g.getColor();
        double zoom = myBild.getZoom();
        g.setColor(Color.red);
        drawCircle(horiGap + (int) Math.round(t.getS1().getX() / zoom), vertGap + (int) Math.round(t.getS1().getY() / zoom),
                (int) Math.round(2.0 * t.getS1().getFwhm() / zoom + 1.0), g);
        // Restore the caller's colour before drawing the other vertices and the edges.
        g.setColor(c);
        drawCircle(horiGap + (int) Math.round(t.getS2().getX() / zoom), vertGap + (int) Math.round(t.getS2().getY() / zoom),
                (int) Math.round(2.0 * t.getS2().getFwhm() / zoom + 1.0), g);
        drawCircle(horiGap + (int) Math.round(t.getS3().getX() / zoom), vertGap + (int) Math.round(t.getS3().getY() / zoom),
                (int) Math.round(2.0 * t.getS3().getFwhm() / zoom + 1.0), g);

        // Und noch die Dreieckslinien verbinden
        g.drawLine(horiGap + (int) Math.round(t.getS1().getX() / zoom), vertGap + (int) Math.round(t.getS1().getY() / zoom),
                horiGap + (int) Math.round(t.getS2().getX() / zoom), vertGap + (int) Math.round(t.getS2().getY() / zoom));
        g.drawLine(horiGap + (int) Math.round(t.getS1().getX() / zoom), vertGap + (int) Math.round(t.getS1().getY() / zoom),
                horiGap + (int) Math.round(t.getS3().getX() / zoom), vertGap + (int) Math.round(t.getS3().getY() / zoom));
        g.drawLine(horiGap + (int) Math.round(t.getS2().getX() / zoom), vertGap + (int) Math.round(t.getS2().getY() / zoom),
                horiGap + (int) Math.round(t.getS3().getX() / zoom), vertGap + (int) Math.round(t.getS3().getY() / zoom));
    }

    /**
     * printLabel
     * 
     * @param label
     * @param old_x
     * @param old_y
     * @param g
     */
    protected void printLabel(String label, int old_x, int old_y, Graphics g) {
        g.drawString(label, old_x, old_y);
    }

    /**
     * einen Kreis mit Durchmesser size ausgehend von dem Zentrum (cx|cy)
     * zeichnen
     * 
     * @param cx
     * @param cy
     * @param size
     * @param g
     */
    protected void drawCircle(int cx, int cy, int size, Graphics g) {
        // A zero size becomes 2 so the marker stays visible. Negative sizes are passed through
        // unchanged.
        if (size == 0)
            size = 2;
        // drawOval expects the top-left corner of the bounding box, so the centre is shifted by
        // half the size.
        g.drawOval((cx - (size / 2)), (cy - (size / 2)), size, size);
    }

    /**
     * Zeichnet ein gruenes Fadenkreuz ueber das ganze Bild
     * 
     * @param horiGap
     * @param vertGap
     * @param d
     * @param g
     */
    public void drawCrossHair(int horiGap, int vertGap, Dimension d, Graphics g) {
        // The field is the guard, but the coordinates come from d. paint() passes the field
        // itself.
        if (crossHair != null) {
            int x, y;
            double zoom = myBild.getZoom();
            g.setColor(Color.green);
            x = horiGap + (int) Math.round(d.getWidth() / zoom);
            y = vertGap + (int) Math.round(d.getHeight() / zoom);
            g.drawLine(x, y, horiGap, y);
            // Lines run from the point to the image edges. The right and bottom edges are the
            // image width and getLen() divided by the zoom.
            g.drawLine(x, y, horiGap + (int) Math.round(myBild.getWidth() / zoom), y);
            g.drawLine(x, y, x, vertGap);
            g.drawLine(x, y, x, vertGap + (int) Math.round(myBild.getLen() / zoom));
        }
    }

    /**
     * So I guess that from now on I need a method which retrieves me the
     * following information: Has clicked within image, and, if yes at which
     * have I clicked?
     * 
     * @param x
     * @param y
     * @return the position within the image, or null if outside
     */
    public Dimension getBiCoords(int x, int y) {
        // Uses the same gap calculation as paint(). The result is relative to the image's top-left
        // corner in screen pixels and is not scaled by the zoom.
        Dimension d = null;
        int horiGap = (this.getWidth() - biWidth) / 2;
        int vertGap = (this.getHeight() - biHeight) / 2;
        if (vertGap < 0)
            vertGap = 0;
        if (horiGap < 0)
            horiGap = 0;
        // The bounds are exclusive, so a click exactly on the image border returns null.
        if (x < horiGap + biWidth && x > horiGap && y < vertGap + biHeight && y > vertGap) {
            // we have clicked within the image...
            d = new Dimension();
            d.width = x - horiGap;
            d.height = y - vertGap;
        }
        return d;
    }

    /**
     * update
     */
    public void update(Graphics g) {
        // Paints directly, without the default background clearing.
        paint(g);
    }

    /**
     * update
     */
    public void do_update() {
        this.repaint();
    }

    /**
     * finalize
     */
    public void finalize() throws Throwable {
        super.finalize();
        myBild = null;
        img = null;
    }

    /**
     * @return Returns the myBild.
     */
    public Bild getMyBild() {
        return myBild;
    }

    /**
     * @param myBild
     *            The myBild to set.
     */
    public void setMyBild(Bild myBild) {
        this.myBild = myBild;
    }

    /**
     * @return Returns the biHeight.
     */
    public int getBiHeight() {
        return biHeight;
    }

    /**
     * @param biHeight
     *            The biHeight to set.
     */
    public void setBiHeight(int biHeight) {
        this.biHeight = biHeight;
    }

    /**
     * @return Returns the biWidth.
     */
    public int getBiWidth() {
        return biWidth;
    }

    /**
     * @param biWidth
     *            The biWidth to set.
     */
    public void setBiWidth(int biWidth) {
        this.biWidth = biWidth;
    }

    /**
     * @return Returns the crossHair.
     */
    public Dimension getCrossHair() {
        return crossHair;
    }

    /**
     * @param crossHair
     *            The crossHair to set.
     */
    public void setCrossHair(Dimension crossHair) {
        this.crossHair = crossHair;
    }
}
