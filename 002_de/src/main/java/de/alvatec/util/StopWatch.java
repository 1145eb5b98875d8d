package de.alvatec.util;

public class StopWatch
{
    private long t1, t2, tt;

    public void start()
    {
        t1 = System.currentTimeMillis();
    }

    public void stop()
    {
        t2 = System.currentTimeMillis();
        tt = t2 - t1;
    }

    public long getT1()
    {
        return t1;
    }

    public long getT2()
    {
        return t2;
    }

    public long getTt()
    {
        return tt;
    }
    
    /**
     * This is recomputed on each call, so after a new start() without stop() it uses the old t2,
     * unlike tt.
     */
    public long getIntermediate()
    {
        return t2-t1;
    }
}
