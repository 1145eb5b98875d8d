package de.alvatec.bvcalibration.gui;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bvcalibration.BVNormalizationOption;
import de.alvatec.platesolve.gui.PlateSolveDialog;

import java.awt.event.ActionListener;

/**
 * Dialog for B-V colour calibration
 * 
 */
public class BVCalibrationDialog extends PlateSolveDialog implements ActionListener
  {
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 2780025586526742668L;
  
  /**
   * Created in buildGUI. Both isAutoBack and getNormalization read this panel, so they depend on
   * buildGUI having run.
   */
  private BVCalibrationPanel bvCalibrationPanel;
  
  /**
   * Default constructor.
   * @param display The image that the calibration is applied to
   */
  public BVCalibrationDialog(ImageDisplay display)
    {
    super(display, "B-V color calibration");
    }

  @Override
  protected void buildGUI()
    {
    // The panel takes its initial background and normalization choices from the plate-solve
    // settings in theParams.
    bvCalibrationPanel = new BVCalibrationPanel(theParams.getBvPlateSolveSettings(), enableCoordFits, enableFOVFits);
    buildGUI(bvCalibrationPanel);
    }
  
  /**
   * 
   * @return true if auto-background is chosen
   */
  public boolean isAutoBack()
    {
    // Reads the live button state on each call. It does not return a value captured when the
    // dialog was confirmed.
    return bvCalibrationPanel.getRbAutoBack().isSelected();
    }
  
  public BVNormalizationOption getNormalization()
    {
    return bvCalibrationPanel.getNormalization();
    }
  }
