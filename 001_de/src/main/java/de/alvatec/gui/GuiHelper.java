package de.alvatec.gui;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;

public class GuiHelper {
    public GuiHelper() {
    }
    
    /**
     * getFrameCenter
     * 
     * @param f Frame
     * @return Point The center of the Frame
     */
    public static Point getFrameCenter(Frame f) {
        Point p = new Point();
        Rectangle r = f.getBounds();
        // The cast truncates, e.g. x=100 and width=301 gives 250.
        int x = (int) (r.getX() + (r.getWidth() / 2.0));
        int y = (int) (r.getY() + (r.getHeight() / 2.0));
        p.setLocation(x, y);
        return p;
    }
    
    /**
     * getFrameCenter
     * 
     * @param f JDialog
     * @return Point The center of the JDialog
     */
    public static Point getFrameCenter(JDialog f) {
        // Same calculation as the Frame version, for dialog owners such as MsgBox.
        Point p = new Point();
        Rectangle r = f.getBounds();
        int x = (int) (r.getX() + (r.getWidth() / 2.0));
        int y = (int) (r.getY() + (r.getHeight() / 2.0));
        p.setLocation(x, y);
        return p;
    }
    
    /**
     * getExtension
     * 
     * @param fname String
     * @return String Extension with Dot
     */
    public static String getExtension(String fname) {
        // Extension taken from the last dot, including the dot, e.g. "a.b.fits" gives ".fits".
        // Returns null without a dot, unlike FileChooser.getExtension, which returns "".
        int dotpos = fname.lastIndexOf(".");
        if (dotpos >= 0) {
            return fname.substring(dotpos);
        }
        return null;
    }
    
    /**
     * isFitsFileExtension
     * 
     * @param fname String
     * @return boolean
     */
    public static boolean isFitsFileExtension(String fname) {
        // Case-insensitive match of .fit, .fts and .fits. Returns false when there is no
        // extension.
        String ext = getExtension(fname);
        if (null != ext) {
            if (ext.equalsIgnoreCase(".FIT") || ext.equalsIgnoreCase(".FTS") ||
                    ext.equalsIgnoreCase(".FITS")) {
                return true;
            }
        }
        return false;
    }

}
