package de.alvatec.util;

public class StopWatch
{
    private long t1, t2, tt;
    private boolean running;

    public void start()
    {
        t1 = System.currentTimeMillis();
        running = true;
    }

    public void stop()
    {
        t2 = System.currentTimeMillis();
        tt = t2 - t1;
        running = false;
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
     * This is recomputed on each call, so after a new start() without stop() it gives the time
     * elapsed so far, unlike tt.
     */
    public long getIntermediate()
    {
        return running ? System.currentTimeMillis() - t1 : t2-t1;
    }
}
