/*
 * Builds the form for the three debloom numbers and the hot-pixel checkbox, prefilled from the
 * shared DebloomSettings. A four-row, two-column SpringLayout grid holds the labelled fields. A
 * BorderLayout frame pads the grid with blank panels and can add OK and Cancel buttons wired to a
 * caller-supplied listener. The panel never writes settings itself; callers read the components
 * through the getters.
 */
package de.alvatec.debloom.gui;

import de.alvatec.debloom.DebloomSettings;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Panel zur interaktiven Einstellung der Debloom Parameter
 */
public class DebloomPanel extends JPanel {

    private static final long serialVersionUID = 129908503719942102L;
    private JButton btnOk;
    private JButton btnCancel;
    private JTextField tfBloomLimit;
    private JTextField tfIntPolWidth;
    private JTextField tfStarLimit;
    private JCheckBox chkRemHotPixel;
    /**
     * Field initializers run before the constructor body, so the settings are available when the
     * fields are prefilled.
     */
    private RegParams theParams = RegParams.instance();
    private DebloomSettings debloomSettings = theParams.getDebloomSettings();

    public DebloomPanel(boolean withButtons, ActionListener al) {
	setLayout(new BorderLayout());
	JPanel northP = new JPanel();
	northP.add(new JLabel(" "));
	JPanel eastP = new JPanel();
	eastP.add(new JLabel(" "));
	JPanel westP = new JPanel();
	westP.add(new JLabel(" "));
	JPanel centerP = new JPanel(new SpringLayout());
	JLabel lBloomlimit = new JLabel("Bloom limit:");
	JLabel lIntPolWidth = new JLabel("Interpolation width:");
	JLabel lStarlimit = new JLabel("Star limit:");

	tfBloomLimit = new JTextField();
	tfIntPolWidth = new JTextField();
	tfStarLimit = new JTextField();

	// Column counts only set preferred widths; they do not limit how many characters can be typed.
	tfBloomLimit.setColumns(6);
	tfIntPolWidth.setColumns(2);
	tfStarLimit.setColumns(5);

	// Params
	tfBloomLimit.setText("" + debloomSettings.getDblBloomLimit());
	tfIntPolWidth.setText("" + debloomSettings.getDblIntplWidth());
	tfStarLimit.setText("" + debloomSettings.getDblStarLimit());

	// Children fill the grid row by row, so each label must be added directly before its field to
	// end up beside it.
	centerP.add(lBloomlimit);
	centerP.add(tfBloomLimit);
	centerP.add(lIntPolWidth);
	centerP.add(tfIntPolWidth);
	centerP.add(lStarlimit);
	centerP.add(tfStarLimit);

	// This blank label fills the left cell of the fourth row, which puts the checkbox in the right
	// column and brings the count to the eight cells the 4 by 2 grid needs.
	centerP.add(new JLabel(" "));

	this.chkRemHotPixel = new JCheckBox("Remove hot pixel");
	this.chkRemHotPixel.setSelected(this.debloomSettings.isDblRemoveHotPixel());
	centerP.add(this.chkRemHotPixel);



	// Layout the panel.
	SpringUtilities.makeCompactGrid(centerP,
	    4, 2, 	// rows, cols
	    3, 3, 	// initX, initY
	    9, 7);	// xPad, yPad


	// OK / Cancel buttons
	Panel southP = new Panel();
	// Without buttons the south panel stays empty and the listener is never attached.
	if (withButtons) {
	    btnOk = new JButton("OK");
	    btnCancel = new JButton("Cancel");
	    btnOk.addActionListener(al);
	    btnCancel.addActionListener(al);
	    southP.add(btnOk);
	    southP.add(btnCancel);
	}

	add(northP, BorderLayout.NORTH);
	add(westP, BorderLayout.WEST);
	add(eastP, BorderLayout.EAST);
	add(centerP, BorderLayout.CENTER);
	add(southP, BorderLayout.SOUTH);
    }

    /**
     * The dialog reads the text straight from these fields when OK is pressed.
     */
    public JTextField getTfBloomLimit() {
	return tfBloomLimit;
    }

    /**
     * Replacing the field changes only what the getter returns; the component already added to the
     * grid stays on screen.
     */
    public void setTfBloomLimit(JTextField tfBloomLimit) {
	this.tfBloomLimit = tfBloomLimit;
    }

    public JTextField getTfIntPolWidth() {
	return tfIntPolWidth;
    }

    public void setTfIntPolWidth(JTextField tfIntPolWidth) {
	this.tfIntPolWidth = tfIntPolWidth;
    }

    public JTextField getTfStarLimit() {
	return tfStarLimit;
    }

    public void setTfStarLimit(JTextField tfStarLimit) {
	this.tfStarLimit = tfStarLimit;
    }

    public JCheckBox getChkRemHotPixel() {
        return chkRemHotPixel;
    }
}
