/*
 * Dialog that collects plate-solving settings through a PlateSolvePanel and records whether the
 * user confirmed or cancelled. Each constructor stores the image display and runs init. init reads
 * the active image's FITS header to decide whether header coordinates and field of view can be
 * offered. Each constructor then builds the panel and buttons, and packs and shows the dialog.
 * Button and checkbox events go through actionPerformed, and the getters read text and selection
 * state directly from the panel's components.
 */
package de.alvatec.platesolve.gui;

import de.alvatec.base.ImageDisplay;
import de.alvatec.catalog.CoordinateTransformer;
import de.alvatec.catalog.NoCatalogDataException;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.gui.MsgBox;
import de.alvatec.gui.RentebexBaseDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class PlateSolveDialog extends RentebexBaseDialog implements ActionListener {

	private static final long serialVersionUID = 4249470753513697077L;
	
	
	private ImageDisplay imageDisplay;
	protected PlateSolvePanel plateSolvePanel;
	
	private JButton btnOk;
	private JButton btnCancel;

	/**
	 * Set true only after validation succeeds; cancelPressed is set only by the Cancel button.
	 */
	private boolean okPressed;
	private boolean cancelPressed;
	
	/**
	 * True when the header has WCS or object coordinates; enableFOVFits when it has FOV
	 * information.
	 */
	protected boolean enableCoordFits;
	protected boolean enableFOVFits;
	

	/**
	 * Open dialog for plate solving settings
	 * @param parent
	 */
	public PlateSolveDialog(ImageDisplay parent) {
		super(parent.getFrame(), "Plate solving", true);
		
		// Assigned before init, which reads the header through imageDisplay; init in turn must
		// precede buildGUI, which uses the flags it sets.
		this.imageDisplay = parent;
		this.init(parent.getFrame());
		this.buildGUI();
		
		pack();
		setVisible(true);
		
	}
	
	public PlateSolveDialog(ImageDisplay parent, String title) {
		
		super(parent.getFrame(), title, true);
		
		this.imageDisplay = parent;
		init(parent.getFrame());
		
		buildGUI();
		
		pack();
		setVisible(true);		
	}
	
	@Override
	protected void init(Frame parent) {
		super.init(parent);	
		
		// Requires an active image frame with a non-null FITS header.
		FitsHeader fh = this.imageDisplay.getActiveImageFrame().getTheBild().getFitsHeader();
		this.enableCoordFits = fh.hasWCS() || fh.hasObjCoordinates(); 
		this.enableFOVFits = fh.hasFOVInformation();
		
	}
	
	
	/**
	 * Build the Dialog
	 */
	protected void buildGUI() {
		
		
		// The panel is seeded with the stored plate-solve settings and both header flags.
		plateSolvePanel = new PlateSolvePanel(theParams.getBvPlateSolveSettings(), enableCoordFits, enableFOVFits);
		this.buildGUI(plateSolvePanel);
		
	}
	
	
	/**
	 * Separate overload so a caller can pass in its own PlateSolvePanel.
	 */
	protected void buildGUI(PlateSolvePanel pnl) {
		
		setLayout(new BorderLayout());
		this.plateSolvePanel = pnl;
		add(plateSolvePanel, BorderLayout.CENTER);
		
		JPanel pnlBottom = new JPanel();
		
		btnOk = new JButton("OK");
		btnOk.addActionListener(this);
		
		btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(this);
		
		// Prefills the FOV only if the checkbox starts selected and the header has FOV information.
		if (isUseFOVFromFits() && enableFOVFits) {
			updateFOVFromFitsHeader();					
		}
		
		// The checkbox event reaches actionPerformed and is matched there by its action command.
		plateSolvePanel.getChkFOVFromFits().addActionListener(this);		
		
		pnlBottom.add(btnOk);
		pnlBottom.add(btnCancel);
		
		add(pnlBottom, BorderLayout.SOUTH);
		
		getRootPane().setDefaultButton(btnOk);
		
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		
		// OK and Cancel match case-insensitively; the checkbox command must match exactly.
		if (event.getActionCommand().equalsIgnoreCase("OK")) {
			// Set only after validation succeeds; otherwise the dialog stays open.
			List l = plateSolvePanel.validateInputs();
			
			// A non-null result holds messages joined after the heading, e.g. ["RA", "FOV"] gives
			// "There are invalid inputs:|RA|FOV"; the dialog stays open.
			if (l != null) {
				String s = "There are invalid inputs:";
				for(Object obj : l) {
					String str = (String)obj;
					s += "|" + str;
				}
				MsgBox msgBox = new MsgBox(this, "Invalid inputs", s, true);
			} else {
				
				// save the stuff
				okPressed = true;
				// Writes panel values back to the settings before the dialog is disposed.
				this.plateSolvePanel.updateSettings();
				setVisible(false);
			    dispose();
			}
		} else if (event.getActionCommand().equalsIgnoreCase("Cancel")) {
			okPressed = false;
			cancelPressed = true;
			doClose();
		} else if (event.getActionCommand().equals("Use FOV from FITS header")) {
			// Only refills when the checkbox is now selected; unchecking leaves the current FOV
			// text.
			if (isUseFOVFromFits() && enableFOVFits) {
				updateFOVFromFitsHeader();
			}
		}
		
	}
	
	
	private void updateFOVFromFitsHeader() {
		try {
			// The cast truncates, so 1.8 becomes 1. If NoCatalogDataException is thrown, the
			// panel's FOV is not changed.
			int fov = (int)CoordinateTransformer.getFOVFromFitsHeader(this.imageDisplay.getActiveImageFrame().getTheBild().getFitsHeader());
			plateSolvePanel.setFOV(fov);
		} catch (NoCatalogDataException e) {
			
		}
	}
	
	
	public String getObjectName() {
		return plateSolvePanel.getTfObjectName().getText();
	}
	
	public String getRaHH() {
		return plateSolvePanel.getTfRaHH().getText();
	}
	
	public String getRaMM() {
		return plateSolvePanel.getTfRaMM().getText();
	}
	
	public String getRaSS() {
		return plateSolvePanel.getTfRaSS().getText();
	}
	
	public String getDeDD() {
		return plateSolvePanel.getTfDeDD().getText();
	}
	
	public String getDeMM() {
		return plateSolvePanel.getTfDeMM().getText();
	}
	
	public String getDeSS() {
		return plateSolvePanel.getTfDeSS().getText();
	}
	
	public String getFOV() {
		return plateSolvePanel.getTfFOV().getText();
	}
	
	
	public boolean isUseObjectName() {
		return plateSolvePanel.getRbObjectName().isSelected();
	}
	
	
	public boolean isUseCoordManual() {
		return plateSolvePanel.getRbCoordinates().isSelected();
	}
	

	public boolean isUseFOVFromFits() {
		return plateSolvePanel.getChkFOVFromFits().isSelected();
	}
	
	
	public boolean isOkPressed() {
		return okPressed;
	}
	

	public void setOkPressed(boolean okPressed) {
		this.okPressed = okPressed;
	}


	public boolean isCancelPressed() {
		return cancelPressed;
	}


	public void setCancelPressed(boolean cancelPressed) {
		this.cancelPressed = cancelPressed;
	}

}
