package de.alvatec.mirror;

import de.alvatec.base.ThreadParamContainerBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;

/**
 * Carries the per-thread arguments for MirrorXThread: the row band (startLine inclusive,
 * endLine exclusive), the input image, the shared output image and the progress handler
 * (may be null).
 */
public class MirrorXThreadParamContainer extends ThreadParamContainerBase {

	private int startLine;
	private int endLine;
	private Bild inputBild;
	private Bild outputBild;
	private ProgressHandler progressHandler;

	public MirrorXThreadParamContainer() {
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

	public Bild getInputBild() {
		return inputBild;
	}

	public void setInputBild(Bild inputBild) {
		this.inputBild = inputBild;
	}

	public Bild getOutputBild() {
		return outputBild;
	}

	public void setOutputBild(Bild outputBild) {
		this.outputBild = outputBild;
	}

	public ProgressHandler getProgressHandler() {
		return progressHandler;
	}

	public void setProgressHandler(ProgressHandler progressHandler) {
		this.progressHandler = progressHandler;
	}
}
