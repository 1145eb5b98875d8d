package de.alvatec.bvcalibration.gui;

import de.alvatec.base.ColorIndex;
import de.alvatec.bvcalibration.BVNormalizationOption;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.gui.SmallLabel;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Dialog for G2 star colour calibration
 */
public class G2CalibrationDialog extends RentebexBaseDialog implements ActionListener
  {
  /**
   * Default icon size in color table for the color index
   */
  private static final int ICON_SIZE = 20;
  
  /**
   * Button text for the custom B-V
   */
  private static final String CUSTOM_BTN_TXT = "Custom B-V";
  
  /**
   * Background settings panel
   */
  private BVBackGroundPanel jpBackGround;
  
  /**
   * Normalization panel
   */
  private BVNormalizationPanel jpNormalization;
  
  /**
   * Button group for the color index
   */
  private ButtonGroup buttonGroup;
  
  /**
   * Text input for a custom B-V
   */
  private JTextField tfCustom;
  
  /**
   * Combobox to set the star search radius
   */
  private JComboBox cbRadius;
  
  /**
   * Combobox to set the number of stars to treat
   */
  private JComboBox cbNumStars;
  
  /**
   * Button to press when all the data is entered and an analysis should be made
   */
  private JButton btnOk;
  
  /**
   * Status label
   */
  private JLabel jlStatus;
  
  /**
   * Status of OK button
   */
  private volatile boolean okPressed;
  
  /**
   * Status of cancel button 
   */
  private volatile boolean cancelPressed;
  
  /**
   * Automatically substract background 
   */
  private boolean autoBack;
  
  /**
   * Vector with the color index table data
   */
  private Vector<ColorIndex> vci;
  
  /**
   * Values of color index, B-V are given as Double keys, color table infos are given as ColorIndex.
   */
  private Hashtable<Double, ColorIndex> htCI;
  
  /**
   * The selected color index
   */
  private ColorIndex selectedCI;
  
  /**
   * Default constructor
   * @param parent
   * @param vci
   */
  public G2CalibrationDialog(Frame parent, Vector<ColorIndex> vci)
    {
    super(parent, "Star color calibration", false);
    init(parent);
    // vci and htCI must be set before buildGUI, because building the tables reads vci.
    this.vci = vci;
    htCI = fillHt(vci);
    buildGUI();
    pack();
    setVisible(true);
    }

  /**
   * Maps each entry's color index to the entry. If two entries share a value, the later one
   * replaces the earlier.
   */
  private Hashtable<Double, ColorIndex> fillHt(Vector<ColorIndex> vci)
    {
    Hashtable<Double, ColorIndex> ht = new Hashtable<Double, ColorIndex>();
    for (int i=0; i<vci.size(); i++)
      {
      ColorIndex ci = vci.get(i);
      ht.put(ci.getColorIndex(), ci);
      }
    return ht;
    }

  @Override
  public void actionPerformed(ActionEvent e)
    {
    // The button text is "Ok", so the comparison must ignore case. Radio buttons send their own
    // text as the command, which matches neither branch, so clicking them does nothing here.
    if (e.getActionCommand().equalsIgnoreCase("OK"))
      {
      // retrieve the color index
      selectedCI = getSelectedBtn();
      
      // get the autoback status of the radio buttons
      autoBack = jpBackGround.getRbAutoBack().isSelected();
      
      okPressed = true;
      
      // save the settings
      theParams.setBvAutoBackGnd(autoBack);
      // Settings are stored only on OK. Cancel leaves theParams unchanged.
      theParams.setBvNormalization(getNormalization());
      
      // close the dialog
      this.setVisible(false);
      this.dispose();
      }
    else if (e.getActionCommand().equalsIgnoreCase("Cancel"))
      {
      okPressed = false;
      cancelPressed = true;
      this.setVisible(false);
      this.dispose();
      }
    }
  
  
  /**
   * Return the selected star search radius.
   * @return
   */
  public int getSelectedRadius()
    {
    // Every item is a numeric string, so the parse cannot fail.
    return Integer.parseInt((String) cbRadius.getSelectedItem());
    }

  /**
   * Search through the available radio buttons and return the B-V associated with the one that is selected
   * @return
   */
  private ColorIndex getSelectedBtn() 
    {
    // Returns null when no button is selected, when the custom text is not a number, or when the
    // custom value is outside the table range.
    Enumeration e = buttonGroup.getElements();
    boolean found = false;
    ColorIndex ci = null;
    AbstractButton btn;
    while ((!found) && (e.hasMoreElements()))
      {
      btn = (AbstractButton) e.nextElement();
      if (btn.isSelected()) 
        {
        if (btn.getText().equals(CUSTOM_BTN_TXT))
          {
          try 
            {
            ci = findCustomCI(Double.valueOf(Double.parseDouble(tfCustom.getText())));  
            }
          catch (NumberFormatException nfe)
            {
            new MsgBox(this, "Wrong input format", "Please enter a valid number for B-V.", true);
            }
          }
        else
          {
          // The button text was built from getColorIndex(), and double-to-string round-trips
          // exactly, so the parsed value hits the same hashtable key.
          Double bv = Double.parseDouble(btn.getText());
          ci = htCI.get(bv);
          }
        found = true;
        }
      } 
    return ci;
    }
  
  private void buildGUI()
    {
    // build the top panel
    JPanel panelTop = new JPanel();
    panelTop.add(new JLabel("Select the color index next to your star:"));
    
    buttonGroup = new ButtonGroup();
    
    // build the central panel: ci-panel, settings-panel, status-panel
    JPanel panelCi = new JPanel();
    panelCi.setLayout(new SpringLayout());
    
    // color index tables panel
    JPanel ciTablesPanel = new JPanel();
    ciTablesPanel.setLayout(new SpringLayout());
    // This is the row count of the first table. With 9 entries, round(4.5)=5, so the first table
    // shows 0..4 and the second 5..8.
    int cols = (int) Math.round((double) vci.size()/2);
    JPanel ciPanel1 = createCiPanel(0, cols);
    JPanel ciPanel2 = createCiPanel(cols, vci.size());
    ciTablesPanel.add(ciPanel1);
    ciTablesPanel.add(ciPanel2);
    // An empty filler for the bottom-left cell, so the custom input sits under the second table.
    ciTablesPanel.add(new JPanel());
    ciTablesPanel.add(createCiCustomPanel());
    ciTablesPanel.setBorder(GuiHelper.createBorder());
    // 2x2 grid: the two tables side by side, the custom input below the second one
    SpringUtilities.makeCompactGrid(ciTablesPanel, 2, 2, 3, 3, 9, 5);
    panelCi.add(ciTablesPanel);
    
    // add the panel for background and noramlisation settings
    JPanel panelSettings = new JPanel(new SpringLayout());
    jpBackGround = new BVBackGroundPanel(theParams.isBvAutoBackGnd());
    panelSettings.add(jpBackGround);
    jpNormalization = new BVNormalizationPanel(theParams.getBvNormalization());
    panelSettings.add(jpNormalization);
    SpringUtilities.makeCompactGrid(panelSettings, 1, 2, 3, 3, 9, 5);
    panelSettings.setBorder(GuiHelper.createBorder());
    panelCi.add(panelSettings);
    
    // status panel 
    JPanel panelStatus = new JPanel();
    panelStatus.setLayout(new SpringLayout());
    // Blank labels pad the grid to 3x4=12 cells. makeCompactGrid needs exactly one component per
    // cell.
    panelStatus.add(new JLabel(" "));
    panelStatus.add(new JLabel("Number of stars"));
    cbNumStars = new JComboBox<String>();
    cbNumStars.addItem("1");
    cbNumStars.addItem("2");
    cbNumStars.addItem("3");
    cbNumStars.addItem("4");
    cbNumStars.addItem("5");
    cbNumStars.setSelectedIndex(0);
    panelStatus.add(cbNumStars);
    panelStatus.add(new JLabel(" "));
    panelStatus.add(new JLabel(" "));
    panelStatus.add(new JLabel("Star search radius"));
    cbRadius = new JComboBox<String>();
    cbRadius.addItem("15");
    cbRadius.addItem("20");
    cbRadius.addItem("25");
    cbRadius.addItem("30");
    // Index 1 is the default radius of "20".
    cbRadius.setSelectedIndex(1);
    panelStatus.add(cbRadius);
    panelStatus.add(new JLabel(" "));
    panelStatus.add(new SmallLabel(" "));
    jlStatus = new SmallLabel("Select color index and then a star.");
    panelStatus.add(jlStatus);
    panelStatus.add(new SmallLabel(" "));
    panelStatus.add(new SmallLabel(" "));
    SpringUtilities.makeCompactGrid(panelStatus, 3, 4, 20, 3, 9, 5);
    panelStatus.setBorder(GuiHelper.createBorder());
    panelCi.add(panelStatus);
    SpringUtilities.makeCompactGrid(panelCi, 3, 1, 5, 5, 5, 5);
    
    JPanel panelSouth = new JPanel();
    panelSouth.setLayout(new SpringLayout());
    //create button panel: Ok, Cancel
    JPanel panelButtons = new JPanel();
    btnOk = new JButton("Ok");
    // Stays disabled until the caller enables it through setBtnOkEnabled.
    btnOk.setEnabled(false);
    JButton btnCancel = new JButton("Cancel");
    panelButtons.add(btnOk);
    panelButtons.add(btnCancel);
    panelSouth.add(panelButtons);
    SpringUtilities.makeCompactGrid(panelSouth, 1, 1, 3, 3, 9, 3);
    
    // create west and east panels
    JPanel panelEast = new JPanel();
    JPanel panelWest = new JPanel();
    // Single blank labels act as side margins in the BorderLayout.
    panelEast.add(new JLabel(" "));
    panelWest.add(new JLabel(" "));

    getContentPane().add(panelTop, BorderLayout.NORTH);
    getContentPane().add(panelCi, BorderLayout.CENTER);
    getContentPane().add(panelSouth, BorderLayout.SOUTH);
    getContentPane().add(panelEast, BorderLayout.EAST);
    getContentPane().add(panelWest, BorderLayout.WEST);
    
    // register listeners
    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);
    }
  
  private JPanel createCiCustomPanel()
    {
    JPanel panel = new JPanel(new SpringLayout());
    JRadioButton rb = new JRadioButton(CUSTOM_BTN_TXT);
    // Registered only so the button fires an action. actionPerformed ignores it because its text
    // is neither OK nor Cancel.
    rb.addActionListener(this);
    buttonGroup.add(rb);
    panel.add(rb);
    tfCustom = new JTextField();
    panel.add(tfCustom);
    SpringUtilities.makeCompactGrid(panel, 1, 2, 3, 3, 5, 1);
    return panel;
    }

  private JPanel createCiPanel(int lo, int hi)
    {
    JPanel panel = new JPanel();
    panel.setLayout(new SpringLayout());
    JLabel labelBV = new JLabel("B-V");
    JLabel labelR = new JLabel("R");
    JLabel labelG = new JLabel("G");
    JLabel labelB = new JLabel("B");
    JLabel labelResult = new JLabel("Result");
    panel.add(labelBV);
    panel.add(labelR);
    panel.add(labelG);
    panel.add(labelB);
    panel.add(labelResult);
    
    ColorIndex ci;
    JRadioButton temp;
    for (int i=lo; i<hi; i++)
      {
      ci = vci.get(i);
      temp = new JRadioButton(ci.getColorIndex() + "");
      temp.addActionListener(this);
      buttonGroup.add(temp);
      panel.add(temp);
      panel.add(new JLabel(ci.getRed()+""));
      panel.add(new JLabel(ci.getGreen()+""));
      panel.add(new JLabel(ci.getBlue()+""));
      JLabel jl = createColorLabel(ci.getRed(), ci.getGreen(), ci.getBlue());
      panel.add(jl);
      // The group keeps only the last selection. After both tables are built, the first row of the
      // second table is selected; with a single entry, the second table is empty and row 0 stays
      // selected.
      if (i==lo) temp.setSelected(true);
      }
    
    // one header row plus one row per color index, five columns
    SpringUtilities.makeCompactGrid(panel, hi-lo+1, 5, 3, 3, 5, 1);
    
    return panel;
    }
  
  private JLabel createColorLabel(int r, int g, int b)
    {
    // setRGB takes 0xRRGGBB. For example, r=255, g=128, b=0 gives 16711680+32768+0 = 16744448.
    // Values above 255 spill into the next channel.
    BufferedImage bi = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_3BYTE_BGR);
    // channel multipliers to pack r, g, b into one rgb int
    int[] arr = {256*256, 256, 1};
    int temp = r*arr[0] + g*arr[1] + b*arr[2];
    for (int i=0; i<ICON_SIZE; i++)
      {
      for (int j=0; j<ICON_SIZE; j++)
        {
        bi.setRGB(i, j, temp);
        }
      }
    Icon icon = new ImageIcon(bi);
    return new JLabel(icon);
    }
  
  /**
   * Find a custom color index for the selected B-V.
   * @param bv
   * @return
   */
  private ColorIndex findCustomCI(double bv)
    {
    // Assumes vci is sorted by ascending getBv(). Takes the first entry above bv and the one
    // before it. A bv below the first entry pairs entries 0 and 1. A bv at or above the last entry
    // gives null.
    ColorIndex result = null;
    for (int i=0; i<vci.size(); i++)
      {
      ColorIndex temp = vci.elementAt(i);
      // i>0 ensures there is a lower neighbour at i-1.
      if (temp.getBv()>bv && i>0)
        {
        ColorIndex low = vci.elementAt(i-1);
        result = new ColorIndex(bv, low, temp);
        break;
        }
      }
    return result;
    }

  /**
   * Setter for button OK
   * @param b
   */
  public void setBtnOkEnabled(boolean b)
    {
    btnOk.setEnabled(b);
    }
  
  /**
   * Getter for number of stars
   * @return
   */
  public int getNumStars()
    {
    // Items are "1" to "5", so the parse cannot fail.
    return Integer.parseInt((String) cbNumStars.getSelectedItem());
    }

  /**
   * Setter for the status label.
   * @param s
   */
  public void setStatusText(String s)
    {
    jlStatus.setText(s);
    }

  public ColorIndex getSelectedCI()
    {
    // Re-reads the buttons on each call. With invalid custom text, every call shows the error box
    // again.
    return getSelectedBtn();
    }

  /**
   * Getter for OK pressed
   * @return
   */
  public boolean isOkPressed()
    {
    return okPressed;
    }


  /**
   * Getter for auto back of the stars
   * @return
   */
  public boolean isAutoBack()
    {
    // Set only when OK is pressed. Before that, and after Cancel, it stays false.
    return autoBack;
    }
  
  /**
   * Getter for cancel pressed
   * @return
   */
  public boolean isCancelPressed()
    {
    return cancelPressed;
    }
  
  /**
   * Get currently selected normalisation point
   * @return
   */
  public BVNormalizationOption getNormalization()
    {
    return jpNormalization.getNormalization();
    }
  
  }
