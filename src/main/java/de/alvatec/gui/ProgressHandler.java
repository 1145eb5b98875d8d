/*
 * Maps a count of main steps and sub-steps onto a progress bar with a fixed 0 to 10000 range, so
 * counting advances the bar by precomputed increments instead of recomputing a fraction.
 */
package de.alvatec.gui;

import javax.swing.JProgressBar;

public class ProgressHandler {
	private static final int RANGE = 10000;

	private JProgressBar theBar;
	private int numMainSteps;
	private int numSubSteps;
	private int valMainStep;
	private int valSubStep;

	public ProgressHandler(JProgressBar aBar) {
		super();

		theBar = aBar;
		clear();
		theBar.setStringPainted(true);
	}

	/**
	 * Leaves theBar null, so setTheBar must be called before any method that uses the bar.
	 */
	protected ProgressHandler() {
	}

	/**
	 * @param mainSteps
	 * @param subTaskSteps
	 */
	public void setSteps(int mainSteps, int subTaskSteps) {
		if ((mainSteps > 0) && (subTaskSteps > 0)) {
			numMainSteps = mainSteps;
			numSubSteps = subTaskSteps;

			// Integer division drops the remainder before rounding: for 3 main steps and 4
			// sub-steps, valMainStep is 3333 and valSubStep 833, so three main steps reach 9999
			// and setDone supplies the rest. Non-positive counts keep the old increments but still
			// show and reset the bar.
			valMainStep = Math.round(RANGE / numMainSteps);
			valSubStep = Math.round(valMainStep / numSubSteps);
		}
		setVisible(true);
		clear();
	}

	public void countSubStep() {
		theBar.setValue(theBar.getValue() + valSubStep);
	}

	public void countMainStep() {
		theBar.setValue(theBar.getValue() + valMainStep);
	}

	public void clear() {
		theBar.setMinimum(0);
		theBar.setMaximum(RANGE);
		theBar.setValue(0);
	}

	public void setDone() {
		setIndeterminate(false);
		theBar.setValue(RANGE);
	}

	/**
	 * @param b
	 */
	public void setVisible(boolean b) {
		theBar.setVisible(b);
	}

	public JProgressBar getTheBar() {
		return theBar;
	}

	public void setTheBar(JProgressBar theBar) {
		this.theBar = theBar;
	}

	public int getNumMainSteps() {
		return numMainSteps;
	}

	public void setNumMainSteps(int numMainSteps) {
		this.numMainSteps = numMainSteps;
		if (numMainSteps > 0) {
			valMainStep = Math.round(RANGE / numMainSteps);
			if (numSubSteps > 0) {
				valSubStep = Math.round(valMainStep / numSubSteps);
			}
		}
	}

	public int getNumSubSteps() {
		return numSubSteps;
	}

	/**
	 * A zero argument throws ArithmeticException from the integer division.
	 */
	public void setNumSubSteps(int numSubSteps) {
		this.numSubSteps = numSubSteps;
		valSubStep = Math.round(valMainStep / numSubSteps);
	}

	public void setIndeterminate(boolean b) {
		theBar.setIndeterminate(b);
	}
}
