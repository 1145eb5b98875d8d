/*
 * A modal dialog that offers a master combo box and a list of images, built on a NormalizePanel.
 * Each public constructor makes the dialog visible, which blocks until OK or Cancel reaches
 * actionPerformed. Afterwards the caller reads getMasterIdx and getRegIdx, where a null regIdx
 * means the choice was cancelled.
 */
package de.alvatec.normalize.gui;

import de.alvatec.gui.MsgBox;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FrameVector;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;

/**
 * Zeigt einen Dialog mit den Bildern in der uebergebenen Pageframe an und gibt die
 * Auswahl weiter. Dialog liefert Auswahlindex, oder null, wenn abgebrochen wurde.<br>
 * <br>
 *
 */
public class NormalizeDialog extends JDialog implements ActionListener
{

	protected NormalizePanel thePanel;
	/**
	 * Stays 0 unless OK is pressed.
	 */
	protected int masterIdx;
	/**
	 * Null until OK is pressed; Cancel resets it to null.
	 */
	protected int[] regIdx;
	protected RegParams theParams;

	/**
	 * Builds no panel, so a subclass must supply thePanel before actionPerformed runs.
	 */
	protected NormalizeDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

	/**
	 * Klassenkonstruktor fuer WindowFrame.
	 * 
	 * @param owner
	 * @param theFrames
	 */
	public NormalizeDialog(Frame owner, FrameVector theFrames)
	{
		super(owner, "Normalize Background", true);
		init(owner);
		String[] fileNames = new String[theFrames.size()];
		for (int i = 0; i < theFrames.size(); i++) {
			fileNames[i] = theFrames.getFrameAt(i).getName();
		}
		thePanel = new NormalizePanel(fileNames, this);
		getContentPane().add(thePanel, BorderLayout.CENTER);
		pack();
		setVisible(true);
	}

	/**
	 * Klassenkonstruktor fuer Files.
	 * 
	 * @param owner
	 * @param files
	 */
	public NormalizeDialog(Frame owner, File files[], int length)
	{
		super(owner, "Normalize Background", true);
		init(owner);
		String[] fileNames = new String[length];
		for (int i = 0; i < length; i++) {
			fileNames[i] = files[i].getName();
		}
		thePanel = new NormalizePanel(fileNames, this);
		getContentPane().add(thePanel, BorderLayout.CENTER);
		// In file mode the list is disabled, so the empty-selection check in actionPerformed is
		// skipped and an empty regIdx still counts as a confirmed choice.
		thePanel.getTheList().setEnabled(false);
		pack();
		setVisible(true);
	}

	protected void init(Frame owner)
	{
		setDefaultLookAndFeelDecorated(true);
		theParams = RegParams.instance();
		Point center = GuiHelper.getFrameQuarterCenter(owner);
		setBounds(center.x - (400 / 2), center.y - (300 / 2), 400, 300);
		setLocation(center);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Both buttons share this listener; the button text doubles as the action command.
		if (e.getActionCommand().equalsIgnoreCase(NormalizePanel.BTNTXT_OK)) {
			masterIdx = thePanel.getMaster().getSelectedIndex();
			regIdx = thePanel.getTheList().getSelectedIndices();
			if (thePanel.getTheList().isEnabled()) {
				// With nothing selected the dialog stays open, since the return skips the dispose
				// below.
				if ((regIdx == null) || (regIdx.length == 0)) {
					new MsgBox(this, "Attention", "You must select at least one image from the list", true);
					return;
				}
			}
		}
		if (e.getActionCommand().equalsIgnoreCase(NormalizePanel.BTNTXT_CANCEL)) {
			regIdx = null;
		}
		// Any command other than a rejected OK closes the dialog, which releases the blocked
		// constructor.
		setVisible(false);
		dispose();
	}

	public int getMasterIdx()
	{
		return masterIdx;
	}

	public int[] getRegIdx()
	{
		return regIdx;
	}

}
