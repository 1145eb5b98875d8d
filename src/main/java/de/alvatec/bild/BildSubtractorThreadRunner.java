package de.alvatec.bild;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.util.SLogger;

/**
 * Holt den Bildsubtor Multithreaded ran
 * 
 *
 */
public class BildSubtractorThreadRunner extends ThreadRunnerBase{

	
	/**
	 * 
	 * Eigentliche Durchführung der Subtraktion a=b-c mit a,b,c = {@link Bild}
	 * <br>
	 * Beispiel a = b - c oder a=16-8
	 * 
	 * @param b entspricht 16
	 * @param c entspricht 8
	 * @param result 
	 */
	public BildSubtractorThreadRunner(Bild b, Bild c, Bild result){
		
		int aufmass;
		
		// Lines per thread use integer division. For 10 lines on 4 CPUs the ranges are 0-2, 2-4,
		// 4-6, and the last thread takes 6-10.
		aufmass = b.getLen() / numCPUs;
		int ystart = 0;
		
		for(int t=0; t < numCPUs; t++){
			// With fewer lines than CPUs, aufmass is 0. For 3 lines on 4 CPUs, threads 0 to 2 get
			// empty ranges and thread 3 does lines 0-3.
			if(ystart < b.getLen() ){
				int yend = ystart + aufmass;
				
				if(yend > b.getLen())
					yend = b.getLen();
				
				// the last thread also takes the remaining lines
				if(t == numCPUs - 1)
					yend = b.getLen();
				
				BildSubtractorThreadParamContainer tc = new BildSubtractorThreadParamContainer();
					
				tc.setStartLine(ystart);
				tc.setEndLine(yend);
				tc.setBild1(b);
				tc.setBild2(c);
				tc.setResult(result);			
					
				threadArray[t] = new BildSubtractorThread(tc);					
					
				SLogger.log("Ystart="+ystart + ", Yend="+yend);
					
				ystart = yend;
				threadCount++;
				threadArray[t].start();
			}				
		}
		waitTilFinished();
	}
}
