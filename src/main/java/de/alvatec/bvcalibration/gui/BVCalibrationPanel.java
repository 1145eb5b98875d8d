package de.alvatec.bvcalibration.gui;

import de.alvatec.bvcalibration.BVNormalizationOption;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.platesolve.PlateSolveSettings;
import de.alvatec.platesolve.gui.PlateSolvePanel;

import javax.swing.JRadioButton;

/**
 * Plate-solve panel with two extra settings blocks at the bottom: background mode and channel
 * normalization.
 */
public class BVCalibrationPanel extends PlateSolvePanel
  {
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 3676268087921089779L;
  private BVBackGroundPanel jpBackGroundPanel;
  private BVNormalizationPanel jpNormalizationPanel;
  
  /**
   * Public constructor
   * @param settings Settings to initialise the class with
   * @param enableCoordFits true if (plate solving with) coordinate FITS headers is possible
   * @param enableFOVFits true if (plate solving with) FOV FITS headers is possible
   */
  public BVCalibrationPanel(PlateSolveSettings settings, boolean enableCoordFits, boolean enableFOVFits)
    {
    super(settings, enableCoordFits, enableFOVFits);
    }

  @Override
  protected void buildGUI()
    {
    // build the plate solving GUI
    super.buildGUI();
    
    // These two panels must be added after super.buildGUI so that they come last in the component
    // order.
    jpBackGroundPanel = new BVBackGroundPanel(theParams.isBvAutoBackGnd());
    add(jpBackGroundPanel);
    
    jpNormalizationPanel = new BVNormalizationPanel(theParams.getBvNormalization());
    add(jpNormalizationPanel);
    
    // makeCompactGrid places components by index. The 8 rows must equal the components added by
    // the superclass plus these two.
    SpringUtilities.makeCompactGrid(this, 8, 1, 3, 3, 5, 10);
    }
  
  // add some additional setup to the plate solving
  @Override
  public void updateSettings()
    {
    super.updateSettings();
    // The superclass settings are written first, then the two settings this panel adds.
    theParams.setBvAutoBackGnd(jpBackGroundPanel.getRbAutoBack().isSelected());
    theParams.setBvNormalization(jpNormalizationPanel.getNormalization());
    }
  
  public BVNormalizationOption getNormalization()
    {
    return jpNormalizationPanel.getNormalization();
    }
  
  public JRadioButton getRbManualBack()
    {
    return jpBackGroundPanel.getRbManualBack();
    }

  public JRadioButton getRbAutoBack()
    {
    return jpBackGroundPanel.getRbAutoBack();
    }
  }
