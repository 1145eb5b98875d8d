/*
 * Carries one worker's share of a channel multiplication: the row range, the source and target
 * images, and the three factors that ChnlMultThread reads in its constructor and in work().
 */
package de.alvatec.chnlmult;

import de.alvatec.base.ThreadParamContainerBase;
import de.alvatec.bild.Bild;

/**
 * Klasse, die Parameter fuer den
 * <code>ChnlMultThread</code> transportiert.
 */

public class ChnlMultThreadParamContainer extends ThreadParamContainerBase
{
	/**
	 * First row processed; endLine is exclusive, because ChnlMultThread loops while i < endLine.
	 */
	private int startLine;
	private int endLine;
	private Bild bild;
	private Bild result;

	/**
	 * Factors for samples 0, 1 and 2, in that order.
	 */
	private double fr;
	private double fg;
	private double fb;

	public int getStartLine()
	{
		return startLine;
	}
	public void setStartLine(int startLine)
	{
		this.startLine = startLine;
	}
	public int getEndLine()
	{
		return endLine;
	}
	public void setEndLine(int endLine)
	{
		this.endLine = endLine;
	}
	public Bild getBild()
	{
		return bild;
	}
	public void setBild(Bild bild)
	{
		this.bild = bild;
	}
	public Bild getResult()
	{
		return result;
	}
	public void setResult(Bild result)
	{
		this.result = result;
	}

	public double getFr()
	{
		return fr;
	}
	public void setFr(double fr)
	{
		this.fr = fr;
	}
	public double getFg()
	{
		return fg;
	}
	public void setFg(double fg)
	{
		this.fg = fg;
	}
	public double getFb()
	{
		return fb;
	}
	public void setFb(double fb)
	{
		this.fb = fb;
	}
}
