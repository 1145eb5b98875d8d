package de.alvatec.bild;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.util.SLogger;

public class BackgroundExtractorThreadRunner extends ThreadRunnerBase
{
	public BackgroundExtractorThreadRunner(Bild theBild, int[][][] theBackground)
	{
		int theMax;
		// Example: 1003 lines on 4 CPUs gives 250 lines each, and the last thread takes 253.
		int	theL = theBild.getLen() / numCPUs;	// The image will be divided into chunks which will be
								// assigned to threads based on number of CPU's.

		theMax = 0;
		for(int i = 0; i < numCPUs; i++)
		{
		 // With fewer lines than CPUs theL is 0, so earlier threads get empty ranges and the last
		 // one takes all lines.
		 if (theMax < theBild.getLen())
		 {
			 int thePos1 = theMax;
			 int thePos2 = thePos1 + theL;
			 // The last thread also takes the remaining lines.
			 if (thePos2 > theBild.getLen() || i == numCPUs - 1)
			 {
				 thePos2 = theBild.getLen();
			 }
			 BackgroundExtractorThreadParamContainer theContainer = new BackgroundExtractorThreadParamContainer();
			 theContainer.setResdata(theBackground);
			 theContainer.setStartLine(thePos1);
			 theContainer.setEndLine(thePos2);
			 theContainer.setTheBild(theBild);
			 threadArray[i] = new BackgroundExtractorThread(theContainer);
			 SLogger.log("Ystart=" + thePos1 + ", Yend=" + thePos2);
			 theMax = thePos2;
			 threadCount++;
			 threadArray[i].start();
		 }
		} // for
		// The constructor blocks until every thread is done, so theBackground is complete when it
		// returns.
		waitTilFinished();
	} // BackgroundExtractorThreadRunner
}
