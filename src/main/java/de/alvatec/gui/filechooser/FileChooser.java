/*
 * Extends JFileChooser with a start folder that falls back to ".", a window size restored from and
 * saved to RegParams, and helpers that install sets of ExtendedFileFilters with a chosen filter
 * made active. Each constructor registers the chooser as its own component listener, so every
 * resize stores the new bounds, and setInitialSize reads them back when the next chooser is built.
 * All filter helpers go through addFileFilters, which relies on JFileChooser making a newly added
 * choosable filter the active one and on ExtendedFileFilter equality by description. The name,
 * path and extension getters read the selected file and return null when none is selected.
 */
package de.alvatec.gui.filechooser;

import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Class extends JFileChooser with 
 * some functionality and default settings for SIS.
 * 
 */
public class FileChooser extends JFileChooser
  implements ComponentListener
{

private static final long serialVersionUID = -6395826622875458948L;
  
  	public FileChooser(String dir) {
		setCurrentDirectory(checkDir(dir));
		addComponentListener(this);
		// Multi-selection for the open form; the filter active at construction is removed, so only
		// the filters added later are listed.
		setMultiSelectionEnabled(true);
		removeChoosableFileFilter(this.getFileFilter());
        setInitialSize();
	}
  	
  	/**
  	 * Save form with one preset file; a null selectedFile throws NullPointerException in the File
  	 * constructor.
  	 */
  	public FileChooser(String dir, String selectedFile) {
		setCurrentDirectory(checkDir(dir));
		addComponentListener(this);
		File file = new File(selectedFile);
		setMultiSelectionEnabled(false);
		removeChoosableFileFilter(this.getFileFilter());
		setDialogType(JFileChooser.SAVE_DIALOG);
		setSelectedFile(file);
        setInitialSize();
	}

	/**
	 * A path to an existing plain file is returned as it stands, because only existence is
	 * checked.
	 */
	protected File checkDir(String dir) {
  		// fall back to the working directory if dir is missing or doesn't exist
  		if(dir == null) { dir = new String("."); }
  		if(!new File(dir).exists()) { dir = "."; }
  		return new File(dir);
	}
	
	protected void setInitialSize() {
		// Should be overridden in EmbeddedFileChooser
		RegParams params = RegParams.instance();  
  		// Only positive stored sizes are applied; a zero or negative width or height leaves the
  		// Swing default size.
  		if(params.getFcWinHeight() > 0 && params.getFcWinWidth() > 0) {
  			setPreferredSize(new Dimension(params.getFcWinWidth(),
  											params.getFcWinHeight()));
  		}
	}
	
    public String getPath() {
    	String path = null;
    	File f = (File) this.getSelectedFile();
    	if(f != null) {
    		// Cuts the name off the end of the path, keeping the trailing separator:
    		// "/data/m31.fits" gives "/data/".
    		path =  f.getPath().substring( 0,
					    			f.getPath().lastIndexOf(f.getName()));
    	}
    	return path;
    }

	public void setFilterAll() {
		ExtendedFileFilter[] efcf = new ExtendedFileFilter[1];
		efcf[0] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_ALL); 		
		addFileFilters(efcf,ExtendedFileFilter.FILTER_ALL);
	}
	
	public void setFilter(int filterType) {
		// Four image filters are offered, and filterType picks the active one; if none has that
		// type, pos in addFileFilters stays 0.
		ExtendedFileFilter[] efcf = new ExtendedFileFilter[4];
		efcf[0] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_FITS); 		
		efcf[1] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_TIFF); 		
		efcf[2] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_JPEG); 		
		efcf[3] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_RAW); 		
		addFileFilters(efcf, filterType);
	}

	/**
	 * selected filterType to show, other not choosable
	 */
	public void setExclusiveFilter(int filterType) {
		// With the accept-all filter and every existing filter removed, only the requested type
		// can be chosen.
		setAcceptAllFileFilterUsed(false);
		removeAllChoosableFileFilters();
		ExtendedFileFilter[] efcf = new ExtendedFileFilter[1];
		efcf[0] = new ExtendedFileFilter(filterType); 		
		addFileFilters(efcf, filterType);
	}
	
    public void removeAllChoosableFileFilters() {
	    FileFilter[] fileFilters = this.getChoosableFileFilters();
	    for(int i=0; i<fileFilters.length; i++) {
	    	removeChoosableFileFilter(fileFilters[i]);
	    }
	}

	public void setFilterWithoutJpgAndRaw(int filterType) {
		ExtendedFileFilter[] efcf = new ExtendedFileFilter[2];
		efcf[0] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_FITS); 		
		efcf[1] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_TIFF); 		
		addFileFilters(efcf, filterType);
	}

	public void setFilterTiffJpg() {
		ExtendedFileFilter[] efcf = new ExtendedFileFilter[2];
		efcf[0] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_TIFF); 		
		efcf[1] = new ExtendedFileFilter(ExtendedFileFilter.FILTER_JPEG); 		
		addFileFilters(efcf, ExtendedFileFilter.FILTER_TIFF);
	}
	
	public String getName() {
		File file = (File) this.getSelectedFile();
		String name = null;
		if (file != null) {
			name = file.getName();
		}
		return name;
	}

	public String getNameWithoutExtension() {
		String name = this.getName();
		if(name != null) {
			// A name without a dot stays whole; "m31.fits" gives "m31".
			int dot = name.lastIndexOf(".");
			if(dot >= 0) {
				name = name.substring(0, dot);
			}
		}
		return name;
	}
	
	public String getExtension() {
		String ext = this.getName();
		if(ext != null) {
			// Keeps the dot, so "m31.fits" gives ".fits"; a name without a dot gives "".
			int dot = ext.lastIndexOf(".");
			ext = dot >= 0 ? ext.substring(dot, ext.length()) : "";
		}
		return ext;
	}
	
	public int getExtendedFileFilterType() {
		// FITS is returned when no filter is active; any other filter type that is not an
		// ExtendedFileFilter throws ClassCastException in the cast.
		int type = ExtendedFileFilter.FILTER_FITS;
		FileFilter ef = this.getFileFilter();
		if(ef == null) {
			SLogger.warn("getFileFilter returned null!");
		} else {
			type = ((ExtendedFileFilter)ef).getType();
		}
		return type;
	}
	
	public boolean isFilterTypeFits() 
	{
		return (this.getExtendedFileFilterType() == ExtendedFileFilter.FILTER_FITS);
	}
	
	public boolean isFilterTypeTiff() 
	{
		return (this.getExtendedFileFilterType() == ExtendedFileFilter.FILTER_TIFF);
	}
	
	public void addFileFilter(ExtendedFileFilter eff) 
	{
		this.addChoosableFileFilter(eff);
	}
	
	/**
	 * Adds the given filters, the one of filterType last.
	 * If that filter did not become the active one, all given filters
	 * are removed and added again with the filter of filterType first.
	 */	
	public void addFileFilters(ExtendedFileFilter[] eff, int filterType) 
	{
		// pos holds the last index whose type equals filterType, or 0 if none does.
		int pos = 0;
		for(int i=0; i< eff.length; i++) {
			if(eff[i].getType() != filterType) {
				this.addChoosableFileFilter(eff[i]);
			} else { 
				pos = i;
			}
		}
		// Added after all the others, so that adding it makes it the active filter.
		this.addChoosableFileFilter(eff[pos]);
		ExtendedFileFilter selFilter = (ExtendedFileFilter)this.getFileFilter();
		// Equality is by description, so a null or differently labelled active filter triggers the
		// rebuild.
		if(selFilter == null || !selFilter.equals(eff[pos])) {
			this.setAcceptAllFileFilterUsed(false);
			for(int i=0; i< eff.length; i++) {
				this.removeChoosableFileFilter(eff[i]);
			}
			addFileFiltersSelectedFirst(eff, filterType);
		};
	}
	
	private void addFileFiltersSelectedFirst(final ExtendedFileFilter[] eff, 
											 final int filterType) 
	{
		List<ExtendedFileFilter> filterList = makeEFFList(eff);
		int i=0;
		for(ExtendedFileFilter ef : filterList) {	
			if(ef.getType() == filterType) {
				this.addChoosableFileFilter(ef);
				// The break right after remove means the for-each iterator is not used again after
				// the list changes.
				filterList.remove(i);
				break;
			}
			i++;
		}
		for(ExtendedFileFilter ef : filterList) {	
			this.addChoosableFileFilter(ef);
		}
	}
	
	private List<ExtendedFileFilter> makeEFFList(final ExtendedFileFilter[] filterArr) 
	{
		List<ExtendedFileFilter> filterList = new ArrayList<ExtendedFileFilter>();
		for(int i=0; i < filterArr.length; i++) {
			filterList.add(filterArr[i]);
		}
		return filterList;
	}
    
    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Stores this chooser's bounds on every resize, so the next chooser's setInitialSize reuses
     * them.
     */
    public void componentResized(ComponentEvent e) {
    	// save components sizes
    	RegParams params = RegParams.instance();
    	Rectangle bounds = this.getBounds();
    	params.setFcWinHeight((int)bounds.height);
    	params.setFcWinWidth((int)bounds.width);
    }

    public void componentShown(ComponentEvent e) {
    }
}
