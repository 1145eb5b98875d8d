/*
 * Splits the image rows into bands and starts one HPRThread per band, up to the inherited CPU
 * count, then logs the elapsed time once waitTilFinished returns.
 */
package de.alvatec.hpr;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.bild.Bild;
import de.alvatec.util.SLogger;
import de.alvatec.util.StopWatch;

public class HPRThreadRunner extends ThreadRunnerBase
{
	public HPRThreadRunner(Bild theBild)
	{
		StopWatch sw = new StopWatch();
		sw.start();
		
		theBild.initTheStars();
		
		// Band height is ceil((len-1)/numCPUs), and each band ends on the row where the next one
		// starts. For example, len 10 with 4 CPUs gives the bands 0-3, 3-6, 6-9 and 9-9.
		int xamp = (theBild.getLen()-1 + numCPUs-1)/numCPUs;
		int ystart = 0;
		int ydelta = 0;

		for (int idx = 0; idx < numCPUs; idx++)
		{
		    if (ystart < theBild.getLen())
		    {
		        ydelta = xamp;
		        if (ystart + ydelta > theBild.getLen() - 1)
		            ydelta = theBild.getLen()-1 - ystart;
		        
		        HPRThreadParamContainer paramCont = new HPRThreadParamContainer();
		        paramCont.setStartLine(ystart);
		        paramCont.setEndLine(ystart+ydelta);
		        paramCont.setTheBild(theBild);
		        
		        threadArray[idx] = new HPRThread(paramCont);
		        
		        SLogger.debug("Ystart="+ystart+", Yend="+(ystart+ydelta));
		        
		        ystart += ydelta;
		        threadCount++;
		        threadArray[idx].start();
		    } 
		}
		
		waitTilFinished();
		
		sw.stop();
		
		SLogger.log("elapsed time = "+sw.getTt());
	}
}
