/*
 * Checked exception for a dimension problem; its four constructors pass message and cause
 * unchanged to Exception.
 */
package de.alvatec.bild;

public class IllegalDimensionException extends Exception
{

    public IllegalDimensionException()
    {
        super();
    }

    public IllegalDimensionException(String message)
    {
        super(message);
    }

    public IllegalDimensionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IllegalDimensionException(Throwable cause)
    {
        super(cause);
    }

}
