/*
 * run wraps the subclass's work with start and end logging and catches any Throwable. It keeps the
 * volatile finished flag that polling threads read.
 */
package de.alvatec.base;

import de.alvatec.util.SLogger;

public abstract class RentebexThreadBase extends Thread
{
	protected volatile boolean finished = false;

	public abstract void work();

	public boolean isFinished()
	{
		return finished;
	}

	public void setFinished(boolean theFinished)
	{
		this.finished = theFinished;
	}

	@Override
	public void run()
	{
		SLogger.log(this.getClass().getName() + " running");
		try
		{
			finished = false;
			work();
		}
		catch(Throwable t)
		{
			SLogger.error(t);
		}
		finally
		{
			// This is set in finally, so pollers see completion even when work throws.
			finished = true;
			SLogger.log(this.getClass().getName() + " finished");
		}
	}
}
