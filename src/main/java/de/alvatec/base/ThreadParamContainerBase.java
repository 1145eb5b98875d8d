package de.alvatec.base;

/**
 * This base class is inherited by the specific thread
 * param containers.
 */
public class ThreadParamContainerBase
{
	/**
	 * Holds no state; subclasses add the parameters for one thread.
	 */
	public ThreadParamContainerBase()
	{
	}
}
