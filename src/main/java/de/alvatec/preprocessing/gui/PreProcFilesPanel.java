/*
 * Builds the Files tab of the preprocessing dialog. It holds four file lists (images, darks,
 * flats, flat darks) side by side, a column of buttons that add files to one of those lists, and a
 * column of checkboxes that choose which processing steps run. The panel listens to its own add
 * buttons and sends each press to the matching list by comparing the button text. Checkbox
 * defaults come from the shared RegParams flags. The owning dialog reads the boxes and lists back
 * through the getters when OK is pressed.
 */
package de.alvatec.preprocessing.gui;

import de.alvatec.gui.FileList;
import de.alvatec.gui.panel.FilesPanelBase;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.RegParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

public class PreProcFilesPanel extends FilesPanelBase implements ActionListener {
  private static final long serialVersionUID = -2933234271232027288L;
  /**
   * Each box starts from the matching pre-processing flag in RegParams. PreprocessDialog writes
   * those flags back on an accepted OK, so the last accepted choices reappear the next time the
   * panel is built.
   */
  private JCheckBox chkCalibrate;
  private JCheckBox chkDebloom;
  private JCheckBox chkNormalize;
  private JCheckBox chkRegister;
  private JCheckBox chkPreview;
  private JCheckBox chkCombine;
  
  /**
   * The lists are created in buildListPanel, not in this class's constructor, so they stay null
   * until that build step has run. actionPerformed and the getters depend on it having run.
   */
  private FileList lstImages;
  private FileList lstDarks;
  private FileList lstFlats;
  private FileList lstFlatDarks;
  
  
  public PreProcFilesPanel(String currentPath, ActionListener al, ListDataListener ll) {
    super(currentPath, al, ll);
    // The OK button is enabled from the start. The dialog checks for an empty image list and for
    // no selected action only when OK is pressed.
    setOkBtnEnabled(true);
  }
  
  @Override
  public void actionPerformed(ActionEvent ae) {
    // A JButton's action command defaults to its text, so the command is compared with the same
    // constants used to label the buttons in buildLstBtnsPanel. Any other command is ignored here.
    if( ae.getActionCommand().equalsIgnoreCase( PreprocessDialog.BTNTXT_ADD_TO_IMAGES )) {
      addToList(lstImages);
    }
    else if( ae.getActionCommand().equalsIgnoreCase( PreprocessDialog.BTNTXT_ADD_TO_DARKS )) {
      addToList(lstDarks);
    }
    else if( ae.getActionCommand().equalsIgnoreCase( PreprocessDialog.BTNTXT_ADD_TO_FLATS )) {
      addToList(lstFlats);
    }
    else if( ae.getActionCommand().equalsIgnoreCase( PreprocessDialog.BTNTXT_ADD_TO_FLATDARKS )) {
      addToList(lstFlatDarks);
    }
  }
  
  @Override
  protected JPanel buildLstBtnsPanel() {
    JPanel lstBtns = super.buildLstBtnsPanel();
    // A fresh SpringLayout replaces the layout of the panel returned by the base class, so that
    // makeCompactGrid below can position the children.
    SpringLayout layout = new SpringLayout();
    lstBtns.setLayout( layout );
    
    JButton btnAddImages = new JButton( PreprocessDialog.BTNTXT_ADD_TO_IMAGES );
    btnAddImages.addActionListener(this);
    JButton btnAddDarks = new JButton( PreprocessDialog.BTNTXT_ADD_TO_DARKS );
    btnAddDarks.addActionListener(this);
    JButton btnAddFlats = new JButton( PreprocessDialog.BTNTXT_ADD_TO_FLATS );
    btnAddFlats.addActionListener(this);
    JButton btnAddFlatDarks = new JButton( PreprocessDialog.BTNTXT_ADD_TO_FLATDARKS );
    btnAddFlatDarks.addActionListener(this);

    // Blank labels pad the top and bottom of the button column. With the four buttons that makes
    // the six rows passed to makeCompactGrid, so the row count must change if a button is added or
    // removed.
    lstBtns.add( new JLabel(" ") );
    lstBtns.add( btnAddImages );
    lstBtns.add( btnAddDarks );
    lstBtns.add( btnAddFlats );
    lstBtns.add( btnAddFlatDarks );
    lstBtns.add( new JLabel(" ") );

    SpringUtilities.makeCompactGrid(lstBtns,
        6, 1,        //rows, cols
        3, 3,        //initX, initY
        3, 3); 
    
    return lstBtns;
  }
  
