package de.alvatec.util;

public class ThreadSleeper 
{
	public static void sleep(long millis)
	{
		try 
		{
			// An interrupt ends the sleep early and is swallowed, leaving the thread's interrupt
			// flag cleared.
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}
}
