package de.alvatec.hpr;

import de.alvatec.base.ThreadParamContainerBase;
import de.alvatec.bild.Bild;

/**
 * Carries the per-thread arguments for HPRThread: the row band (startLine and endLine, both
 * included) and the image that all threads of one run work on.
 */
public class HPRThreadParamContainer extends ThreadParamContainerBase
{
	private int startLine;
	private int endLine;
	private Bild theBild;

	public HPRThreadParamContainer()
	{
		super();
	}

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

	public Bild getTheBild()
	{
		return theBild;
	}

	public void setTheBild(Bild theBild)
	{
		this.theBild = theBild;
	}
}
