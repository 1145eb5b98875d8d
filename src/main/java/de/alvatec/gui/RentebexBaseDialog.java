/*
 * Base dialog that supplies shared OK/Cancel button texts, the stored RegParams settings,
 * placement near a parent frame, closing, and saving or restoring window bounds through
 * WinPosAndSizeSettings. Subclasses call init after construction, since theParams stays null until
 * then.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.RegParams;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;

public class RentebexBaseDialog extends JDialog {

    public static final String BTNTXT_OK = "OK";
    public static final String BTNTXT_CANCEL = "Cancel";
    
    protected RegParams theParams;


    protected RentebexBaseDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    protected RentebexBaseDialog(Dialog owner, String title) {
        super(owner, title);
    }

    protected RentebexBaseDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    protected RentebexBaseDialog(Frame owner, String title) {
        super(owner, title);
    }

    /**
     * The look-and-feel flag is static and affects dialogs created afterwards. setBounds centres a
     * 400x300 box on the quarter point, then setLocation moves the top-left corner onto that
     * point, so only the size from setBounds survives.
     */
    protected void init(Frame parent) {
        JDialog.setDefaultLookAndFeelDecorated(true);
        theParams = RegParams.instance();

        Point pp = GuiHelper.getFrameQuarterCenter(parent);

        setBounds(pp.x - 200, pp.y - 150, 400, 300);
        setLocation(pp);
    }

    protected void doClose() {
        setVisible(false);
        dispose();
    }
    
    
    /**
     * The preferred size is set as well so that a later pack() keeps the restored size instead of
     * shrinking the window to its content.
     */
    protected void setSavedSize(WinPosAndSizeSettings wpp) {
        Point winPosition = new Point(wpp.getWinPosX(),wpp.getWinPosY());
        setBounds(wpp.getWinPosX(), wpp.getWinPosY(), wpp.getWinWidth(), wpp.getWinHeight());
        setLocation(winPosition);
        setSize(new Dimension(wpp.getWinWidth(),wpp.getWinHeight()));
        setPreferredSize(new Dimension(wpp.getWinWidth(),wpp.getWinHeight()));
    }
    
    
    /**
     * Copies getBounds() into a new settings object, the reverse of setSavedSize.
     */
    protected WinPosAndSizeSettings getCurrentPosSize() {
        WinPosAndSizeSettings wpp;
        wpp = new WinPosAndSizeSettings();
        Rectangle r = this.getBounds();
        wpp.setWinPosX(r.x);
        wpp.setWinPosY(r.y);
        wpp.setWinWidth(r.width);
        wpp.setWinHeight(r.height);
        return wpp;
    }
    
}
