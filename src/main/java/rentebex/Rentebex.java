package rentebex;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildTransformer;
import de.alvatec.bild.BildType;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.bild.RGBBild;
import de.alvatec.bvcalibration.BVCalibHandlerAuto;
import de.alvatec.bvcalibration.BVCalibHandlerManual;
import de.alvatec.chnlmult.MultiplyChannelsHandler;
import de.alvatec.combination.CombinationType;
import de.alvatec.config.gui.ProfileDialog;
import de.alvatec.debloom.DebloomingHandler;
import de.alvatec.debloom.gui.DebloomDialog;
import de.alvatec.files.ImageWriter;
import de.alvatec.files.conversion.BatchConversionHandler;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.fits.FitsException;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.AboutDialog;
import de.alvatec.gui.ImageBlinker;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.MainSplitPane;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.PreferencesDialog;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.SetupDefectListDialog;
import de.alvatec.gui.StatusFrame;
import de.alvatec.gui.WinPosAndSizeSettings;
import de.alvatec.gui.filechooser.ExtendedFileFilter;
import de.alvatec.gui.filechooser.FileChooser;
import de.alvatec.gui.menu.RMenuBar;
import de.alvatec.gui.panel.ScreenStretchPanel;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.handler.AddOffsetHandler;
import de.alvatec.handler.BildCombinationHandler;
import de.alvatec.handler.BorderGenerationHandler;
import de.alvatec.handler.ChnlCombinationHandler;
import de.alvatec.handler.FileCombinationHandler;
import de.alvatec.handler.GradientRemover;
import de.alvatec.handler.InverterHandler;
import de.alvatec.handler.MonochromeConversionHandler;
import de.alvatec.handler.OpenFileHandler;
import de.alvatec.handler.SaveActionHandler;
import de.alvatec.handler.SplitChnlHandler;
import de.alvatec.handler.SubtractionHandler;
import de.alvatec.hpr.HPRThreadRunner;
import de.alvatec.mirror.MirrorXHandler;
import de.alvatec.noligcra.NoligcraHandler;
import de.alvatec.normalize.NormalizeHandler;
import de.alvatec.photometry.PhotometryHandler;
import de.alvatec.platesolve.PlateSolveHandler;
import de.alvatec.preprocessing.PreprocessingHandler;
import de.alvatec.preprocessing.SetupDarksHandler;
import de.alvatec.preprocessing.SetupFlatsHandler;
import de.alvatec.raw.debayer.RawDebayerHandler;
import de.alvatec.register.RegisterSunHandler;
import de.alvatec.register.RegistrationActionHandler;
import de.alvatec.starlist.StarListHandler;
import de.alvatec.starremoval.StarRemovalHandler;
import de.alvatec.util.BildVector;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;
import de.alvatec.util.Runtype;
import de.alvatec.util.SLogger;
import de.alvatec.util.SystemInfo;
import de.alvatec.util.ThreadSleeper;
import de.alvatec.util.Version;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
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
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Main class of Rentebex.
 */
