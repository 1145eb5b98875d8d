/*
 * Holds a pixel position and a brightness, with distance tests that decide whether a point lies
 * inside a probe marker drawn at that position.
 */
package de.alvatec.base;

import java.awt.Dimension;

public class ProbeBase
{
	public static final int	PROBE_DRAW_SIZE	= 5;

	protected int x;
	protected int y;
	protected double brightness;

	public ProbeBase()
	{}

	public ProbeBase(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public double calcDistance(int thePosX, int thePosY)
	{
		double theResult;

		// Euclidean distance. The cast makes each product double arithmetic, so large offsets
		// cannot overflow int. An offset of (3, 4) gives 5.
		theResult = Math.sqrt(((double)(x - thePosX) * (x - thePosX)) + (double)(y - thePosY) * (y - thePosY));
		return theResult;
	}

	//----------------------------------------------------------------------------

	public boolean isCoordWithinProbeSize(int theX, int theY, double theScaleFactor)
	{
		boolean theResult = false;

		// The radius is inclusive and scales with the display, so a scale of 2 accepts points up
		// to 10 pixels away.
		if(calcDistance(theX, theY) <= (PROBE_DRAW_SIZE * theScaleFactor))
			theResult = true;
		return theResult;
	}

	//----------------------------------------------------------------------------

	public Dimension getPos()
	{
		return new Dimension(x, y);
	}

	//----------------------------------------------------------------------------

	public boolean isSamePos(ProbeBase theProbe)
	{
		boolean theResult = false;

		// Only the coordinates are compared; brightness is ignored.
		if((theProbe.x == x) && (theProbe.y == y))
			theResult = true;
		return theResult;
	}

	// -------------
	// - GETTERS -
	// -------------

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public double getBrightness()
	{
		return brightness;
	}

	public void setBrightness(double brightness)
	{
		this.brightness = brightness;
	}
}
