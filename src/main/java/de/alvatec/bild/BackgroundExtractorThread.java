package de.alvatec.bild;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.util.SLogger;

import java.util.Arrays;
import java.util.List;

/**
 * This thread will calculate a specific part of the background.
 */
public class BackgroundExtractorThread extends RentebexThreadBase
{
	protected static final int	CLOSEST_PROBE_NUM = 9;
	protected static final double	WEIGHT_CORRECTION = 5.1;

	private int[][][]	resData;
	private int			startLine;
	private int			endLine;
	private Bild		theBild;
	private List<Probe> lProbes;

	/**
	 * Fills rows startLine up to endLine (exclusive) of resData, for every sample, with background
	 * weighted from the probes.
	 */
	public BackgroundExtractorThread(BackgroundExtractorThreadParamContainer theParam)
	{
		resData = theParam.getResdata();
		startLine = theParam.getStartLine();
		endLine = theParam.getEndLine();
		theBild = theParam.getTheBild();
	}

	@Override
	public void work()
	{
		lProbes = theBild.getLProbes();
		int width = theBild.getWidth();
	 ProbeContainer[]	arContainers = new ProbeContainer[lProbes.size()];
	 // Size of the nearest-probe window that is re-sorted between full sorts, capped at the probe
	 // count.
	 int range = 14; // TODO: magic number!
	 int theRange = (range < arContainers.length) ? range : arContainers.length;
		int[] theBGVals;
	 int theCount = 0;

	 for(int i = 0; i < lProbes.size(); i++)
	 {
		 // Initially filling the container array with fake distances: 0.
		 arContainers[i] = new ProbeContainer(i, 0.0);
	 } //for
	 for(int j = startLine; j < endLine; j++)
	 {
		 int x = 0;
		 // Distances for column 0 of this row set the starting order.
		 for(int k = 0; k < arContainers.length; k++)
		 {
			 Probe theProbe = lProbes.get(arContainers[k].probeIndex);
			 arContainers[k].distance = theProbe.calcDistance(x, j);
		 } // for
		 Arrays.sort(arContainers);
		 for(x = 0; x < width; x++)
		 {
			 // Mostly only the nearest probes are re-sorted; a full sort is done periodically.
			 if(theCount < 11)
			 {
				 for(int k = 0; k < theRange; k++)
				 {
					 Probe theProbe = lProbes.get(arContainers[k].probeIndex);
					 arContainers[k].distance = theProbe.calcDistance(x, j);
				 } // for
				 // The end index is exclusive, so entries 0 to theRange - 1 are re-sorted here.
				 Arrays.sort(arContainers, 0, theRange);
			 }//if
			 else
			 {
				 for(int k = 0; k < arContainers.length; k++)
				 {
					 Probe theProbe = lProbes.get(arContainers[k].probeIndex);
					 arContainers[k].distance = theProbe.calcDistance(x, j);
				 } // for
				 Arrays.sort(arContainers);
				 theCount = 0;
			 } //else
			 theBGVals = calcBackgroundFromProbes(arContainers);
			 for(int i = 0; i < theBild.getSampPerPix(); i++)
			 {
				 // resData is shared between threads; each thread writes only its own rows.
				 resData[i][j][x] = theBGVals[i];
			 } //for
			 // theCount carries over between rows, so full sorts are not aligned to row starts.
			 theCount++;
		 } //for x
	 } // for j
		SLogger.log("extractBackground done!");
	} // method

	//----------------------------------------------------------------------------

	/**
	 * Calculate the background output value based on the distances
	 * of the nearest probes.
	 *
	 * @param thePc ProbeContainer[]
	 * @return int[]
	 */
	private int[] calcBackgroundFromProbes(ProbeContainer[] thePc)
	{
		double[]	theHelperBGVals = new double[theBild.getSampPerPix()];
		int[]		theResult = new int[theBild.getSampPerPix()];
		double		theWeightSum;
		double theWeight;

		double distSum = 0;
		double wSum = 0;
		// At most the nine nearest probes contribute.
		int range = CLOSEST_PROBE_NUM < thePc.length? CLOSEST_PROBE_NUM : thePc.length;

		for(int i = 0; i < range; i++)
		{
			 distSum = distSum + thePc[i].distance;
		} // for
		for(int i = 0; i < range; i++)
		{
		 Probe theProbe = lProbes.get(thePc[i].probeIndex);
			// The numerator is common to all probes and cancels when dividing by wSum, so only
			// 1/(d + 5.1) sets the mix. For distances 0 and 10 the weights are about 2.18 and
			// 0.74. WEIGHT_CORRECTION keeps d = 0 finite.
			theWeight = (distSum + 1.1) / (thePc[i].distance + WEIGHT_CORRECTION);
			wSum += theWeight;
			for(int j = 0; j < theBild.getSampPerPix(); j++)
			{
				 theHelperBGVals[j] += theProbe.getData()[j] * theWeight;
			} //for j
		} //for i
		for(int i = 0; i < theBild.getSampPerPix(); i++)
		{
			theWeightSum = theHelperBGVals[i];
			theResult[i] = (int) Math.round(theWeightSum / wSum);
		} //for i
		return theResult;
	} // calcBackgroundFromProbes
}
