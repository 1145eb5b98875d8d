/*
 * Two vertical sliders, each ranging from 0 to 255, set the black point and the white point for
 * displaying the image. The fields black and white cache the last reported values. stateChanged
 * fires a property change to the listener only when neither slider is being dragged and a value
 * differs from that cache. The event carries no values, so the listener must read getBlack and
 * getWhite. setValues updates the cache before moving the sliders, so programmatic changes fire no
 * event.
 */
package de.alvatec.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Schaltfläche für das Stretchen des angezeigen Bildes
 */

public class ScreenStretchPanel extends JPanel implements
		ChangeListener {

	private JSlider jslBlackPt;

	private JSlider jslWhitePt;

	private int black;

	private int white;

	private boolean locked = false;

	public ScreenStretchPanel(JFrame owner, PropertyChangeListener listener) {
		JFrame.setDefaultLookAndFeelDecorated(true);

		black = 0;
		white = 255;

		jslBlackPt = new JSlider(0, 255, black);
		jslWhitePt = new JSlider(0, 255, white);

		jslBlackPt.setForeground(Color.BLACK);
		jslBlackPt.setBackground(Color.BLACK);
		jslWhitePt.setForeground(Color.WHITE);
		jslWhitePt.setBackground(Color.WHITE);

		jslBlackPt.setOrientation(SwingConstants.VERTICAL);
		jslWhitePt.setOrientation(SwingConstants.VERTICAL);

		resize(owner);

		addPropertyChangeListener(listener);
		jslBlackPt.addChangeListener(this);
		jslWhitePt.addChangeListener(this);

		add(jslBlackPt);
		add(jslWhitePt);

		setVisible(true);
	}

	public void resize(JFrame owner) {
		Dimension size = new Dimension(
				(int)jslBlackPt.getPreferredSize().getWidth(),
				owner.getHeight() - owner.getInsets().top - owner.getInsets().bottom - 65);
		// Both sliders take the owner's inner height minus 65: an owner 600 high with insets of 30
		// and 5 gives 500.
		jslBlackPt.setPreferredSize(size);
		jslWhitePt.setPreferredSize(size);
	}

	public int getBlack() {
		return jslBlackPt.getValue();
	}

	public int getWhite() {
		return jslWhitePt.getValue();
	}

	public JSlider getJslBlackPt() {
		return jslBlackPt;
	}

	public JSlider getJslWhitePt() {
		return jslWhitePt;
	}

	public void setValues(int black, int white) {
		this.locked = true;
		// A value outside 0–255 is cached as given but clamped by the slider, for example 300
		// becomes 255; the resulting mismatch makes stateChanged fire and re-cache 255.
		if (black != this.black) {
			this.black = black;
			jslBlackPt.setValue(black);
		}
		if (white != this.white) {
			this.white = white;
			jslWhitePt.setValue(white);
		}
		this.locked = false;
	}

	public void stateChanged(ChangeEvent event) {
		if (!jslBlackPt.getValueIsAdjusting()
				&& !jslWhitePt.getValueIsAdjusting()) {
			if (jslBlackPt.getValue() != black
					|| jslWhitePt.getValue() != white) {
				this.black = jslBlackPt.getValue();
				this.white = jslWhitePt.getValue();
				// Old 0 and new 1 always differ, so the event is never dropped as a no-change
				// event.
				firePropertyChange(this.getName(), 0, 1);
			}
		}
	}
}
