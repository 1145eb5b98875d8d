/*
 * Shows one image in a closable, resizable internal window with always-visible scroll bars, and
 * ties that window to a Bild that renders the pixels. The constructor draws the initial Image, but
 * zooming and refreshImage read from the Bild, so setTheBild must be called with a non-null Bild
 * before either is used. Each refresh asks the Bild for a new image at the current black point,
 * white point and zoom, then replaces the ImageLabel and the scroll pane. Zoom requests come from
 * ImagePopupMenu items or the +, - and 1 keys, and both paths end in refreshImage.
 */
package de.alvatec.gui;

import de.alvatec.bild.Bild;
import de.alvatec.util.SLogger;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * Ein Anzeigefenster für Bilder. In diesem Fenster wird eine Bildlabel-Komponente ({@link ImageLabel}) angezeigt.
 * Mit der vorhandenen Bildanzeige verwaltet die Komponente gleichzeitig das Bild.
 * Das Fenster verfügt über eine Scroll-Funktion um Ausschnitte darzustellen.
 */
public class ImageFrame
extends JInternalFrame
implements MouseListener, ActionListener, KeyListener {
    private static final String cln = "ImageFrame";
    Image img = null;
    public int width = 0;
    public int height = 0;
    public Bild theBild;
    private String name;
    private JScrollPane areaScrollPane;
    private ImageLabel imgLabel;
    /**
     * Display stretch limits, 0 and 255 at the start, passed to the Bild on every render.
     */
    private int blackPt;
    private int whitePt;
    private ImagePopupMenu popup;

    /**
     * Standard Konstruktor.
     *
     * @param sz Name des Fensters bzw Frame
     * @param picture Image
     */
    public ImageFrame(String sz, Image picture) {
        /* title, resizable, closable, maximizable, iconifiable */
        super(sz, true, true, true, true);
        SLogger.debug("ImageFrame sz=" + sz);
        JFrame.setDefaultLookAndFeelDecorated(true);
        blackPt = 0;
        whitePt = 255;
        name = sz;
        img = picture;
        if (img != null) {
            width = img.getWidth(this);
            height = img.getHeight(this);

        }
        // Image.getWidth returns -1 while the size is still unknown, so an unloaded or missing
        // image falls back to a 256 x 256 area.
        if ((img == null) || (width < 1) || (height < 1)) {
            width = 256;
            height = 256;
        }
        SLogger.debug("Width = " + width + ", Height = " + height);
        blackPt = 0;
        whitePt = 255;

        // The label is given the pixel size so it can place the overlays over the centred image.
        imgLabel = new ImageLabel((img != null) ? new ImageIcon(img) : new ImageIcon());
        imgLabel.setBiWidth(width);
        imgLabel.setBiHeight(height);
        setSize(width + this.getInsets().left + this.getInsets().right,
                height + this.getInsets().top + this.getInsets().bottom);
        /* Jetzt noch ein Scrollpane */
        areaScrollPane = new JScrollPane(imgLabel);
        areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.
                                                  VERTICAL_SCROLLBAR_ALWAYS);
        areaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.
                                                    HORIZONTAL_SCROLLBAR_ALWAYS);
        getContentPane().add(areaScrollPane);

        /* PopupMenu */
        popup = new ImagePopupMenu(this);
        // The listener sits on the scroll pane, so refreshImage must add it again to each new pane
        // for the popup to keep working.
        areaScrollPane.addMouseListener(this);
        setFocusable(true);
        addKeyListener(this);
        this.setResizable(true);
        this.pack();
        setVisible(true);

        // No Bild is linked yet; until setTheBild runs, zoom, refresh and close would dereference
        // null.
        theBild = null;
    }

    /**
     * zoomIn
     *
     */
    private void zoomIn() {
        // The zoom value is a divisor shown as 1/zoom, so zooming in lowers it. From 2 it goes to
        // 1; at 1 the decrement gives 0 and nothing happens.
        int zoom = theBild.getZoom();
        if(--zoom > 0) {
            refreshImage(this.getBlackPt(), this.getWhitePt(), zoom);
        }
    }

    /**
     * zoomOut
     *
     */
    private void zoomOut() {
        // Raises the divisor to at most 19; at 19 the increment reaches 20 and the call is
        // ignored.
        int zoom = theBild.getZoom();
        if(++zoom < 20) {
            refreshImage(this.getBlackPt(), this.getWhitePt(), zoom);
        }
    }

    /**
     * zoomTo1
     *
     */
    private void zoomTo1() {
        refreshImage(this.getBlackPt(), this.getWhitePt(), 1);
    }

    /**
     * actionPerformed
     *
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equalsIgnoreCase(ImagePopupMenu.MI_ZOOM_IN)) {
            zoomIn();
        }
        if (event.getActionCommand().equalsIgnoreCase(ImagePopupMenu.MI_ZOOM_OUT)) {
            zoomOut();
        }
        if (event.getActionCommand().equalsIgnoreCase(ImagePopupMenu.MI_ZOOM_TO_1_1)) {
            zoomTo1();
        }
    }

    /**
     * close
     */
    public void close() {
        setVisible(false);
        // Clears the Bild's link back to this frame before dropping this frame's own references.
        theBild.setTheFrame(null);
        theBild = null;
        img = null;
        dispose();
        try {
            this.finalize();
        }
        catch (Throwable e) {
            SLogger.debug("ImageFrame.close() Fehler");
        }
    }

    public void finalize() throws Throwable {
        super.finalize();
        theBild = null;
        img = null;
        imgLabel = null;
    }

    /**
     * getTheBild
     *
     * @return Bild
     */
    public Bild getTheBild() {
        return theBild;
    }

    /**
     * setTheBild
     *
     * @param myBild Bild
     */
    public void setTheBild(Bild myBild) {
        // Links both ways, so the Bild can reach this frame and the label can draw its overlays. A
        // zoom of 2 gives a title ending in Zoom: 1/2.
        this.theBild = myBild;
        if(null != theBild) {
            setTitle(name + "  Zoom: 1/" + myBild.getZoom());
            theBild.setTheFrame(this);
            this.imgLabel.setMyBild(myBild);
        }
    }

    public String getName() {
        return name;
    }

    public void setScreenStretch(int black, int white) {
        // Renders only when a limit actually changes, so repeating the same pair does not rebuild
        // the view.
        if(black != blackPt || white != whitePt) {
            blackPt = black;
            whitePt = white;
            refreshImage(black, white);
        }
    }

    /**
     * refreshImage
     *
     * @param black int
     * @param white int
     * @param zoom int
     */
    public void refreshImage(int black, int white, int zoom) {
        // Stores the limits first so that later zoom steps reuse them.
        blackPt = black;
        whitePt = white;
        img = theBild.getBufferedImage(black, white, zoom);
        if (img != null) {
            width = img.getWidth(this);
            height = img.getHeight(this);
        }
        if ( (img == null) || (width < 1) || (height < 1)) {
            width = 256;
            height = 256;
        }
        /* Alten Scrollpane entfernen */
        getContentPane().remove(areaScrollPane);
        // The label and scroll pane are rebuilt rather than updated, so the new label needs the
        // Bild and the size set again before it is shown.
        ImageIcon icon = (img != null) ? new ImageIcon(img) : new ImageIcon();
        imgLabel = new ImageLabel(icon);
        imgLabel.setMyBild(theBild);
        imgLabel.setBiWidth(width);
        imgLabel.setBiHeight(height);
        areaScrollPane = new JScrollPane(imgLabel);
        areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.
                                                  VERTICAL_SCROLLBAR_ALWAYS);
        areaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.
                                                    HORIZONTAL_SCROLLBAR_ALWAYS);
        areaScrollPane.addMouseListener(this);
        getContentPane().add(areaScrollPane);
        setTitle(name + "  Zoom: 1/" + zoom);
        forceRepaint();
    }

    public void refreshImage(int black, int white) {
        refreshImage(black, white, this.theBild.getZoom());
    }

    public void forceRepaint() {
        setLocation(getX(), getY());
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBlackPt() {
        return blackPt;
    }

    public void setBlackPt(int blackPt) {
        this.blackPt = blackPt;
    }

    public int getWhitePt() {
        return whitePt;
    }

    public void setWhitePt(int whitePt) {
        this.whitePt = whitePt;
    }

    // ---------------------- Implement MouseListener ------------------
    public void mousePressed(MouseEvent e) {
        /* Für popup buttons */
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        // Popup triggers fire on press on some platforms and on release on others, so both
        // handlers check.
        if (e.isPopupTrigger()) {
            popup.show(e.getComponent(),
                       e.getX(), e.getY());
        }
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {
        // Clicking gives the frame keyboard focus so the +, - and 1 keys reach keyPressed.
        requestFocusInWindow(true);
    }

    // --------------------------- Implement KeyListener ---------------

    public void keyPressed(KeyEvent e) {
        // Matches on the key's character; any other key is ignored.
        switch(e.getKeyChar()) {
        case '+' :
            zoomIn();
            break;
        case '-' :
            zoomOut();
            break;
        case '1' :
            zoomTo1();
            break;
        }
    }

    public void keyReleased(KeyEvent e) {}

    public void keyTyped(KeyEvent e) {}
}
