/*
 * Shows gray and RGB images read from FITS or TIFF files in internal frames on a desktop pane, and
 * offers menu commands to open, save, combine, register, calibrate, split, rotate and subtract
 * them. actionPerformed maps each command string either to a direct call on the event thread or to
 * a runtype code plus a new Thread on this object, and run() then dispatches to the matching
 * action. Open images are held in two parallel lists, pageFrame for frames and bilder for images,
 * which display() and internalFrameClosing() keep index-aligned. activeImageFrameName, kept
 * current by the internal-frame listeners, names the frame that single-image actions work on; the
 * stretch panel edits that frame's black and white points. Window size, position, last path and
 * file filter are read from RegParams at start and written back on exit.
 */
package rentebex;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.bild.MatchFinder;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.AboutDialog;
import de.alvatec.gui.CombineColorDialog;
import de.alvatec.gui.ExtendedFileFilter;
import de.alvatec.gui.FileChooser;
import de.alvatec.gui.GuiHelper;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.MultChannelsDialog;
import de.alvatec.gui.RMenuBar;
import de.alvatec.gui.RegisterDialog;
import de.alvatec.gui.ScreenStretchPanel;
import de.alvatec.gui.SelectionDialog;
import de.alvatec.gui.StatusFrame;
import de.alvatec.match.MatchFinderTS;
import de.alvatec.tiff.TiffReader;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/*******************************************************************************
 * Rentebex
 * ===========
 *
 * Main class
 ******************************************************************************/
