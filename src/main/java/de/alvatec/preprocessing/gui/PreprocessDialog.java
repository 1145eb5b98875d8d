/*
 * Shows a modal, tabbed dialog that gathers the files and options for a preprocessing run and
 * stores the accepted options in the shared RegParams instance. The Files tab supplies the image
 * and calibration lists and the action checkboxes; the Calibration, Deblooming, Register and
 * Combination tabs supply per-step settings. Pressing OK validates the input, copies the chosen
 * flags into fields and into RegParams, then closes the dialog. Callers read the result through
 * isOkPressed and the getters once the constructor returns. Image-list events enable the Register
 * tab only while two or more images are listed, and resizing saves the window size for the next
 * opening.
 */
package de.alvatec.preprocessing.gui;

import de.alvatec.combination.CombinationType;
import de.alvatec.debloom.DebloomSettings;
import de.alvatec.debloom.gui.DebloomPanel;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.panel.CalibrationPanel;
import de.alvatec.gui.panel.CombinationPanel;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.raw.debayer.DebayerSettings;
import de.alvatec.register.gui.RegisterPanel;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PreprocessDialog extends JDialog implements ActionListener, ComponentListener, ListDataListener {
	private static final long serialVersionUID = 1L;
	
  /**
   * The add-button texts double as action commands that PreProcFilesPanel matches in its
   * actionPerformed, so changing a text here changes both the label and the routing.
   */
  public static final String BTNTXT_OK = "OK";
  public static final String BTNTXT_CANCEL = "Cancel";
  public static final String BTNTXT_ADD_TO_IMAGES = "Add to images";
  public static final String BTNTXT_ADD_TO_DARKS = "Add to darks";
  public static final String BTNTXT_ADD_TO_FLATS = "Add to flats";
  public static final String BTNTXT_ADD_TO_FLATDARKS = "Add to flat darks";
  
  private JTabbedPane jtbPreProc;

  /**
   * Stays false on Cancel and when the window is closed without OK, because only the OK path sets
   * it true.
   */
  private boolean okPressed;
  private boolean removeHotPixel;
  
  private PreProcFilesPanel pFiles;
  private CalibrationPanel pCalibrate;
  private RegisterPanel pRegister;
  private DebloomPanel pDebloom;
  private CombinationPanel pCombine;
  private DebayerSettings rawDebayerParams;
  
  /**
   * Captured from the Files tab checkboxes each time OK is pressed, even if validation then keeps
   * the dialog open.
   */
  private boolean calibrate;
  private boolean debloom;
  private boolean normalize;
  private boolean register;
  private boolean preview;
  private boolean combination;
  /**
   * Set only when combination is selected on OK; otherwise combType stays null.
   */
  private double combSigma;
  private CombinationType combType;
  
  private String currentPath;
  private RegParams theParams = RegParams.instance();
  

  public PreprocessDialog( Frame parent, String currentPath ) {
    // The true flag makes the dialog modal, so setVisible(true) at the end of the constructor
    // blocks the caller until the dialog is hidden.
    super(parent, "Preprocessing", true );

    init(parent);
    this.currentPath = currentPath;

    buildGUI();
    // pack computes a natural size first; setSavedSize then replaces it with the stored size when
    // one has been recorded.
    pack();
    addComponentListener(this);
    setSavedSize();
    setVisible(true);
  }
  
  @Override
  public void actionPerformed(ActionEvent ae) {
    if( ae.getActionCommand().equalsIgnoreCase( BTNTXT_OK ))  {

      // The chooser's filter type and path are saved before any check, so they persist even when
      // validation below rejects the input.
      theParams.setLastFileFilterType(pFiles.getFileChooser().getExtendedFileFilterType());
      currentPath = pFiles.getFileChooser().getPath();
      theParams.setCurrentPath(currentPath);
      
      calibrate = pFiles.getChkCalibrate().isSelected();
      debloom = pFiles.getChkDebloom().isSelected();
      normalize = pFiles.getChkNormalize().isSelected();
      register = pFiles.getChkRegister().isSelected();
      preview = pFiles.getChkPreview().isSelected();
      combination  = pFiles.getChkCombine().isSelected();
      
      // At least one action and at least one image are required. On failure a message is shown and
      // the dialog stays open with the user's entries kept.
      if( ! (calibrate || debloom || normalize || register || preview || combination ))  {
        new MsgBox(this, "Attention", "No action selected!|Please select at least one action.", true );
        return;
      }

      if( pFiles.getLstImages().isEmpty() ) {
        new MsgBox( this, "Attention", "No images selected!", true );
        return;
      }
      
      theParams.setPreDoCalibration( calibrate );
      theParams.setPreDoCombination( combination );
      theParams.setPreDoDebloom( debloom );
      theParams.setPreDoNormalize( normalize );
      theParams.setPreDoRegister( register );
      theParams.setPreDoPreview( preview );
      SLogger.log("PreprocessDialog, calibrate=" + calibrate +
                                 ", debloom=" + debloom +
                                 ", normalize=" + normalize +
                                 ", register=" + register +
                                 ", preview=" + preview +
                                 ", combination=" + combination );

      if(calibrate) {
        theParams.setCalRepairDefects(pCalibrate.isRepairDefects() );
        // The defect definition file is stored only when repair is on; otherwise any file stored
        // earlier is left untouched.
        if( pCalibrate.isRepairDefects() )
          theParams.setCalDefectsDefFile( pCalibrate.getSelectedDefinitionFile() );
        
        theParams.setCalFilesAreRaw( pCalibrate.isFilesAreRaw() );
        // Debayer settings are read and stored whether or not the files are raw; only the log dump
        // depends on the raw flag.
        rawDebayerParams = pCalibrate.getRawDebayerParams();
        theParams.setDebayerSettings( rawDebayerParams );
        SLogger.log("FilesAreRaw=" + theParams.isCalFilesAreRaw());
        if( theParams.isCalFilesAreRaw() )
          rawDebayerParams.dump();
      }
      if( debloom ) {
        DebloomSettings theDebloomSettings  = theParams.getDebloomSettings();

        // Parsing stops at the first non-integer field and the dialog stays open. Fields parsed
        // before it have already been written into the shared debloom settings.
        try {
          theDebloomSettings.setDblBloomLimit( Integer.parseInt( pDebloom.getTfBloomLimit().getText() ) );
          theDebloomSettings.setDblIntplWidth( Integer.parseInt( pDebloom.getTfIntPolWidth().getText() ) );
          theDebloomSettings.setDblStarLimit( Integer.parseInt( pDebloom.getTfStarLimit().getText() ) );
        } catch( NumberFormatException nfe ) {
          new MsgBox( this, "Attention", "Debloom values must be integers!", true );
          return;
        }
        theDebloomSettings.setDblRemoveHotPixel( pDebloom.getChkRemHotPixel().isSelected() );
        removeHotPixel = pDebloom.getChkRemHotPixel().isSelected();
      }
      
      if( register ) {
        // The combo boxes hold numbers as strings, which are parsed here. The transform mode is
        // stored as the selected index, so the item order in that combo box defines the stored
        // mode values.
        int maxNumStars = Integer.parseInt( (String)pRegister.getCMaxNumstars().getSelectedItem() );
        theParams.getMatchSettings().setMaxNumStars( maxNumStars );
        int transformMode = pRegister.getCTransformMode().getSelectedIndex();
        theParams.getMatchSettings().setTransformMode( transformMode );
        
        double minB = Double.parseDouble( (String)pRegister.getCStarMinBrightness().getSelectedItem() );
        double maxB = Double.parseDouble( (String)pRegister.getCStarMaxBrightness().getSelectedItem() );
        // Rejection needs both conditions. For example, min 0.5 and max 0.5 shows the message when
        // auto min brightness is off, but is accepted when it is on.
        if( minB >= maxB  && ! pRegister.getChkAutoMinBrightness().isSelected() ) {
          new MsgBox( this, "Attention", "Max brightness must be greater than min brightness", true );
          return;
        }
        theParams.getStarFinderSettings().setMinBrightnessRatio( minB );
        theParams.getStarFinderSettings().setMaxBrightnessRatio( maxB );
        
        theParams.getStarFinderSettings().setAutoMinBrightnessRatio( pRegister.getChkAutoMinBrightness().isSelected() );
        
        double fwhmLowLimit = Double.parseDouble( (String)pRegister.getcFWHMLowLimit().getSelectedItem() );
        theParams.getStarFinderSettings().setFwhmLowLimit( fwhmLowLimit );
        
        int radius = Integer.parseInt( (String)pRegister.getCRadius().getSelectedItem() );
        theParams.getStarFinderSettings().setRadius( radius );
        
        theParams.getMatchSettings().setSameScale( pRegister.getSameScale().isSelected() );
        theParams.getRegisterSettings().setUpsample2x( pRegister.getUpsample().isSelected() );
        theParams.getRegisterSettings().setBicubicInterpol( pRegister.getBicubicInterpol().isSelected() );
        theParams.getRegisterSettings().setNormalizeBgnd( pRegister.getNormalize().isSelected() );
      }
      
      if( combination ) {
        combType = pCombine.getType();
        combSigma = pCombine.getSigma();
        theParams.setIgnoreBlackBorder( pCombine.isIgnoreBlackBorder() );

        theParams.setCombineType( combType );
        // The panel's single sigma value goes to the setting for the chosen type: SIGMA and SDMASK
        // each have their own stored sigma, and other types store none.
        switch( combType) {
        case SIGMA:
          theParams.setCombineSigma( combSigma );
          break;
        case SDMASK:
          theParams.setCombineSDSigma( combSigma );
          break;
        default:
          break;
        }
      }

      // Only this path sets okPressed true, so callers should check it before trusting the
      // snapshot fields below.
      okPressed = true;
      setVisible(false);
      dispose();
    } else if( ae.getActionCommand().equalsIgnoreCase( BTNTXT_CANCEL ))  {
      okPressed = false;
      setVisible(false);
      dispose();
    } 
  }

  protected void init(Frame parent) {
    // This setting is static, so it applies to every JDialog created after this call.
    JDialog.setDefaultLookAndFeelDecorated(true);

    Point quarterLoc = GuiHelper.getFrameQuarterCenter(parent);
    setLocation( quarterLoc.x, quarterLoc.y );
  }
  
  private void buildGUI() {
    jtbPreProc = new JTabbedPane();
    
    // The dialog is passed as both the button listener and the list listener, so it receives OK
    // and Cancel presses and changes to the images list.
    pFiles = new PreProcFilesPanel( currentPath, this, this );
    jtbPreProc.add( "Files", pFiles );
    
    jtbPreProc.add( "Calibration", buildCalibrationPanel() );
    jtbPreProc.add( "Deblooming", buildDebloomPanel() );
    // Tab indices follow the order in which tabs are added: Files 0, Calibration 1, Deblooming 2,
    // Register 3, Combination 4. The hard-coded index 3 used here and in the list listeners must
    // change if the tabs are reordered.
    jtbPreProc.add( "Register", buildRegPanel() );

    pCombine = new CombinationPanel(false, null );
    jtbPreProc.add( "Combination", pCombine );
    // Register stays disabled until the images list holds at least two files.
    jtbPreProc.setEnabledAt( 3, false );
    
    getContentPane().add( jtbPreProc, BorderLayout.CENTER );
  }

  private JPanel buildRegPanel() {
    JPanel panel = new JPanel();
    panel.setLayout( new BorderLayout() );

    pRegister = new RegisterPanel(RegParams.instance().getRegisterSettings(), null );
    // The register panel's own list and its master selection are disabled. Its file names come
    // from the images list through setFileNames.
    pRegister.getTheList().setEnabled(false);
    pRegister.setMasterEnabled( false );

    panel.add( pRegister, BorderLayout.NORTH );
    return panel;
  }
  
  private JPanel buildDebloomPanel() {
    JPanel panel = new JPanel();
    panel.setLayout( new BorderLayout() );

    pDebloom = new DebloomPanel(false, null);
    
    panel.add( pDebloom, BorderLayout.NORTH );
    return panel;
  }

  private JPanel buildCalibrationPanel() {
    JPanel panel = new JPanel();
    panel.setLayout( new BorderLayout() );

    // The relative folder is resolved against the process working directory, and the matching file
    // names are handed to the calibration panel.
    List<String> cdfFileList = FileUtil.listFilesForFolder( "./cdf", ".cdf" );  //NON-NLS
    pCalibrate = new CalibrationPanel(null, cdfFileList);
    
    panel.add( pCalibrate, BorderLayout.NORTH );
    return panel;
  }

  /**
   * These getters read straight from the Files tab lists rather than from a snapshot taken on OK.
   */
  public List<String> getImageFilenames() {
    return pFiles.getLstImages().getItems();
  }
  
  public List<String> getDarkFilenames() {
    return pFiles.getLstDarks().getItems();
  }

  public List<String> getFlatFilenames() {
    return pFiles.getLstFlats().getItems();
  }
  
  public List<String> getFlatDarkFilenames() {
    return pFiles.getLstFlatDarks().getItems();
  }

  public boolean isOkPressed() {
    return okPressed;
  }
  
  public boolean isRemoveHotPixel() {
    return removeHotPixel;
  }

  public String getCurrentPath() {
    return currentPath;
  }

  public void setCurrentPath(String currentPath) {
    this.currentPath = currentPath;
  }

  private void setSavedSize() {
    RegParams par = RegParams.instance();

    // Both stored dimensions must be positive; a zero or negative stored value keeps the packed
    // size. SetupDarksDialog uses the same stored width and height, so resizing either dialog
    // changes the size the other opens with.
    if(par.getCdWinHeight() > 0 && par.getCdWinWidth() > 0 ) {
      setSize( new Dimension( par.getCdWinWidth(), par.getCdWinHeight() ));
      setPreferredSize( new Dimension( par.getCdWinWidth(), par.getCdWinHeight() ));
    }
  }

  protected void resize() {
    RegParams par = RegParams.instance();

    if(par.getCdWinHeight() > 0 && par.getCdWinWidth() > 0 )
      setSize( new Dimension( par.getCdWinWidth(), par.getCdWinHeight() ));
  }
  
  @Override
  public void componentHidden(ComponentEvent arg0) {
  }

  @Override
  public void componentMoved(ComponentEvent arg0) {
  }

  @Override
  public void componentResized(ComponentEvent arg0) {
    RegParams par = RegParams.instance();
    // The new bounds are stored first, so the resize call that follows sets the size to the values
    // just saved.
    Rectangle r = this.getBounds();
    par.setCdWinHeight(r.height);
    par.setCdWinWidth(r.width);
    resize();
  }

  @Override
  public void componentShown(ComponentEvent arg0) {
  }

  @Override
  public void contentsChanged(ListDataEvent lde) {
    // Tab 3 (Register) follows the two-image threshold on contents changes too.
    if( pFiles.getLstImages().getNoOfItems() >= 2 ) {
      pRegister.setFileNames( pFiles.getLstImages().getItemsArray() );
      jtbPreProc.setEnabledAt( 3, true );
    }
    if( pFiles.getLstImages().getNoOfItems() < 2 ) {
      jtbPreProc.setEnabledAt( 3, false );
    }
  }

  @Override
  public void intervalAdded(ListDataEvent lde) {
    // Adding only ever enables the tab. For example, adding a second image raises the count to 2,
    // sends both names to the register panel and enables tab 3.
    if( pFiles.getLstImages().getNoOfItems() >= 2 ) {
      pRegister.setFileNames( pFiles.getLstImages().getItemsArray() );
      jtbPreProc.setEnabledAt( 3, true );
    }
  }

  @Override
  public void intervalRemoved(ListDataEvent lde) {
    // Removal only disables the tab; the register panel keeps the names it was last given.
    if( pFiles.getLstImages().getNoOfItems() < 2 ) {
      jtbPreProc.setEnabledAt( 3, false );
    }
  }

  public boolean isDebloom() {
    return debloom;
  }

  public boolean isRegister() {
    return register;
  }

  public boolean isCombination() {
    return combination;
  }

  public double getCombSigma() {
    return combSigma;
  }

  public CombinationType getCombType() {
    return combType;
  }

  public boolean isCalibrate() {
    return calibrate;
  }
  public boolean isPreview() {
    return preview;
  }

  public void setPreview(boolean preview) {
    this.preview = preview;
  }
  
  /**
   * Unlike the snapshot fields, these three read the panels' current state, whether or not the
   * step was selected or OK was pressed.
   */
  public boolean isRepairDefects() {
    return pCalibrate.isRepairDefects();
  }

  public boolean isManual1Star() {
    return pRegister.getManual1Star().isSelected();
  }

  public boolean isFilesAreRaw() {
    return pCalibrate.isFilesAreRaw();
  }

  /**
   * Set on an OK press with calibration selected; null before that.
   */
  public DebayerSettings getRawDebayerParams() {
    return rawDebayerParams;
  }

  public boolean isNormalize() {
    return normalize;
  }

}
