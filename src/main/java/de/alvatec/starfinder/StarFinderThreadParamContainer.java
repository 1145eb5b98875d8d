package de.alvatec.starfinder;

import de.alvatec.base.ThreadParamContainerBase;

/**
 * Carries the per-thread arguments for StarFinderThread: the row band (startLine inclusive,
 * endLine exclusive) and the StarFinder that all threads of one search share.
 */
public class StarFinderThreadParamContainer extends ThreadParamContainerBase {

	private int startLine;
	private int endLine;
	private StarFinder starFinder;

	public StarFinderThreadParamContainer() {
		super();
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public StarFinder getStarFinder() {
		return starFinder;
	}

	public void setStarFinder(StarFinder starFinder) {
		this.starFinder = starFinder;
	}
}
