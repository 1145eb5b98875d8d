/*
 * A Swing panel for choosing one master image from a combo box and any number of images from a
 * list. Both controls are filled from the same array of file names. When an ActionListener is
 * given, OK and Cancel buttons are added and wired to it. Otherwise a blank label takes the button
 * area. buildGUI must create master and pMaster before setFileNames runs, because setMaster swaps
 * the combo box inside pMaster.
 */
package de.alvatec.normalize.gui;

import de.alvatec.gui.FileList;
import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * GUI Komponente zur Aurswahl von Bildern, die normalisiert werden sollen.
 * 
 */
public class NormalizePanel extends JPanel
{

	private static final long serialVersionUID = 5538066397551121300L;

	/**
	 * These strings serve both as button labels and as the action commands NormalizeDialog
	 * compares against.
	 */
	public static final String BTNTXT_OK = "Ok";
	public static final String BTNTXT_CANCEL = "Cancel";

	protected JComboBox master;
	protected JPanel pMaster;
	protected FileList theList;
	protected JLabel listlabel;

	/**
	 * Caps the list's visible rows and the combo box's drop-down rows.
	 */
	private static final int ROWS = 20;

	protected boolean showButtons;
	protected ActionListener actionListener;

	/**
	 * Leaves every component null; a subclass must call buildGUI before using the accessors or
	 * setFileNames.
	 */
	protected NormalizePanel()
	{ // fuer Subklassen
	}

	/**
	 * Konstruktor, der Menger an Filenames arrangiert
	 * 
	 * @param fileNames
	 *            Dateinamen
	 */
	public NormalizePanel(String[] fileNames)
	{
		showButtons = false;
		buildGUI(fileNames);
	}

	/**
	 * Konstruktor, der Menger an Filenames arrangiert in Dialog
	 * 
	 * @param fileNames
	 *            Dateinamen
	 */
	public NormalizePanel(String[] fileNames, ActionListener response)
	{
		showButtons = true;
		actionListener = response;
		buildGUI(fileNames);
	}

	/**
	 * Setzt Frames (Dateinamen) die in Dialog angezeigt werden sollen.
	 * 
	 * @param fileNames
	 */
	public void setFileNames(String[] fileNames)
	{
		// A null array leaves the current list and combo box as they are.
		if (fileNames == null) { return; }
		theList.removeAll();
		for (int i = 0; i < fileNames.length; i++) {
			theList.addItem(fileNames[i]);
		}
		// Instead of refilling the combo box, a new one built from the same names replaces it, and
		// setMaster carries over its enabled state.
		setMaster(new JComboBox(fileNames));
	}

	protected void buildGUI(String[] fileNames)
	{
		// Null is treated as an empty array, giving an empty combo box and a list with one visible
		// row.
		if (fileNames == null) {
			fileNames = new String[0];
		}
		this.setLayout(new BorderLayout());

		JPanel pSelection = new JPanel();
		pSelection.setLayout(new SpringLayout());
		{
			JPanel p = new JPanel();
			pMaster = new JPanel();
			JLabel lbl = new JLabel("Master Frame:");
			lbl.setHorizontalAlignment(SwingConstants.LEFT);
			p.add(lbl);
			pSelection.add(p);
			{
				master = new JComboBox(fileNames);
				master.setMaximumRowCount(20);
				pMaster.add(master);
				pSelection.add(pMaster);
			}
		}
		{
			JPanel p = new JPanel();
			JScrollPane scp = new JScrollPane();
			listlabel = new JLabel("Images to normalize:");
			// Adds one spare row for short lists and caps long ones: 5 names give 6 visible rows,
			// 30 names give 20.
			int rows = (fileNames.length <= ROWS) ? fileNames.length + 1 : ROWS;
			theList = new FileList();
			theList.setVisibleRowCount(rows);
			// Called after master and pMaster exist, since setMaster reads master.isEnabled and
			// removes it from pMaster.
			setFileNames(fileNames);
			p.add(listlabel);
			pSelection.add(p);
			scp.getViewport().setView(theList);
			pSelection.add(scp);
		}
		// One row of four cells, in the order added: master label, combo panel, list label, scroll
		// pane.
		SpringUtilities.makeCompactGrid(pSelection, 1, 4, // rows, cols
			3, 3, // initX, initY
			9, 7 // xPad, yPad
			);
		add(pSelection, BorderLayout.NORTH);

		if (showButtons) {
			JPanel pBtns = new JPanel();
			JButton bOk = new JButton(BTNTXT_OK);
			JButton bCancel = new JButton(BTNTXT_CANCEL);
			pBtns.add(bOk);
			pBtns.add(bCancel);
			add(pBtns, BorderLayout.SOUTH);
			// Both buttons share one listener, which tells them apart by action command.
			bOk.addActionListener(actionListener);
			bCancel.addActionListener(actionListener);
		} else {
			add(new JLabel(" "), BorderLayout.SOUTH);
		}
	}

	/**
	 * @return the master
	 */
	public JComboBox getMaster()
	{
		return master;
	}

	/**
	 * @param newMaster
	 *            the master to set
	 */
	public void setMaster(JComboBox newMaster)
	{
		// The new combo box takes over the old one's enabled state, so a disabled master stays
		// disabled after setFileNames.
		boolean isEnabled = master.isEnabled();
		pMaster.remove(master);
		master = newMaster;
		master.setMaximumRowCount(ROWS);
		master.setEnabled(isEnabled);
		pMaster.add(master);
	}

	public void setMasterEnabled(boolean enabled)
	{
		master.setEnabled(enabled);
	}

	/**
	 * @return the theList
	 */
	public JList getTheList()
	{
		return theList;
	}

	/**
	 * @return the listlabel
	 */
	public JLabel getListlabel()
	{
		return listlabel;
	}
}
