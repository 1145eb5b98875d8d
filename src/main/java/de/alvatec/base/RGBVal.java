/*
 * Stores red, green and blue at indexes 0, 1 and 2 of a public array that the getters and setters
 * read and write.
 */
package de.alvatec.base;

public class RGBVal
{
	public int[]	rgbData	= new int[3];

	public RGBVal()
	{}

	public RGBVal(int r, int g, int b)
	{
		rgbData[0] = r;
		rgbData[1] = g;
		rgbData[2] = b;
	}

	/**
	 * Luminance of this RGB value.
	 *
	 */
	public int getLum()
	{
		int theResult;

		// Integer division truncates, so (10, 10, 11) gives 31 / 3 = 10.
		theResult = (rgbData[0] + rgbData[1] + rgbData[2]) / 3;
		return theResult;
	}

	// Getter / Setter
	public int getR()
	{
		return rgbData[0];
	}

	public int getG()
	{
		return rgbData[1];
	}

	public int getB()
	{
		return rgbData[2];
	}

	public void setR(int i)
	{
		rgbData[0] = i;
	}

	public void setG(int i)
	{
		rgbData[1] = i;
	}

	public void setB(int i)
	{
		rgbData[2] = i;
	}
}
