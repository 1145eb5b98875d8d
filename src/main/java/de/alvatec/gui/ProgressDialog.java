/*
 * Shows a non-modal window with a scrolling text area above two progress bars, one for overall
 * progress and one for the current subtask, each driven through a ProgressHandler that callers
 * obtain from the getters. Close stays disabled until setDone, and an Abort button is added only
 * when a listener for it is supplied, so aborting is handled by the caller. The window size is
 * kept in the RegParams instance: each resize stores the new bounds, and a later dialog opens at
 * the stored size.
 */
package de.alvatec.gui;

import de.alvatec.gui.util.SpringUtilities;
import de.alvatec.util.RegParams;
import de.alvatec.util.ThreadSleeper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;

public class ProgressDialog extends RentebexBaseDialog implements ActionListener,
		ComponentListener {
	public static final String BTNTXT_CLOSE = "Close";
	public static final String BTNTXT_ABORT = "Abort";
	private ProgressHandler overallProgress = new ProgressHandler(
			new JProgressBar());
	private ProgressHandler subtaskProgress = new ProgressHandler(
			new JProgressBar());

	private TextScrollArea tsa;

	private JButton jbClose;
	private JButton jbAbort;

	/**
	 * Without an abort listener jbAbort stays null, so getJbAbort returns null for dialogs built
	 * this way.
	 */
	public ProgressDialog(Frame myOwner, String title) {
		super(myOwner, title, false);
		init(myOwner);
		buildGUI(false);
		jbClose.addActionListener(this);
		pack();
		addComponentListener(this);
		setSavedSize();
		setVisible(true);
	}

	public ProgressDialog(Frame myOwner, String title,
			ActionListener abortActionListener) {
		super(myOwner, title, false);
		init(myOwner);
		buildGUI(true);
		// The abort listener comes from the caller; this dialog's own actionPerformed handles only
		// Close.
		jbAbort.addActionListener(abortActionListener);
		jbClose.addActionListener(this);
		pack();
		addComponentListener(this);
		setSavedSize();
		setVisible(true);
	}

	private void buildGUI(boolean hasAbort) {
		JPanel jpMain = new JPanel(new BorderLayout());
		JPanel jpButtons = new JPanel();

		JPanel jpBars = new JPanel();
		jpBars.setLayout(new SpringLayout());
		jpBars.add(overallProgress.getTheBar());
		jpBars.add(subtaskProgress.getTheBar());
		SpringUtilities.makeCompactGrid(jpBars, 2, 1, 3, 3, 3, 3);

		tsa = new TextScrollArea();
		jpMain.add(tsa, BorderLayout.CENTER);
		jpMain.add(jpBars, BorderLayout.SOUTH);

		if (hasAbort) {
			jbAbort = new JButton(BTNTXT_ABORT);
			jpButtons.add(jbAbort);
		}

		jbClose = new JButton(BTNTXT_CLOSE);
		jbClose.setEnabled(false);
		jpButtons.add(jbClose);

		getContentPane().add(jpMain, BorderLayout.CENTER);
		getContentPane().add(jpButtons, BorderLayout.SOUTH);
	}

	/**
	 * A stored size is applied only when both dimensions are positive; otherwise the packed size
	 * stays.
	 */
	private void setSavedSize() {
		RegParams rp = RegParams.instance();
		if ((rp.getPdWinHeight() > 0) && (rp.getPdWinWidth() > 0)) {
			this.setSize(new Dimension(rp.getPdWinWidth(), rp.getPdWinHeight()));
			this.setPreferredSize(new Dimension(rp.getPdWinWidth(), rp
					.getPdWinHeight()));
		}
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equalsIgnoreCase(BTNTXT_CLOSE)) {
			doClose();
		}
	}

	/**
	 * Fills both bars and enables whatever button jbClose refers to, so after setJbClose the
	 * button placed in the panel is not the one enabled.
	 */
	public void setDone() {
		subtaskProgress.setDone();
		overallProgress.setDone();
		jbClose.setEnabled(true);
	}

	public ProgressHandler getOverallProgress() {
		return overallProgress;
	}

	public ProgressHandler getSubtaskProgress() {
		return subtaskProgress;
	}

	public TextScrollArea getTsa() {
		return tsa;
	}

	public JButton getJbClose() {
		return jbClose;
	}

	public void setJbClose(JButton jbClose) {
		this.jbClose = jbClose;
	}

	public JButton getJbAbort() {
		return jbAbort;
	}

	public void setJbAbort(JButton jbAbort) {
		this.jbAbort = jbAbort;
	}

	public void resize() {
		RegParams rp = RegParams.instance();

		if ((rp.getPdWinHeight() > 0) && (rp.getPdWinWidth() > 0)) {
			setSize(new Dimension(rp.getPdWinWidth(), rp.getPdWinHeight()));
		}
	}

	// remember the dialog size for the next time it is opened
	@Override
	public void componentResized(ComponentEvent e) {
		// Stores the current width and height, then resize applies the stored size back, skipping
		// it if either value is not positive.
		RegParams rp = RegParams.instance();

		Rectangle b = getBounds();

		rp.setPdWinHeight(b.height);
		rp.setPdWinWidth(b.width);

		resize();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Every show or hide, including the one in each constructor, is wrapped in two short
	 * ThreadSleeper pauses.
	 */
	@Override
	public void setVisible(boolean b) {
		ThreadSleeper.sleep(1L);
		super.setVisible(b);
		ThreadSleeper.sleep(10L);
	}
}
