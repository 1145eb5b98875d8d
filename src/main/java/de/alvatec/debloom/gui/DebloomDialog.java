/*
 * Shows a modal dialog for editing the shared debloom settings, which come from the RegParams
 * singleton. It places a DebloomPanel in the dialog, with itself as the listener for the panel's
 * OK and Cancel buttons. The panel is prefilled from the same DebloomSettings object that
 * actionPerformed writes back to on OK. Because the dialog is modal, the constructor does not
 * return until the dialog is hidden, so the caller reads isOkPressed right after construction.
 */
package de.alvatec.debloom.gui;

import de.alvatec.debloom.DebloomSettings;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class DebloomDialog extends JDialog implements ActionListener {

    private boolean okPressed;
    private DebloomPanel thePanel;
    private RegParams theParams;
    private DebloomSettings debloomSettings;

    /**
     * Size and position are set first and then overridden by pack, so the final size follows the
     * panel's preferred size.
     */
    public DebloomDialog(Frame frame) {
	super(frame, "Remove Blooming", true);
	setDefaultLookAndFeelDecorated(true);
	theParams = RegParams.instance();
	debloomSettings = theParams.getDebloomSettings();

	Point c = GuiHelper.getFrameCenter(frame);
	// Centres a 300 by 300 box on the owner frame by shifting its top-left corner by half the
	// width and height.
	setBounds(c.x - 150, c.y - 150, 300, 300);

	thePanel = new DebloomPanel(true, this);
	getContentPane().add(thePanel, BorderLayout.CENTER);
	this.setTitle("Remove Blooming");
	this.pack();
	// On a modal dialog this call blocks the constructor until actionPerformed hides the dialog.
	this.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {

	// Only OK stores the three fields and the box in the shared settings; a non-numeric entry
	// throws NumberFormatException before okPressed is set and the dialog stays open.
	if (e.getActionCommand().equalsIgnoreCase("OK")) {
	    // Speichere aktuelle Einstellungen im Params-Objekt
	    debloomSettings.setDblBloomLimit(Integer.parseInt(thePanel.getTfBloomLimit().getText()));
	    debloomSettings.setDblIntplWidth(Integer.parseInt(thePanel.getTfIntPolWidth().getText()));
	    debloomSettings.setDblStarLimit(Integer.parseInt(thePanel.getTfStarLimit().getText()));
	    debloomSettings.setDblRemoveHotPixel(thePanel.getChkRemHotPixel().isSelected());
	    okPressed = true;
	}
	if (e.getActionCommand().equalsIgnoreCase("Cancel")) {
	    okPressed = false;
	}


	// Any other action command also closes the dialog, and okPressed keeps its earlier value,
	// which is false unless it was set before.
	this.setVisible(false);
	this.dispose();


    }

    /**
     * Parses the field's current text, not the stored setting, so it throws NumberFormatException
     * on non-numeric input; the same holds for the next two getters.
     */
    public int getBloomLimit() {
	return Integer.parseInt(thePanel.getTfBloomLimit().getText());
    }

    public int getStarLimit() {
	return Integer.parseInt(thePanel.getTfStarLimit().getText());
    }

    public int getIntPolWidth() {
	return Integer.parseInt(thePanel.getTfIntPolWidth().getText());
    }

    public boolean isOkPressed() {
	return okPressed;
    }

    public void setOkPressed(boolean okPressed) {
	this.okPressed = okPressed;
    }
}
