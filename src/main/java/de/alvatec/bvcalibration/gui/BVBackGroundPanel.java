/*
 * Shows a bordered panel with two radio buttons for automatic or manual background, placed in one
 * ButtonGroup so only one can be selected; the constructor flag picks the starting choice, and
 * callers read it through the getters.
 */
package de.alvatec.bvcalibration.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class BVBackGroundPanel extends JPanel
  {
  private ButtonGroup bgBackGround;
  private JRadioButton rbManualBack = new JRadioButton("Manual Background");
  private JRadioButton rbAutoBack = new JRadioButton("Auto Background");

  /**
   * Public constructor
   * @param autoBack true for auto background
   */
  public BVBackGroundPanel(boolean autoBack)
    {
    // SpringLayout is set here because makeCompactGrid at the end lays out the children through
    // it.
    super(new SpringLayout());
    
    add(rbAutoBack);
    add(rbManualBack);
    
    bgBackGround = new ButtonGroup();
    
    // Grouping makes the buttons mutually exclusive, so selecting one clears the other.
    bgBackGround.add(rbAutoBack);
    bgBackGround.add(rbManualBack);
    
    // select the button matching the given setting
    rbAutoBack.setSelected(autoBack);
    rbManualBack.setSelected(!autoBack);
    
    // show the two buttons in a 2x1 grid
    SpringUtilities.makeCompactGrid(this, 2, 1, 3, 3, 5, 5);
    
    setBorder(GuiHelper.createBorder());
    }
    
  public JRadioButton getRbManualBack()
    {
    return rbManualBack;
    }

  /**
   * Replaces only the stored reference; the button the constructor added and grouped stays shown.
   */
  public void setRbManualBack(JRadioButton rbManualBack)
    {
    this.rbManualBack = rbManualBack;
    }

  public JRadioButton getRbAutoBack()
    {
    return rbAutoBack;
    }

  public void setRbAutoBack(JRadioButton rbAutoBack)
    {
    this.rbAutoBack = rbAutoBack;
    }
  }
