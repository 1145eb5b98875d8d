/*
 * Inverts the Bild returned by BildFactory.createBild for the input. It splits the rows into up to
 * numCPUs bands, starts one InverterThread per band on that image and waits for all of them. It
 * then recomputes the statistics before getResult is used.
 */
package de.alvatec.bild;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

public class InverterThreadRunner extends ThreadRunnerBase
{
    private Bild result;
    
    
    public InverterThreadRunner(Bild theBild, ProgressHandler ph)
    {
        int step;
        
        
        // round up so the last thread also covers the remaining lines
        step = (theBild.getLen() + numCPUs - 1) / numCPUs;
        // Example: 10 rows on 4 CPUs give step 3, so the bands are 0-3, 3-6, 6-9 and 9-10.
        int startLine = 0;
        if (ph != null)
        {
            // One sub-step per row, counted by the threads, plus one counted after calcStats
            // below.
            ph.setNumSubSteps(theBild.getLen() + 1);
        }
        result = BildFactory.createBild(theBild);
        for (int i = 0; i < numCPUs; i++)
        {
            // With fewer rows than CPUs, later slots get no thread; 2 rows on 4 CPUs give step 1
            // and only two threads.
            if (startLine < theBild.getLen())
            {

                int endLine = startLine + step;
                if (endLine > theBild.getLen())
                {
                    endLine = theBild.getLen();
                }
                InverterThreadParamContainer paramCont = new InverterThreadParamContainer();
                paramCont.setStartLine(startLine);
                paramCont.setEndLine(endLine);
                paramCont.setBild(result);
                paramCont.setProgressHandler(ph);
                threadArray[i] = new InverterThread(paramCont);
                SLogger.log("Ystart=" + startLine + ", Yend=" + endLine);
                startLine = endLine;
                threadCount++;
                threadArray[i].start();
            }
        }
        // Statistics may only be computed after every thread has written its rows.
        waitTilFinished();
        result.calcStats();
        if (ph != null )
        {
            ph.countSubStep();
        }

    }

    /**
     * @return the result
    */
    public Bild getResult()
    {
        return result;
    }

}
