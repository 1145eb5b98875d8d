/*
 * Displays an image icon and, once a Bild is set, paints that Bild's stars, triangle and matches
 * in green on top of it, offset to where the label places its centred icon. ImageFrame creates a
 * fresh label for each render and sets the Bild and the image size, which the overlay offset
 * depends on.
 */
package de.alvatec.gui;

import de.alvatec.bild.Bild;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * <p>Ein JLabel zur Darstellung eines Bildes im Programm.</p>
 *
 * Diese Klasse beinhaltet das Bild, kümmert sich um das Zeichnen der Sterne und Matches und auch um entsprechende Repaints.
 */
public class ImageLabel extends JLabel {
    private static final String cln = "ImageLabel";
    ImageIcon img;
    private Container pane;
    public int biWidth = 0;
    public int biHeight = 0;
    /**
     * Null until setMyBild runs; while it is null, paint draws no overlays.
     */
    public Bild myBild;

    public ImageLabel(ImageIcon img) {
        super(img);
        this.img = img;
    }

    /* Zeichnet Sterne, Dreieck und Matches über das zentrierte Bild */
    public void paint(Graphics g) {
        int left,
                top;
        super.paint(g);
        if (img != null && myBild != null) {
            // JLabel centres an icon-only label, so the overlay offset is half the spare space. A
            // 400-pixel label showing a 300-pixel image gives 50, and a 200-pixel label gives -50,
            // which is clamped to 0 when the image is larger and scrolled.
            left = (this.getWidth() - biWidth) / 2;
            top = (this.getHeight() - biHeight) / 2;
            if (top < 0) {
                top = 0;
            }
            if (left < 0) {
                left = 0;
            }
            g.setColor(Color.green);
            myBild.drawStars(left, top, g);
            myBild.drawTheTriangle(left, top, g);
            myBild.drawMatches(left, top, g);
        }
    }

    /**
     * update
     *
     * @param g Graphics
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void do_update() {
        this.repaint();
    }

    public void finalize() throws Throwable {
        super.finalize();
        myBild = null;
        img = null;
    }

    public Bild getMyBild() {
        return myBild;
    }

    public void setMyBild(Bild myBild) {
        this.myBild = myBild;
    }

    public Container getPane() {
        return pane;
    }

    public void setPane(Container pane) {
        this.pane = pane;
    }

    public int getBiHeight() {
        return biHeight;
    }

    public void setBiHeight(int biHeight) {
        this.biHeight = biHeight;
    }

    public int getBiWidth() {
        return biWidth;
    }

    public void setBiWidth(int biWidth) {
        this.biWidth = biWidth;
    }

}
