/*
 * Checked exception for the match package, with the four usual constructors passing message and
 * cause to Exception.
 */
package de.alvatec.match;

public class MatchException extends Exception
{
    public MatchException()
    {
        super();
    }

    public MatchException(String message)
    {
        super(message);
    }

    public MatchException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MatchException(Throwable cause)
    {
        super(cause);
    }
}