  @Override
  protected JPanel buildChkPanel() {
    JPanel chkPanel = super.buildChkPanel();
    SpringLayout layout = new SpringLayout();
    chkPanel.setLayout( layout );
    
    JLabel lblAction = new JLabel("Actions to perform:");
    
    chkCalibrate = new JCheckBox("do calibration", RegParams.instance().isPreDoCalibration() );
    chkDebloom = new JCheckBox("do deblooming", RegParams.instance().isPreDoDebloom() );
    chkNormalize = new JCheckBox("do normalization", RegParams.instance().isPreDoNormalize() );
    chkRegister = new JCheckBox("do register", RegParams.instance().isPreDoRegister() );
    chkPreview = new JCheckBox("do preview", RegParams.instance().isPreDoPreview() );
    chkCombine = new JCheckBox("do combination", RegParams.instance().isPreDoCombination() );
    
    // The header label plus six checkboxes gives the seven single-column rows of the grid below.
    chkPanel.add( lblAction );
    chkPanel.add( chkCalibrate );
    chkPanel.add( chkDebloom );
    chkPanel.add( chkNormalize );
    chkPanel.add( chkRegister );
    chkPanel.add( chkPreview );
    chkPanel.add( chkCombine );
    
    SpringUtilities.makeCompactGrid(chkPanel,
                                    7, 1,        //rows, cols
                                    3, 3,        //initX, initY
                                    3, 3); 
    return chkPanel;
  }
  
  @Override
  protected JPanel buildListPanel( ListDataListener ll ) {
    JPanel listPanel = new JPanel();
    SpringLayout layout = new SpringLayout();
    listPanel.setLayout( layout );
    
    lstImages = new FileList();
    // Only the images list reports changes to the dialog's listener, which uses its item count to
    // enable the Register tab. Darks, flats and flat darks are not observed.
    lstImages.addListDataListener(ll);
    listPanel.add( createList(lstImages, "Images") );
    
    lstDarks = new FileList();
    listPanel.add( createList(lstDarks, "Darks") );

    lstFlats = new FileList();
    listPanel.add( createList(lstFlats, "Flats") );
    
    lstFlatDarks = new FileList();
    listPanel.add( createList(lstFlatDarks, "Flat-Darks") );
    
    // One row of four columns places the lists side by side in the order they were added.
    SpringUtilities.makeCompactGrid(listPanel,
        1, 4,        //rows, cols
        3, 3,        //initX, initY
        3, 3); 

    return listPanel;
  }
  
  /**
   * The getters return the live components, so callers see their current state at the time of the
   * call.
   */
  public JCheckBox getChkCalibrate() {
    return chkCalibrate;
  }

  public JCheckBox getChkDebloom() {
    return chkDebloom;
  }

  public JCheckBox getChkRegister() {
    return chkRegister;
  }

  public JCheckBox getChkPreview() {
    return chkPreview;
  }

  public JCheckBox getChkCombine() {
    return chkCombine;
  }

  public FileList getLstImages() {
    return lstImages;
  }

  public FileList getLstDarks() {
    return lstDarks;
  }

  public FileList getLstFlats() {
    return lstFlats;
  }

  public FileList getLstFlatDarks() {
    return lstFlatDarks;
  }

  public JCheckBox getChkNormalize() {
    return chkNormalize;
  }


}
