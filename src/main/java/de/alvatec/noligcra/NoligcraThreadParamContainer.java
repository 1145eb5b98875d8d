package de.alvatec.noligcra;

import de.alvatec.base.ThreadParamContainerBase;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;

/**
 * Carries the per-thread arguments for NoligcraThread: the row band (startLine inclusive,
 * endLine exclusive), the RGB image changed in place, the luminance image and the progress
 * handler.
 */
public class NoligcraThreadParamContainer extends ThreadParamContainerBase {

	private int startLine;
	private int endLine;
	private RGBBild result;
	private BWBild theLuminance;
	private ProgressHandler progressHandler;

	public NoligcraThreadParamContainer() {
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

	public RGBBild getResult() {
		return result;
	}

	public void setResult(RGBBild result) {
		this.result = result;
	}

	public BWBild getTheLuminance() {
		return theLuminance;
	}

	public void setTheLuminance(BWBild theLuminance) {
		this.theLuminance = theLuminance;
	}

	public ProgressHandler getProgressHandler() {
		return progressHandler;
	}

	public void setProgressHandler(ProgressHandler progressHandler) {
		this.progressHandler = progressHandler;
	}
}
