/*
 * Extends Throwable directly, so catch blocks for Exception do not catch it.
 */
package de.alvatec.match;

public class NoTriangleException extends Throwable
{
    public NoTriangleException()
    {
        super();
    }

    public NoTriangleException(String message)
    {
        super(message);
    }
}
