/*
 * Scales every sample in a band of image rows by a per-channel factor and writes the rounded,
 * clipped value into the result image. Each thread takes its row range and images from a
 * ChnlMultThreadParamContainer, so threads given disjoint ranges write disjoint rows.
 */
package de.alvatec.chnlmult;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.util.SLogger;

public class ChnlMultThread extends RentebexThreadBase {
	private int[][][] result;
	private int[][][] bild;
	private double[] faktoren;
	private double maxval;

	ChnlMultThreadParamContainer paramCont;

	public ChnlMultThread(ChnlMultThreadParamContainer pc) {
		finished = false;
		paramCont = pc;

		result = pc.getResult().getData();
		bild = pc.getBild().getData();

		faktoren = new double[3];
		faktoren[0] = pc.getFr();
		faktoren[1] = pc.getFg();
		faktoren[2] = pc.getFb();

		// The upper clip is 65535 for 16-bit results and 255 otherwise; for example, 200 × 1.5 =
		// 300 is stored as 255.
		maxval = pc.getResult().getBitsPerSamp() == 16 ? 65536 - 1.0 : 256 - 1.0;
	}

	public void work()
	{
		double newVal;

		SLogger.log("ChnlMultThread running...");
		int startline = paramCont.getStartLine();
		int endline = paramCont.getEndLine();
		SLogger.log("startline=" + startline + " endline=" + endline);

		int sampPerPixel = paramCont.getResult().getSampPerPix();
		int xlen = paramCont.getResult().getWidth();

		for ( int i = startline; i < endline; i++ )
		{
			for ( int j = 0; j < xlen; j++ )
			{
				// Sample s uses faktoren[s], so sampPerPix must not exceed three; a mono image
				// uses only the red factor.
				for ( int s = 0; s < sampPerPixel; s++ )
				{
					newVal = bild[s][i][j] * faktoren[s];

					if ( newVal > maxval )
						newVal = maxval;

					result[s][i][j] = (int) Math
							.round(newVal);
				}
			}
		}

		SLogger.log("ChnlMultThread finished.");
	}
}
