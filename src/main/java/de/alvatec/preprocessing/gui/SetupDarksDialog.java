/*
 * Shows a modal dialog for choosing dark frames and, when dark scaling is on, bias frames and a
 * scale factor. The files panel reports list changes to the dialog, which enables OK only while at
 * least one dark is listed. OK closes the dialog only after validateData accepts the scaling
 * input. Callers then check isOkPressed and read the lists and scale options, which come straight
 * from the panel. The window size is saved to and restored from the same RegParams values that
 * PreprocessDialog uses.
 */
package de.alvatec.preprocessing.gui;

import de.alvatec.gui.MsgBox;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.RentebexBaseDialog;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SetupDarksDialog extends RentebexBaseDialog implements ActionListener, ListDataListener,ComponentListener  {
  private static final long serialVersionUID = 5699721272170761916L;
  private SetupDarksFilesPanel pFiles;
  private String currentPath;
  /**
   * Only an accepted OK sets this true; Cancel sets it false.
   */
  private boolean okPressed;

  public SetupDarksDialog(Frame parent, String aCurrentPath ) {
    super(parent, "Setup Darks", true );
    // theParams is inherited from the base dialog and must be set before OK uses it to store the
    // file filter type.
    theParams = RegParams.instance();
    init(parent);
    currentPath = aCurrentPath;
    buildGUI();
    pack();
    addComponentListener(this);
    setSavedSize();
    // The dialog is modal, so this call blocks until OK or Cancel hides it.
    setVisible(true);
  }
  
  public void setupDarks( ProgressHandler ph ) {
  }
  
  private void buildGUI() {
    pFiles = new SetupDarksFilesPanel( currentPath, this, this );
    getContentPane().add( pFiles, BorderLayout.CENTER );
  }
  
  private void setSavedSize() {
    RegParams par = RegParams.instance();

    if(par.getCdWinHeight() > 0 && par.getCdWinWidth() > 0 ) {
      setSize( new Dimension( par.getCdWinWidth(), par.getCdWinHeight() ));
      setPreferredSize( new Dimension( par.getCdWinWidth(), par.getCdWinHeight() ));
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent ae) {
    if( ae.getActionCommand().equalsIgnoreCase( "OK" ))  {
      if( validateData() ) {
        okPressed = true;
        // Only the chooser's filter type is saved. Unlike PreprocessDialog, the chooser path is
        // not stored, and currentPath keeps the constructor value.
        theParams.setLastFileFilterType(pFiles.getFileChooser().getExtendedFileFilterType());
        setVisible(false);
        dispose();
      }
    } else if( ae.getActionCommand().equalsIgnoreCase( "Cancel" ))  {
      okPressed = false;
      doClose();
    } 
  }
  
  private boolean validateData() {
    boolean retVal = true;
    
    // Checks apply only when darks are scaled. A NaN scale factor is rejected first, and a missing
    // or empty bias list is reported only when the factor is valid, so each press shows at most
    // one message.
    if( isScaleDarks() ) {
      if( Double.isNaN( getScaleFactor() )) {
        new MsgBox( this, "Attention", "Please enter a valid Scale factor!", true );
        retVal = false;
      } else if( getBiasFilenames() == null || getBiasFilenames().size() < 1 ) {
        new MsgBox( this, "Attention", "Please enter Bias frames!", true );
        retVal = false;
      }
    }

    return retVal;
  }
  
  protected void resize() {
    RegParams par = RegParams.instance();

    if(par.getCdWinHeight() > 0 && par.getCdWinWidth() > 0 )
      setSize( new Dimension( par.getCdWinWidth(), par.getCdWinHeight() ));
  }

  @Override
  public void intervalAdded(ListDataEvent lde) {
    // OK is enabled exactly when the darks list has one or more items; for example, removing the
    // last dark disables it. The same rule runs for every kind of list event the dialog receives.
    pFiles.setOkBtnEnabled( pFiles.getLstDarks().getNoOfItems() >= 1 );
  }

  @Override
  public void intervalRemoved(ListDataEvent lde) {
    pFiles.setOkBtnEnabled( pFiles.getLstDarks().getNoOfItems() >= 1 );
  }
  
  @Override
  public void contentsChanged(ListDataEvent lde) {
    pFiles.setOkBtnEnabled( pFiles.getLstDarks().getNoOfItems() >= 1 );
  }


  public boolean isOkPressed() {
    return okPressed;
  }

  public void setOkPressed(boolean okPressed) {
    this.okPressed = okPressed;
  }

  public List<String> getDarkFilenames() {
    return pFiles.getLstDarks().getItems();
  }
  
  public List<String> getBiasFilenames() {
    return pFiles.getLstBias().getItems();
  }
  
  public boolean isScaleDarks() {
    return pFiles.isScaleDarks();
  }
  
  public double getScaleFactor() {
    return pFiles.getScaleFactor();
  }
  
  @Override
  public void componentResized(ComponentEvent arg0) {
    RegParams par = RegParams.instance();
    Rectangle r = this.getBounds();
    // These writes update the same stored width and height that PreprocessDialog reads, so both
    // dialogs share one saved size.
    par.setCdWinHeight(r.height);
    par.setCdWinWidth(r.width);
    resize();
  }

  @Override
  public void componentMoved(ComponentEvent arg0) {
  }

  @Override
  public void componentShown(ComponentEvent arg0) {
  }

  @Override
  public void componentHidden(ComponentEvent arg0) {
  }
}
