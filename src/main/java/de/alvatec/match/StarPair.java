package de.alvatec.match;

/**
 * Class to hold a pair of stars
 */
public class StarPair
{
    /**
     * These are public fields. After the no-arg constructor both stay null.
     */
    public Star s1;
    public Star s2;

    public StarPair()
    {
        super();
    }

    public StarPair(Star s1, Star s2)
    {
        this();
        this.s1 = s1;
        this.s2 = s2;
    }
}
