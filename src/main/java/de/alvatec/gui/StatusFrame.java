/*
 * Internal frame that is resizable but cannot be closed, maximized or iconified, showing a
 * scrolling text area with a progress bar below it. Callers write status text through
 * getTextOutput and drive the bar through getProgressBar; the frame is packed and visible as soon
 * as it is constructed.
 */
package de.alvatec.gui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JProgressBar;

public class StatusFrame extends JInternalFrame {
	private static final long serialVersionUID = -7313887520045268906L;
	private TextScrollArea textArea;
	private JProgressBar progressBar;

	public StatusFrame(JFrame parent, String title) {
		super(title,true,false,false,false);
		JFrame.setDefaultLookAndFeelDecorated(true);
		this.textArea = new TextScrollArea();
		getContentPane().add(this.textArea);
		getContentPane().setBackground(Color.LIGHT_GRAY);
		progressBar = new JProgressBar();
		getContentPane().add(getProgressBar(), BorderLayout.SOUTH);
		this.setResizable(true);
		this.pack();
		this.setVisible(true);
	}


	public TextOutput getTextOutput() {
		return textArea;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

}