public class Rentebex extends JFrame implements ActionListener, ComponentListener, WindowListener, 
		InternalFrameListener, PropertyChangeListener, Runnable
 {

    
    private static final String cln = "Rentebex";
    
	/**
	 * Frames of the open images in display order. Index i here belongs with index i in bilder,
	 * because display() appends to both together and internalFrameClosing() removes the same index
	 * from both.
	 */
	private FrameVector pageFrame;
    /**
     * Images shown in pageFrame, in the same order. Dialogs built over pageFrame return frame
     * indices, and the actions use them directly as indices into this list.
     */
    private BildVector bilder;
    /**
     * Number of open images, also used for frame titles and frame offsets. display() and
     * checkMenus() overwrite it from the list sizes, so a caller's increment after display() lasts
     * only until the next checkMenus().
     */
    private int imageCount;	
    /**
     * Name of this JFrame, captured in the constructor. Listener methods compare window and frame
     * names with it to tell the main window apart from image frames.
     */
    private String mainFrameName;
    /**
     * Path of the last chosen file; it holds a file path, not only a folder. It is handed to new
     * FileChooser instances as their start location and saved to RegParams on exit.
     */
    private String currentPath;
    /**
     * Title of the internal frame that single-image actions such as save, split, rotate, subtract
     * and multiply look up with getPageFrameByName. open_Action, the frame listeners and
     * internalFrameClosing set it.
     */
    private String activeImageFrameName;
    /**
     * Selects the action that run() executes; actionPerformed writes it just before it starts the
     * thread.
     */
    private int runtype;
    
    /**
     * Action codes stored in runtype. Each code has a case in run(), and exactly one branch of
     * actionPerformed sets it.
     */
    private static final int RUNTYPE_REGISTER               = 0;
    private static final int RUNTYPE_REGISTER_FILES         = 1;
    private static final int RUNTYPE_BLEND                  = 2;
    private static final int RUNTYPE_BLEND_FILES    		= 3;
    private static final int RUNTYPE_MEDIAN_COMBINE 		= 4;
    private static final int RUNTYPE_MEDIAN_COMBINE_FILES   = 5;
    private static final int RUNTYPE_OPEN			        = 6;
    private static final int RUNTYPE_SETUP_DARKS			= 7;
    private static final int RUNTYPE_SETUP_FLATS			= 8;
    private static final int RUNTYPE_CALIBRATE_FILES		= 9;
    private static final int RUNTYPE_SAVE_AS				= 10;
    private static final int RUNTYPE_SIGMA_COMBINE          = 11;
    private static final int RUNTYPE_SIGMA_COMBINE_FILES    = 12;
    private static final int RUNTYPE_COMBINE_CHNL			= 13;
    private static final int RUNTYPE_SPLIT_CHNL				= 14;
    private static final int RUNTYPE_MULT_CHNL              = 15;
    private static final int RUNTYPE_SUBTRACT_FILES			= 16;
    /**
     * True from the start of a worker action until run() ends; checkMenus reads it.
     */
    private boolean threadRunning = false;
    
    /**
     * Holds the desktop in the upper part and the status frame in the lower part.
     */
    private JSplitPane splitPane;
    private JDesktopPane desktop;
    /**
     * Panel with black-point and white-point controls, created with this frame as argument;
     * propertyChange applies its values to the active image frame.
     */
    private ScreenStretchPanel ssf;
    /**
     * Menu bar created with this frame as argument. actionPerformed matches its command strings,
     * and checkMenus enables or disables its items.
     */
    protected RMenuBar mainMenuBar;
    /**
     * Status area under the desktop. SLogger writes into it, and both run() and actionPerformed
     * clear it before an action.
     */
    private StatusFrame theStatusFrame;
    

    

    /***************************************************************************
     * Default Constructor. Shows empty frame.
     **************************************************************************/
    public Rentebex() {
    	super("Rentebex");
    	this.imageCount = 0;
    	// Restores the last used path from the stored settings.
    	this.currentPath = RegParams.instance().getCurrentPath();
    	this.activeImageFrameName = "";
    	// Both lists must exist before createMenuBar() runs, because the checkMenus() call inside
    	// it reads pageFrame.size().
    	bilder = new BildVector();
    	pageFrame = new FrameVector();
    	
    	// A stored width or height of zero is replaced by two thirds of the screen size. On a
    	// 1920x1080 screen this gives a 1280x720 window.
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	int w = RegParams.instance().getMainWinWidth();
    	int h = RegParams.instance().getMainWinHeight();
    	int x = RegParams.instance().getMainWinPosX();
    	int y = RegParams.instance().getMainWinPosY();
    	
    	if(w == 0) {
    		w = (int)(screenSize.width / 1.5);
    	}
    	if(h == 0) {
    		h = (int)(screenSize.height / 1.5);
    	}
    	// A stored position larger than the screen width or height is moved back to 0, so the
    	// window opens on screen. A position exactly equal to the width or height is kept.
    	if(x > screenSize.width) { x = 0; }
    	if(y > screenSize.height) { y = 0; }
    	setBounds(x, y, w, h);

    	JDialog.setDefaultLookAndFeelDecorated(true);  // set default mode for dialogs
    
    	// Runs before the desktop exists; createMenuBar only needs mainMenuBar and the two lists.
    	this.createMenuBar();
    	
    	// getContentPane() is overridden to return the desktop, so use the real content pane here
    	ssf = new ScreenStretchPanel(this, this);
    	super.getContentPane().add(ssf, BorderLayout.EAST);
    	
        //Make dragging a little faster but perhaps uglier.
    	desktop = new JDesktopPane();
        theStatusFrame = new StatusFrame(this, "Status");
    	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, desktop, theStatusFrame);
    	// When the split pane is resized, the desktop gets 90% of the extra height and the status
    	// frame the rest.
    	splitPane.setResizeWeight(0.9);
        super.getContentPane().add(splitPane, BorderLayout.CENTER);
        
        desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

    	// From here on, log calls from every action appear in the status frame.
    	SLogger.setStatusFrame(theStatusFrame);
    	// Window events lead to exit_Action, and resize events let the stretch panel follow the
    	// window size.
    	addWindowListener(this);
    	addComponentListener(this);
    	// Captured after the frame is set up, so the listener methods can recognise this window by
    	// its name.
    	this.mainFrameName = this.getName();
    	
    	// Sets the initial enabled state of the menus while no image is open.
    	this.checkMenus();
    }

    /*******************************************************************************
     * Konstruktor mit Titel.
     *
     * @param title Der Titel des anzuzeigenden Frames
     *******************************************************************************/
    public Rentebex(String title) {
    	// Runs the full default construction first and then replaces the default title.
    	this();
        setTitle(title);
    }
    

    /**
     * Returns the desktop pane instead of the frame's real content pane, so anything added to the
     * content pane goes onto the desktop. The constructor uses super.getContentPane() to reach the
     * real pane. This returns null until the constructor has created the desktop.
     */
    public Container getContentPane() {
        return desktop;
    }
    

    
    
    private void about_Action() {
    	new AboutDialog(this);
    }
    
    /**
     * Reads each selected file and shows it in its own frame. The chooser's current filter picks
     * the reader for all files: with the FITS filter each file becomes a BWBild read by
     * readFromFits, with any other filter TiffReader is used. A file that fails shows an I/O
     * message, and the loop goes on with the next file.
     */
    private void open_Action() {
    	Bild myBild = null;
    	SLogger.debug("Rentebex Open gewaehlt!");
    	
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setDialogTitle("Open files");
    	// The filter used last is preselected, and the filter in use when the dialog closes is
    	// stored, even when the dialog is cancelled.
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	int rc = fileChooser.showOpenDialog(this);
    	RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());

    	if (rc == JFileChooser.APPROVE_OPTION) {
    		File[] theFiles = fileChooser.getSelectedFiles();
    		if((theFiles != null) && (theFiles.length > 0)) {
    			for(int i = 0; i < theFiles.length; i++) {
    				try {	
    					//check type of selected images
    					if(fileChooser.isFilterTypeFits()) {
    						myBild = new BWBild();
                            myBild.readFromFits(theFiles[i].getAbsolutePath());
    					} else {
                            TiffReader tr = new TiffReader(theFiles[i].getAbsolutePath());
    						myBild = tr.readBildFromTiff();
    						tr = null;
    					}
    					// The file name becomes the image's name, which display() puts into the
    					// frame title.
    					myBild.setFname(theFiles[i].getName());
    					this.activeImageFrameName = theFiles[i].getName();
    					display(myBild);
    					this.imageCount++;
    				} catch (IOException e) {
    					new MsgBox(this, "I/O Error", e.getMessage(), true);
    				}
    			}
    			// Only the path of the first file is remembered for the next chooser.
    			this.currentPath = theFiles[0].getPath();
    		}	
    	} else {
    		SLogger.debug("Rentebex Open canceled!");
    		return;
       	}
    }
    
    /**
     * Saves the active frame's image as TIFF. The chooser starts with that image's name and offers
     * a TIF filter. If no frame is active, the dialog still appears but nothing is written. Write
     * errors are logged and shown, and the chosen path is remembered in either case.
     */
    private void save_as_Action() {
    	String name = "";
    	SLogger.log("Save as gewaehlt!");
    	
    	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
    	if(imgFrame != null) {
    		name = imgFrame.getTheBild().getFname();
    	}
    	FileChooser fileChooser = new FileChooser(this.currentPath, name);
    	fileChooser.setDialogTitle("Save as");
        ExtendedFileFilter filter = new ExtendedFileFilter();
        filter.addExtension("tif");
        filter.setDescription("TIF Images");
        fileChooser.addChoosableFileFilter(filter);
    	int rc = fileChooser.showSaveDialog(this);

    	if (rc == JFileChooser.APPROVE_OPTION) {
    		File theFiles = fileChooser.getSelectedFile();
    		if(theFiles != null) {
    			try {
    				if(imgFrame != null) {
    					imgFrame.getTheBild().writeAsTiff(theFiles.getAbsolutePath());
    				}
    			}catch(Exception e) {
    				SLogger.error(1, "can't write " + theFiles.getAbsolutePath());
    				e.printStackTrace();
    				new MsgBox(this, "Error", "Could not save " + theFiles.getAbsolutePath() + "|" + e.getMessage(), true);
    			}
    			this.currentPath = theFiles.getPath();
    		}
    	}
    }
    
    /*******************************************************************************
     * Save image as FITS
     *******************************************************************************/
    private void save_as_Fits_Action() {
    	// Passes the chooser's getPath() joined with getNameWithoutExtension() to writeAsFits as
    	// the target. No filter is added, so any file can be picked. Write errors are logged and
    	// shown, and the path is remembered in either case.
    	String name = "";
    	SLogger.log("Save as FitsConst gewaehlt!");
    	
    	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
    	if(imgFrame != null) {
    		name = imgFrame.getTheBild().getFname();
    	}
    	FileChooser fileChooser = new FileChooser(this.currentPath, name);
    	fileChooser.setDialogTitle("Save as");
    	int rc = fileChooser.showSaveDialog(this);

    	if (rc == JFileChooser.APPROVE_OPTION) {
    		File theFiles = fileChooser.getSelectedFile();
    		if(theFiles != null) {
    			try {
    				if(imgFrame != null) {
    					imgFrame.getTheBild().writeAsFits(fileChooser.getPath() + fileChooser.getNameWithoutExtension());
    				}
    			}catch(Exception e) {
    				SLogger.error(1, "can't write " + theFiles.getAbsolutePath());
    				e.printStackTrace();
    				new MsgBox(this, "Error", "Could not save " + theFiles.getAbsolutePath(), true);
    			}
    			this.currentPath = theFiles.getPath();
    		}
    	}
    }
    
    /*******************************************************************************
     * Save RGB image separated as FITS images
     ******************************************************************************/
    private void save_as_splited_Fits_Action() {
    	// Writes the channels of the active image as separate FITS files through
    	// RGBBild.writeAsSplitedFits. It passes the chooser's path and the chosen name without its
    	// extension as two separate arguments.
    	String name = "";
    	SLogger.log("Save as splited Fits gewaehlt!");
    	
    	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
    	if(imgFrame != null) {
    		name = imgFrame.getTheBild().getFname();
    	}

    	// A type 2 image is treated as FITS and refused with a message.
    	if(imgFrame.getTheBild().getType() != 2) {
    		//choose directory
    		FileChooser fileChooser = new FileChooser(this.currentPath, name);
    		fileChooser.setDialogTitle("Save as");
    		ExtendedFileFilter filter = new ExtendedFileFilter();
    		filter.addExtension("fit");
    		filter.setDescription("FITS Images");
    		fileChooser.addChoosableFileFilter(filter);
    		int rc = fileChooser.showSaveDialog(this);
    		
    		if (rc == JFileChooser.APPROVE_OPTION) {
    			File theFiles = fileChooser.getSelectedFile();
    			if(theFiles != null) {
    				try {
    					if(imgFrame != null) {
    						((RGBBild)imgFrame.getTheBild()).writeAsSplitedFits(fileChooser.getPath(), fileChooser.getNameWithoutExtension());
    					}
    				} catch(Exception e) {
    					SLogger.error(1, "can't write " + theFiles.getAbsolutePath());
    					e.printStackTrace();
    					new MsgBox(this, "Error", "Could not save " + theFiles.getAbsolutePath(), true);
    				}
    			}
    		}
    	} else {
    		new MsgBox(this, "Error", "Image is already FITS. Could not split", true);
    	}
    }
    
    
    // Close all Images
    private void closeAll_Action() {
    	// Closes every frame first, then empties both lists and replaces them with new ones, so
    	// later indices start again at 0 and the count is zero.
    	for(int i = 0; i < pageFrame.size(); i++) {
    		(pageFrame.getFrameAt(i)).close();
    	}
    	this.pageFrame.removeAllElements();
    	this.bilder.removeAllElements();
    	this.imageCount = 0;
    	
    	this.pageFrame = null;
    	this.bilder = null;
    	pageFrame = new FrameVector();
    	bilder = new BildVector();
    	
    	System.runFinalization();  //VM nicht gezwungen, ist aber wahrscheinlich
    	System.gc();  // Wird fast sicher eine GC auslösen
    }

    /** 
     * Exit
     */
    private void exit_Action() {
    	// Writes the current path and the window geometry to RegParams and saves the settings
    	// before the window goes away; the constructor reads the same values at the next start.
    	// System.exit ends the program, so nothing after this call runs.
    	SLogger.debug("exit_Action() called");
    	RegParams.instance().setCurrentPath(this.currentPath);
    	RegParams.instance().setMainWinHeight(getHeight());
    	RegParams.instance().setMainWinWidth(getWidth());
    	RegParams.instance().setMainWinPosX(getX());
    	RegParams.instance().setMainWinPosY(getY());
    	RegParams.instance().saveProperties();
    	
    	// hide() and dispose() remove the window before System.exit stops the VM.
    	hide();
    	dispose();
    	System.exit(0);
    }

   
    // combine 3 gray images into a RGB image.
    private void combineChnlAction() {
    	// Builds an RGB image from three open gray images picked in CombineColorDialog. The
    	// dialog's indices index bilder, which works because bilder and pageFrame stay in the same
    	// order. The red image supplies length and width, and checkDimensions compares green and
    	// blue against red; a mismatch is shown through the IllegalDimensionException catch.
    	// Picking a non-BWBild fails the cast and shows the greyscale message.
    	SLogger.log("Combine chanels  gewaehlt! imageCount=" + this.imageCount);
    	CombineColorDialog selection = new CombineColorDialog(this, pageFrame);
    	if(selection.getOkPressed()) {
    		int idxRed = selection.getRedIndex();
    		int idxGreen = selection.getGreenIndex();
    		int idxBlue = selection.getBlueIndex();
    		
    		try {
    			BWBild br = (BWBild) bilder.getBildAt(idxRed);
    			BWBild bg = (BWBild) bilder.getBildAt(idxGreen);
    			BWBild bb = (BWBild) bilder.getBildAt(idxBlue);
    		
    			int len = br.getLen();
    			int width = br.getWidth();
    			br.checkDimensions(br, bg);
    			br.checkDimensions(br, bb);
    		
    			// The new image gets each gray image's getData() as one channel, type 0 and
    			// freshly computed statistics before it is shown.
    			RGBBild combined = new RGBBild();
    			combined.setLen(len);
    			combined.setWidth(width);
    			combined.setR(br.getData());
    			combined.setG(bg.getData());
    			combined.setB(bb.getData());
    			combined.setType(0);
    			combined.calcStats();
    			combined.setFname("RGBCombined.tif");
    			display(combined);
    			this.imageCount++;
    		
    		} catch (IllegalDimensionException e) {
    			SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    			new MsgBox(this, "Error", "Illegal image size |" + e.getMessage(), true);
    		} catch(ClassCastException e) {
    			SLogger.error(1, "ClassCastException: " + e.getMessage());
    			new MsgBox(this, "Error", "Images must be greyscale images!", true);
    		}

    	}
    }
    
    private void multiplyChannels_Action() {
    	// Copies the active image and shows the copy with the original's screen stretch.
    	// MultChannelsDialog then works on the original and the new frame; if it closes without
    	// OK, the copy's frame is closed again. Only a type 0 image is accepted, and it is cast to
    	// RGBBild.
    	SLogger.log("Multiply Channels gewaehlt!");
    	ImageFrame fr = getPageFrameByName(this.activeImageFrameName);
    	Bild original = fr.getTheBild();
    	if(original.getType() == 0) {
    		RGBBild tmpBild = new RGBBild((RGBBild)original);
    		tmpBild.setFname("mc_" + tmpBild.getFname());
            this.display(tmpBild);
    		//get new frame and set stretch to same parameter
    		ImageFrame newFrame = getPageFrameByName(this.activeImageFrameName);
    		newFrame.setScreenStretch(fr.getBlackPt(), fr.getWhitePt());
    		MultChannelsDialog multChannels = new MultChannelsDialog(this, (RGBBild)original, newFrame);
    		if(!multChannels.getOkPressed()) { //remove new image
    			// doDefaultCloseAction fires the closing event, so internalFrameClosing removes
    			// the copy from both lists.
    			newFrame.doDefaultCloseAction();
    		}
    	} else {
    		new MsgBox(this, "Attention", "This is only possible for RGB TIFF images.", true);
    	}
    }

    private void register_Action() {
        try {
    	// Registers chosen open images against a master open image. RegisterDialog returns the
    	// slave indices, or null, and the master index, and both index bilder. Stars are found on
    	// the master once; before each slave the master's matches are cleared and the slave's
    	// stars are found. Each registered result is shown as a new frame with the Reg_ prefix,
    	// and images that cannot be registered get a message. Any exception ends the whole loop
    	// and is logged.
    	SLogger.log("Register gewaehlt!");
    	RegisterDialog register = new RegisterDialog(this, pageFrame);
    	int[] regImg = register.getRegIdx();
    	if(regImg != null) {
    		int masterIdx = register.getMasterIdx();
    		Bild master = bilder.getBildAt(masterIdx);
            master.findStars();
    		for(int i=0; i<regImg.length; i++) {
    			master.clearMatches();
    			Bild slave = bilder.getBildAt(regImg[i]);
    			slave.findStars();
                MatchFinderTS mf = new MatchFinderTS(master, slave);
    			Bild result = mf.do_register();  //result == null when image can not be registered!
    			if(result != null) {
    				result.setFname("Reg_" + slave.getFname() );
    				display(result);
    			} else {
    				new MsgBox(this, "Attention", "Image " + slave.getFname() + " can not be registered!", true);
    			}
    		}
    	}
        } catch(java.lang.Exception e) { SLogger.error(1, "register_Action() Exception! " + e.getMessage() + " : " +  e.getCause()); e.printStackTrace();}
    }
    
    /**
     * register the sun. This means a different method is chosen for calculation.
     */
    private void registerSunFiles_Action() {
    	// Registers a series of TIFF files with MatchFinder.registerSun. The first file is read as
    	// RGB and shown, which appends it to bilder. Each later file is matched against the last
    	// image in bilder, which is that first file because later files are never displayed.
    	// Results are written next to their source files with the Reg_ prefix. This runs on the
    	// event thread, because actionPerformed calls it directly.
    	SLogger.log("Register Sun Files gewaehlt! imageCount=" + this.imageCount);
    	
        FileChooser fileChooser = new FileChooser(".");
        ExtendedFileFilter filter = new ExtendedFileFilter();
        filter.addExtension("tif");
        filter.setDescription("TIF Images");
        fileChooser.addChoosableFileFilter(filter);
        int rc = fileChooser.showOpenDialog(this);
        File[] files = fileChooser.getSelectedFiles();
        if (rc != JFileChooser.APPROVE_OPTION || files == null || files.length == 0) {
            return;
        }
        int numfiles = files.length;
        
        //read first file
        RGBBild tmpBild = null;
        try {
            RGBBild result = new RGBBild();
            // The first file is read straight into an RGBBild; if reading fails, the action ends
            // after the message.
            result.readFromTiff(files[0].getAbsolutePath());
            result.setFname(files[0].getName());
            display(result);
        } catch (IOException e) {
            new MsgBox(this, "I/O Error", e.getMessage(), true);
            return;
        }
    	this.imageCount++;
    	this.activeImageFrameName = files[0].getName();
    	this.currentPath = files[0].getPath();
        
        String fname;
        try {
        	for(int i = 1; i < numfiles; i++) {
        		RGBBild tmpBild2 = new RGBBild();
        		tmpBild2.readFromTiff(files[i].getAbsolutePath());
        		tmpBild2.setFname(files[i].getName());
        		this.activeImageFrameName = files[i].getName();
        		this.currentPath = files[i].getPath();
        		
        		MatchFinder mf = new MatchFinder(bilder.getBildAt(bilder.size()-1), tmpBild2); 
        		tmpBild = mf.registerSun();
        		// Gets the folder part by cutting the file name off the end of the path. For
        		// /data/sun2.tif and sun2.tif this gives /data/, so the output is
        		// /data/Reg_sun2.tif. A write error stops the remaining files.
        		fname = this.currentPath.substring(0, this.currentPath.length() - files[i].getName().length());
        		if(tmpBild != null) {
        			tmpBild.writeAsTiff(fname + "Reg_" + files[i].getName());
        		} else {
        			new MsgBox(this, "Attention", "Image " + files[i].getName() + " can not be registered!", true);
        		}
        		tmpBild = null;
        	}
        }catch (IOException e) {
			SLogger.error(1, "can't write ");
			e.printStackTrace();
			new MsgBox(this, "Error", "Could not save " + e.getMessage(), true);
		}
    }

    
    /**
     * register the sun. This means a different method is chosen for calculation.
     */
    private void registerSun_Action() {
        try {
    	// Uses the same dialog as register_Action, but matches each slave against the master with
    	// MatchFinder.registerSun. Only non-null results are shown, and failures give no message.
    	// It runs on the event thread.
    	SLogger.log("Register Sun gewaehlt!");
    	
    	RegisterDialog register = new RegisterDialog(this, pageFrame);
    	int[] regImg = register.getRegIdx();
    	int masterIdx = register.getMasterIdx();
    	Bild master = bilder.getBildAt(masterIdx);
    	for(int i=0; i<regImg.length; i++) {
    		Bild slave = bilder.getBildAt(regImg[i]);
    		MatchFinder mf = new MatchFinder(master, slave); 
    		Bild result = mf.registerSun();
    		if(result != null) {
    			result.setFname("Reg_" + slave.getFname());
    			display(result);
    		}
    	}
        } catch(java.lang.Exception e) { SLogger.error(1, "register_Action() Exception!"); e.printStackTrace();}
    }
    
    
    /*******************************************************************************
    * Sigma combine of the selected open images.
    *******************************************************************************/
   private void sigmaCombine_Action() {
   	// Sigma-combines open images picked in SelectionDialog with mode 2. The first picked image
   	// runs sigmaCombine over the full bilder array together with the picked indices. The result's
   	// type picks the name: type 2 gets .fit, any other type .tif. A size mismatch is shown through
   	// the IllegalDimensionException catch.
   	SLogger.log("Sigma Combine gewaehlt! imageCount=" + this.imageCount);
   	SelectionDialog selection = new SelectionDialog(this, pageFrame, 2);
   	if(selection.getOkPressed()) {
    	try {
    		int[] frameIndices = selection.getFrameIndices();
    		Bild[] bildArray = this.bilder.getBildArray();
    		Bild blended = ((Bild)bilder.getBildAt(frameIndices[0])).sigmaCombine(bildArray, frameIndices);
    		if(blended.getType() == 2) {
    			blended.setFname("SigmaCombined.fit");
    		} else {
    			blended.setFname("SigmaCombined.tif");
   			}
    		display(blended);
    		this.imageCount++;
    	} catch (IllegalDimensionException e) {
    		SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    		new MsgBox(this, "Error", "Illegal image size |" + e.getMessage(), true);
    	}
   	}
   }
    
    
    /*******************************************************************************
     * Blends the selected open images using the chosen weights.
     *******************************************************************************/
    private void blend_Action() {
    	// Blends open images picked in SelectionDialog with mode 0. The weights from that dialog
    	// are passed along with the picked indices, and the result is named by its type like the
    	// other combines.
    	SLogger.log("Blend gewaehlt! imageCount=" + this.imageCount);
    	SelectionDialog selection = new SelectionDialog(this, pageFrame, 0);
    	if(selection.getOkPressed()) {
        	Bild blended = null;

        	try {
    			int[] frameIndices = selection.getFrameIndices();
    			double[] weights = selection.getWeights();
    			Bild[] bildArray = this.bilder.getBildArray();
    			blended = bilder.getBildAt(frameIndices[0]).blend(bildArray, frameIndices, weights);
    			if(blended.getType() == 2) {
    				blended.setFname("Blended.fit");
    			} else {
    				blended.setFname("Blended.tif");
    			}
    			display(blended);
    			this.imageCount++;
    		} catch (IllegalDimensionException e) {
    			SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    			new MsgBox(this, "Error", "Illegal image size |" + e.getMessage(), true);
    		}
    	}
    }
    
    
    /*******************************************************************************
     * Blends the selected files and displays the blended image.
     * 
     *******************************************************************************/
    private void blendFiles_Action() {
		// Blends image files without opening them first. The first file's extension decides the
		// image class for the whole set: a FITS extension creates a BWBild, any other extension an
		// RGBBild, and blendFiles then reads all the files. After an I/O error the message is
		// shown and the path is still remembered; a size mismatch is shown by the outer catch.
		SLogger.log("Blend Files gewaehlt! imageCount=" + this.imageCount);
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	int returnVal = fileChooser.showOpenDialog(this);
    	RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		File[] theFiles = fileChooser.getSelectedFiles();
    		try {
    			Bild blended = null;
    			if(GuiHelper.isFitsFileExtension(theFiles[0].getAbsolutePath())) {
    				blended = new BWBild();
    			} else {
    				blended = new RGBBild();
    			}
    			try {
    				blended.blendFiles(theFiles);
    				display(blended);
    				this.imageCount++;
    			} catch (IOException e) {
    				new MsgBox(this, "I/O Error", e.getMessage(), true);
    			}
    			this.currentPath = theFiles[0].getPath();
    		} catch (IllegalDimensionException e) {
    			SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    			new MsgBox(this, "Error", "Illegal image size |" + e.getMessage(), true);
    		}
    	}
    }


    /*******************************************************************************
     * Sigma combine of the selected files.
     *******************************************************************************/
    private void sigmaCombineFiles_Action() {
    	// Works like blendFiles_Action, but a SelectionDialog over the chosen files, with mode 2,
    	// must be confirmed first, and the combine calls sigmaCombineFiles with every chosen file.
    	// Here the filter type is stored only after the chooser returns OK.
    	SLogger.log("Sigma Combine Files gewaehlt! imageCount=" + this.imageCount);
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	int returnVal = fileChooser.showOpenDialog(this);

    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		File[] theFiles = fileChooser.getSelectedFiles();
    		RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    		SelectionDialog selection = new SelectionDialog(this, theFiles, 2);
    		if(selection.getOkPressed()) {
    			try {
    				Bild blended = null;
    				if(GuiHelper.isFitsFileExtension(theFiles[0].getAbsolutePath())) {
    					blended = new BWBild();
    				} else {
    					blended = new RGBBild();
    				}
    				try {
    					blended.sigmaCombineFiles(theFiles);
    					display(blended);
    					this.imageCount++;
    				} catch (IOException e) {
    					new MsgBox(this, "I/O Error", e.getMessage(), true);
    				}
    				this.currentPath = theFiles[0].getPath();
    			} catch (IllegalDimensionException e) {
    				SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    				new MsgBox(this, "Error", "Illegal image size |" + e.getMessage(), true);
    			}
    		}
    	}
    }
    
    
    private void medianCombine_Action() {
    	// Median-combines open images picked in SelectionDialog with mode 1. The first picked
    	// image runs medianCombine over the full bilder array and the picked indices, and the
    	// result is named by its type before it is shown.
    	SLogger.log("Median Combine! imageCount=" + this.imageCount);
        SelectionDialog selection = new SelectionDialog(this, pageFrame, 1);
        if(selection.getOkPressed()) {
        	Bild combined = null;
        	try {
        		int[] frameIndices = selection.getFrameIndices();
        		Bild[] bildArray = this.bilder.getBildArray();
        		
        		combined = ((Bild)bilder.getBildAt(frameIndices[0])).medianCombine(bildArray, frameIndices);
        		if(combined.getType() == 2) {
        			combined.setFname("MedianCombined.fit");
        		} else {
        			combined.setFname("MedianCombined.tif");
        		}
        		display(combined);
        		this.imageCount++;

        	}catch (IllegalDimensionException e) {
        		SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
            	new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
        	}
        }
    }
    
    /*******************************************************************************
     * Calculates median combination of selected files, files can be of type FITS or TIF.
     * The combined image is displayed.
     *******************************************************************************/
    private void medianCombineFiles_Action() {
    	// Median-combines files into an image whose class comes from the first file's extension.
    	// After an I/O or size error the message is shown, nothing is displayed, and the path is
    	// still remembered.
    	SLogger.log("Median Combine Files! imageCount=" + this.imageCount);
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	int returnVal = fileChooser.showOpenDialog(this);
    	RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		File[] theFiles = fileChooser.getSelectedFiles();
    		if((theFiles != null) && (theFiles.length > 0)) {
    			Bild combined = null;			
    			if(GuiHelper.isFitsFileExtension(theFiles[0].getAbsolutePath())) {
    				combined = new BWBild();
    			} else {
    				combined = new RGBBild();
    			}
    			try {
    				combined.medianCombineFiles(theFiles);
    				display(combined);
    				this.imageCount++;
    			} catch (IOException e) {
    				new MsgBox(this, "I/O Error", e.getMessage(), true);
    			} catch (IllegalDimensionException e) {
    				SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    				new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
    			}
    			this.currentPath = theFiles[0].getPath();
    		}
    	}
    }
    
    
    /*******************************************************************************
     * Register Files
     *******************************************************************************/
    private void registerFiles_Action() {
    	// Registers files against a master file without opening them in frames. RegisterDialog
    	// gives the master index and a slave list; the list is only tested for null, and the loop
    	// then handles each file other than the master. Each file is read as a BWBild when it has
    	// a FITS extension and through TiffReader otherwise, and an unreadable slave is skipped
    	// with a message. Results are written next to their sources with the Reg_ prefix, as FITS
    	// for type 2 and as TIFF otherwise, and a write error ends the loop through the outer
    	// catch.
    	SLogger.log("Register Files! imageCount=" + this.imageCount);
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setDialogTitle("Select files for registration");
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	int rc = fileChooser.showOpenDialog(this);
    	RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    	try {
    		if (rc == JFileChooser.APPROVE_OPTION) {
    			File[] theFiles = fileChooser.getSelectedFiles();
    			if((theFiles != null) && (theFiles.length > 0)) {
    				RegisterDialog register = new RegisterDialog(this, theFiles, theFiles.length);
    				int[] regImg = register.getRegIdx();
    				if(regImg != null) {   //null when no image registered
    					int masterIdx = register.getMasterIdx();
    					Bild master = null;
    					//read master
    					try {	
    						// The master is read once, and its stars are found once before the
    						// loop starts.
    						if(GuiHelper.isFitsFileExtension(theFiles[masterIdx].getAbsolutePath())) {
    							master = new BWBild();
    							master.readFromFits(theFiles[masterIdx].getAbsolutePath());
    						} else {
    							TiffReader tr = new TiffReader(theFiles[masterIdx].getAbsolutePath());
    							master = tr.readBildFromTiff();
    							tr = null;
    						}
    					} catch (IOException e) {
    						new MsgBox(this, "I/O Error", e.getMessage(), true);
    						return;
    					}
    					master.findStars();

    					//read slaves one by one and register them
    					Bild slave = null;
    					for(int i = 0; i < theFiles.length; i++) {
    						if(i != masterIdx) {
    							//load slave
    							try {	
    								if(GuiHelper.isFitsFileExtension(theFiles[i].getAbsolutePath())) {
    									slave = new BWBild();
    									slave.readFromFits(theFiles[i].getAbsolutePath());
    								} else {
    									TiffReader tr = new TiffReader(theFiles[i].getAbsolutePath());
    									slave = tr.readBildFromTiff();
    									tr = null;
    								}
    							} catch (IOException e) {
    								new MsgBox(this, "I/O Error", e.getMessage(), true);
    								continue;
    							}
    							//register
    							slave.findStars();
    							MatchFinderTS mf = new MatchFinderTS(master, slave);
    							Bild result = mf.do_register();

    							if(result != null) {
    								result.setFname("Reg_" + theFiles[i].getName());
    								// Folder part of the absolute path, up to the first place
    								// where the file name occurs. For /data/m31.fit with the name
    								// m31.fit this gives /data/, so the output is
    								// /data/Reg_m31.fit.
    								String fname = theFiles[i].getAbsolutePath().substring(0, theFiles[i].getAbsolutePath().indexOf(theFiles[i].getName()));
    								fname = fname + "Reg_" + theFiles[i].getName();
    								if(result.getType() == 2) {
    									result.writeAsFits(fname);
    								} else {
    									result.writeAsTiff(fname);
    								}
    							} else {
    								new MsgBox(this, "Attention", "Image " + slave.getFname() + " can not be registered!", true);
    							}
    						}
    						
    						Bild result = null;
    						
    						// Runs for every index, the master's own included, so the master's
    						// matches are cleared before the next slave is matched.
    						master.clearMatches();
    						System.runFinalization();  //VM nicht gezwungen, ist aber wahrscheinlich
    				    	System.gc();  // Wird fast sicher eine GC auslösen
    					}
    					// Only the first file's path is remembered.
    					this.currentPath = theFiles[0].getPath();
    				}
    			}
    		}
    	}catch (IOException e) {
    		SLogger.error(1, "can't write ");
    		e.printStackTrace();
    		new MsgBox(this, "Error", "Could not save " + e.getMessage(), true);
    	}		
    }
    
    
    /*******************************************************************************
     * Setup Darks for Calibration.
     * Median combines the selected dark frames and displays the result.
     *******************************************************************************/
    private void setupDarks_Action() {
    	// Builds a master dark. The chosen frames are median-combined into an image whose class
    	// comes from the first file's extension. It is named dark.fit for type 2 or dark.tif
    	// otherwise and then shown. After a read or size error nothing is shown.
    	SLogger.log("Setup Darks! imageCount=" + this.imageCount);
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setDialogTitle("Select dark frames");
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	int rc = fileChooser.showOpenDialog(this);
    	RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    	
    	if (rc == JFileChooser.APPROVE_OPTION) {
    		File[] theFiles = fileChooser.getSelectedFiles();
    		if((theFiles != null) && (theFiles.length > 0)) {
    			Bild dark = null;			
    			if(GuiHelper.isFitsFileExtension(theFiles[0].getAbsolutePath())) {
    				dark = new BWBild();
    			} else {
    				dark = new RGBBild();
    			}
    			try {
    				dark.medianCombineFiles(theFiles);
    			} catch (IOException e) {
    				new MsgBox(this, "I/O Error", e.getMessage(), true);
    				return;
    			} catch (IllegalDimensionException e) {
    				SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    				new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
    				return;
    			}

    			if(dark.getType() == 2) {
    				dark.setFname("dark.fit");
    			} else {
    				dark.setFname("dark.tif");
    			}
    			display(dark);
    			this.imageCount++;
    			this.currentPath = theFiles[0].getPath();
    		}
    	}
    }    
    
    
    private void calibrateFiles_Action() {
    	// Calibrates files with an optional master dark and an optional master flat. Three
    	// choosers appear in turn: dark, then flat, then the frames to calibrate; cancelling
    	// either of the first two only leaves that correction out. Each frame has the dark
    	// subtracted first and the flat applied to that result, and the output is written next to
    	// its source with the Cal_ prefix. A read, write or size error stops all remaining frames.
    	boolean darkPresent = false;
    	boolean flatPresent = false;
    	Bild image = null;
    	Bild flat = null;
    	Bild dark = null;
    	
    	
    	SLogger.log("Calibrate Files! imageCount=" + this.imageCount);
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setDialogTitle("Select master dark frame");
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	int rc = fileChooser.showOpenDialog(this);
    	RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    	try {
    		if (rc == JFileChooser.APPROVE_OPTION) {
    			File[] theDark = fileChooser.getSelectedFiles();
    			if((theDark != null) && (theDark.length > 0)) {
    				// Read Master Dark
    				if(GuiHelper.isFitsFileExtension(theDark[0].getAbsolutePath())) {
    					dark = new BWBild();
    					dark.readFromFits(theDark[0].getAbsolutePath());
    				} else {
    					dark = new RGBBild();
    					dark.readFromTiff(theDark[0].getAbsolutePath());
    				}
    				// Each chooser starts where the previous file was picked.
    				this.currentPath = theDark[0].getPath();
    				darkPresent = true;
    			}
    		}
    		// Read Master Flat
    		fileChooser = new FileChooser(currentPath);
    		fileChooser.setDialogTitle("Select master flat frame");
    		fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    		rc = fileChooser.showOpenDialog(this);
    		RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    		if (rc == JFileChooser.APPROVE_OPTION) {
    			File[] theFlat = fileChooser.getSelectedFiles();
    			if((theFlat != null) && (theFlat.length > 0)) {
    				if(GuiHelper.isFitsFileExtension(theFlat[0].getAbsolutePath())) {
    					flat = new BWBild();
    					flat.readFromFits(theFlat[0].getAbsolutePath());
    				} else {
    					flat = new RGBBild();
    					flat.readFromTiff(theFlat[0].getAbsolutePath());
    				}
    				this.currentPath = theFlat[0].getPath();
    				flatPresent = true;
    				flat.toBW();  // create greyscale image if reading TIFF
    			}
    		}
    		
    		// Read all Images to be calibrated
    		fileChooser = new FileChooser(currentPath);
    		fileChooser.setDialogTitle("Select all image frames to calibrate");
    		fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    		rc = fileChooser.showOpenDialog(this);
    		RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    		if (rc == JFileChooser.APPROVE_OPTION) {
    			File[] theFiles = fileChooser.getSelectedFiles();
    			fileChooser = null;  //weils hier gleich losgeht
    			if((theFiles != null) && (theFiles.length > 0)) {
    				for(int i = 0; i < theFiles.length; i++) {
    					if(GuiHelper.isFitsFileExtension(theFiles[0].getAbsolutePath())) {
    						image = new BWBild();
    						image.readFromFits(theFiles[i].getAbsolutePath());
    					} else {
    						image = new RGBBild();
    						image.readFromTiff(theFiles[i].getAbsolutePath());
    					}
    					
    					// The order matters: dark subtraction comes before the flat correction,
    					// and each step's result replaces image.
    					if(darkPresent) { image = image.subtract(dark); }
    					if(flatPresent) { image = image.doFlat(flat); }
    					
    					this.currentPath = theFiles[i].getPath();
    	    	    	// Folder part, found by cutting the file name off the end. /raw/f1.fit
    	    	    	// minus f1.fit gives /raw/, so the output is /raw/Cal_f1.fit.
    	    	    	String fname = this.currentPath.substring(0, this.currentPath.length() - theFiles[i].getName().length());
    	    	    	if(image.getType() == 2) {
    	    	    		image.writeAsFits(fname + "Cal_" + theFiles[i].getName());
    	    	    	} else {
    	    	    		image.writeAsTiff(fname + "Cal_" + theFiles[i].getName());
    	    	    	}
    					image = null;
    					System.gc();
    				}
    			}
    		}
    		
    	}catch (IOException e) {
    		SLogger.error(1, "can't write ");
    		e.printStackTrace();
    		new MsgBox(this, "Error", "Could not save " + e.getMessage(), true);
    	} catch (IllegalDimensionException e) {
    		SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    		new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
    	}
    	
    	// The references are cleared and a collection is requested whether or not an error
    	// occurred.
    	fileChooser = null;
    	image = null;
    	dark = null;
    	flat = null;
    	System.gc();
    }
    
    
    /*******************************************************************************
     * Setup Flats for Calibration.
     * Median combines the selected flat frames and, if dark frames for the flats
     * are selected, subtracts their median combination from the combined flat.
     *******************************************************************************/
    private void setupFlats_Action() {
    	// Builds a master flat. After the flat frames are chosen, a second chooser asks for darks
    	// for the flats. If any are chosen, they are median-combined, shown as flatdark and later
    	// subtracted. The flats are median-combined, converted by toBW and shown as tempflat; if a
    	// flat dark exists, the difference is also shown as flat. An error in either combine ends
    	// the action.
    	boolean fdarkPresent = false;
    	Bild flatdark = null;		
    	
    	SLogger.log("Setup Flats! imageCount=" + this.imageCount);
    	//read flat files
    	FileChooser fileChooser = new FileChooser(currentPath);
    	fileChooser.setDialogTitle("Select flat frames");
    	fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    	// Whether to go on depends only on the selected files, not on the dialog's return code.
    	fileChooser.showOpenDialog(this);
    	File[] theFiles = fileChooser.getSelectedFiles();
    	RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    	if((theFiles != null) && (theFiles.length > 0)) {
    		this.currentPath = theFiles[0].getPath();
    		//read flat dark files
    		fileChooser = new FileChooser(currentPath);
    		fileChooser.setDialogTitle("Select dark frames for flats");
    		fileChooser.setFilterFitsTiff(RegParams.instance().getLastFileFilterType());
    		fileChooser.showOpenDialog(this);
    		File[] theFDarks = fileChooser.getSelectedFiles();
    		RegParams.instance().setLastFileFilterType(fileChooser.getExtendedFileFilterType());
    		if((theFDarks != null) && (theFDarks.length > 0)) {	
    			// median combine flat dark files
    			if(GuiHelper.isFitsFileExtension(theFDarks[0].getAbsolutePath())) {
    				flatdark = new BWBild();
    			} else {
    				flatdark = new RGBBild();
    			}
    			try {
    				flatdark.medianCombineFiles(theFDarks);
    			} catch (IOException e) {
    				new MsgBox(this, "I/O Error", e.getMessage(), true);
    				return;
    			} catch (IllegalDimensionException e) {
    				SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    				new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
    				return;
    			}
    			if(flatdark.getType() == 2) {
    				flatdark.setFname("flatdark.fit");
    			} else {
    				flatdark.setFname("flatdark.tif");
    			}
    			display(flatdark);
    			this.imageCount++;
    			fdarkPresent = true;
    		}
    		
    		//median combine flats 
    		Bild tmpflat;
    		if(GuiHelper.isFitsFileExtension(theFiles[0].getAbsolutePath())) {
    			tmpflat = new BWBild();
    		} else {
    			tmpflat = new RGBBild();
    		}
    		try {
    			tmpflat.medianCombineFiles(theFiles);
    		} catch (IOException e) {
    			new MsgBox(this, "I/O Error", e.getMessage(), true);
    			return;
    		} catch (IllegalDimensionException e) {
    			SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    			new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
    			return;
    		}
			if(tmpflat.getType() == 2) {
				tmpflat.setFname("tempflat.fit");
			} else {
				tmpflat.setFname("tempflat.tif");
			}
			// toBW runs before display, so the frame that is shown and the image that is
			// subtracted from are both the converted flat.
			tmpflat.toBW();
			display(tmpflat);
			this.imageCount++;
			
			if(fdarkPresent) { //subtract combined flatDark from combined tmpFlat
				try {
					// subtract returns the difference, which is shown in its own frame; tmpflat
					// and flatdark stay open.
					Bild flat = tmpflat.subtract(flatdark);
					if(flat.getType() == 2) {
						flat.setFname("flat.fit");
					} else {
						flat.setFname("flat.tif");
					}
					display(flat);
					this.imageCount++;
				} catch (IllegalDimensionException e) {
					SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
					new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
				}
			}
			this.currentPath = theFiles[0].getPath();
    	}
    }
    
 
    /**
     * Subtract the front image from the selected FITS or TIF images and save
     * the results with the prefix "Sub_".
    */
    private void subtractFiles_Action() {
    	// Subtracts the active frame's image from each chosen FITS or TIFF file and writes the
    	// result into that file's folder with the Sub_ prefix, so /raw/a.fit becomes
    	// /raw/Sub_a.fit. The reader is picked per file from its extension. Nothing happens
    	// without an active frame, and a read, write or size error stops the remaining files.
    	SLogger.log("Subtract Files! imageCount=" + this.imageCount);
        // The chooser starts in the working directory, not at currentPath, and offers FITS and TIF
        // filters.
        FileChooser fileChooser = new FileChooser(".");
        ExtendedFileFilter fitsFilter = new ExtendedFileFilter();
        fitsFilter.addExtension("fit");
        fitsFilter.addExtension("fts");
        fitsFilter.addExtension("fits");
        fitsFilter.setDescription("FITS Images");
        fileChooser.addChoosableFileFilter(fitsFilter);

        ExtendedFileFilter filter = new ExtendedFileFilter();
        filter.addExtension("tif");
        filter.setDescription("TIF Images");
        fileChooser.addChoosableFileFilter(filter);
    	fileChooser.showOpenDialog(this);
    	File[] theFiles = fileChooser.getSelectedFiles();
    	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
    	try {
    		if(imgFrame != null) {
 	    		Bild subBild = imgFrame.getTheBild();
	    		Bild aBild;
	    		for(int i = 0; i < theFiles.length; i++) {
	    			if(GuiHelper.isFitsFileExtension(theFiles[i].getAbsolutePath())) {
	    				aBild = new BWBild();
	    				aBild.readFromFits(theFiles[i].getAbsolutePath());
	    			} else {
	    				aBild = new RGBBild();
	    				aBild.readFromTiff(theFiles[i].getAbsolutePath());
	    			}
	    			SLogger.debug("subtracting " + subBild.getFname() + " from " + aBild.getFname());
	    			// The difference replaces aBild, and its type then picks the FITS or TIFF
	    			// writer.
	    			aBild = aBild.subtract(subBild);
	    			String fname = theFiles[i].getParent() + File.separator + "Sub_" + theFiles[i].getName();
	    			if(aBild.getType() == 2) {
	    				aBild.writeAsFits(fname);
	    			} else {
	    				aBild.writeAsTiff(fname);
	    			}
	    		}
	   		}
		} catch (IOException e) {
			SLogger.error(1, "can't write ");
    		e.printStackTrace();
    		new MsgBox(this, "Error", "Could not save " + e.getMessage(), true);
    	} catch (IllegalDimensionException e) {
    		SLogger.error(1, "IllegalDimensionException: " + e.getMessage());
    		new MsgBox(this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true);
    	}
    }
   
   
    
    /*******************************************************************************
     *  action performed for RGB Bilds only!
     ******************************************************************************/
    private void splitChnlAction() {
    	// Splits the active RGB image into three gray images, one for each channel. Each has the
    	// source's length, width and bits per sample, type 1, its own statistics and an R_, G_ or
    	// B_ prefix. Each image is shown as soon as it is built, so three frames are added. An
    	// image that is not RGB gets an error message.
    	SLogger.log("Split Channels gewaehlt!");
    	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
    	if(imgFrame != null) {
    		if(imgFrame.getTheBild() instanceof RGBBild) {
    			RGBBild theBild = (RGBBild)imgFrame.getTheBild();
    			int l = theBild.getLen();
    			int w = theBild.getWidth();
    			int bps = theBild.getBitsPerSamp();
    			
    			BWBild br = new BWBild(l, w);
    			br.setBitsPerSamp(bps);
    			br.setData(theBild.getR());
    			br.setFname("R_" + theBild.getFname());
    			br.setType(1);
    			br.calcStats();
    			display(br);
    			
    			BWBild bg = new BWBild(l, w);
    			bg.setBitsPerSamp(bps);
    			bg.setData(theBild.getG());
    			bg.setFname("G_" + theBild.getFname());
    			bg.setType(1);
    			bg.calcStats();
    			display(bg);
    			
    			BWBild bb = new BWBild(l, w);
    			bb.setBitsPerSamp(bps);
    			bb.setData(theBild.getB());
    			bb.setFname("B_" + theBild.getFname());
    			bb.setType(1);
    			bb.calcStats();
    			display(bb);
    			
    		} else {
    			new MsgBox(this, "Error", "Image must be RGB image!", true);
    		}
    	}
    }
    
    
    private void rot_left_90_Action() {
    	// Rotates the active image by 90 degrees. rotate gets the current length and width and
    	// true for the left turn, and a null result is not shown.
    	SLogger.log("Rot Left 90 gewaehlt!");
    	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
    	if(imgFrame != null) {
    		Bild theBild = imgFrame.getTheBild();
    		Bild rotated = theBild.rotate(theBild.getLen(), theBild.getWidth(), true);
    		if(rotated != null) {
                rotated.setFname("RotL90_" + theBild.getFname());
                display(rotated);
                this.imageCount++;
            }
    	}
    }
    
	private void rot_right_90_Action() {
    	// Same as the left turn, but passes false to rotate and names the copy with the RotR90_
    	// prefix.
    	SLogger.log("Rot Right 90 gewaehlt!");
    	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
    	if(imgFrame != null) {
    		Bild theBild = imgFrame.getTheBild();
    		Bild rotated = theBild.rotate(theBild.getLen(), theBild.getWidth(), false);
    		if(rotated != null) {
                rotated.setFname("RotR90_" + theBild.getFname());
                display(rotated);
                this.imageCount++;
            }
    	}
    }
    
    
	/*******************************************************************************
	 * Resets the image lists when no images are open.
	 *******************************************************************************/
	private void checkOpenImages() {
		// Runs after every worker action. When the count is zero or less, it drops both lists and
		// starts fresh; this is the reset closeAll_Action does, but without closing frames.
		if( imageCount <= 0) {
			SLogger.debug("checkOpenImages()");
			//this is just a precautionary method
			this.pageFrame.removeAllElements();
	    	this.bilder.removeAllElements();
	    	this.imageCount = 0;
	    	
	    	this.pageFrame = null;
	    	this.bilder = null;
	    	pageFrame = new FrameVector();
	    	bilder = new BildVector();
	    	
	    	System.runFinalization();  //VM nicht gezwungen, ist aber wahrscheinlich
	    	System.gc();  // Wird fast sicher eine GC auslösen
		}
	}
    

	/*******************************************************************************
	 * Disable and enable menu items
	 *******************************************************************************/
	private void checkMenus() {
		// While an action is running, all menus are disabled. Otherwise all are enabled,
		// imageCount is reset to the number of open frames, and the menu bar adjusts its items to
		// that count.
		if(threadRunning) {
			mainMenuBar.setAllMenusEnable(false);
		} else {	
			mainMenuBar.setAllMenusEnable(true);
			this.imageCount = pageFrame.size();
			mainMenuBar.checkMenuItems(this.imageCount);
		}
	}
    
   
	/*******************************************************************************
	 * Displays <code>aBild</code> in internal <code>JFrame</code>.
	 * 
	 * @param aBild The image to display.
	 ******************************************************************************/
	protected void display(Bild aBild) {
		// The title is the current image count in brackets followed by the file name, e.g.
		// "[2]m31.fit" when two images are already open. The number is raised while an open
		// frame already has that name.
		String frameName = "[" + imageCount + "]" + aBild.getFname();
		// For example, with imageCount 2 and a frame [2]m31.fit already open, the loop tries
		// [3]m31.fit, then [4]m31.fit, and so on until a title is free.
		for(int n = imageCount + 1; getPageFrameByName(frameName) != null; n++) {
			frameName = "[" + n + "]" + aBild.getFname();
		}
		// The frame shows the image's BufferedImage and keeps the Bild for later actions.
		ImageFrame fr = new ImageFrame(frameName, aBild.getBufferedImage());
		// Each frame is shifted by 5 pixels for each open image, so with three open images it
		// starts at (20, 20).
		fr.move(5 + (this.imageCount*5), 5 + (this.imageCount*5));
		fr.setTheBild(aBild);
		// The listener is added before setVisible and setSelected, so the opened and activated
		// events from those calls already update activeImageFrameName.
		fr.addInternalFrameListener(this);
		fr.setVisible(true);
		desktop.add(fr);
		// Frame and image are appended together, which keeps both lists index-aligned.
		pageFrame.addFrame(fr);
		bilder.addBild(aBild);
		// The count follows the list size, for example 3 after the third image.
		this.imageCount = bilder.size();
		// Selecting the frame makes it the active one; a veto is only logged.
		try {
            fr.setSelected(true);
		} catch (PropertyVetoException e) {
			SLogger.debug("Exception: " + e.getMessage());
		}
	}


    
	/***************************************************************************
	 * Called when the start() Method is called. Normaly created by the event
	 * handling system.
	 **************************************************************************/
	public void run() {
		// Body of every worker thread. It sets threadRunning and disables the menus, then runs the
		// action named by runtype at minimum priority. Any Throwable is logged and shown, so the
		// cleanup after the switch still runs.
		this.theStatusFrame.clear();
		this.threadRunning = true;
		Thread t = Thread.currentThread();
		t.setPriority(Thread.MIN_PRIORITY);
		this.checkMenus();
		
		SLogger.debug("Thread running, runtype=" + runtype);
		
		try {
			switch(runtype) { 
			case RUNTYPE_REGISTER:				register_Action(); break;
			case RUNTYPE_REGISTER_FILES: 		registerFiles_Action(); break;
			case RUNTYPE_BLEND:					blend_Action(); break;
			case RUNTYPE_BLEND_FILES:			blendFiles_Action(); break;
			case RUNTYPE_MEDIAN_COMBINE:		medianCombine_Action(); break;
			case RUNTYPE_MEDIAN_COMBINE_FILES:  medianCombineFiles_Action(); break;
			case RUNTYPE_OPEN:					this.open_Action(); break;
			case RUNTYPE_COMBINE_CHNL: 			combineChnlAction(); break;
			case RUNTYPE_SPLIT_CHNL: 			splitChnlAction(); break;
			case RUNTYPE_MULT_CHNL:             multiplyChannels_Action(); break;
			case RUNTYPE_SUBTRACT_FILES:        subtractFiles_Action(); break;
			case RUNTYPE_SETUP_DARKS:			setupDarks_Action(); break;
			case RUNTYPE_SETUP_FLATS:			setupFlats_Action(); break;
			case RUNTYPE_CALIBRATE_FILES:		calibrateFiles_Action(); break;
			case RUNTYPE_SAVE_AS:				save_as_Action(); break;
			case RUNTYPE_SIGMA_COMBINE:         sigmaCombine_Action(); break;
			case RUNTYPE_SIGMA_COMBINE_FILES:   sigmaCombineFiles_Action(); break;
			}
		} catch(Throwable e) { SLogger.debug("Error: " + e.getMessage()); new MsgBox(this, "Error", "Action failed |" + e, true);};
		
		// Cleared before checkMenus, so the menus come back enabled with the current image count.
		this.threadRunning = false;
		SLogger.log("=====================");
		SLogger.log("===== FINISHED! =====");
		SLogger.log("=====================");
		this.checkMenus();
		// Resets the lists if the action left no image open.
		this.checkOpenImages();
		System.runFinalization();  //VM nicht gezwungen, ist aber wahrscheinlich
    	System.gc();  // Wird fast sicher eine GC auslösen
	}
	
	
	    
	
	/*******************************************************************************
	 * Dispatches menu commands; long running actions are started in a thread.
	 *******************************************************************************/
	public void actionPerformed(ActionEvent event) {
		// Compares the command string, ignoring case, with each known label. Long actions set
		// runtype and threadRunning and then start a new thread on this object. threadRunning is
		// set here, before the thread runs, so the checkMenus at the end of this method already
		// disables the menus. Save As FITS, splitting to FITS, Close all, Exit, both sun
		// registrations, the rotations and About run directly on the event thread.
		this.theStatusFrame.clear();
		
		if(event.getActionCommand().equalsIgnoreCase("Open..")) {
			this.runtype = RUNTYPE_OPEN;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		if(event.getActionCommand().equalsIgnoreCase("Save As..")) {
			this.runtype = RUNTYPE_SAVE_AS;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		if(event.getActionCommand().equalsIgnoreCase("Save As FITS..")) { save_as_Fits_Action(); }
		if(event.getActionCommand().equalsIgnoreCase("Save As Splited FITS..")) { save_as_splited_Fits_Action(); }
		if(event.getActionCommand().equalsIgnoreCase("Close all")) { closeAll_Action(); }
		if(event.getActionCommand().equalsIgnoreCase("Exit")) { exit_Action(); }

		if(event.getActionCommand().equalsIgnoreCase("Register")) {
			this.runtype = RUNTYPE_REGISTER;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		if(event.getActionCommand().equalsIgnoreCase("Register Files..")) {
			this.runtype = RUNTYPE_REGISTER_FILES;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		// Runs on the event thread, so the window waits until the registration finishes.
		if(event.getActionCommand().equalsIgnoreCase("Register Sun")) {
		    registerSun_Action();
		}
		if(event.getActionCommand().equalsIgnoreCase("Register Sun Files")) {
		    registerSunFiles_Action();
		}

		
		if(event.getActionCommand().equalsIgnoreCase("Blend..")) {
			this.runtype = RUNTYPE_BLEND;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		if(event.getActionCommand().equalsIgnoreCase("Blend Files..")) {
			this.runtype = RUNTYPE_BLEND_FILES;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}

		
		if(event.getActionCommand().equalsIgnoreCase("Median combine..")) {
			this.runtype = RUNTYPE_MEDIAN_COMBINE;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		if(event.getActionCommand().equalsIgnoreCase("Median combine Files..")) {
			this.runtype = RUNTYPE_MEDIAN_COMBINE_FILES;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		if(event.getActionCommand().equalsIgnoreCase("Sigma combine..")) {
			this.runtype = RUNTYPE_SIGMA_COMBINE;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		if(event.getActionCommand().equalsIgnoreCase("Sigma combine Files..")) {
			this.runtype = RUNTYPE_SIGMA_COMBINE_FILES;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		
		if(event.getActionCommand().equalsIgnoreCase("Subtract Files..")) {
			this.runtype = RUNTYPE_SUBTRACT_FILES;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
		
		if(event.getActionCommand().equalsIgnoreCase("Rotate Left 90\u00b0")) {
			this.rot_left_90_Action();
		}
		if(event.getActionCommand().equalsIgnoreCase("Rotate Right 90\u00b0")) { this.rot_right_90_Action(); }
		
		if(event.getActionCommand().equalsIgnoreCase("Multiply Channels..")) {
			this.runtype = RUNTYPE_MULT_CHNL;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();		
		}	
		if(event.getActionCommand().equalsIgnoreCase("Combine Channels..")) {
			this.runtype = RUNTYPE_COMBINE_CHNL;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();		
		}	
		if(event.getActionCommand().equalsIgnoreCase("Split Channels")) {
			this.runtype = RUNTYPE_SPLIT_CHNL;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();		
		}
		if(event.getActionCommand().equalsIgnoreCase("Setup darks..")) {
			this.runtype = RUNTYPE_SETUP_DARKS;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();		
		}
		if(event.getActionCommand().equalsIgnoreCase("Setup flats..")) {
			this.runtype = RUNTYPE_SETUP_FLATS;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();		
		}
		if(event.getActionCommand().equalsIgnoreCase("Calibrate files..")) {
			this.runtype = RUNTYPE_CALIBRATE_FILES;
			this.threadRunning = true;
			Thread t = new Thread(this);
			t.start();		
		}

		
		if(event.getActionCommand().equalsIgnoreCase("About")) { about_Action(); }
		// Runs after every command. If a thread was just started, threadRunning is already true
		// and the menus are disabled.
		this.checkMenus();
	}

    
	/*
	 * Implementation of <code>InternalFrameListener</code> interface.
	 */
	
	public void internalFrameClosed(InternalFrameEvent event) {
		// An internal frame with the main window's name ends the program; any other closed frame
		// only refreshes the menus.
		String winName = event.getInternalFrame().getName();
		if(winName.equals(this.mainFrameName)) {
			this.exit_Action();
		} else {
			this.checkMenus();  //nicht zwingend nötig...
	    }
	}    
	
	
	/*******************************************************************************
	 * Removes the closing image frame and its image from the lists.
	 *******************************************************************************/	
	public void internalFrameClosing(InternalFrameEvent event) {
		// Finds the first frame whose title equals the closing frame's title, closes it and
		// removes that index from both lists. The last remaining frame becomes the active one:
		// closing the middle one of three frames makes the third frame's title active. With no
		// frame left, the name is emptied.
		String winName = event.getInternalFrame().getName();
		int i = 0;
		if(!winName.equals(this.mainFrameName)) {
			while(i < pageFrame.size()) {
				if(winName.equals(pageFrame.getFrameAt(i).getName())) {
					(pageFrame.getFrameAt(i)).close();
					pageFrame.removeElementAt(i);
					bilder.removeElementAt(i);
					this.imageCount = pageFrame.size();
					if(this.imageCount > 0) {
						this.activeImageFrameName = pageFrame.getFrameAt(this.imageCount-1).getName();
					} else {
						this.activeImageFrameName = "";
					}
					this.checkMenus();
					break;
				}
				i++;
			}
			System.runFinalization();  //VM nicht gezwungen, ist aber wahrscheinlich
	    	System.gc();  // Wird fast sicher eine GC auslösen
	    	
		} else {
			this.exit_Action();
		}
	}

	public void internalFrameOpened(InternalFrameEvent event) {
		// Records a newly opened image frame as the active one; display() depends on this when it
		// shows a frame.
		String winName = event.getInternalFrame().getName();
		if(!winName.equals(this.mainFrameName)) {
			this.activeImageFrameName = winName;
		}
	}

	public void internalFrameDeactivated(InternalFrameEvent event) {
	}
	
	public void internalFrameDeiconified(InternalFrameEvent event) {
		String winName = event.getInternalFrame().getName();
	}
	
	public void internalFrameIconified(InternalFrameEvent event) {
	}
	

	/*******************************************************************************
	 * Makes the activated image frame the active one and shows its stretch values.
	 *******************************************************************************/	
	public void internalFrameActivated(InternalFrameEvent event) {
		// Keeps activeImageFrameName on the selected image frame and loads that frame's black and
		// white points into the stretch panel, so slider changes apply to this frame.
		String winName = event.getInternalFrame().getName();
		if(!winName.equals(this.mainFrameName)) {
			activeImageFrameName = winName;
			ImageFrame fr = getPageFrameByName(activeImageFrameName);
			if(fr != null)
			ssf.setValues(fr.getBlackPt(), fr.getWhitePt());
		}
	}

/*
 * Implementation of <code>WindowListener</code> interface.
 */
	public void windowClosed(WindowEvent event) {
		// The closing and the closed event of the main window both run exit_Action, which saves
		// the settings and ends the program.
		String winName = event.getWindow().getName();
		if(winName.equals(this.mainFrameName)) {
			this.exit_Action();
		}
	}

	public void windowClosing(WindowEvent event) {
		// Listeners run before the frame's EXIT_ON_CLOSE handling, so the settings are saved
		// before the program ends.
		String winName = event.getWindow().getName();
		if(winName.equals(this.mainFrameName)) {
			this.exit_Action();
		}
	}

	public void windowOpened(WindowEvent event) {
		String winName = event.getWindow().getName();
		winName = winName + ""; //nur damit die Warnings weg sind
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
		String winName = event.getWindow().getName();
		winName = winName + "";
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowActivated(WindowEvent event) {
		String winName = event.getWindow().getName();
		winName = winName + "";
	}

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    	// Lets the stretch panel adapt to the new window size.
    	ssf.resize(this);
    }

    public void componentShown(ComponentEvent e) {
    }
    
    
    /**
     * Searches pageFrame in order and returns the first frame whose name equals name, or null if
     * none matches. name must not be null, because equals is called on it.
     */
    public ImageFrame getPageFrameByName(String name) {
    	for(int i = 0; i < pageFrame.size(); i++) {
			if(name.equals((pageFrame.getFrameAt(i)).getName())) {
				return pageFrame.getFrameAt(i);
			}
    	}
    	return null;
    }
    
    /**
     * Main Method
     */
    public static void main(String[] args) {
    	// The window is built on the event dispatch thread.
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			createAndShowGUI();
    		}
    	});
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Applies the stretch only when neither slider is being dragged, so the image is redrawn
        // once per change and not on every step. The values go to the active frame, if one exists.
        if (!ssf.getJslBlackPt().getValueIsAdjusting() && !ssf.getJslWhitePt().getValueIsAdjusting()) {
            int blackVal = ssf.getBlack();
            int whiteVal = ssf.getWhite();
            
        	ImageFrame imgFrame = getPageFrameByName(this.activeImageFrameName);
        	if(imgFrame != null) {
        		imgFrame.setScreenStretch(blackVal, whiteVal);
        	}
        }
    }

    /**
     * Creates the main window with decorated look-and-feel frames and makes the program exit when
     * it is closed.
     */
    private static void createAndShowGUI() {
    	//Make sure we have nice window decorations.
    	JFrame.setDefaultLookAndFeelDecorated(true);

    	//Create and set up the window.
    	Rentebex frame = new Rentebex();
    	frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

    	//Display the window.
    	frame.setVisible(true);
    }
    
    
	/*******************************************************************************
	 * Generates an RGB test image.
	 * 
	 *******************************************************************************/
	private void createTestImage() {
	    // rgb
	    RGBBild b = new RGBBild();
	    // Fills an RGBBild through createTestImage and shows it like any other image.
	    b.createTestImage();
	    display(b);
	}

	// Create the menu bar.
	protected void createMenuBar() {
		// mainMenuBar must be set before checkMenus, which calls into it.
		mainMenuBar = new RMenuBar(this);
		this.checkMenus();
		setJMenuBar(mainMenuBar);
	}
    
    
    /***************************************************************************
     * Getter for property imageCount.
     * @return Value of property imageCount.
     */
    public int getImageCount() {
        return this.imageCount;
    }

    /***************************************************************************
     * Setter for property imageCount.
     * @param imageCount New value of property imageCount.
     */
    public void setImageCount(int imageCount) {
        // Sets the count directly; display() and checkMenus() later overwrite it from the list
        // sizes.
        this.imageCount = imageCount;
    }

    /***************************************************************************
     * Getter for property desktop.
     * @return Value of property desktop.
     */
    public JDesktopPane getDesktop() {
        return this.desktop;
    }

    /***************************************************************************
     * Setter for property desktop.
     * @param desktop New value of property desktop.
     */
    public void setDesktop(JDesktopPane desktop) {
        // Replaces only the field. The old pane stays in the split pane, while getContentPane()
        // returns the new one.
        this.desktop = desktop;
    }
    
}
