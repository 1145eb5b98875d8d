/*
 * Non-closable internal log window, as wide as the owner's content area and a fourteenth of its
 * height, positioned near the owner's bottom edge. print and println append to a read-only text
 * area and scroll to its end.
 */
package de.alvatec.gui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StatusFrame extends JInternalFrame {

	private int width;

	private int height;

	private JTextArea textArea;

	private JScrollPane areaScrollPane;

	private JScrollBar vsb;

	public StatusFrame(JFrame owner, String sz) {
		// Only resizing is allowed; the frame cannot be closed, maximized or iconified.
		super(sz, true, false, false, false);
		JFrame.setDefaultLookAndFeelDecorated(true);

		width = owner.getWidth() - owner.getInsets().left - owner.getInsets().right;
		// With a content height of 700 the frame is 50 high, which leaves a 10-pixel-high
		// preferred size for the scroll pane.
		height = (owner.getHeight() - owner.getInsets().top - owner.getInsets().bottom) / 14;
		setSize(width, height);

		textArea = new JTextArea("");
		textArea.setFont(new Font("Courier", Font.PLAIN, 10));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		textArea.setEditable(false);

		areaScrollPane = new JScrollPane(textArea);

		areaScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		areaScrollPane.setPreferredSize(new Dimension(width - 20, height
				- 40));

		vsb = areaScrollPane.getVerticalScrollBar();

		getContentPane().add(areaScrollPane);

		setLocation(0, height * 3);

		setResizable(true);
		pack();
		// After pack the real height is known, so the final y becomes the owner height minus this
		// frame's height minus 50.
		setLocation(0, owner.getHeight() - getHeight() - 50);
		setVisible(true);
	}

	public void clear() {
		textArea.setText("");
	}

	public void println(String s) {
		textArea.append(s + "\n");
		// Moving the scrollbar to its maximum keeps the newest text in view.
		vsb.setValue(vsb.getMaximum());
	}

	public void print(String s) {
		textArea.append(s);
		vsb.setValue(vsb.getMaximum());
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public void setTextArea(JTextArea textArea) {
		this.textArea = textArea;
	}
}
