/*
 * Extends the Swing file chooser for opening several files or saving one, and keeps its window
 * size in the shared RegParams instance. componentResized writes the size there, and resize
 * applies it to each new chooser. Callers install ExtendedFileFilter objects through
 * addFileFilters, and the type getters read the active filter back after the dialog closes.
 */
package de.alvatec.gui;

import de.alvatec.util.RegParams;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * <p>Dies ist eine von JFileChooser abgeleitete Klasse um die Dateiauswahl aus einem Dialog heraus zu vereinfachen.</p>
 */
public class FileChooser extends JFileChooser implements ComponentListener {
	
	public FileChooser(String dir) {
		super(dir);
		addComponentListener(this);
		this.setMultiSelectionEnabled(true);
		// getFileFilter returns the active filter, which right after construction is the
		// accept-all filter. Removing it leaves only the filters added later.
		FileFilter ff = this.getFileFilter();
		this.removeChoosableFileFilter(ff);
		resize();
	}

	public FileChooser(String dir, String fname) {
		super(dir);
		addComponentListener(this);
		File theFile = new File(fname);
		this.setMultiSelectionEnabled(false);
		this.setDialogType(JFileChooser.SAVE_DIALOG);
		this.setSelectedFile(theFile);
		resize();
	}
	
    protected void resize() {
        RegParams rp = RegParams.instance();
        // A stored size of zero or less in either dimension leaves the default preferred size in
        // place.
        if(rp.getFcWinHeight() > 0 && rp.getFcWinWidth() > 0) {
        	this.setPreferredSize(new Dimension(rp.getFcWinWidth(), rp.getFcWinHeight()));
        }
    }

	public String getPath() {
		String res = null;
		File theFile = this.getSelectedFile();
		if(theFile != null) {
			res = theFile.getPath();
			// Cuts the name off the full path and keeps the trailing separator: /data/m31.fit with
			// the name m31.fit gives /data/.
			res = res.substring(0, res.lastIndexOf(theFile.getName()));
		}
		return res;
	}
	
	public void setFilterFitsTiff(int defaultType) {
		ExtendedFileFilter eff[] = new ExtendedFileFilter[2];
		eff[0] = new ExtendedFileFilter(1);
		eff[1] = new ExtendedFileFilter(0);
		addFileFilters(eff, defaultType);
	}

	/**
	 * getName
	 *
	 * @return String
	 */
	public String getName() {
		String res = null;
		File theFile = this.getSelectedFile();
		if(theFile != null) {
			res = theFile.getName();
		}
		return res;
	}
	
	/**
	 * getNameWithoutExtension
	 *
	 * @return String
	 */
	public String getNameWithoutExtension() {
		String res = getName();
		if(res != null && res.lastIndexOf(".") >= 0) {
			res = res.substring(0, res.lastIndexOf("."));
		}
		return res;
	}
	
	public String getExtension() {
		String res = getName();
		if(res != null) {
			int dotpos = res.lastIndexOf(".");
			// Keeps the dot: m31.fits gives .fits, a name without a dot gives an empty string, and
			// no selection gives null.
			res = dotpos >= 0 ? res.substring(dotpos, res.length()) : "";
		}
		return res;
	}
	
    public int getExtendedFileFilterType() {
        // The active filter must be an ExtendedFileFilter, or the cast throws ClassCastException.
        return ((ExtendedFileFilter)getFileFilter()).getType();
    }
    
    public boolean isFilterTypeFits() {
    	if(((ExtendedFileFilter)getFileFilter()).getType() == 1)
    		return true;
    	return false;
    }
    
    public boolean isFilterTypeTiff() {
    	if(((ExtendedFileFilter)getFileFilter()).getType() == 0)
    		return true;
    	return false;
    }
    
    public void addFileFilter(ExtendedFileFilter eff) {
  		addChoosableFileFilter(eff);
    }
    
    public void addFileFilters(ExtendedFileFilter[] eff, int defaultType) {
    	int last = 0;
  		// eff must hold at least one entry. With types [1, 0] and defaultType 0, the type-1 filter
  		// is added in the loop and eff[1] is added last; if no type matches, last stays 0.
  		for(int i = 0; i < eff.length; i++) {
  			if(eff[i].getType() != defaultType)
  				addChoosableFileFilter(eff[i]);
  			else 
  				last = i;
  		}
  		/* Last filter is active */
  		addChoosableFileFilter(eff[last]);
    }
    

    // ==================== Implement ComponentListener ==============
	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
        RegParams rp = RegParams.instance();
		Rectangle rec = getBounds();
		rp.setFcWinHeight(rec.height);
		rp.setFcWinWidth(rec.width);
	}

	public void componentShown(ComponentEvent e) {
	}


}
