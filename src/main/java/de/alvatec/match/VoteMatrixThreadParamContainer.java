package de.alvatec.match;

import de.alvatec.base.ThreadParamContainerBase;

/**
 * Carries the parameters for one <code>VoteMatrixThread</code>: the range [start, end) of the
 * reference triangles st2, all triangles st1 and the vote matrix shared by all threads.
 */
public class VoteMatrixThreadParamContainer extends ThreadParamContainerBase {

	private int start;
	private int end;
	private int[][] vm;
	private StarTriangle[] st1;
	private StarTriangle[] st2;
	private double angleTolerance;
	private double maxRadius;
	private boolean sameScale;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int[][] getVm() {
		return vm;
	}

	public void setVm(int[][] vm) {
		this.vm = vm;
	}

	public StarTriangle[] getSt1() {
		return st1;
	}

	public void setSt1(StarTriangle[] st1) {
		this.st1 = st1;
	}

	public StarTriangle[] getSt2() {
		return st2;
	}

	public void setSt2(StarTriangle[] st2) {
		this.st2 = st2;
	}

	/**
	 * Handed over by the runner; the vote count compares the side ratios within maxRadius only.
	 */
	public void setAngleTolerance(double angleTolerance) {
		this.angleTolerance = angleTolerance;
	}

	public double getMaxRadius() {
		return maxRadius;
	}

	public void setMaxRadius(double maxRadius) {
		this.maxRadius = maxRadius;
	}

	public boolean isSameScale() {
		return sameScale;
	}

	public void setSameScale(boolean sameScale) {
		this.sameScale = sameScale;
	}
}
