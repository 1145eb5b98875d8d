/*
 * Checked exception for an unsupported image type; its four constructors forward message and cause
 * to Exception, and the fixed serialVersionUID keeps its serialized form stable.
 */
package de.alvatec.bild;

public class IllegalImageTypeException extends Exception
{

    private static final long serialVersionUID = 7558845012308333386L;

    public IllegalImageTypeException()
    {
        super();
    }

    public IllegalImageTypeException(String message)
    {
        super(message);
    }

    public IllegalImageTypeException(Throwable cause)
    {
        super(cause);
    }

    public IllegalImageTypeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
