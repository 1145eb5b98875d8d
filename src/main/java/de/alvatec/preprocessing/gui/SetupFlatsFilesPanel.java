package de.alvatec.preprocessing.gui;

import de.alvatec.gui.FileList;
import de.alvatec.gui.panel.FilesPanelBase;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.raw.debayer.DebayerSettings;
import de.alvatec.raw.debayer.gui.RawDeBayerMethodPanel;
import de.alvatec.util.RegParams;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

public class SetupFlatsFilesPanel extends FilesPanelBase implements ActionListener {

	private static final long serialVersionUID = -1018607331525408444L;
	
	private static final String CHK_FILES_RAW_TXT = "Files are RAW (for DSLR and OSC images only)";

	/**
	 * flats
	 */
	private FileList lstFlats;
	/**
	 * flat-darks
	 */
	private FileList lstFlatDarks;
	
	/*
	 * "RAW" Checkbox is shown on the "Files"-Panel
	 */
	private JCheckBox chkFilesAreRaw;
	
	/**
	 * Auto- and custom debayer settings
	 */
	private RawDeBayerMethodPanel pRawDeBayerMethodPanel;
	
	
	public SetupFlatsFilesPanel(String startDir, ActionListener al,
			ListDataListener ldl) {
		super(startDir, al, ldl);
	}
	
	

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// These literals must match the button labels in buildLstBtnsPanel, because the action
		// command defaults to the label.
		if (ae.getActionCommand().equalsIgnoreCase("Add to flats")) {
			addToList(lstFlats);
		} else if (ae.getActionCommand().equalsIgnoreCase("Add to flat darks")) {
			addToList(lstFlatDarks);
		} else if (ae.getActionCommand().equals(CHK_FILES_RAW_TXT)) {
			// The debayer settings are usable only while files are marked RAW.
			pRawDeBayerMethodPanel.setEnabled(chkFilesAreRaw.isSelected());
		}
	}

	
	
	@Override
	protected JPanel buildLstBtnsPanel(){
		JPanel tmpPanel = super.buildLstBtnsPanel();
		tmpPanel.setLayout(new SpringLayout());
		
		JButton jbAddFlat = new JButton("Add to flats");
		jbAddFlat.addActionListener(this);
		
		JButton jbAddDark = new JButton("Add to flat darks");
		jbAddDark.addActionListener(this);
	
		tmpPanel.add(new JLabel(" "));
		tmpPanel.add(jbAddFlat);
		tmpPanel.add(jbAddDark);
		tmpPanel.add(new JLabel(" "));
		SpringUtilities.makeCompactGrid(tmpPanel, 4, 1, //rows, cols
                3, 3,        //initX, initY
                3, 3);       //xPad, yPad
		return tmpPanel;
	}
	
	
	/*
	 * Build the lower panel in the middle (FILES)
	 * with the "Files are RAW" check-box and the debayer settings.
	 */
	@Override
	protected JPanel buildChkPanel() {
		// The inherited panel is switched to a SpringLayout for a 2x1 grid, with the checkbox on
		// top and the debayer settings below.
		JPanel pTmp = super.buildChkPanel();
		pTmp.setLayout(new SpringLayout());
		
		chkFilesAreRaw = new JCheckBox(CHK_FILES_RAW_TXT, 
				RegParams.instance().isCalFilesAreRaw());
		pTmp.add(chkFilesAreRaw);

		
		DebayerSettings ds = RegParams.instance().getDebayerSettings();
		pRawDeBayerMethodPanel = new RawDeBayerMethodPanel(ds, true);
		// Starts in the same state as the checkbox, since both read isCalFilesAreRaw.
		pRawDeBayerMethodPanel.setEnabled(RegParams.instance().isCalFilesAreRaw());
		pTmp.add(pRawDeBayerMethodPanel);
		
		SpringUtilities.makeCompactGrid(pTmp, 2, 1, //rows, cols
                3, 3,        //initX, initY
                3, 3);       //xPad, yPad
		//AddActionListener to delegate to local actionPerformed
		chkFilesAreRaw.addActionListener(this);
		
		return pTmp;
	}



	@Override
	protected JPanel buildListPanel(ListDataListener ldl) {
		/*
		 * Now also set up the Flat list
		 */
		JPanel pTmp = new JPanel();
		pTmp.setLayout(new SpringLayout());
		lstFlats = new FileList();
		// Only the flats list notifies ldl. The dialog counts this list to enable OK.
		lstFlats.addListDataListener(ldl);
		pTmp.add(createList(lstFlats, "Flats"));
		
		lstFlatDarks = new FileList();
		pTmp.add(createList(lstFlatDarks, "Flat-Darks"));
		SpringUtilities.makeCompactGrid(pTmp, 1, 2, //rows, cols
                3, 3,        //initX, initY
                3, 3);       //xPad, yPad
		return pTmp;
	}


	/**
	 * @return the lstFlats
	 */
	public FileList getLstFlats() {
		return lstFlats;
	}

	/**
	 * @return the lstFlatDarks
	 */
	public FileList getLstFlatDarks() {
		return lstFlatDarks;
	}


	/**
	 * @return the chkFilesAreRaw
	 */
	public JCheckBox getChkFilesAreRaw() {
		return chkFilesAreRaw;
	}
	
	
	
	/**
	 * @return the debayerCustom
	 */
	public boolean isDebayerCustom() {
		// These debayer getters read the panel directly, so they need buildChkPanel to have run.
		// They report the current controls even if the dialog was cancelled.
		return pRawDeBayerMethodPanel.isDebayerCustom();
	}



	/**
	 * @return the debayerFirstRowRed
	 */
	public boolean isDebayerFirstRowRed() {
		return pRawDeBayerMethodPanel.isDebayerFirstRowRed();
	}



	/**
	 * @return the debayerFirstPixGreen
	 */
	public boolean isDebayerFirstPixGreen() {
		return pRawDeBayerMethodPanel.isDebayerFirstPixGreen();
	}

	
}