public class Rentebex extends JFrame implements ImageDisplay, ActionListener, ComponentListener, WindowListener,
  InternalFrameListener, PropertyChangeListener, Runnable
{
   private static final long serialVersionUID = 6436281371L;

   /**
    * Open image frames in the order they were displayed; kept index-aligned with bilder.
    */
   private FrameVector pageFrame;
   private BildVector bilder;
   /**
    * Number of displayed images, used to name and cascade new frames. checkMenus resets it to
    * pageFrame.size() whenever no action is running.
    */
   private int imageCount;
   /**
    * Name of this main frame. The window and internal frame handlers compare event sources against
    * it to choose between exiting and handling an image frame.
    */
   private String mainFrameName;
   private String currentPath; // contains the current path in the files system
   private String activeImageFrameName; //!< name of the active ImageFrame object, which is identical with the name string (fname) of the ImageFrame
   private Runtype runtype;
   /**
    * True while run() executes an action; checkMenus keeps all menus disabled meanwhile.
    */
   private boolean threadRunning = false;

   private MainSplitPane splitPane;
   private JDesktopPane desktop;
   private ScreenStretchPanel ssf;
   protected RMenuBar mainMenuBar;

   private StatusFrame theStatusFrame;
   private ProgressHandler progressHandler;

  // ---------------------------------------------------------------------------
  // C'Tors
  // ---------------------------------------------------------------------------

  /**
   * Default C'Tor
   */
  public Rentebex()
  {
    super( "Rentebex" );

    // The log is opened first so that the version and the system info below go into it.
    SLogger.openLog();
    SLogger.log( "Rentebex version   : " + Version.getVersionStr() );

    // ouput system info
    SystemInfo.instance().logSystemInfo();

    int x, y, _width, _height;


    imageCount = 0;
    currentPath = RegParams.instance().getCurrentPath();
    activeImageFrameName = "";

    bilder = new BildVector();

    // Must be created before the menu bar, because createMenuBar calls checkMenus, which reads
    // pageFrame.size().
    pageFrame = new FrameVector();



    // get screen size
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();


    // get values from settings
    WinPosAndSizeSettings settings = RegParams.instance().getMainWinSettings();
    _width = settings.getWinWidth();
    _height = settings.getWinHeight();

    x = settings.getWinPosX();
    y = settings.getWinPosY();

    // A stored width or height of 0 is replaced by two thirds of the screen. For example, a 1920 x
    // 1080 screen gives 1280 x 720.
    if ( _width  == 0 ) _width  = (int)( screenSize.width  / 1.5 );
    if ( _height == 0 ) _height = (int)( screenSize.height / 1.5 );
    // Only a position past the right or bottom screen edge is reset to 0, so a position saved for
    // a larger screen does not open the window out of view.
    if ( x > screenSize.width )  x = 0;
    if ( y > screenSize.height ) y = 0;
    setBounds( x, y, _width, _height );

    // let the look and feel decorate the dialogs
    JDialog.setDefaultLookAndFeelDecorated( true );


    // ----------- Create Menubar ---------------
    createMenuBar();

    ssf = new ScreenStretchPanel( this, this );
    // getContentPane() is overridden to return the desktop, so the frame's real content pane has
    // to be reached through super. At this point desktop is still null, so the overridden method
    // would hand back null instead of a container.
    super.getContentPane().add( ssf, BorderLayout.EAST );

    splitPane = new MainSplitPane( this );
    desktop = splitPane.getDesktop();
    // The desktop and the status frame both come from the split pane. The log output and the
    // progress handler below depend on it, so the pane has to exist first.
    theStatusFrame = splitPane.getStatusFrame();
    // ----------- Show the split pane with the StatusFrame ---------------
    super.getContentPane().add( splitPane, BorderLayout.CENTER );

    // Desktop manager that does only frame previews.
    desktop.setDragMode( JDesktopPane.OUTLINE_DRAG_MODE );


    // Make all text output directed to the log-area on the Status-Frame
    SLogger.setTextOutput( theStatusFrame.getTextOutput() );
    // The progress handler drives the progress bar that lives in the status frame.
    progressHandler = new ProgressHandler( theStatusFrame.getProgressBar() );

    addWindowListener( this );
    addComponentListener( this );

    // Mark name as main frame. Used in multiple frame events
    mainFrameName = getName();
    checkMenus();

  }


  /**
   * Extended C'Tor
   * @param pTitle Headline
   */
  public Rentebex( String pTitle )
  {
    this();
    setTitle( pTitle );
  }


  /**
   * Returns the desktop container from the main display frame.
   */
  @Override
  public Container getContentPane()
  {
    // Anything added through this method lands on the desktop pane, not on the frame's content
    // pane. This class uses super.getContentPane() for its own layout. The result is null until
    // the constructor has created the split pane.
    return desktop;
  }


  /**
   * Displays an About-Class in a separate JDialog.
   */
  private void aboutAction()
  {
    new AboutDialog( this );
  }


  
  /**
   * Displays a separate dialog for blinking the ImageFrame objects  displayed
   * on the desktop pane.
   */
  private void blinkAction()
  {
    new ImageBlinker( this, this, false );
  }





  
  /**
   * Displays a separate dialog for blinking image files.
   * 
   * @see ImageBlinker
   */
  private void blinkFilesAction()
  {
    new ImageBlinker( this, this, true );
  }


  /**
   * Invoke the Remove gradient tool dialog. see {@link GradientRemover} for details.
   */
  private void removeGradientAction()
  {
    new GradientRemover( this, progressHandler );
  }


  /**
   * Invoke star removal tool. see {@link StarRemovalHandler} for details.
   *
   */
  private void removeStarsAction()
  {
    StarRemovalHandler rem = new StarRemovalHandler( this, theStatusFrame.getTextOutput() );
    rem.doStarRemoval();


  }



  /**
   * Invoke the border generation tool on the active image - see {@link BorderGenerationHandler}
   * for details.
   *
   */
  private void generateBorder_Action()
  {


    BorderGenerationHandler hdl = new BorderGenerationHandler();
    pageFrame.getPageFrameByName( getActiveImageFrameName() ).getTheBild();
    display(hdl.addBorder( pageFrame.getPageFrameByName( getActiveImageFrameName() ).getTheBild() ));
    setImageCount( getImageCount() + 1 );


  }



  /**
   * Open a file and display it in an ImageFrame...
   * <p>
   * see {@link OpenFileHandler}
   * @see OpenFileHandler
   */
  private void openAction()
  {

    OpenFileHandler hndl = new OpenFileHandler( this );
    hndl.doOpen( progressHandler );
    // currentPath is reread from RegParams after the handler has run, so it picks up any directory
    // stored there.
    currentPath = RegParams.instance().getCurrentPath();

  }



  /**
   * Save the current image as the file-name given by the user.<br>
   *
   * These operations are done by the SaveActionHandler object.
   *
   * @see SaveActionHandler
   */
  private void save_as_Action()
  {

    ImageFrame frm = ( pageFrame.getPageFrameByName( activeImageFrameName ) );

    SaveActionHandler hlr = new SaveActionHandler( this, progressHandler );
    // The handler returns the directory to remember, which is kept locally and in the global
    // settings.
    currentPath = hlr.save( frm, currentPath );
    // store last path to global settings
    RegParams.instance().setCurrentPath( currentPath );

  }



  /**
   * Save the current image as a FITS file given by the user.<br>
   *
   * These operations are done by the SaveActionHandler object
   * <p>
   * @see SaveActionHandler
   */
  private void save_as_Fits_Action()
  {
    ImageFrame frm = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
    SaveActionHandler hlr = new SaveActionHandler( this, progressHandler );
    currentPath = hlr.saveAsFits( frm, currentPath );
    // store last path to global settings
    RegParams.instance().setCurrentPath( currentPath );

  }



  /**
   * Save the current image as a splited FITS file given by the user.<br>
   *
   * <p>
   * @see SaveActionHandler
   */
  private void save_as_splited_Fits_Action()
  {
    ImageFrame frm = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
    SaveActionHandler hlr = new SaveActionHandler( this, progressHandler );
    currentPath = hlr.saveAsSplittedFits( frm, currentPath );
    // store last path to global settings
    RegParams.instance().setCurrentPath( currentPath );

  }



  /**
   * Removes all currently open images .
   */
  private void closeAll_Action()
  {
    //close all open windows
    int i;
    // Each frame is closed before the vectors are emptied and replaced by fresh ones. References
    // obtained earlier through getPageFrame or getBilder then refer to the old objects.
    for ( i = 0; i < pageFrame.size(); i++ )
    {
      ( pageFrame.getFrameAt( i ) ).close();
    }
    pageFrame.removeAllElements();
    bilder.removeAllElements();
    imageCount = 0;
    pageFrame = null;
    bilder = null;
    pageFrame = new FrameVector();
    bilder = new BildVector();
    System.runFinalization();
    System.gc();
  }




  /**
   * Displays a preferences dialog
   */
  private void preferences_Action()
  {
    new PreferencesDialog( this );
    // save the configuration after the dialog is closed
    RegParams.instance().saveConfig();
  }




  /**
   * Displays the image acquisition profile editor dialog.
   */
  private void profiles_Action()
  {
    new ProfileDialog( this );
    // save the configuration after the dialog is closed
    RegParams.instance().saveConfig();
  }


  private void setupDefectList_Action()
  {
    new SetupDefectListDialog( this );
    // save the configuration after the dialog is closed
    RegParams.instance().saveConfig();
  }


  /**
  * Exits the application.
  */
  private void exit_Action()
  {
   SLogger.log( "exit_Action() called" );
         // Proceeds only if checkForUnsavedImages returns true; otherwise the application keeps
         // running.
         if ( checkForUnsavedImages())
         {
                 // early store configuration

                 SLogger.log( "preparing to exit" );

                 // The path and the window geometry are stored so that the constructor can restore
                 // them on the next start.
                 RegParams.instance().setCurrentPath( currentPath );
                 WinPosAndSizeSettings settings = RegParams.instance().getMainWinSettings();
                 settings.setWinHeight( getHeight() );
                 settings.setWinWidth( getWidth() );
                 settings.setWinPosX( getX() );
                 settings.setWinPosY( getY() );
                 RegParams.instance().saveConfig();

                 // The log is closed only after the configuration has been saved, so nothing is
                 // logged past this point.
                 SLogger.closeLog();

                 setVisible( false );
                 dispose();
                 System.exit( 0 );
         }
        }



 /**
  * Returns true when exiting may proceed. That is the case when pageFrame reports no unsaved
  * frames (null), or when the dialog result is 1. A non-null but empty list still shows the
  * dialog.
  */
 private boolean checkForUnsavedImages()
 {
   boolean   unsaved = true;

   List<String> unsaveds = pageFrame.checkForUnsavedFrames();

   if ( unsaveds != null )
   {
     String unNames = new String( "There are unsaved images:" );
     for ( String image: unsaveds )
     {
       // Names are joined with "|". For example, "a.fit" and "b.tif" give "There are unsaved
       // images:|a.fit|b.tif".
       unNames = unNames + "|" +image;
     }
      MsgBox msgbox = new MsgBox( this, "There are unsaved images", unNames, "exit anyway", "cancel",true );
      unsaved = msgbox.getResult() == 1;
   }

   return unsaved;
  }


  /**
   * Handles the combination of three images to an RGB image by calling
   * the corresponding combination handler {@link ChnlCombinationHandler}.
   */
  private void combineChnlAction()
  {
    SLogger.log( "Combine chanels  gewaehlt! imageCount=" + imageCount );

    // The handler receives both vectors. A null result means nothing is displayed.
    ChnlCombinationHandler hlr = new ChnlCombinationHandler( this, pageFrame, bilder );
    Bild result = hlr.doCombine();
    if ( result != null )
    {
      display( result);
      imageCount++;
    }

  }




  /**
  * Handles the multiplication of each channels by a certain factor.
  * 
  * @see de.alvatec.chnlmult.MultiplyChannelsHandler
  */
  private void multiplyChannels_Action()
  {

    MultiplyChannelsHandler hlr = new MultiplyChannelsHandler( this );
    hlr.handleMultiplyChannels();
   
  }



  /**
   * Calibrates the current RGB image by a user-guided procedure to make it 
   * fit the B-V scale. For further details, see {@link BVCalibHandlerManual}.
   * 
   * @see   BVCalibHandlerManual
   */
  private void manualBVCalibration_Action()
  {
    Bild   bild;

    ImageFrame frm = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
    BVCalibHandlerManual hlr;

    // only works for RGB images
    if (( frm.getTheBild().getType() == BildType.TYPE_TIFF_RGB )||
        ( frm.getTheBild().getType() == BildType.TYPE_FITS_RGB))
    {
      // Only TIFF and FITS RGB images reach the handler. A null result means nothing new is
      // displayed.
      hlr= new BVCalibHandlerManual( this, frm, progressHandler );
      bild = hlr.handleCalibration();
      if ( bild != null )
      {
        bild.setFname( "CI_" + bild.getFname() );
        display( bild );
        imageCount++;
      }
    }
    else
    {
      // cut out...
      new MsgBox( this, "Attention", "This is only possible for RGB images.", true );
    }
  }



  /**
  * Calibrates the colors of the current RGB image automatically by invoking
  * {@link BVCalibHandlerAuto}.
  * 
  * @see BVCalibHandlerAuto
  */
  private void automaticBVCalibration_Action()
  {
    ImageFrame frm = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
    BVCalibHandlerAuto hlr;

    // only works for RGB images
    if (( frm.getTheBild().getType() == BildType.TYPE_TIFF_RGB )||
        ( frm.getTheBild().getType() == BildType.TYPE_FITS_RGB))
    {
      // The type check uses the active frame, but the handler is created without it.
      hlr= new BVCalibHandlerAuto( this, progressHandler );
      hlr.handleCalibration();

    }
    else
    {
      // cut out...
      new MsgBox( this, "Attention", "This is only possible for RGB images.", true );
    }
  }




  /**
   * Registers the currently opened images by invoking the corresponding
   * {@link RegistrationActionHandler}.
   *
   * @see RegistrationActionHandler
   */
  private void register_Action()
  {
    RegistrationActionHandler hlr = new RegistrationActionHandler( this, theStatusFrame.getTextOutput() );
    hlr.register( progressHandler );
  }


  /**
   * Normalizes the backgrounds of the currently opened images. This is done by the
   * corresponding {@link NormalizeHandler}.
   */
  private void normBGnd_Action()
  {
    NormalizeHandler   nrh;
   
    nrh = new NormalizeHandler( this,progressHandler );
    nrh.doNormalize();
   
   
  }


  /**
   * Calls the file-Selector for registering Sun-Images.
   * 
   * @see de.alvatec.register.RegisterSunHandler
   */
  private void registerSunFiles_Action()
  {
    RegisterSunHandler rs = new RegisterSunHandler( this );
    rs.registerSunFiles();
  }


  /**
  * Registers Sun images by calling {@link RegisterSunHandler}. 
  */
  private void registerSun_Action()
  {
    RegisterSunHandler rs = new RegisterSunHandler( this );
    rs.registerSun();

  }


  /**
   * Handles an image-combination as specified by the user by invoking the 
   * {@link BildCombinationHandler}. The technique used to perform the combination 
   * (blend, median, sigma) is selected prior to firing the <code>Runtype</code>
   *  that causes the run() method to call this method.
   *
   * @see BildCombinationHandler
   * @see CombinationType
   */
  private void combineAction( CombinationType pType )
  {
    BildCombinationHandler hdl =  new BildCombinationHandler( this, progressHandler);
    hdl.handleCombination( pType );
  }



  /**
   * Handles an image-combination as specified by the user (indirectly by the 
   * underlying Runtype method being set), by invoking the 
   * {@link FileCombinationHandler}. The technique used to perform the  combination
   * (blend, median, sigma) is selected prior to firing the <code>Runtype</code>
   * that causes the <code>run()</code> method to call this method.
   * 
   * @see FileCombinationHandler
   * @see CombinationType
   */
  private void combineFilesAction( CombinationType pType )
  {
    FileCombinationHandler hdl = new FileCombinationHandler( this,  theStatusFrame.getTextOutput(), progressHandler );
    hdl.handleCombination( pType );
  }


 /**
 * Registers a sequence of files according to parameter dialog by invoking the
 * corresponding {@link RegistrationActionHandler}
 */
private void registerFiles_Action()
{
  RegistrationActionHandler hlr = new RegistrationActionHandler( this, theStatusFrame.getTextOutput() );
  hlr.registerFiles( progressHandler );
  currentPath = RegParams.instance().getCurrentPath();
}




/**
 * Normalize the backgrounds of selected files.
 */
private void normBGndFiles_Action()
{
  NormalizeHandler   nrh;
 
  nrh = new NormalizeHandler( this,progressHandler );
  nrh.doNormalizeFiles();
}



   /**
   * Setup dark-frames (master dark) by calling {@link SetupDarksHandler}.
   */
  private void setupDarks_Action()
  {
   SetupDarksHandler hldr = new SetupDarksHandler( this, progressHandler );
   hldr.handleSetupDarks();
  }


  /**
  * Setup common flat-field image-group by calling {@link SetupFlatsHandler}
  */
  private void setupFlats_Action()
  {
           SetupFlatsHandler hldr = new SetupFlatsHandler( this );
           hldr.setupFlats( progressHandler );
  }



  /**
   * Executes the preprocessing of images by the corresponding {@link PreprocessingHandler}.
   * A combination result, if any, is displayed.
   */
  private void preprocessing_Action()
  {
    PreprocessingHandler prhdl;
    prhdl = new PreprocessingHandler( this, this );
    prhdl.doPreprocessing();


    Bild bild = prhdl.getCombinationResult();

    if ( bild != null )
    {
      display( bild);
      imageCount++;
    }

    // Here currentPath is taken from the handler, not from RegParams.
    currentPath = prhdl.getCurrentPath();

  }



  /**
   * Executes a non linear gradation color retrieval on an image,
   * see {@link NoligcraHandler} for details.
   */
  private void noligcra_Action()
  {

    // The handler receives the frame vector. A null result means nothing is displayed.
    Bild result = ( new NoligcraHandler( this, pageFrame, progressHandler ) ).getResult();
    if ( result != null )
    {
      result.setFname( "Nol_" + result.getFname() );
      display( result);
      imageCount++;
    }

  }


  
   /**
    * Calls the point of entry for a RAW CCD image debeyering.
    * See {@link RawDebayerHandler} for details.
    *
    */
    private void rawDebeyer_Action()
    {
                RawDebayerHandler hldr = new RawDebayerHandler( this, progressHandler );
                hldr.handleDebeyering();
    }


    private void plateSolve_Action()
    {
      PlateSolveHandler hldr = new PlateSolveHandler( this, progressHandler );
      hldr.handle();
    }

   // Photometry on images.
   private void photometry_Action()
   {
      PhotometryHandler hldr = new PhotometryHandler( this, progressHandler );
      hldr.handle();
      currentPath = RegParams.instance().getCurrentPath();
    }


    

    /**
     * Subtracts the active image from each of the selected files and writes
     * the results with the prefix "Sub_" next to the source files.
     */
    private void subtractFiles_Action()
    {

      SLogger.log( "Subtract Files! imageCount=" + imageCount );

      File[] files;
      Bild   bild;
      String fn;

      final FileChooser chooser = new FileChooser( currentPath );
      chooser.setDialogTitle( "Subtract files" );
      // The filter type is restored from the last chooser and stored back after the dialog.
      chooser.setFilter( RegParams.instance().getLastFileFilterType() );
      int dlgResult = chooser.showOpenDialog( this );
      RegParams.instance().setLastFileFilterType( chooser.getExtendedFileFilterType() );
      if ( dlgResult != JFileChooser.APPROVE_OPTION )
      {
        return;
      }

      files = chooser.getSelectedFiles();


      // Nothing is read or written when no image frame is active.
      ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
      try
      {
        if ( frm != null )
        {
          Bild subImage = frm.getTheBild();
          for ( int i = 0; i < files.length; ++i )
          {
            TiffReader TR = null;
                                FitsBildReader FR = null;
            // The file extension decides the reader. FITS extensions go to FitsBildReader;
            // everything else is read as TIFF.
            if ( GuiHelper.isFitsFileExtension( files[i].getAbsolutePath() ) )
            {
                                        try
                                        {
        FR = new FitsBildReader( files[i].getAbsolutePath(), null );
          bild = FR.readBild();
        }
        catch ( FitsException pEx )
        {
          // Wrapped so that FITS read errors reach the same IOException handler and message box as
          // TIFF and write errors.
          throw new IOException( pEx);
        }

            }
            else
            {
              TR = new TiffReader( files[i].getAbsolutePath() );
              bild = TR.readBildFromTiff();
              FR = null;
            }
            SLogger.log( "subtracting " + subImage.getFname() + " from " + bild.getFname() );
           
            SubtractionHandler hlr = new SubtractionHandler();
            
            Bild resultImage = hlr.doSubtract( bild, subImage );

            // The output goes next to the source with a "Sub_" prefix, so /data/a.fit becomes
            // /data/Sub_a.fit.
            fn = files[i].getParent() + File.separator + "Sub_" + files[i].getName();
            ImageWriter writer = new ImageWriter(null);
            writer.write( resultImage, fn );
            // currentPath follows the directory of the first selected file.
            currentPath = GuiHelper.getPath( files[0] );
          }

        }

      }
      catch ( IOException ex )
      {
        // An exception ends the loop, so files after the failing one are not processed.
        SLogger.error( SLogger.ERROR, "can't write " );
        ex.printStackTrace();
        new MsgBox( this, "Error", "Could not save " + ex.getMessage(), true );
      }
      catch ( IllegalDimensionException e )
      {
        SLogger.error( SLogger.ERROR, "IllegalDimensionException: " + e.getMessage() );
        new MsgBox( this, "Attention", "Image has illegal dimensions: |" + e.getMessage(), true );
      }

    }



  private void splitChnlAction()
  {
   SplitChnlHandler hdl = new SplitChnlHandler(this);
   hdl.splitChnls();
   
  }



  private void rot_left_90_Action()
  {
    SLogger.log( "Rot Left 90 gewaehlt!" );

    Bild b = null;
    ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
    if ( frm != null )
    {
      b = frm.getTheBild();
    }
    else
    {
      return ;
    }
    // The last argument picks the direction: true here, false in rot_right_90_Action. getLen() is
    // passed before getWidth().
    Bild result = BildTransformer.rotate( b, b.getLen(), b.getWidth(), true);
    if ( result != null )
    {
      result.setFname( "RotL90_" + b.getFname() );
      display( result);
      imageCount++;
    }
  }



  private void rot_180_Action()
  {
    SLogger.log( "Rot 180 gewaehlt!" );
    ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
    Bild b;
    if ( frm != null )
    {
      b = frm.getTheBild();
    }
    else
    {
      return ;
    }
    Bild result = BildTransformer.rotate180( b );
    if ( result != null )
    {
      result.setFname( "Rot180_" + b.getFname() );
      display( result);
      imageCount++;
    }
  }





  private void upsample2x_Action()
  {
    ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
    Bild b, result;
    if ( frm != null )
    {
      b = frm.getTheBild();
    }
    else
    {
      return ;
    }
    result = BildTransformer.upsample2xInterpol( b );
    // The upsampled copy is shown under an "Up2_" prefix; the source frame is left as it is.
    result.setFname( "Up2_" + b.getFname() );
    display( result );
  }



  /**
   * Starts a deblooming procedure on the current image (channel)
   * <p>
   * see <code>BWBild</code>
   * @see BWBild
   */
  private void debloom_Action()
  {
                ImageFrame frm;
                SLogger.log( "Remove Blooming gewaehlt!" );
                Bild b, result;
    DebloomDialog dlg = new DebloomDialog( this );
                // The parameter dialog is answered first; the active frame is looked up only after
                // OK.
                if ( dlg.isOkPressed() )
                {
      frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
      if ( frm != null )
      {
        b = frm.getTheBild();
      }
      else
      {
        return ;
      }
      // Only monochrome images are handled here, and the cast below expects every non-RGB image to
      // be a BWBild.
      if  ( b.isRGB() == false )
      {
        // deBloom runs on a new BWBild built from the source image, and that new object is the one
        // displayed under a "Dbl_" prefix.
        BWBild bw = new BWBild( ( BWBild ) b );
        // deblooming parameter
        double bL = dlg.getBloomLimit();
        double sL = dlg.getStarLimit();
        int widthLimit = dlg.getIntPolWidth();
        bw.deBloom( (int) bL, (int) sL, widthLimit );
        if ( RegParams.instance().getDebloomSettings().isDblRemoveHotPixel() )
        {
          new HPRThreadRunner( bw );
        }
        result = bw;
        if ( result != null )
        {
          result.setFname( "Dbl_" + b.getFname() );
          display( result );
          imageCount++;
        }
      }
      else
      {
        // cut out...
        new MsgBox( this, "Attention", "Deblooming does not work for RGB images", true );
      }
    }
  }
                
                
                
                /**
                 * Handle deblooming of files by calling {@link DebloomingHandler}
                 * 
                 * @see DebloomingHandler
                 */
                private void debloomFiles_Action()
                {
      SLogger.log( "Debloom Files! imageCount=" + imageCount );
      DebloomingHandler hldr;

      List<String> files;

      final FileChooser chooser = new FileChooser( currentPath );
      chooser.setDialogTitle( "Select files for debloomin" );
      chooser.setFilter( ExtendedFileFilter.FILTER_FITS );

      int result = chooser.showOpenDialog( this );

      RegParams.instance().setLastFileFilterType( chooser.getExtendedFileFilterType() );

      // Files are processed only when the chooser is approved, the selection is non-empty and the
      // parameter dialog returns OK. The path then follows the first selected file.
      if ( result == JFileChooser.APPROVE_OPTION )
      {
        File[] selFiles = chooser.getSelectedFiles();
        if (( selFiles != null ) && selFiles.length > 0 )
        {

          DebloomDialog dlg = new DebloomDialog( this );
          if ( dlg.isOkPressed() )
          {

            files = GuiHelper.FileArrayToList( selFiles );
            hldr = new DebloomingHandler( progressHandler, theStatusFrame.getTextOutput() );
            hldr.doDeblooming( files );

            currentPath = GuiHelper.getPath( selFiles[0] );
          }
        }
      }
    }




    private void rot_right_90_Action()
    {
      SLogger.log( "Rot Right 90 gewaehlt!" );
      ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
      Bild b;
      if ( frm != null )
      {
        b = frm.getTheBild();
      }
      else
      {
        return ;
      }
      Bild result = BildTransformer.rotate( b, b.getLen(), b.getWidth(), false );
      if ( result != null )
      {
        result.setFname( "RotR90_" + b.getFname() );
        display( result);
        imageCount++;
      }
    }







    private void equalizeVisualisation_Action()
    {
      SLogger.log( "equalizing visualisation." );
      ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
      if ( frm != null )
      {
        // Copies the active frame's stretch settings to every open frame, the active one included.
        for ( int i=0; i < pageFrame.size(); i++ )
        {
          pageFrame.getFrameAt( i ).setStretchInfo( frm.getStretchInfo() );
        }
      }
    }


    private void autoStretch_Action()
    {
      SLogger.log( "toggle auto stretch visualisation." );
      ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
      if ( frm != null )
      {
        frm.toggleAutoStretch();
      }
    }

    /**
    * Converts the current image to a monochrome image.
    */
    private void monochrome_Action()
    {
     MonochromeConversionHandler hldr = new MonochromeConversionHandler( this );
     hldr.doConversion( progressHandler );
    }

    private void invert_Action()
    {
      InverterHandler hldr = new InverterHandler( this );
      hldr.doInvert( progressHandler );
     }
    
    private void mirrorx_Action()
    {
      MirrorXHandler hdlr = new MirrorXHandler( this );
      hdlr.doMirrorX( progressHandler );
     }

     private void starList_Action()
     {
       StarListHandler hdlr = new StarListHandler( this );
       hdlr.doStarList( progressHandler );
     }

     private void batchConversion_Action()
     {
        BatchConversionHandler hdlr = new BatchConversionHandler( this );
        hdlr.doBatchConvert( );
        currentPath = hdlr.getCurrentPath();
     }

     
     
     private void addOffset_Action()
     {
      Bild b = null;
       ImageFrame frm  = ( pageFrame.getPageFrameByName( activeImageFrameName ) );
       // Does nothing when no image frame is active.
       if ( frm != null )
       {
         b = frm.getTheBild();
       
              AddOffsetHandler handler = new AddOffsetHandler( this );
              handler.doAddOffset( b );
       }
    
     }

     
     
    /**
     * When the count is zero or below, both vectors are replaced by fresh empty ones and a
     * collection is requested. References handed out earlier by getPageFrame or getBilder keep
     * pointing to the old objects afterwards.
     */
    private void checkOpenImages()
    {
     // close imageVector if empty
      if ( imageCount <= 0 )
          {
              pageFrame.removeAllElements();
              bilder.removeAllElements();
              imageCount = 0;
        pageFrame = null;
        bilder = null;
        pageFrame = new FrameVector();
        bilder = new BildVector();
                      System.runFinalization();
                      System.gc();
         }

    }

    private void checkMenus()
    {

      // While a background action runs, every menu is disabled. imageCount is resynchronised with
      // pageFrame.size() only when no action is running, and that count then decides which menu
      // items are enabled.
      if ( threadRunning == true )
      {
        mainMenuBar.setAllMenusEnable( false );
      }
      else
      {
        mainMenuBar.setAllMenusEnable( true );
        imageCount = pageFrame.size();
        mainMenuBar.checkMenuItems( imageCount );
      }

    }




    /**
     * Displays the given image in the desktop pane of Rentebex. It can be invoked
     * by any operation that shall create an image.
     * <p>
     * To name the title of the ImageFrame to be created, the image has to be created with
     * the "fname" field actually set.
     * <p>
     * The images will be displayed in cascaded style starting at top-left corner.
     * The new ImageFrame will be activated. Afterwards the mainMenuBar items will be checked
     * to enable writing "save_as" functions in "File" menu, etc.
     * Actually the newly created ImageFrame objects will be appended (!) to the internal
     * vectors pageFrame. Please specify image-entries in other vectors externally.
     *
     * @param bild the image to be displayed
     * @return the newly allocated ImageFrame object, for the caller
     *
     * @see     Bild
     */
    @Override
    public ImageFrame display( Bild bild )
    {
      // The frame name carries the running count as a prefix. For example, imageCount 3 and file
      // name "M42.fit" give "[3]M42.fit". This name is what activeImageFrameName holds and what
      // getPageFrameByName looks up.
      int nameNr = imageCount;
      String fName = "[" + nameNr + "]" + bild.getFname();
      while ( pageFrame.getPageFrameByName( fName ) != null )
      {
        nameNr++;
        fName = "[" + nameNr + "]" + bild.getFname();
      }
      ImageFrame frm = new ImageFrame( this, fName, bild, desktop );
          // The cascade offset grows by 5 pixels per image, so with imageCount 3 the frame is
          // placed at (20, 20).
          frm.move( 5 + imageCount * 5, 5 + imageCount * 5 );

      frm.setTheBild( bild );
      // Registering this class as listener routes the frame's opening, activation and closing
      // events back here. Those handlers keep activeImageFrameName and both vectors current.
      frm.addInternalFrameListener( this );
      ssf.setValues( ( frm.getStretchInfo() ) );
      frm.setVisible( true );
      desktop.add( frm );
      // pageFrame and bilder are appended together, so index i in both refers to the same image.
      // closeImageFrame(int) removes by index from both vectors and depends on this alignment.
      pageFrame.addFrame( frm );
      bilder.addBild( bild );
      // update image count!
      imageCount = bilder.size();
      // checkMenus runs after the vectors already hold the new frame, so the menu state counts it.
      // checkOpenImages then finds at least one image and leaves the vectors alone.
      checkMenus();
      checkOpenImages();

      try
      {
          // A vetoed selection is only logged; the frame stays displayed and registered either
          // way.
          frm.setSelected( true );
      }
      catch ( PropertyVetoException e )
      {
        SLogger.warn( "Exception: " + e.getMessage());
      }
      // handle auto stretch if according option is set in preferences
      if ( RegParams.instance().isAutoStretchOnLoad())
      {
            frm.autoStretch();
      }
  
      // just sleep a little bit
      ThreadSleeper.sleep( 1 );
      return frm;
    }


   /**
    * Main thread method of Rentebex - starts the different tasks on runtype 
    * using their appropriate methods. All errors are logged.
    */
    @Override
    public void run ()
    {
      try
      {
        theStatusFrame.getTextOutput().clear();
        System.runFinalization();
        System.gc();

        // Set before checkMenus so that all menus stay disabled for the whole action. It is
        // cleared after the switch, which re-enables the menus and resyncs imageCount before
        // checkOpenImages reads it.
        threadRunning = true;
        checkMenus();
        SLogger.log( "Thread running, runtype=" + runtype );
        // runtype is the field that actionPerformed set just before starting this thread. One
        // Runnable instance, this frame, serves all background actions.
        switch ( runtype )
        {
          case RUNTYPE_REGISTER: //
            register_Action();
            break;
          case RUNTYPE_REGISTER_FILES: //execute bulk registration
            registerFiles_Action();
            break;
          case RUNTYPE_BLEND: //blend current frames
            combineAction(CombinationType.BLEND);
            break;
          case RUNTYPE_BLEND_FILES: //execute bulk blend
            combineFilesAction( CombinationType.BLEND);
            break;
          case RUNTYPE_MEDIAN_COMBINE: //median combination of current frames
            combineAction( CombinationType.MEDIAN );
            break;
          case RUNTYPE_MEDIAN_COMBINE_FILES: //perform bulk median combination
            combineFilesAction( CombinationType.MEDIAN );
            break;
          case RUNTYPE_SIGMA_COMBINE: //sigma combination of current frames
            combineAction( CombinationType.SIGMA );
            break;
          case RUNTYPE_SIGMA_COMBINE_FILES: //perform bulk sigma combination
            combineFilesAction( CombinationType.SIGMA );
            break;
          case RUNTYPE_SETUP_DARKS:
            setupDarks_Action();
            break;
          case RUNTYPE_SETUP_FLATS:
            setupFlats_Action();
            break;
          case RUNTYPE_CALIBRATE_FILES:
            preprocessing_Action();
            break;
          case RUNTYPE_SAVE_AS:
            save_as_Action();
            break;
          case RUNTYPE_SAVE_AS_FITS:
            save_as_Fits_Action();
            break;
          case RUNTYPE_COMBINE_CHNL:
            combineChnlAction();
            break;
          case RUNTYPE_SPLIT_CHNL:
            splitChnlAction();
            break;
          case RUNTYPE_MULT_CHNL:
            multiplyChannels_Action();
            break;
          case RUNTYPE_SUBTRACT_FILES:
            subtractFiles_Action();
            break;
          case RUNTYPE_DEBLOOM:
            debloom_Action();
            break;
          case RUNTYPE_DEBLOOM_FILES:
            debloomFiles_Action();
            break;
          case RUNTYPE_UPSAMPLE2X:
            upsample2x_Action();
            break;
          case RUNTYPE_REGISTER_SUN:
            registerSun_Action();
            break;
          case RUNTYPE_REGISTER_SUN_FILES:
           registerSunFiles_Action();
            break;
          case RUNTYPE_BLINK:
            blinkAction();
            break;
          case RUNTYPE_BLINK_FILES:
            blinkFilesAction();
            break;
          case RUNTYPE_REMOVE_GRADIENT:
            removeGradientAction();
            break;
          case RUNTYPE_REMOVE_STARS:
            removeStarsAction();
            break;
          case RUNTYPE_SD_COMBINE:
            combineAction( CombinationType.SDMASK );
            break;
          case RUNTYPE_SD_COMBINE_FILES:
            combineFilesAction( CombinationType.SDMASK );
            break;
          case RUNTYPE_ADD_OFFSET:
            addOffset_Action();
            break;
          case RUNTYPE_MAX_COMBINE:
            combineAction(CombinationType.MAXIMUM);
            break;
          case RUNTYPE_MAX_COMBINE_FILES:
            combineFilesAction(CombinationType.MAXIMUM);
            break;
          case RUNTYPE_NORM_BGND:
            normBGnd_Action();
            break;
          case RUNTYPE_NORM_BGND_FILES:
            normBGndFiles_Action();
            break;
          case RUNTYPE_MONOCHROME:
           monochrome_Action();
           break;
          case RUNTYPE_MANUAL_BV_CALIBRATION:
            manualBVCalibration_Action();
           break;
          case RUNTYPE_AUTOMATIC_BV_CALIBRATION:
            automaticBVCalibration_Action();
            break;
           case RUNTYPE_NOLIGCRA:
            noligcra_Action();
            break;
          case RUNTYPE_RAW_DEBEYERING: //Debeyering of Raw images
            rawDebeyer_Action();
            break;
           case RUNTYPE_PLATE_SOLVE:
             plateSolve_Action();
             break;
          case RUNTYPE_GEN_BORDER:
            generateBorder_Action();
            break;
          case RUNTYPE_INVERT:
           invert_Action();
           break;
          case RUNTYPE_MIRROR_X:
            mirrorx_Action();
           break;
          case RUNTYPE_STAR_LSIT:
            starList_Action();
            break;
          case RUNTYPE_BATCH_CONVERSION:
            batchConversion_Action();
            break;
          case RUNTYPE_PHOTOMETRY:
            photometry_Action();
            break;
          // Runtypes not listed here do nothing, but the finishing steps below still run.
          default :
            break;
        }
        threadRunning = false;
        checkMenus();
        checkOpenImages();

        SLogger.log( "=====================" );
        SLogger.log( "===== FINISHED! =====" );
        SLogger.log( "=====================" );

        System.runFinalization();
        System.gc();
      }
      catch ( Throwable t )
      {
        // Any Throwable from an action is logged here rather than escaping the worker thread.
        SLogger.error( SLogger.ERROR, "Error: " + t.getMessage() );
        SLogger.error( t );
        threadRunning = false;
        checkMenus();
      }
    }


   /**
    * Dispatches all action events regardless where in the GUI
    * they occur. This approach avoids the other action handling
    * by matching names between the setting event of the component and the
    * matching if-case.
    *
    */
       @Override
  public void actionPerformed( ActionEvent e )
  {
    try
    {

      // remove all from log area
      theStatusFrame.getTextOutput().clear();
      // Every command starts with an empty log area and a hidden progress bar.
      progressHandler.setVisible( false );

      //----- File menu ----------------------
      if ( e.getActionCommand().equalsIgnoreCase( "Open.." ) )
      {
        openAction();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Save As.." ) )
      {
        save_as_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Save As FITS.." ) )
      {
        save_as_Fits_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Save As Splited FITS.." ) )
      {
        save_as_splited_Fits_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Close all" ) )
      {
        closeAll_Action();
      }
         else
         if ( e.getActionCommand().equalsIgnoreCase( "Batch Conversion.." ) )
         {
           runtype = Runtype.RUNTYPE_BATCH_CONVERSION;
           threadRunning = true;
           new Thread( this ).start();
         }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Preferences.." ) )
      {
        preferences_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Profiles.." ) )
      {
        profiles_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Exit" ) )
      {
        exit_Action();
      }
      else
      //----- Stack menu ----------------------
      if ( e.getActionCommand().equalsIgnoreCase( "Register" ) )
      {
        runtype = Runtype.RUNTYPE_REGISTER;
        threadRunning = true;
        Thread t = new Thread( this );
        t.start();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Register Files.." ) )
      {
        runtype = Runtype.RUNTYPE_REGISTER_FILES;
        threadRunning = true;
        Thread t = new Thread( this );
        t.start();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Register Sun" ) )
      {
        runtype = Runtype.RUNTYPE_REGISTER_SUN;
        threadRunning = true;
        Thread t = new Thread( this );
        t.start();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Register Sun Files" ) )
      {
          runtype = Runtype.RUNTYPE_REGISTER_SUN_FILES;
          threadRunning = true;
          Thread t = new Thread( this );
          t.start();
      }
     else
     if ( e.getActionCommand().equalsIgnoreCase( "Remove Blooming.." ) )
     {
       runtype = Runtype.RUNTYPE_DEBLOOM;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }
     else
     if ( e.getActionCommand().equalsIgnoreCase( "Remove Blooming from Files.." ) )
     {
       runtype = Runtype.RUNTYPE_DEBLOOM_FILES;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }

      else
     if ( e.getActionCommand().equalsIgnoreCase( "Normalize Background.." ) )
     {
       runtype = Runtype.RUNTYPE_NORM_BGND;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }
     else
     if ( e.getActionCommand().equalsIgnoreCase( "Normalize Background in Files.." ) )
     {
       runtype = Runtype.RUNTYPE_NORM_BGND_FILES;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }

     else
     if ( e.getActionCommand().equalsIgnoreCase( "Upsample 2x" ) )
     {
       runtype = Runtype.RUNTYPE_UPSAMPLE2X;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }
     else
     if (e.getActionCommand().equalsIgnoreCase( "Add Offset"))
     {
       runtype = Runtype.RUNTYPE_ADD_OFFSET;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }
     else
     if ( e.getActionCommand().equalsIgnoreCase( "Remove Gradient" ) )
     {
       runtype = Runtype.RUNTYPE_REMOVE_GRADIENT;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }
     else
     if ( e.getActionCommand().equalsIgnoreCase( "Remove Stars" ))
     {
       runtype = Runtype.RUNTYPE_REMOVE_STARS;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
     }
     else
     if (e.getActionCommand().equalsIgnoreCase( "Generate Border" ))
     {
        runtype = Runtype.RUNTYPE_GEN_BORDER;
        threadRunning = true;
        Thread t = new Thread( this );
        t.start();
     }
     else
     if (e.getActionCommand().equalsIgnoreCase( "Invert" ))
     {
      runtype = Runtype.RUNTYPE_INVERT;
      threadRunning = true;
      Thread t = new Thread( this );
      t.start();
     }
     else
     if (e.getActionCommand().equalsIgnoreCase( "Mirror X" ))
     {
      runtype = Runtype.RUNTYPE_MIRROR_X; 
      threadRunning = true;
      Thread t = new Thread( this );
      t.start();
   
     }
     else
     if ( e.getActionCommand().equalsIgnoreCase( "Equalize visualization" ) )
         {
       equalizeVisualisation_Action();
     }
     else
     if ( e.getActionCommand().equalsIgnoreCase( "Toggle auto Stretch" ) )
     {
       autoStretch_Action();
     }
     else
      if ( e.getActionCommand().equalsIgnoreCase( "Blink.." ) )
      {
       runtype = Runtype.RUNTYPE_BLINK;
       threadRunning = true;
       Thread t = new Thread( this );
       t.start();
      }
      else
       if ( e.getActionCommand().equalsIgnoreCase( "Blink Files.." ) )
       {
         runtype = Runtype.RUNTYPE_BLINK_FILES;
         threadRunning = true;
         Thread t = new Thread( this );
         t.start();
       }
       else
      if ( e.getActionCommand().equalsIgnoreCase( "Blend.." ) )
      {
        runtype = Runtype.RUNTYPE_BLEND;
        threadRunning = true;
        new Thread( this ).start();
      }
      else
       if ( e.getActionCommand().equalsIgnoreCase( "Blend Files.." ) )
        {
          runtype = Runtype.RUNTYPE_BLEND_FILES;
          threadRunning = true;
          new Thread( this ).start();
        }
        else
        if ( e.getActionCommand().equalsIgnoreCase( "Median combine.." ) )
        {
          runtype = Runtype.RUNTYPE_MEDIAN_COMBINE;
          threadRunning = true;
          new Thread( this ).start();
       }
       else
        if ( e.getActionCommand().equalsIgnoreCase( "Median combine Files.." ) )
        {
          runtype = Runtype.RUNTYPE_MEDIAN_COMBINE_FILES;
          threadRunning = true;
          new Thread( this ).start();
        }
         else
        if ( e.getActionCommand().equalsIgnoreCase( "Sigma combine.." ) )
        {
          runtype = Runtype.RUNTYPE_SIGMA_COMBINE;
          threadRunning = true;
          new Thread( this ).start();
        }
        else
          if ( e.getActionCommand().equalsIgnoreCase( "Sigma combine Files.." ) )
          {
            runtype = Runtype.RUNTYPE_SIGMA_COMBINE_FILES;
            threadRunning = true;
            new Thread( this ).start();
          }
         else
         if ( e.getActionCommand().equalsIgnoreCase( "SD combine.." ) )
         {
           runtype = Runtype.RUNTYPE_SD_COMBINE;
           threadRunning = true;
           new Thread( this ).start();
         }
         else
           if ( e.getActionCommand().equalsIgnoreCase( "SD combine Files.." ) )
           {
            runtype = Runtype.RUNTYPE_SD_COMBINE_FILES;
            threadRunning = true;
            new Thread( this ).start();
           }
          else
        if ( e.getActionCommand().equalsIgnoreCase( "Maximum combine.." ) )
         {
          runtype = Runtype.RUNTYPE_MAX_COMBINE;
          threadRunning = true;
           new Thread( this ).start();
         }
         else
           if (e.getActionCommand().equalsIgnoreCase( "Maximum combine Files.." ) )
           {
           runtype = Runtype.RUNTYPE_MAX_COMBINE_FILES;
           threadRunning = true;
           new Thread( this ).start();
           }
           else
      
      
      if ( e.getActionCommand().equalsIgnoreCase( "Subtract Files.." ) )
      {
        runtype = Runtype.RUNTYPE_SUBTRACT_FILES;
        threadRunning = true;
        Thread t = new Thread( this );
        t.start();
      }
      else
      //---------- Rotate Menu -------------
      if ( e.getActionCommand().equalsIgnoreCase( "Rotate Left 90\u00b0" ) )
      {
        // Rotations run directly on the event thread, not through run().
        rot_left_90_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Rotate Right 90\u00b0" ) )
      {
        rot_right_90_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Rotate 180\u00b0" ) )
      {
       rot_180_Action();
      }
      else
      // Color Menu
      if ( e.getActionCommand().equalsIgnoreCase( "Multiply Channels.." ) )
      {
        multiplyChannels_Action();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Combine Channels.." ) )
      {
        runtype = Runtype.RUNTYPE_COMBINE_CHNL;
        threadRunning = true;
        Thread t = new Thread( this );
        t.start();
      }
      else
      if ( e.getActionCommand().equalsIgnoreCase( "Split Channels" ) )
       {
         runtype = Runtype.RUNTYPE_SPLIT_CHNL;
         threadRunning = true;
         Thread t = new Thread( this );
         t.start();
       }
      else
        if (e.getActionCommand().equalsIgnoreCase( "Monochrome.." ))
         {
         runtype = Runtype.RUNTYPE_MONOCHROME;
         threadRunning = true;
         new Thread(this).start();
         }
         else
         if ( e.getActionCommand().equalsIgnoreCase( "RAW Debayering.." ) )
         {
           runtype = Runtype.RUNTYPE_RAW_DEBEYERING;
           threadRunning = true;
           Thread t = new Thread( this );
           t.start();
         }
      else
        if ( e.getActionCommand().equalsIgnoreCase( "Manual B-V Color Calibration.." ) )
        {
         runtype = Runtype.RUNTYPE_MANUAL_BV_CALIBRATION;
         threadRunning = true;
         Thread t = new Thread( this );
         t.start();
        }
        else
         if(  e.getActionCommand().equalsIgnoreCase( "Automatic B-V Color Calibration.." ))
         {
           runtype = Runtype.RUNTYPE_AUTOMATIC_BV_CALIBRATION;
           threadRunning = true;
           Thread t = new Thread( this );
           t.start();
         }
          else
           if ( e.getActionCommand().equalsIgnoreCase( "Non linear gradation color retrieval.." ) )
           {
            runtype = Runtype.RUNTYPE_NOLIGCRA;// Non linear  recovery
            threadRunning = true;
                                                                Thread t = new Thread(this);
                                                                t.start();
           }
      else
      // Miscellaneous Menu
      if ( e.getActionCommand().equalsIgnoreCase( "Setup defect list.." ) )
         {
           setupDefectList_Action();
         }
       else
                  if ( e.getActionCommand().equalsIgnoreCase( "Setup darks (Masterdark) .." ) )
         {
                runtype = Runtype.RUNTYPE_SETUP_DARKS;
                threadRunning = true;
                Thread t = new Thread( this );
                t.start();
         }
         else
                  if ( e.getActionCommand().equalsIgnoreCase( "Setup flats (Masterflat).." ) )
                  {
                runtype = Runtype.RUNTYPE_SETUP_FLATS;
                threadRunning = true;
                Thread t = new Thread( this );
                t.start();
                  }
         else
                  if ( e.getActionCommand( ).equalsIgnoreCase( "Preprocessing.." ) )
                  {
                  runtype = Runtype.RUNTYPE_CALIBRATE_FILES;
                  threadRunning = true;
                  Thread t = new Thread( this );
                  t.start();
                  }
                  else
                  if ( e.getActionCommand( ).equalsIgnoreCase( "Plate Solve" ) )
                  {
                      runtype = Runtype.RUNTYPE_PLATE_SOLVE;
                      threadRunning = true;
                      Thread t = new Thread( this );
                      t.start();
                  }
                  else
                  if (e.getActionCommand( ).equalsIgnoreCase( "Star List.." ) )
                  {
                  runtype = Runtype.RUNTYPE_STAR_LSIT;
                  threadRunning = true;
                  Thread t = new Thread( this );
                  t.start();
                  }
                  else
                if (e.getActionCommand().equalsIgnoreCase( "Photometry.." ) )
                {
                  runtype = Runtype.RUNTYPE_PHOTOMETRY;
                  threadRunning = true;
                  Thread t = new Thread( this );
                  t.start();
                }
                  else
      // Help Menu
      if ( e.getActionCommand().equalsIgnoreCase( "About" ) )
      {
        aboutAction();
      }
      // Runs after every command, including those that have only just started a background thread.
      checkMenus();
    }
    catch ( Throwable t )
    {
      // Errors are logged and not rethrown, so a failing command leaves the GUI running.
      SLogger.error( t );
    }

  }



  @Override
  public void internalFrameClosed( InternalFrameEvent e )
  {
    // Only the main frame's name leads to exit_Action; closing any other frame just refreshes the
    // menus.
    if ( e.getInternalFrame().getName().equals( mainFrameName ) )
    {
      exit_Action();
    }
    else
    {
      checkMenus();
    }
  }



  public void closeImageFrame( int ind )
  {
      // The same index is removed from pageFrame and bilder, keeping the two vectors aligned.
      // Afterwards the last frame in the vector, which is the most recently added one, becomes
      // active. When no frame is left, the active name is cleared to "".
      pageFrame.getFrameAt( ind ).close();
      pageFrame.removeElementAt( ind );
      bilder.removeElementAt( ind );
       imageCount = pageFrame.size();
      if ( imageCount > 0 )
        activeImageFrameName = pageFrame.getFrameAt( imageCount - 1 ).getName();
      else
        activeImageFrameName = "";
      checkMenus();

  } // closeImageFrame



      @Override
    public void closeImageFrame( String name )
    {
      // Only the first frame whose name matches is closed.
      for ( int i = 0; i < pageFrame.size(); i++ )
      {
        String fName = ( pageFrame.getFrameAt( i ).getName() );
        if ( name.equals( fName ) )
        {
          closeImageFrame( i );
          break;
        }
      }
    }


  /**
   *
   * Called for every close of an attached image frame.
   * <p>
   *  If the closing main frame has been closed, then finally exit_Action()
   * is invoked.
   */
  @Override
  public void internalFrameClosing( InternalFrameEvent e )
  {
    String name = e.getInternalFrame().getName();
    // The main frame's name leads to exit_Action; any other name removes that frame from both
    // vectors before the collection request.
    if ( name.equals( mainFrameName ) )
    {
      exit_Action();
    }
    else
    {
      //close the imageframe
      closeImageFrame( name );
      System.runFinalization();
      System.gc();

    }
  }



  /**
  * Called when an image internal frame is opened in the mdi.
  */
  @Override
  public void internalFrameOpened( InternalFrameEvent e )
  {
    String name = e.getInternalFrame().getName();
    if ( !name.equals( mainFrameName ) )
    {
      // An opened image frame becomes the active one right away; the main frame's name is never
      // stored here.
      activeImageFrameName = name ;
    }
  }



  @Override
  public void internalFrameDeactivated( InternalFrameEvent e )
  {}



  @Override
  public void internalFrameDeiconified( InternalFrameEvent e )
  {
    e.getInternalFrame().getName();
  }



  @Override
  public void internalFrameIconified( InternalFrameEvent e )
  {}



  /**
   * Called when a frame is brought to top
   */
  @Override
  public void internalFrameActivated( InternalFrameEvent e )
  {
   
    String name = e.getInternalFrame().getName();
    if ( !name.equals( mainFrameName ) )
    {
     
      activeImageFrameName = name;
      ImageFrame ifr = pageFrame.getPageFrameByName( activeImageFrameName );
      if ( ifr != null )
      {
        // Loads the active frame's stretch values into the slider panel, so the panel shows the
        // settings of the frame now on top.
        ssf.setValues( ifr.getStretchInfo() );
      }
    }
  }



  @Override
  public void windowClosed( WindowEvent e )
  {
   
    String name = e.getWindow().getName();
    if ( name.equals( mainFrameName ) )
    {
      exit_Action();
    }
  }



  @Override
  public void windowClosing( WindowEvent e )
  {
    String name = e.getWindow().getName();
    if ( name.equals( mainFrameName ) )
    {
      // Swing applies the default close operation only after the window listeners have run.
      // Switching to DO_NOTHING_ON_CLOSE here keeps the window open when exit_Action returns
      // without exiting. Without it, the EXIT_ON_CLOSE set in createAndShowGUI would end the
      // program even after the user cancels in the unsaved-images dialog.
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      exit_Action();
    }
  }



  @Override
  public void windowOpened( WindowEvent e )
  {
    e.getWindow().getName();
  }



  @Override
  public void windowDeactivated( WindowEvent e )
  {}



  @Override
  public void windowDeiconified( WindowEvent e )
  {
    e.getWindow().getName();
  }



  @Override
  public void windowIconified( WindowEvent e )
  {}



  @Override
  public void windowActivated( WindowEvent e )
  {
    e.getWindow().getName();
  }



  @Override
  public void componentHidden( ComponentEvent e )
  {}



  @Override
  public void componentMoved( ComponentEvent e )
  {}



  @Override
  public void componentResized( ComponentEvent e )
  {
    // Keeps the stretch panel sized to the main window.
    ssf.resize( this );
  }



  @Override
  public void componentShown( ComponentEvent e )
  {}




  /**
   *
   * Main entry method for the  Rentebex application.
   */
  public static void main( String[] args )
  {


        // The GUI is built on the event dispatch thread through invokeLater.
        SwingUtilities.invokeLater( new Runnable()
          {
              @Override
              public void run()
              {
                      // Invoke GUI for main frame
                      createAndShowGUI();
              }
          });
  }


  /**
   * Listens to changes of the values of the ScreenStretchPanel and transfers them immediately
   * to the currently active ImageFrame (object). If there is no active frame or a slider is
   * still being adjusted, nothing will be done.
   *
   * @see ScreenStretchPanel see for Values and Listener implementation
   * @see ImageFrame see for Values and Listener implementation
   */
  @Override
  public void propertyChange( PropertyChangeEvent evt )
  {
   // Changes are applied only once neither the black-point nor the white-point slider is being
   // dragged. This way intermediate slider positions do not restretch the image.
   if ( !ssf.getJslBlackPt().getValueIsAdjusting() && !ssf.getJslWhitePt().getValueIsAdjusting())
    {
      ImageFrame frm = pageFrame.getPageFrameByName( activeImageFrameName );
      if ( frm != null )
      {
        frm.setStretchInfo( ssf.getStretchInfo() );
      }
    }
  }



  /**
   * Create the GUI and show it.  For thread safety,
   * this method should be invoked from the
   * event-dispatching thread.
   */
  private static void createAndShowGUI()
  {
   //Make sure we have nice window decorations.
   JFrame.setDefaultLookAndFeelDecorated(true);

   //Create and set up the window.
   Rentebex frame = new Rentebex();
   // EXIT_ON_CLOSE is replaced by DO_NOTHING_ON_CLOSE in windowClosing, so closing the window goes
   // through exit_Action.
   frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

   //Display the window.
   frame.setVisible(true);
  }


  /**
   * Creates the main menu bar.
   */
  protected void createMenuBar()
  {
    mainMenuBar = new RMenuBar( this );
    // Relies on pageFrame already existing, because checkMenus reads its size.
    checkMenus();
    setJMenuBar( mainMenuBar );
  }




  /**
   * only for TESTING purposes.
   * <p>
   * creates a defined Image and paints it on the screen
   */
  private void createTestImage()
  {
    RGBBild bild = new RGBBild();
    bild.createTestImage();
    display( bild );
  }



  @Override
  public int getImageCount() {
    return imageCount;
  }



  @Override
  public void setImageCount( int imageCount ) {
    this.imageCount = imageCount;
  }



  public JDesktopPane getDesktop() {
    return desktop;
  }



  public void setDesktop( JDesktopPane desktop ) {
    this.desktop = desktop;
  }



  /**
   * Returns all currently displayed ImageFrame objects.
   * 
   * @return
   *              frames
   */
  @Override
  public FrameVector getPageFrame() {
    return pageFrame;
  }


  @Override
  public String getActiveImageFrameName() {
    return activeImageFrameName;
  }



  /**
   * The {@link ImageFrame} with this name will be used as input image in a menu option.
   * 
   * @param activeImageFrameName
   */
  @Override
  public void setActiveImageFrameName( String activeImageFrameName ) {
    this.activeImageFrameName = activeImageFrameName;

  }

  /**
   * This is a convenience method, which does the same as {@link #getPageFrame}
   * and {@link #getActiveImageFrameName}.
   */
  @Override
  public ImageFrame getActiveImageFrame()
  {
    // Returns whatever getPageFrameByName yields for the active name. The actions in this class
    // check the frame for null before using it.
    return pageFrame.getPageFrameByName( activeImageFrameName );
  }



  public String getCurrentPath() {
    return currentPath;
  }



  public void setCurrentPath( String currentPath ) {
    this.currentPath = currentPath;
  }
  
  public ProgressHandler getProgressHandler()
  {
    return progressHandler;
  }

  @Override
  public Frame getFrame() {

    return this;
  }
  
  @Override
  public BildVector getBilder(){
    return bilder;
  }

  
}
