package de.alvatec.register.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;

import java.awt.Frame;
import java.awt.Point;
import java.io.File;

import javax.swing.JDialog;

/**
 * Register dialog for sun images; the star-search and interpolation controls are disabled in both
 * constructors.
 */
public class RegisterSunDialog extends RegisterDialog {
	
	
	/**
	 * Diese Dialogbox öffnen,  um eine FrameVector mit Sonnenbildern zu scalieren und zu registrieren.
	 * 
	 * @param f
	 * @param fv FrameVector mit Sonnenbildern
	 */
	public RegisterSunDialog(Frame f, FrameVector fv) {
        // Modal
        super(f,"Register Sun",true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        theParams = RegParams.instance();
        // Fenster in der Mitte des Hauptfensters anzeigen
        Point fp = GuiHelper.getFrameCenter(f);
        this.setBounds(fp.x-200,fp.y-150,400,300);
       String[] names = new String[fv.size()];
        for (int i=0; i<fv.size(); i++) {
            names[i] = fv.getFrameAt(i).getName();
        }
    	buildGUI(names);
		// Comes after buildGUI, so it acts on the controls just built from the frame names.
		disableUnusedGui();
        pack();
        setVisible(true);
    }
	
	/**  
	 * Diese Dialogbox öffnen, um einen Vector mit Sonneneinzelbilder zu scalieren und zu registrieren.
	 * 
	 * @param f
	 * @param files Array von Dateien
	 * @param length Anzahl der zu verwendenden Dateien
	 */
	public RegisterSunDialog(Frame f, File[] files, int length) {
        // Modal
        super(f,"Register Sun Files",true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        theParams = RegParams.instance();
        
        // Only the first length files are listed; length must not exceed files.length.
        String[] names = new String[length];
        for (int i=0; i<length; i++) {
            names[i] = files[i].getName();
        }
        buildGUI(names);
        disableUnusedGui();
		// The file list stays read-only for single files.
		thePanel.getTheList().setEnabled(false);
        pack();
        setVisible(true);
        // The dialog is modal, so this runs only after it has closed, because setVisible(true)
        // blocks until then.
        disableUnusedGui();
    }
    
    
    // im Un-/registrierfenster den uninteressanten Gui - elemente disablen
	private void disableUnusedGui() {
		thePanel.getBicubicInterpol().setEnabled(false);
		thePanel.getSameScale().setEnabled(false);
		thePanel.getCMaxNumstars().setEnabled(false);
		thePanel.getCTransformMode().setEnabled(false);
		thePanel.getCStarMinBrightness().setEnabled(false);
		thePanel.getCStarMaxBrightness().setEnabled(false);
		thePanel.getManual1Star().setEnabled(false);
	}
}
