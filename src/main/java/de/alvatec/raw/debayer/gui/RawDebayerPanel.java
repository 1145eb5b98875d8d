/*
 * Swing panel that edits a DebayerSettings object for RAW debayering: how the pattern is chosen,
 * an optional stretch to 16 bit with a 12 or 14 bit source depth, and color correction. The
 * constructor builds nested SpringLayout grids, then init() copies the current settings into the
 * widgets. The stretch checkbox enables or disables the bit-depth radio buttons, through
 * actionPerformed and through setEnabled. getRawDebayerParams writes the widget state back into
 * the same settings object and returns it.
 */
package de.alvatec.raw.debayer.gui;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.raw.debayer.DebayerSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

/**
 * Panel for the RAW debayer settings: debayer method, stretching to 16 bit
 * with the RAW bit depth, and color correction.
 */
public class RawDebayerPanel extends JPanel implements ActionListener {

	private static final String CHK_STRETCH_TO_16_BIT = "Stretch RAW to 16 bit";
	private static final String RB_STANDARD_TXT = "Standard DSLR";
	private static final String RB_CUSTOM_TXT = "Custom"; 
	
	private JCheckBox chkStretchRawTo16bit;
	private ButtonGroup bgBitDepth;
	private JRadioButton rb12bit,rb14bit;
	private RawDeBayerMethodPanel pMethod;
	private ColorCorrectionPanel pColorCorr;
	
	/**
	 * The settings object the panel is built from. The constructor reads it, and
	 * getRawDebayerParams writes into it and may replace it with the object the color-correction
	 * panel returns.
	 */
	private DebayerSettings rawDebayerParams=null;
	
	private static final long serialVersionUID = 6081853858292341949L;

	public RawDebayerPanel(DebayerSettings rawDebayerParams) {
		this.rawDebayerParams=rawDebayerParams;
		setLayout(new SpringLayout());
		// pgoc is filled with exactly four children: a spacer label, the method panel, another
		// spacer and the stretch/bit-depth row. These match the 4 by 1 grid built below, because
		// makeCompactGrid expects rows times columns to equal the child count.
		JPanel pgoc=new JPanel(new SpringLayout());
		{
			pMethod=new RawDeBayerMethodPanel(this.rawDebayerParams, false);
			chkStretchRawTo16bit=new JCheckBox(CHK_STRETCH_TO_16_BIT);
			
			
			JPanel pBitDepth=new JPanel(new SpringLayout());
			{
				// The ButtonGroup keeps the two depth buttons mutually exclusive, but neither is
				// selected until init() marks one.
				bgBitDepth = new ButtonGroup();
				rb12bit = new JRadioButton("RAW is 12 bit");
				bgBitDepth.add(rb12bit);
				rb14bit = new JRadioButton("RAW is 14 bit");
				bgBitDepth.add(rb14bit);
				pBitDepth.add(rb12bit);
				pBitDepth.add(rb14bit);
				pBitDepth.setBorder(GuiHelper.createBorder());
				SpringUtilities.makeCompactGrid(pBitDepth, 
						2,1,
						3, 3, 3, 3);
			}
			
			pgoc.add(new JLabel(" "));
			pgoc.add(pMethod);
			pgoc.add(new JLabel(" "));
			{
				JPanel pContainer=new JPanel(new SpringLayout());
				pContainer.add(chkStretchRawTo16bit);
				pContainer.add(pBitDepth);
				SpringUtilities.makeCompactGrid(pContainer, 
						1,2,
						3, 3, 9, 7);
				pgoc.add(pContainer);
			}
			SpringUtilities.makeCompactGrid(pgoc, 
					4,1,
					3, 3, 9, 7);
			add(pgoc);
		}
		// The outer panel gets two children, pgoc and the color-correction panel, which matches
		// its 2 by 1 grid.
		pColorCorr=new ColorCorrectionPanel(this.rawDebayerParams);		
		add(pColorCorr);
		init();
		SpringUtilities.makeCompactGrid(this, 
				2,1,
				3, 3, 9, 7);
	}
	
	/**
	 * Registers the listener and copies the settings into the widgets. A stored bit count other
	 * than 12 or 14 leaves both depth buttons unselected.
	 */
	private void init(){
		chkStretchRawTo16bit.addActionListener(this);
		chkStretchRawTo16bit.setSelected(rawDebayerParams.isStretchRawTo16Bit());
		// The depth buttons are only meaningful when stretching, so they follow the checkbox
		// state.
		rb12bit.setEnabled(chkStretchRawTo16bit.isSelected());
		rb14bit.setEnabled(chkStretchRawTo16bit.isSelected());
		rb14bit.setSelected(rawDebayerParams.getRawNumberOfBits() == 14);
		rb12bit.setSelected(rawDebayerParams.getRawNumberOfBits() == 12);
	}
	
	@Override
	public void setEnabled(boolean aFlag){
		chkStretchRawTo16bit.setEnabled(aFlag);
		pMethod.setEnabled(aFlag);
		if (aFlag){
			rb12bit.setEnabled(chkStretchRawTo16bit.isSelected());
			rb14bit.setEnabled(chkStretchRawTo16bit.isSelected());
		} else {
			rb12bit.setEnabled(false);
			rb14bit.setEnabled(false);
		}
		pColorCorr.setEnabled(aFlag);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// A JCheckBox with no explicit action command reports its text, so matching the label
		// constant identifies the stretch checkbox.
		if (ae.getActionCommand().equals(CHK_STRETCH_TO_16_BIT)){
			rb12bit.setEnabled(chkStretchRawTo16bit.isSelected());
			rb14bit.setEnabled(chkStretchRawTo16bit.isSelected());
		}
	}
	
	/**
	 * The bit count is written only while stretching is selected; otherwise the stored value is
	 * kept. With no depth button selected, isRaw14Bit is false and 12 is written. The first-pixel
	 * and first-row flags are likewise written only for a custom pattern.
	 */
	public DebayerSettings getRawDebayerParams(){
		rawDebayerParams.setStretchRawTo16Bit(isStretchRawTo16Bit());
		if (isStretchRawTo16Bit())
			rawDebayerParams.setRawNumberOfBits(isRaw14Bit() ? 14 : 12);		
		// now deBayerParams
		rawDebayerParams.setCustom(isDebayerCustom());
		if (isDebayerCustom()) {
			rawDebayerParams.setFirstPixGreen(isDebayerFirstPixGreen());
			rawDebayerParams.setFirstRowRed(isDebayerFirstRowRed());
		}
		// The color-correction panel may return a different object, and the field is replaced with
		// it so that later calls use that one.
		rawDebayerParams=pColorCorr.updateParams(rawDebayerParams);
		return this.rawDebayerParams;
	}
	
	public boolean isStretchRawTo16Bit(){
		return chkStretchRawTo16bit.isSelected();
	}
	
	public boolean isRaw14Bit(){
		return rb14bit.isSelected();
	}
	
	public boolean isDebayerCustom(){
		return pMethod.isDebayerCustom();
	}

	public boolean isDebayerFirstRowRed(){
		return pMethod.isDebayerFirstRowRed();
	}

	public boolean isDebayerFirstPixGreen(){
		return pMethod.isDebayerFirstPixGreen();
	}

}
