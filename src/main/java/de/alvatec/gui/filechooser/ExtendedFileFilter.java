/*
 * A Swing file filter that matches files by their lower-cased extension. It is built either from
 * one of the FILTER_ constants, which supplies a preset extension list and label, or from
 * extensions the caller gives. Extensions are the keys of a sorted map, and the key "*" accepts
 * every file; directories always pass so the chooser can navigate into them. getDescription builds
 * a label such as "JPEG Images (.jpeg, .jpg)" from the description and the sorted keys and caches
 * it; every setter clears that cache. Two filters are equal when their descriptions match, which
 * FileChooser uses to find out which filter is active.
 */
package de.alvatec.gui.filechooser;

import de.alvatec.files.raw.RawFileType;

import java.io.File;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.filechooser.FileFilter;

/**
 * Extended File Filter, which may be initialized with some predefined filter 
 * types.
 * 
 */
public class ExtendedFileFilter extends FileFilter
{
	/**
	 * Type codes taken by the int constructor and returned by getType; filters built from strings
	 * keep type 0, the same value as FILTER_TIFF.
	 */
	public static final int FILTER_TIFF		= 0;
	public static final int FILTER_FITS		= 1;
	public static final int FILTER_JPEG		= 2;
	public static final int FILTER_RAW		= 3;
	public static final int FILTER_XML		= 4;
	public static final int FILTER_ALL		= 5;
	public static final int FILTER_TXT		= 6;
	public static final int FILTER_CSV		= 7;
	
    private int type;
    /**
     * Keys are lower-cased extensions without a dot; each value is this filter itself, so the map
     * serves as a sorted set.
     */
    private SortedMap<String,FileFilter> filters = null;
    private String description = null;
    /**
     * Cached result of getDescription; null means the label must be rebuilt on the next call.
     */
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;

   	public ExtendedFileFilter() 
    {
        this.filters = new TreeMap<String,FileFilter>();
    }

    /**
     * Creates a file filter that accepts specified file type.
     */
    public ExtendedFileFilter(int type) 
    {
    	filters = new TreeMap<String,FileFilter>();
        // An unknown type adds no extension and no description, so the filter accepts only
        // directories and its description is "()".
        switch(type) {
        case FILTER_TIFF:
        	addExtension("tif");
            addExtension("tiff");
            addExtension("rtif");
            setDescription("TIF Images");
            break;
        case FILTER_FITS:
        	addExtension("fit");
            addExtension("fts");
            addExtension("fits");
            setDescription("FITS Images");
            break;
        case FILTER_JPEG:
        	addExtension("jpg");
            addExtension("jpeg");
            setDescription("JPEG Images");
            break;
        case FILTER_RAW:
        	// RAW takes its extensions from every RawFileType constant, each without its dot.
        	RawFileType rawFileTypes[] = RawFileType.values();
        	for (int i=0; i<rawFileTypes.length; i++) {
	            addExtension(rawFileTypes[i].getNameWithoutDot());
        	}
            setDescription("RAW Images");
            break;
        case FILTER_XML:
        	addExtension("xml");
            setDescription("XML files");
        	break;
        case FILTER_ALL:
        	// accept checks the "*" key directly, so this filter matches every file, with or
        	// without an extension.
        	addExtension("*");
            setDescription("All");
            break;
        case FILTER_TXT:
        	addExtension("txt");
        	setDescription("TXT files");
        	break;
        case FILTER_CSV:
        	addExtension("csv");
        	setDescription("CSV files");
        	break;
        }
        this.type = type;
    }
    
    /**
     * Creates a file filter from the given extension string.
     * 
     * The string passed to this constructor should not have a dot prefix.
     * @param extension file extension
     */
    public ExtendedFileFilter(String extension) 
    {
        this(extension,null);
    }

    /**
     * Creates a file filter from the given string and description.
     * 
     * The string passed to this constructor should not have a dot prefix.
     * @param extension file extension
     * @param description 
     */
    public ExtendedFileFilter(String extension, String description) 
    {
        // this() creates the empty map; a null extension leaves a filter that accepts only
        // directories.
        this();
        if(extension!=null) addExtension(extension);
        if(description!=null) setDescription(description);
    }

    public ExtendedFileFilter(String[] filters) 
    {
        this(filters, null);
    }

    public ExtendedFileFilter(String[] filters, String description) 
    {
        this();
        // A null array throws NullPointerException, and so does a null element once addExtension
        // lower-cases it.
        for(int i = 0; i < filters.length; i++) {
            // add filters one by one
            addExtension(filters[i]);
        }
        if(description!=null) setDescription(description);
    }

    public boolean accept(File f) 
    {
        if(f != null) 
        {	
        	if(f.isDirectory()) 
            {
                return true;
            }
            // Both sides are lower case, so "M31.FITS" gives "fits", which a FITS filter holds.
            if( filters.get("*") != null
            		|| (getExtension(f) != null 
            		&& filters.get(getExtension(f)) != null) ) 
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only descriptions are compared, not extensions or type; a filter with no description equals
     * nothing, not even itself.
     */
    public boolean equals(Object o) {
    	boolean res = false;
    	if(this.description != null 
    			&& o != null 
    			&& o instanceof ExtendedFileFilter) {
    		ExtendedFileFilter eff = (ExtendedFileFilter) o;
    		if(this.description.equals(eff.description)) {
    			res = true;
    		}
    	}
    	return res;
    }

    public String getExtension(File f) 
    {
    	if(f != null) {
	        String filename = f.getName();
	        int i = filename.lastIndexOf('.');
	        // i > 0 rejects names that start with their only dot, such as ".profile", and the
	        // upper bound rejects a trailing dot, such as "a."; both return null.
	        if(i > 0 && i < filename.length()-1) {
	            return filename.substring(i+1).toLowerCase();
	        };
    	}
        return null;
    }

    public synchronized void addExtension(String extension) 
    {
        if(filters == null) {
            this.filters = new TreeMap<String,FileFilter>();
        }
        // A duplicate or differently cased extension falls on the same key, and the cached label
        // is dropped because the list may have changed.
        this.filters.put(extension.toLowerCase(), this);
        fullDescription = null;
    }


    public String getDescription() 
    {
        if(fullDescription == null) {
            // With no description the label is only the list, for example "(.csv)"; with a
            // description and the list switched off, it is the bare description.
            if(description == null || isExtensionListInDescription()) {
                fullDescription = description==null ? "(" : description + " (";
                // build the description from the extension list
                Set extKeys = filters.keySet();
                // TreeMap keys come out sorted, so "jpeg" is listed before "jpg".
                String[] ext = (String[]) extKeys.toArray(new String[extKeys.size()]);
                if(ext.length > 0) {
                    fullDescription += "." + ext[0];
                    for(int i = 1; i < ext.length; i++) {
                        fullDescription += ", ." + ext[i];
                    }
                }
                fullDescription += ")";
            } else {
                fullDescription = description;
            }
        }
        return fullDescription;
    }

    public void setDescription(String description) 
    {
        this.description = description;
        fullDescription = null;
    }

    public void setExtensionListInDescription(boolean b) 
    {
        useExtensionsInDescription = b;
        fullDescription = null;
    }

    public boolean isExtensionListInDescription() 
    {
        return useExtensionsInDescription;
    }
    
    public int getType() {
    	return this.type;
    }
}
