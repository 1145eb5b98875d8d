/*
 * Lets the user set one multiplication factor per colour channel, or a single factor in grey mode,
 * each shown as a slider and a text field that are kept in step. A slider position v in the
 * default JSlider range 0 to 100 becomes the factor (maxFkt-minFkt)/100*v, rounded to three
 * decimals and written into the text field by stateChanged. updateSlidersFromTextFields maps the
 * other way. Callers can read the factors through the fkt getters, which follow the sliders, or
 * parse the text fields themselves.
 */
package de.alvatec.chnlmult.gui;

import de.alvatec.gui.util.SpringUtilities;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MultiplyChannelsPanel extends JPanel implements ChangeListener
{
	private static final long serialVersionUID = -339785706349073745L;

	protected JSlider jslRed;

	protected JSlider jslGreen;

	protected JSlider jslBlue;

	protected JTextField tfRed;

	protected JTextField tfGreen;

	protected JTextField tfBlue;

	protected double fktRed;
	protected double fktGreen;
	protected double fktBlue = 1.0;

	protected double maxFkt;
	protected double minFkt;

	public MultiplyChannelsPanel()
	{
		this(false);
	}
	public MultiplyChannelsPanel(boolean grey)
	{
		super();
		fktGreen = 1.0;
		fktRed = 1.0;
		maxFkt = 5.0;
		minFkt = 0.0;
		JPanel p = new JPanel();

		p.setLayout(new SpringLayout());

		jslRed = new JSlider();
		jslGreen = new JSlider();
		jslBlue = new JSlider();
		jslRed.setMajorTickSpacing(10);
		jslGreen.setMajorTickSpacing(10);
		jslBlue.setMajorTickSpacing(10);
		jslRed.setMinorTickSpacing(1);
		jslGreen.setMinorTickSpacing(1);
		jslBlue.setMinorTickSpacing(1);
		jslRed.setPaintTicks(true);
		jslGreen.setPaintTicks(true);
		jslBlue.setPaintTicks(true);
		// With maxFkt 5 and minFkt 0, position 20 gives 5/100*20 = 1.0, which matches the 1.0
		// first written into each text field.
		jslRed.setValue(20);
		jslGreen.setValue(20);
		jslBlue.setValue(20);

		tfRed = new JTextField(5);
		tfRed.setText("" + fktRed);
		tfGreen = new JTextField(5);
		tfGreen.setText("" + fktGreen);
		tfBlue = new JTextField(5);
		tfBlue.setText("" + fktBlue);

		// In grey mode only the red slider and field are added, under the label Value; the green
		// and blue widgets are still created but never shown.
		String firstLabel = (grey) ? "Value" : "Red";
		p.add(new JLabel(firstLabel));
		p.add(jslRed);
		p.add(tfRed);
		
		if (!grey) {
			p.add(new JLabel("Green"));
			p.add(jslGreen);
			p.add(tfGreen);

			p.add(new JLabel("Blue"));
			p.add(jslBlue);
			p.add(tfBlue);
		}
		

		// Only sliders that were added get the listener, so in grey mode only the red slider
		// updates its field.
		jslRed.addChangeListener(this);

		// rows - columns - initX,initY - xPad,yPad
		int rows=1;
		if (!grey) {
			jslGreen.addChangeListener(this);
			jslBlue.addChangeListener(this);
			rows=3;
		}
		// The row count must match the number of label, slider and field triples added: 1 in grey
		// mode, 3 otherwise.
		SpringUtilities.makeCompactGrid(p, rows, 3, 5, 5, 5, 5);

		add(p, BorderLayout.CENTER);
	}
	
	public void updateSlidersFromTextFields()
	{
		String spRed=tfRed.getText();
        // Inverse of the slider mapping, e.g. "2.5" gives round(100/5*2.5) = 50. All three texts
        // are parsed before any slider is set, so unparsable text throws NumberFormatException
        // with no slider changed.
        int sliderRedValue=(int)Math.round(100/(maxFkt-minFkt)*Double.parseDouble(spRed));
        
        String spGreen=tfGreen.getText();
        int sliderGreenValue=(int)Math.round(100/(maxFkt-minFkt)*Double.parseDouble(spGreen));

        String spBlue=tfBlue.getText();
        int sliderBlueValue=(int)Math.round(100/(maxFkt-minFkt)*Double.parseDouble(spBlue));
       
        // A change of slider value fires stateChanged, which rewrites the field with the slider's
        // rounded factor: "1.23" becomes 24.6, then 25, then "1.25". The slider model holds
        // out-of-range values such as 6 (120) at its maximum.
        jslRed.setValue(sliderRedValue);
        jslGreen.setValue(sliderGreenValue);
        jslBlue.setValue(sliderBlueValue);

	}
	
	/**
	 * The arguments are slider positions, not factors; through stateChanged each change also
	 * rewrites the matching text field.
	 */
	public void setRGBValues(int red, int green, int blue)
	{
		jslRed.setValue(red);
		jslGreen.setValue(green);
		jslBlue.setValue(blue);
	}
	
	public void setInputEnabled(boolean bln)
	{
		jslRed.setEnabled(bln);
		jslGreen.setEnabled(bln);
		jslBlue.setEnabled(bln);
		tfRed.setEditable(bln);
		tfGreen.setEditable(bln);
		tfBlue.setEditable(bln);
		
	}

	public void stateChanged(ChangeEvent cev)
	{
		if (cev.getSource() == jslRed) {
			int v = jslRed.getValue();
			
			// For v = 37 the factor is 0.05*37 = 1.85; rounding at *1000/1000 keeps at most three
			// decimals in the field.
			fktRed=(double)(Math.round((maxFkt-minFkt)/100.0*v*1000.0)/1000.0);
			tfRed.setText("" + fktRed);
		}

		if (cev.getSource() == jslGreen) {
			int v = jslGreen.getValue();
			fktGreen=(double)(Math.round((maxFkt-minFkt)/100.0*v*1000.0)/1000.0);
			tfGreen.setText("" + fktGreen);
		}

		if (cev.getSource() == jslBlue) {
			int v = jslBlue.getValue();
			fktBlue=(double)(Math.round((maxFkt-minFkt)/100.0*v*1000.0)/1000.0);
			tfBlue.setText("" + fktBlue);
		}



	}
	public JSlider getJslRed() {
		return jslRed;
	}
	public JSlider getJslGreen() {
		return jslGreen;
	}
	public JSlider getJslBlue() {
		return jslBlue;
	}
	public JTextField getTfRed() {
		return tfRed;
	}
	public JTextField getTfGreen() {
		return tfGreen;
	}
	public JTextField getTfBlue() {
		return tfBlue;
	}
	/**
	 * Holds the factor last set from the slider, 1.0 at first; text typed without a slider update
	 * is not reflected.
	 */
	public double getFktRed() {
		return fktRed;
	}
	public double getFktGreen() {
		return fktGreen;
	}
	public double getFktBlue() {
		return fktBlue;
	}
	public double getMaxFkt() {
		return maxFkt;
	}
	public double getMinFkt() {
		return minFkt;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Only later conversions use the new range; current slider positions and texts are not
	 * recomputed.
	 */
	public void setMaxFkt(double maxFkt) {
		this.maxFkt = maxFkt;
	}
	public void setMinFkt(double minFkt) {
		this.minFkt = minFkt;
	}
	
	
}
