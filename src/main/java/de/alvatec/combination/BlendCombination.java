/*
 * Combines one pixel's values from several images into a weighted mean, where weight[p] belongs to
 * the p-th image; with ignoreZero, values of zero or below are left out and their weights taken
 * off the divisor.
 */
package de.alvatec.combination;

/**
 * Weighted average.<br>
 *
 */
public class BlendCombination extends CombinationBase {
	
	private final double[] weight;
	private final double sumWeight;
	
	/**
	 * @param ignoreZero
	 * @param w array of weights
	 */
	public BlendCombination(boolean ignoreZero, double[] w)
	{
		super("Blend",ignoreZero);
		weight=w;
		sumWeight=calcSumWeight();
		fnamePrefix="Blended";
	}
	
	public int calcClip(int[] bildArray)
	{

		double result=0;
		double sW=sumWeight;
		int x=bildArray.length;
		for (int p=0;p<x;p++)
		{
			double pixValue=(double)bildArray[p];
			if (ignoreZero && pixValue<=0)
				sW-=weight[p];
			else {
				pixValue=pixValue*weight[p];
				result=result+pixValue;
			}

		}
		// For values [10,0,30] and weights [1,1,2] with ignoreZero: (10+60)/3 = 23.33, truncated
		// to 23.
		result=result/sW;
		good++;
		return (int)result;
	}
	
	protected double calcSumWeight()
	{
		double temp=0.0;
		if (weight!=null)
		for (double w : weight)
			temp+=w;
		return temp;
	}

}
