package de.alvatec.bild;

import de.alvatec.base.ThreadParamContainerBase;

/**
 * Carries the per-thread arguments for BildSubtractorThread: the row band (startLine inclusive,
 * endLine exclusive), minuend bild1, subtrahend bild2 and the shared result.
 */
public class BildSubtractorThreadParamContainer extends ThreadParamContainerBase {

	private int startLine;
	private int endLine;
	private Bild bild1;
	private Bild bild2;
	private Bild result;

	public BildSubtractorThreadParamContainer() {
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

	public Bild getBild1() {
		return bild1;
	}

	public void setBild1(Bild bild1) {
		this.bild1 = bild1;
	}

	public Bild getBild2() {
		return bild2;
	}

	public void setBild2(Bild bild2) {
		this.bild2 = bild2;
	}

	public Bild getResult() {
		return result;
	}

	public void setResult(Bild result) {
		this.result = result;
	}
}
