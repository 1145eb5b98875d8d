package de.alvatec.bild;

import de.alvatec.base.ThreadParamContainerBase;

/**
 * Carries the per-thread arguments for BackgroundExtractorThread: the row band (startLine
 * inclusive, endLine exclusive), the image with its probes and the shared background array.
 */
public class BackgroundExtractorThreadParamContainer extends ThreadParamContainerBase {

	private int startLine;
	private int endLine;
	private Bild theBild;
	private int[][][] resdata;

	public BackgroundExtractorThreadParamContainer() {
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

	public Bild getTheBild() {
		return theBild;
	}

	public void setTheBild(Bild theBild) {
		this.theBild = theBild;
	}

	public int[][][] getResdata() {
		return resdata;
	}

	public void setResdata(int[][][] resdata) {
		this.resdata = resdata;
	}
}
