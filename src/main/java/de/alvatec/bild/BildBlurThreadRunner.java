/*
 * Blurs every channel of an image in parallel. The constructor starts one BildBlurThread per
 * sample per pixel, each with its own index but the same image, radius and result array, and then
 * calls waitTilFinished before returning.
 */
package de.alvatec.bild;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.util.SLogger;

public class BildBlurThreadRunner extends ThreadRunnerBase {
	
	public BildBlurThreadRunner(Bild bild, int[][][] resdata, int radius){
		
		BildBlurThreadParamContainer tc;
		
		threadArray = new RentebexThreadBase[bild.getSampPerPix()];
		
		int t = 0;
		try{
			for(t = 0; t < bild.getSampPerPix(); t++){
				tc = new BildBlurThreadParamContainer();
				tc.setBild(bild);
				tc.setIndex(t);
				tc.setRadius(radius);
				tc.setResdata(resdata);
				
				threadArray[t] = new BildBlurThread(tc);
				threadCount++;
				threadArray[t].start();
			}
		} catch (ArrayIndexOutOfBoundsException ae){
			SLogger.error(SLogger.ERROR, "ArrayIndexOutOfBoundsException: "+ae.getMessage());
			SLogger.error(ae);
		}
		waitTilFinished();
	}
}
