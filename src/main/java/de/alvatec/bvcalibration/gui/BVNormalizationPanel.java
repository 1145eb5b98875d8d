package de.alvatec.bvcalibration.gui;

import de.alvatec.bvcalibration.BVNormalizationOption;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Panel to seltect the normalization point.
 */
public class BVNormalizationPanel extends JPanel
  {
  private JComboBox<BVNormalizationOption> cbNormalization = new JComboBox<BVNormalizationOption>();

  /**
   * Default constructor
   * note that we use a spring layout here.
   * @param option the normalization option
   */
  public BVNormalizationPanel(BVNormalizationOption option)
    {
    super(new SpringLayout());
    
    // The order of adding sets the order of the drop-down list.
    cbNormalization.addItem(BVNormalizationOption.ON_HIGHEST);
    cbNormalization.addItem(BVNormalizationOption.ON_MIDDLE);
    cbNormalization.addItem(BVNormalizationOption.ON_LOWEST);

    // An option that is not one of the three above leaves the first added item, ON_HIGHEST,
    // selected.
    cbNormalization.setSelectedItem(option);
    // Width may grow without limit. Height is capped at this panel's preferred height, measured
    // before any child is added.
    cbNormalization.setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));

    // add the combo box with descriptive text label 
    add(new JLabel("Channel factor normalization"));
    add(cbNormalization);
    
    SpringUtilities.makeCompactGrid(this, 2, 1, 3, 3, 5, 5);
    
    setBorder(GuiHelper.createBorder());
    }
  
  /**
   * Get currently selected normalization 
   * @return
   */
  public BVNormalizationOption getNormalization()
    {
    // The cast holds because only BVNormalizationOption values are ever added.
    return (BVNormalizationOption) cbNormalization.getSelectedItem();
    }
  }
