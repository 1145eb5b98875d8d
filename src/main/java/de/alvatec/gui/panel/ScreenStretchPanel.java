/*
 * Shows two vertical sliders for a black point and a white point, two labels with their values,
 * and a "fine" checkbox, and keeps the panel's own ScreenStretchInfo in step with them. Slider
 * moves and checkbox toggles update that state and then send a property change to the observer
 * given to the constructor. setValues pushes outside state into the sliders with their listeners
 * detached, so it raises no event. Callers read the result through getBlack/getWhite or the copy
 * from getStretchInfo.
 */
package de.alvatec.gui.panel;

import de.alvatec.gui.ScreenStretchInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A GUI for the Screen Stretching. Stretching itself
 * is not done in this class.
 */
public class ScreenStretchPanel extends JPanel implements ChangeListener, ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Full slider range, 0 to 65535, used whenever "fine" is off.
	 */
	public static final int SLIDER_HIGH_VAL = 0xffff;
	public static final int SLIDER_LOW_VAL = 0x0;
	private JSlider jslBlackPt;
	private JSlider jslWhitePt;
	/**
	 * Owned by this panel; outside state only enters through setValues, and getStretchInfo hands
	 * out a copy.
	 */
	private ScreenStretchInfo stretchInfo;
	private JPanel jpBtnsPanel;
	private JPanel jpSldrPanel;
	private JCheckBox cbZoom;
	private JLabel blackPtLabel;
	private JLabel whitePtLabel;
	
	/**
	 * Constructor
	 * @param jframe
	 * @param observer
	 */
	public ScreenStretchPanel(JFrame jframe, PropertyChangeListener observer) {
		JFrame.setDefaultLookAndFeelDecorated(true);
		// Must exist before buildSldrPanel, which reads the sliders' starting values from it.
		stretchInfo = new ScreenStretchInfo();
		
		setLayout(new BorderLayout());
		
		jpBtnsPanel=buildBtnsPanel();
		jpSldrPanel=buildSldrPanel();
		
		// Events are sent under the panel's name with old value 0 and new value 1; because these
		// differ, firePropertyChange always delivers them.
		addPropertyChangeListener(observer);
		
		this.add(jpBtnsPanel,BorderLayout.NORTH);
		this.add(jpSldrPanel,BorderLayout.CENTER);
	
		this.setVisible(true);
		
		// Runs last because it needs both the built sliders and the button panel's preferred
		// height.
		resize(jframe);
	}

	private JPanel buildBtnsPanel() {
		JPanel jp=new JPanel(new BorderLayout());
		
		cbZoom=new JCheckBox("fine");
		cbZoom.addActionListener(this);
		
		jp.add(cbZoom,BorderLayout.NORTH);
		
		// Both labels start at the full-range ends, white above black, until a slider change or
		// setValues rewrites them.
		whitePtLabel=new JLabel(Integer.toString(SLIDER_HIGH_VAL),SwingConstants.RIGHT);
		whitePtLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		whitePtLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		whitePtLabel.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
		jp.add(whitePtLabel,BorderLayout.CENTER);
		
		blackPtLabel=new JLabel(Integer.toString(SLIDER_LOW_VAL),SwingConstants.RIGHT);
		blackPtLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		blackPtLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		blackPtLabel.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
		jp.add(blackPtLabel,BorderLayout.SOUTH);
		
		return jp;
	}

	/**
	 * builds panel with sliders
	 * @return panel with sliders
	 */
	private JPanel buildSldrPanel() {
		JPanel jp=new JPanel();
		
		// Starting positions come from a fresh ScreenStretchInfo, not from any caller.
		jslBlackPt = new JSlider(SLIDER_LOW_VAL, SLIDER_HIGH_VAL,Math.round(stretchInfo.getBlackPt()));
		jslWhitePt = new JSlider(SLIDER_LOW_VAL, SLIDER_HIGH_VAL,Math.round(stretchInfo.getWhitePt()));
		
		jslBlackPt.setForeground(Color.BLACK);
		jslBlackPt.setBackground(Color.BLACK);
		jslWhitePt.setForeground(Color.WHITE);
		jslWhitePt.setBackground(Color.WHITE);
		jslBlackPt.setOrientation(SwingConstants.VERTICAL);
		jslWhitePt.setOrientation(SwingConstants.VERTICAL);

		jslBlackPt.addChangeListener(this);
		jslWhitePt.addChangeListener(this);
		
		jp.add(jslBlackPt);
		jp.add(jslWhitePt);
		
		return jp;
	}
	
	/**
	 * resizes panel and its children
	 * @param jframe surrounding JFrame
	 */
	public void resize(JFrame jframe) {
		// Width stays the slider's preferred width; height is the frame's height minus its insets,
		// a fixed 65 and the button panel's height. Example: frame 600, insets 30 and 5, button
		// panel 60 gives 600-30-5-65-60 = 440. Both sliders get the same size.
		Dimension d=new Dimension((int) jslBlackPt.getPreferredSize().getWidth(), 
				(int) (
						jframe.getHeight()
						-jframe.getInsets().top
						-jframe.getInsets().bottom
						-65				//TODO how to get the right value here?
						-jpBtnsPanel.getPreferredSize().getHeight()
						));
		
		jslBlackPt.setPreferredSize(d);
		jslWhitePt.setPreferredSize(d);
	}
	
	/**
	 * get black value
	 * @return black value
	 */
	public int getBlack() {
		// Reads the live slider position, which can differ from the stored black point while a
		// drag is in progress.
		return Math.round(jslBlackPt.getValue());
	}
	
	/**
	 * get white value
	 * @return white value
	 */
	public int getWhite() {
		return Math.round(jslWhitePt.getValue());
	}
	
	public JSlider getJslBlackPt() {
		return jslBlackPt;
	}
	
	public JSlider getJslWhitePt() {
		return jslWhitePt;
	}
	
	/**
	 * set Slider Values
	 */
	public void setValues(ScreenStretchInfo stretchInfo) {
		// Detached so the setMinimum, setMaximum and setValue calls below do not reach
		// stateChanged and echo an event back to the observer.
		jslBlackPt.removeChangeListener(this);
		jslWhitePt.removeChangeListener(this);

		// Copied field by field, so the panel keeps no reference to the caller's object.
		this.stretchInfo.setStretchHighLimit(stretchInfo.getStretchHighLimit());
		this.stretchInfo.setStretchLowLimit(stretchInfo.getStretchLowLimit());
		this.stretchInfo.setStretchZoomed(stretchInfo.isStretchZoomed());
		this.stretchInfo.setBlackPt(stretchInfo.getBlackPt());
		this.stretchInfo.setWhitePt(stretchInfo.getWhitePt());
		
		// Limits are set before values, so a value inside the new limits is not clamped against
		// the old ones.
		jslBlackPt.setMinimum(this.stretchInfo.getStretchLowLimit());
		jslBlackPt.setMaximum(this.stretchInfo.getStretchHighLimit());
		
		jslWhitePt.setMinimum(this.stretchInfo.getStretchLowLimit());
		jslWhitePt.setMaximum(this.stretchInfo.getStretchHighLimit());
		
		jslBlackPt.setValue(Math.round(this.stretchInfo.getBlackPt()));
		jslWhitePt.setValue(Math.round(this.stretchInfo.getWhitePt()));
		
		blackPtLabel.setText(Integer.toString(this.stretchInfo.getBlackPt()));
		whitePtLabel.setText(Integer.toString(this.stretchInfo.getWhitePt()));

		// setSelected raises no ActionEvent, so the zoom handler is not run again.
		cbZoom.setSelected(this.stretchInfo.isStretchZoomed());
		
		jslBlackPt.addChangeListener(this);
		jslWhitePt.addChangeListener(this);
	}
	
	/**
	 * Also skips the event when the values match the stored points. Example: dragging black from
	 * 100 to 200 is ignored while adjusting; on release, 200 differs from 100, so the stored
	 * state, the labels and the observer are updated.
	 */
	@Override
	public void stateChanged(ChangeEvent arg) {
		//only fire event when no slider is changing
		if (
				(!jslBlackPt.getValueIsAdjusting() && !jslWhitePt.getValueIsAdjusting())
				&&
				(jslBlackPt.getValue() != stretchInfo.getBlackPt() || jslWhitePt.getValue() != stretchInfo.getWhitePt())
				
			) {
			
			stretchInfo.setBlackPt(Math.round(jslBlackPt.getValue()));
			stretchInfo.setWhitePt(Math.round(jslWhitePt.getValue()));
			
			blackPtLabel.setText(Integer.toString(stretchInfo.getBlackPt()));
			whitePtLabel.setText(Integer.toString(stretchInfo.getWhitePt()));
			
			firePropertyChange(this.getName(),0,1);
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg) {
		// With no command set, a button's action command is its text, so this matches the "fine"
		// checkbox.
		if (arg.getActionCommand().equals(cbZoom.getText())) {
			
			stretchInfo.setStretchZoomed(cbZoom.isSelected());
			
			//limit sliders to ranges
			if (cbZoom.isSelected()) {
				// Fine mode narrows both sliders to the current points. Example: black 1000 and
				// white 5000 give a range of 1000..5000 for each slider, with black at its minimum
				// and white at its maximum.
				stretchInfo.setStretchHighLimit(stretchInfo.getWhitePt());
				stretchInfo.setStretchLowLimit(stretchInfo.getBlackPt()); 
				
				jslBlackPt.setMinimum(stretchInfo.getBlackPt());
				jslBlackPt.setMaximum(stretchInfo.getWhitePt());
				
				jslWhitePt.setMinimum(stretchInfo.getBlackPt());
				jslWhitePt.setMaximum(stretchInfo.getWhitePt());
				
				jslBlackPt.removeChangeListener(this);
				jslWhitePt.removeChangeListener(this);
				
				jslBlackPt.setValue(stretchInfo.getBlackPt());
				jslWhitePt.setValue(stretchInfo.getWhitePt());
				
				blackPtLabel.setText(Integer.toString(stretchInfo.getBlackPt()));
				whitePtLabel.setText(Integer.toString(stretchInfo.getWhitePt()));
				
				jslBlackPt.addChangeListener(this);
				jslWhitePt.addChangeListener(this);
			} else {
				// Leaving fine mode restores the 0..65535 range and keeps the current points.
				stretchInfo.setStretchHighLimit(SLIDER_HIGH_VAL);
				stretchInfo.setStretchLowLimit(SLIDER_LOW_VAL);
				
				jslBlackPt.setMinimum(SLIDER_LOW_VAL);
				jslBlackPt.setMaximum(SLIDER_HIGH_VAL);

				jslWhitePt.setMinimum(SLIDER_LOW_VAL);
				jslWhitePt.setMaximum(SLIDER_HIGH_VAL);

				jslBlackPt.removeChangeListener(this);
				jslWhitePt.removeChangeListener(this);
				
				jslBlackPt.setValue(stretchInfo.getBlackPt());
				jslWhitePt.setValue(stretchInfo.getWhitePt());
				
				blackPtLabel.setText(Integer.toString(stretchInfo.getBlackPt()));
				whitePtLabel.setText(Integer.toString(stretchInfo.getWhitePt()));
				
				jslBlackPt.addChangeListener(this);
				jslWhitePt.addChangeListener(this);
			}
			
			// Sent in both branches, so the observer learns of every zoom toggle.
			firePropertyChange(this.getName(),0,1);
		}
	}

	public ScreenStretchInfo getStretchInfo() { 
		return new ScreenStretchInfo(stretchInfo);
	}
}
