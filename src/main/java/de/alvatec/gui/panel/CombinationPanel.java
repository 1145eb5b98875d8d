/*
 * Builds the panel where the user picks how images are combined: one radio button per
 * CombinationType value, plus an "Ignore black border" box and a sigma field. Initial values come
 * from the shared RegParams instance. Each button click goes through actionPerformed to
 * checkCombinationType, which records the type and enables the sigma field only for SIGMA and
 * SDMASK, loading that type's stored sigma. Callers read the result back through getType, getSigma
 * and isIgnoreBlackBorder; nothing here writes to RegParams.
 */
package de.alvatec.gui.panel;

import de.alvatec.combination.CombinationType;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * GUI-components for combination methods.
 *
 */
public class CombinationPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = -7715657109977970452L;

    /**
     * Parameter type indicating simple image blending.
     */
    public static final int TYPE_BLEND = 0;

    /**
     * Parameter type indicating median blend
     */
    public static final int TYPE_MEDIAN = 1;

    /**
     * Parameter type indicating sigma clipping.
     */
    public static final int TYPE_SIGMA = 2;

    /**
     * Parameter type indicating sigma clipping with standard-deviations inside a mask.
     */
    public static final int TYPE_SD = 3;
    public static final int TYPE_MAX = 4;

    public static final String BTNTXT_OK = "Ok";
    public static final String BTNTXT_CANCEL = "Cancel";

    /** Current combination type selected in the GUI */
    private CombinationType type;

    /** Object holding all current input parameters */
    private RegParams theParams = RegParams.instance();
    
    private JCheckBox ignoreBlackBorder;

    /** Text field for entering a sigma value. */
    private JTextField tfSigma;

    /** Group of radio buttons for combination method */
    private ButtonGroup buttonGroup;



    /**
     * Constructor. Creates new panel for combination settings.
     */
    public CombinationPanel(boolean ok, ActionListener listener) {
        setLayout(new BorderLayout());
        // Panels holding only a blank label sit north, east and west and pad the central content.
        JPanel topPanel = new JPanel();
        topPanel.add(new JLabel(" "));
        JPanel rightPanel = new JPanel();
        rightPanel.add(new JLabel(" "));
        JPanel leftPanel = new JPanel();
        leftPanel.add(new JLabel(" "));
        JPanel comboPanel = new JPanel();
        
        JPanel typePanel = new JPanel();
        typePanel.setLayout(new SpringLayout());
        // If the stored type matches no enum value, no radio button starts selected.
        type = theParams.getCombineType();

        buttonGroup = new ButtonGroup();
        JRadioButton button;
        CombinationType allTypes[] = CombinationType.values();
        for (int i=0; i < allTypes.length; i++) {
        	// A radio button's action command defaults to its text, so the type's name is what
        	// actionPerformed later matches against.
        	button = new JRadioButton(allTypes[i].getName());
        	button.addActionListener(this);
        	if (allTypes[i].equals(type)) {
        		button.setSelected(true);
        	}
        	buttonGroup.add(button);
        	typePanel.add(button);
        }
        typePanel.setBorder(GuiHelper.createBorder());
        // Stacks the buttons in 5 rows by 1 column with 3-pixel offsets and gaps.
        SpringUtilities.makeCompactGrid(typePanel, 5, 1, 3, 3, 3, 3);

        // Panel for options
        JPanel optionsPanel = new JPanel(new SpringLayout());
        JPanel panelTmp = new JPanel();
        ignoreBlackBorder = new JCheckBox("Ignore black border", theParams.getIgnoreBlackBorder());
        panelTmp.add(ignoreBlackBorder);
        optionsPanel.add(panelTmp);
        
        panelTmp = new JPanel();
        panelTmp.add(new JLabel("Sigma:"));
        // The field starts with the plain sigma and enabled; the call to checkCombinationType
        // below then sets the text and enabled state for the actual stored type.
        tfSigma = new JTextField(""+theParams.getCombineSigma(), 3);
        tfSigma.setEnabled(true);
        panelTmp.add(tfSigma);
        optionsPanel.add(panelTmp);
        SpringUtilities.makeCompactGrid(optionsPanel, 2, 1, 3, 3, 3, 3);

        comboPanel.add(typePanel);
        comboPanel.add(optionsPanel);
        // Runs only after tfSigma exists, because checkCombinationType writes to it.
        checkCombinationType(type);

        add(topPanel, BorderLayout.NORTH);
        add(rightPanel, BorderLayout.EAST);
        add(leftPanel, BorderLayout.WEST);
        add(comboPanel, BorderLayout.CENTER);
    }


    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent arg0) {
    	CombinationType allTypes[] = CombinationType.values();
        for (int i=0; i < allTypes.length; i++) {
        	// Compares the clicked button's text with each type name to find the selected enum
        	// value.
        	if (arg0.getActionCommand().equals(allTypes[i].getName())) {
        		checkCombinationType(allTypes[i]);
        	}
        }
    }
    
    /**
     * Stores the chosen type and puts the sigma field into the matching state; the switch cases
     * must name the enum constants.
     */
    private void checkCombinationType(CombinationType type) {
        this.type = type;

        switch (type) {
        	case SIGMA:
	            // Text is reloaded from RegParams on every switch, so an unsaved edit is lost:
	            // typing 2.5 under SIGMA, then choosing SDMASK and SIGMA again, shows the stored
	            // sigma.
	            tfSigma.setText(""+theParams.getCombineSigma());
	            tfSigma.setEnabled(true);
	            break;
        	case SDMASK:
	            tfSigma.setText(""+theParams.getCombineSDSigma());
	            tfSigma.setEnabled(true);
	            break;
        	default:
	            tfSigma.setEnabled(false);
        }
    }

    public boolean isIgnoreBlackBorder() {
    	return ignoreBlackBorder.isSelected();
    }
    
    /**
     * Returns the currently defined sigma value
     * @return Sigma value
     */
    public double getSigma() {
    	// Reads the field even when it is disabled, and non-numeric text makes parseDouble throw
    	// NumberFormatException.
    	return Double.parseDouble(tfSigma.getText());
    }

    /**
     * Returns the currently activated combine method
     * @return Combine method
     */
    public CombinationType getType() {
    	// Holds the last type passed to checkCombinationType, which is the stored type until a
    	// button is clicked.
    	return type;
    }

}
