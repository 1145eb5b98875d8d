package de.alvatec.bild;

/**
 * This class represents a simple background vector, consisting
 * of one value per sample.
 */
public class Background
{
	private int[] samples;



	/**
	 * Copies the array, so later changes by the caller do not reach this object.
	 */
	public Background(int[] theSamples)
	{
		samples = new int[theSamples.length];
		for (int i=0; i< theSamples.length; i++)
			samples[i] = theSamples[i];
	}


	/**
	 * Calculate the difference between background theBG1 and
	 * theBG2, sample by sample.
	 *
	 * @param theBG1 Background
	 * @param theBG2 Background
	 * @return Background
	 */
	public static Background calcOffset(Background theBG1, Background theBG2)
	{
		// The length comes from theBG1, so theBG2 needs at least as many samples. For example,
		// [100, 80] minus [90, 85] is [10, -5].
		int[] theResultSamples = new int[theBG1.samples.length];

		for (int i=0; i<theResultSamples.length; i++)
			theResultSamples[i] = theBG1.samples[i] - theBG2.samples[i];
		return new Background(theResultSamples);
	}

	//----------------------------------------------------------------------------

	/**
	 * Change the sign of the Background vector.
	 *
	 */
	public void negate()
	{
		// Changes this object in place.
		for (int i=0; i<samples.length;i++)
		{
			samples[i] = - samples[i];
		} // for
	} // negate

	//----------------------------------------------------------------------------


	public double getBrightness()
	{
		double theResult = 0;

		for (int i=0; i< samples.length; i++)
			theResult += samples[i];
		// Mean of the samples; an empty array gives NaN.
		return (theResult / samples.length);
	}

	//----------------------------------------------------------------------------

	@Override
	public String toString()
	{
		String theResult = "";

		for (int i=0; i<samples.length; i++)
			theResult += "[" + samples[i] + "]";
		return theResult;
	}

	//----------------------------------------------------------------------------

	public double[] getSamplesAsDoubles()
	{
		double[] theResult = new double[samples.length];

		for (int i=0; i<samples.length; i++)
		{
			theResult[i] = samples[i];
		}
		return theResult;
	} // getSamplesAsDoubles

	//----------------------------------------------------------------------------

	public int[] getSamples()
	{
		// Returns the internal array, so changes by the caller alter this background.
		return samples;
	}

	public void setSamples(int[] samples)
	{
		// Stores the array itself, unlike the constructor.
		this.samples = samples;
	}
}
