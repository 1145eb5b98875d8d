package de.alvatec.bild;

import de.alvatec.base.ThreadParamContainerBase;
import de.alvatec.gui.ProgressHandler;

/**
 * Carries the per-thread arguments for InverterThread: the row band (startLine inclusive,
 * endLine exclusive), the image inverted in place and the progress handler (may be null).
 */
public class InverterThreadParamContainer extends ThreadParamContainerBase {

	private int startLine;
	private int endLine;
	private Bild bild;
	private ProgressHandler progressHandler;

	public InverterThreadParamContainer() {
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

	public Bild getBild() {
		return bild;
	}

	public void setBild(Bild bild) {
		this.bild = bild;
	}

	public ProgressHandler getProgressHandler() {
		return progressHandler;
	}

	public void setProgressHandler(ProgressHandler progressHandler) {
		this.progressHandler = progressHandler;
	}
}
