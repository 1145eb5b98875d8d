/*
 * Holds a B-V value with an RGB colour that is always rescaled so its strongest channel becomes
 * 255, plus each channel's ratio to that strongest channel. Both constructors set the channels and
 * then call standardize, which calls calcFactors, so the colour and its factors stay in step. The
 * second constructor builds an in-between entry by linear interpolation between two known entries.
 * The setters change one field only and do not rescale or recompute the factors.
 */
package de.alvatec.base;

public class ColorIndex
{
	private double bv;
	private int red;
	private int green;
	private int blue;
	private double redFactor;
	private double greenFactor;
	private double blueFactor;

	public ColorIndex(double theBV, int theR, int theG, int theB)
	{
		bv = theBV;
		red = theR;
		green = theG;
		blue = theB;
		standardize();
	}

	/**
	 * Each channel is interpolated on bv between the two bounding entries and rounded before
	 * standardizing, so the result still peaks at 255.
	 */
	public ColorIndex(double theBV, ColorIndex theLowerIndex, ColorIndex theUpperIndex)
	{
		bv = theBV;
		red =
			(int)Math.round(linInterpol(bv, theLowerIndex.bv, theUpperIndex.bv, theLowerIndex.red, theUpperIndex.red));
		green =
			(int)Math.round(
				linInterpol(bv, theLowerIndex.bv, theUpperIndex.bv, theLowerIndex.green, theUpperIndex.green)
			);
		blue = (int)Math.round(linInterpol(bv, theLowerIndex.bv, theUpperIndex.bv, theLowerIndex.blue, theUpperIndex.blue));
		standardize();
	}

	/**
	* Standardizes the color index so the highest color value is 255
	*
	*/
	public void standardize()
	{
		double theLimit = 255;
		double theMax;
		double theFactor;

		// The three ifs can match together on ties, but they then pick equal values. For example,
		// (200, 100, 50) gives a factor of 1.275 and becomes (255, 128, 64). If all channels are
		// 0, the factor is infinite, 0 times infinity is NaN, and Math.round gives 0, so the
		// channels stay 0.
		theMax = 1;
		if((red >= green) && (red >= blue))
		{ 
			theMax = red;}
		if((green >= red) && (green >= blue))
		{ 
			theMax = green;}
		if((blue >= red) && (blue >= green))
		{ 
			theMax = blue;}
		theFactor = theLimit / theMax;
		red = (int)Math.round(red * theFactor);
		green = (int)Math.round(green * theFactor);
		blue = (int)Math.round(blue * theFactor);
		calcFactors();
	}

	/**
	 * Straight-line interpolation through (x0, y0) and (x1, y1). For example, x=0.25 between x0=0
	 * and x1=1 with y0=100 and y1=200 gives 125.
	 */
	private double linInterpol(double x, double x0, double x1, double y0, double y1)
	{
		double factor;
		double result;

		factor = (y1 - y0) / (x1 - x0);
		result = y0 + factor * (x - x0);
		return result;
	}

	private void calcFactors()
	{
		double r = red;
		double g = green;
		double b = blue;

		// On ties a later branch overwrites an earlier one with the same ratios. For (255, 128,
		// 64) the factors are 1, about 0.502 and about 0.251.
		if((red >= green) && (red >= blue))
		{ 
			redFactor = 1;
			greenFactor = g / r;
			blueFactor = b / r;
		} // if
		if((green >= red) && (green >= blue))
		{ 
			redFactor = r / g;
			greenFactor = 1;
			blueFactor = b / g;
		} // if
		if((blue >= red) && (blue >= green))
		{ 
			redFactor = r / b;
			greenFactor = g / b;
			blueFactor = 1;
		} // if
	}//calcFactors method

	public double getColorIndex()
	{
		return bv;
	}

	public void setColorIndex(double color)
	{
		this.bv = color;
	}

	public int getRed()
	{
		return red;
	}

	public void setRed(int red)
	{
		this.red = red;
	}

	public int getGreen()
	{
		return green;
	}

	public void setGreen(int green)
	{
		this.green = green;
	}

	public int getBlue()
	{
		return blue;
	}

	public void setBlue(int blue)
	{
		this.blue = blue;
	}

	public double getBv()
	{
		return bv;
	}

	public double getRedFactor()
	{
		return redFactor;
	}

	public double getGreenFactor()
	{
		return greenFactor;
	}

	public double getBlueFactor()
	{
		return blueFactor;
	}
}
