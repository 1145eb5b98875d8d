/*
 * Runners start worker threads into threadArray, counting them in threadCount, then call
 * waitTilFinished to block until every started worker reports finished.
 */
package de.alvatec.base;

import de.alvatec.util.RegParams;

/**
 * This base class is inherited by the specific thread runners
 * for each functionality.
 */
public class ThreadRunnerBase
{
	protected static final int SLEEPTIME = 100;		// milliseconds sleeptime

	protected int		numCPUs		= RegParams.instance().getNumCPUs();
	protected boolean	finished	= false;
	protected int		threadCount	= 0;

	/**
	 * Field initializers run in order, so numCPUs is set before this array is sized.
	 */
	protected RentebexThreadBase[]	threadArray	= new RentebexThreadBase[numCPUs];

	//----------------------------------------------------------------------------

	protected ThreadRunnerBase()
	{}

	//----------------------------------------------------------------------------

	protected void waitTilFinished()
	{
		boolean theF;

		do
		{
			sleep(SLEEPTIME);
			theF = true;
			// Only the first threadCount slots are checked. With no threads started, the loop ends
			// after a single sleep.
			for(int i = 0; i < threadCount; i++)
			{
				theF &= threadArray[i].isFinished();
			} // for
			finished = theF;
		}
		while(finished == false);
	} // method

	//----------------------------------------------------------------------------

	protected void sleep(int theMilliseconds)
	{
		try
		{
			Thread.sleep(theMilliseconds);
		} // try
		catch(Exception theE)
		{}
	} // method
}
