/*
 * Shows a modal dialog where the user picks flat and flat-dark files through a
 * SetupFlatsFilesPanel, then exposes the choices to the caller. The constructor builds the panel
 * with this dialog as both its action and list-data listener, sizes the window and calls
 * setVisible(true), which for a modal dialog blocks until OK or Cancel closes it, so the getters
 * are read after construction returns. List events keep OK enabled only while the flats list has
 * an item, and OK copies the RAW flag and file-filter type into the shared RegParams singleton.
 * Window size is saved on each resize and restored on opening.
 */
package de.alvatec.preprocessing.gui;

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

public class SetupFlatsDialog extends RentebexBaseDialog implements ActionListener,
		ListDataListener, ComponentListener {

	private static final long serialVersionUID = 7618765804460214822L;
	
	private SetupFlatsFilesPanel pFiles;
	private String currentPath;
	private boolean okPressed;
	private RegParams theParams = RegParams.instance();
	private boolean filesAreRaw;
	
	public SetupFlatsDialog(Frame parent, String currentPath){
		super(parent,"Setup Flats", true);
		init(parent);
		// Must be assigned before buildGUI, which passes it to the panel as the start directory.
		this.currentPath = currentPath;
		buildGUI();
		this.pack();
		addComponentListener(this);
		// Runs after pack, so a saved size replaces the packed one; with no saved size the packed
		// size stays.
		this.setSavedSize();
		setVisible(true);
	}
	
	
	private void buildGUI() {
		pFiles = new SetupFlatsFilesPanel(currentPath, this, this); 
		getContentPane().add(pFiles, BorderLayout.CENTER);
	}


	/*
	 * Resize the frame
	 * Do nothing if configured size == 0 
	 */
	private void setSavedSize(){
		RegParams p = RegParams.instance();
		// Both dimensions must be positive: a saved width of 600 with height 0 leaves the window
		// at its packed size.
		if((p.getCdWinHeight()>0)&&(p.getCdWinWidth()>0)){
			this.setSize(new Dimension (p.getCdWinWidth(),p.getCdWinHeight()));
			setPreferredSize(new Dimension (p.getCdWinWidth(),p.getCdWinHeight()));
		}
	}
	
	protected void resize(){
		RegParams p = RegParams.instance();
		if((p.getCdWinHeight()>0)&&(p.getCdWinWidth()>0)){
			this.setSize(new Dimension (p.getCdWinWidth(),p.getCdWinHeight()));
		}
	}
	
	
	@Override
	public void intervalAdded(ListDataEvent arg0) {
		// Zero flats disables OK and one or more enable it; flat darks never affect the button.
		pFiles.setOkBtnEnabled(pFiles.getLstFlats().getNoOfItems() >= 1);
	}


	@Override
	public void intervalRemoved(ListDataEvent arg0) {
		pFiles.setOkBtnEnabled(pFiles.getLstFlats().getNoOfItems() >= 1);
	}


	@Override
	public void contentsChanged(ListDataEvent arg0) {
		pFiles.setOkBtnEnabled(pFiles.getLstFlats().getNoOfItems() >= 1);
	}


	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equalsIgnoreCase("OK")){
			// Only this branch sets okPressed to true; any other way of closing leaves it false.
			okPressed = true;
			// write settings to params
			filesAreRaw = pFiles.getChkFilesAreRaw().isSelected();
			// This method writes to RegParams only on OK, never on Cancel.
			theParams.setLastFileFilterType(pFiles.getFileChooser().getExtendedFileFilterType());
			theParams.setCalFilesAreRaw(filesAreRaw);
			this.setVisible(false);
			this.dispose();
			
		} else if(ae.getActionCommand().equalsIgnoreCase("Cancel")){
			okPressed = false;
			doClose();
		}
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


	
	/**
	 * @return the filesAreRaw
	 */
	public boolean isFilesAreRaw() {
		// Set only when OK is pressed, so it stays false after Cancel.
		return filesAreRaw;
	}


	/**
	 * @return the debayerCustom
	 */
	public boolean isDebayerCustom() {
		// Read live from the panel on each call rather than captured on OK.
		return pFiles.isDebayerCustom();
	}
	



	/**
	 * @return the debayerFirstRowRed
	 */
	public boolean isDebayerFirstRowRed() {
		return pFiles.isDebayerFirstRowRed();
	}



	/**
	 * @return the debayerFirstPixGreen
	 */
	public boolean isDebayerFirstPixGreen() {
		return pFiles.isDebayerFirstPixGreen();
	}



	@Override
	public void componentResized(ComponentEvent ce) {
		RegParams p = RegParams.instance();
		// Stores the new bounds as the saved size, then resize applies those same values, so the
		// next dialog opens at this size.
		Rectangle r = getBounds();
		p.setCdWinHeight(r.height);
		p.setCdWinWidth(r.width);
		this.resize();
	}


	@Override
	public void componentHidden(ComponentEvent ce) {
		// do nothing
		
	}


	@Override
	public void componentMoved(ComponentEvent ce) {
		// do nothing
		
	}


	@Override
	public void componentShown(ComponentEvent ce) {
		// do nothing
	}
}
