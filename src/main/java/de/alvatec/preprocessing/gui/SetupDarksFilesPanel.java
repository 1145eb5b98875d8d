/*
 * Builds a panel for choosing dark files: a darks list and a bias list side by side, an add button
 * for each, and a "Scale darks" check box with a scale-factor field. Button and check-box events
 * all come back to actionPerformed, which tells them apart by action command; each add button
 * hands its matching list to the inherited addToList. The bias list, the bias button and the
 * factor field are switched on and off together with the check box. Callers read the result
 * through the list getters, isScaleDarks and getScaleFactor.
 */
package de.alvatec.preprocessing.gui;

import de.alvatec.gui.FileList;
import de.alvatec.gui.panel.FilesPanelBase;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ListDataListener;

public class SetupDarksFilesPanel extends FilesPanelBase implements ActionListener {

	private static final long serialVersionUID = -4144388906814222413L;
	private static final String BTNTXT_ADD_TO_DARKS = "Add to darks";
	private static final String BTNTXT_ADD_TO_BIAS = "Add to bias";
	private static final String CHK_FILES_SCALE_TXT = "Scale darks";

	/*
	 * Store this panels lists 
	 */
	private FileList lstDarks;
	private FileList lstBias;
	/*
	 * Checkbox and factor field for scaling the darks
	 */
	private JCheckBox chkScaleDarks; 
	private JTextField tfScaleFactor;
	
	private JButton jbAddDark;

	private JButton jbAddBias;

	public SetupDarksFilesPanel(String startDir, ActionListener al,
			ListDataListener ldl) {
		super(startDir, al, ldl);
	}


	@Override
	public void actionPerformed(ActionEvent ae) {
		// A button's action command defaults to its label, so the text constants also serve as
		// commands; the check box likewise reports its own text, matched here with exact equals.
		if (ae.getActionCommand().equalsIgnoreCase(BTNTXT_ADD_TO_DARKS)) {
			addToList(lstDarks);
		} else if (ae.getActionCommand().equalsIgnoreCase(BTNTXT_ADD_TO_BIAS)) {
			addToList(lstBias);
		} else if (ae.getActionCommand().equals(CHK_FILES_SCALE_TXT)) {
			// All three follow the box: ticking it enables the bias list, factor field and bias
			// button, and unticking disables them again.
			lstBias.setEnabled(chkScaleDarks.isSelected());
			tfScaleFactor.setEnabled(chkScaleDarks.isSelected());
			jbAddBias.setEnabled(chkScaleDarks.isSelected());
		}

	}


	@Override
	protected JPanel buildListPanel(ListDataListener ldl) {
		JPanel pTmp = new JPanel();
		pTmp.setLayout(new SpringLayout());

		lstDarks = new FileList();
		// Only the darks list reports changes to the caller's listener, so a listener counting
		// items sees darks and never bias files.
		lstDarks.addListDataListener(ldl);
		pTmp.add(createList(lstDarks, "Darks"));
		
		lstBias = new FileList();		
		pTmp.add(createList(lstBias, "Bias"));
		// One row of two columns puts darks on the left and bias on the right.
		SpringUtilities.makeCompactGrid(pTmp, 1, 2, //rows, cols
                3, 3,        //initX, initY
                3, 3);       //xPad, yPad
		return pTmp;
	}

	
	@Override
	protected JPanel buildLstBtnsPanel(){
		JPanel tmpPanel = super.buildLstBtnsPanel();
		tmpPanel.setLayout(new SpringLayout());
		
		jbAddDark = new JButton(BTNTXT_ADD_TO_DARKS);
		jbAddDark.addActionListener(this);
		
		jbAddBias = new JButton(BTNTXT_ADD_TO_BIAS);
		// Starts disabled because the scale box starts unticked; only ticking it in
		// actionPerformed enables it.
		jbAddBias.setEnabled(false);
		jbAddBias.addActionListener(this);
	
		// Blank labels fill the first and last of the four grid rows, so the two buttons sit in
		// the middle.
		tmpPanel.add(new JLabel(" "));
		tmpPanel.add(jbAddDark);
		tmpPanel.add(jbAddBias);
		tmpPanel.add(new JLabel(" "));
		SpringUtilities.makeCompactGrid(tmpPanel, 4, 1, //rows, cols
                3, 3,        //initX, initY
                3, 3);       //xPad, yPad
		return tmpPanel;
	}
	
	
	@Override
	protected JPanel buildChkPanel(){
		
		JPanel tmpPanel = new JPanel(new BorderLayout());
		
		//scale darks checkbox UPPER PART
		chkScaleDarks = new JCheckBox(CHK_FILES_SCALE_TXT,false);
		tmpPanel.add(chkScaleDarks, BorderLayout.NORTH);
		
		
		//scale factor box CENTER PART
		JPanel pScaleFactors = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel lb = new JLabel("Scale factor");
		// Empty and disabled at start, so getScaleFactor returns NaN until a number is typed.
		tfScaleFactor = new JTextField("", 6);
		tfScaleFactor.setEnabled(false);
		pScaleFactors.add(lb);
		pScaleFactors.add(tfScaleFactor);
		//AddActionListener to delegate to local actionPerformed
		chkScaleDarks.addActionListener(this);
		tmpPanel.add(pScaleFactors, BorderLayout.CENTER);
		
		return tmpPanel;
	}
	
	
	/**
	 * Parses the field text: "1.5" gives 1.5, while empty or non-numeric text such as "abc" makes
	 * parseDouble throw and NaN is returned; callers must test with Double.isNaN, since NaN
	 * compares unequal to every value. The field is read even when scaling is unticked.
	 */
	public double getScaleFactor() {
		double dReturn = Double.NaN;
		try {
			dReturn = Double.parseDouble(tfScaleFactor.getText());
		} catch (NumberFormatException e) {
			// do nothing, just return Double.NaN
		}
		return dReturn;
	} 
	
	
	public boolean isScaleDarks(){
		return(chkScaleDarks.isSelected());
	}
	
	
	public FileList getLstDarks() {
		return lstDarks;
	}


	public void setLstDarks(FileList lstDarks) {
		this.lstDarks = lstDarks;
	}


	public FileList getLstBias() {
		return lstBias;
	}


	public void setLstBias(FileList lstBias) {
		this.lstBias = lstBias;
	}

}
