package de.alvatec.handler;

/**
 * Implemented by handlers whose running operation can be cancelled through stop().
 */
public interface StopableHandler {

	/**
     * Stops the running operation in handler
	 */
	public void stop();
	
}
