/*
 * Read-only, word-wrapped Courier text area in a scroll pane whose vertical bar is always shown,
 * used as a TextOutput, with its font size taken from RegParams. Each print or println appends the
 * text and then sets the vertical scroll bar to its maximum so the newest output stays in view;
 * any exception while doing so is caught and that output is dropped.
 */
package de.alvatec.gui;

import de.alvatec.util.RegParams;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextScrollArea extends JPanel implements TextOutput {

	private JTextArea textArea;
	private JScrollPane areaScrollPane;
	private JScrollBar vsb;

	public TextScrollArea() {
		super();
        setLayout(new BorderLayout());

        this.textArea = new JTextArea("");
        textArea.setFont(new Font("Courier", Font.PLAIN, RegParams.instance().getTextAreaFontSize()));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setBackground(Color.LIGHT_GRAY);
        textArea.setForeground(Color.BLACK);
        this.areaScrollPane = new JScrollPane(textArea);
        areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        areaScrollPane.setPreferredSize(new Dimension(533, 242));
        // Kept so each append can scroll to the bottom without looking up the bar again.
        vsb = this.areaScrollPane.getVerticalScrollBar();
        this.add(areaScrollPane, BorderLayout.CENTER);
        this.setVisible(true);
        this.setPreferredSize(new Dimension(533, 242));
	}

	@Override
	public void clear() {
		textArea.setText("");
	}
	/**
	 * Adds a newline after msg, whereas print appends msg exactly as given.
	 */
	@Override
	public void println(String msg) {
		try {
			textArea.append(msg + "\n");
			vsb.setValue(vsb.getMaximum());
		} catch (Exception exp) {

		}
	}
	@Override
	public void print(String msg) {
		try {
			textArea.append(msg);
			vsb.setValue(vsb.getMaximum());
		} catch (Exception exp) {

		}
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public JScrollPane getAreaScrollPane() {
		return areaScrollPane;
	}

	public JScrollBar getVsb() {
		return vsb;
	}

}
