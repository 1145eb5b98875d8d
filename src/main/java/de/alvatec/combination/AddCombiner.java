/*
 * Combines one pixel's values from several images into their sum, skipping values of zero or below
 * when ignoreZero is set.
 */
package de.alvatec.combination;

/**
 * Adds pixel from different images.<br>
 *
 */
public class AddCombiner extends CombinationBase
{

	public AddCombiner()
	{
		super("Add",false);
	}
	
	
	public int calcClip(int[] bildArray)
	{
		int summe=0;
		for (int b : bildArray)
		{
			if (!ignoreZero || b>0)
			summe+=b;
		}

		good++;
		return summe;
	}

}
