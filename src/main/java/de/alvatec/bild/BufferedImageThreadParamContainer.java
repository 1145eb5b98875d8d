package de.alvatec.bild;

import de.alvatec.base.ThreadParamContainerBase;

import java.awt.image.BufferedImage;

/**
 * Carries the per-thread arguments for BufferedImageThread: the output row band (startLine
 * inclusive, endLine exclusive), the source image, the shared output image, the zoom and the
 * white and black stretch points.
 */
public class BufferedImageThreadParamContainer extends ThreadParamContainerBase {

	private int startLine;
	private int endLine;
	private Bild bild;
	private BufferedImage bufferedImage;
	private double zoom;
	private int white;
	private int black;

	public BufferedImageThreadParamContainer() {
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

	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	public void setBufferedImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
	}

	public int getWhite() {
		return white;
	}

	public void setWhite(int white) {
		this.white = white;
	}

	public int getBlack() {
		return black;
	}

	public void setBlack(int black) {
		this.black = black;
	}
}
