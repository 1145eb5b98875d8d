/*
 * This checked Throwable can come from StarTriangle construction, and because it does not extend
 * Exception, no catch (Exception) block catches it.
 */
package de.alvatec.bild;

public class NoTriangleException extends Throwable
{
    public NoTriangleException()
    {
    }

    public NoTriangleException(String arg0)
    {
        super(arg0);
    }

}
