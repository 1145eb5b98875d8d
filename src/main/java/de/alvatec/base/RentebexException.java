/*
 * A checked exception whose constructors pass their arguments straight to Exception.
 */
package de.alvatec.base;

public class RentebexException extends Exception
{
	public RentebexException()
	{
		super();
	}

	public RentebexException(String message)
	{
		super(message);
	}

	public RentebexException(Throwable cause)
	{
		super(cause);
	}

	public RentebexException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RentebexException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
