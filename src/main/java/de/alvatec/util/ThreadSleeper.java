package de.alvatec.util;

public class ThreadSleeper 
{
	public static void sleep(long millis)
	{
		try 
		{
			// An interrupt ends the sleep early and the thread's interrupt flag is set again
			// for the caller.
			Thread.sleep(millis);
		} catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}
}
