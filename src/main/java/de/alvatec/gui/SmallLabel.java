/*
 * JLabel whose every constructor passes its arguments to the matching JLabel constructor and then
 * sets a plain 10-point font; the null family name gives the default logical font.
 */
package de.alvatec.gui;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

public class SmallLabel extends JLabel {
	public SmallLabel() {
		super();
		setFont(new Font(null, Font.PLAIN, 10));
	}

	public SmallLabel(String text) {
		super(text);
		setFont(new Font(null, Font.PLAIN, 10));
	}

	public SmallLabel(Icon icon) {
		super(icon);
		setFont(new Font(null, Font.PLAIN, 10));
	}

	public SmallLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
		setFont(new Font(null, Font.PLAIN, 10));
	}

	public SmallLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		setFont(new Font(null, Font.PLAIN, 10));
	}

	public SmallLabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
		setFont(new Font(null, Font.PLAIN, 10));
	}
}
