/*
 * Carries the image, channel index, blur radius and shared result array for one BildBlurThread.
 * That thread copies all four values in its constructor, so every setter has to be called before
 * the thread is built.
 */
package de.alvatec.bild;

import de.alvatec.base.ThreadParamContainerBase;

public class BildBlurThreadParamContainer extends ThreadParamContainerBase{
	
	private Bild bild;
	private int radius,index;
	private int[][][] resdata;
	
	
	public BildBlurThreadParamContainer() {
		super();
	}

	public Bild getBild() {
		return bild;
	}

	public void setBild(Bild bild) {
		this.bild = bild;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int[][][] getResdata() {
		return resdata;
	}

	public void setResdata(int[][][] resdata) {
		this.resdata = resdata;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
}
