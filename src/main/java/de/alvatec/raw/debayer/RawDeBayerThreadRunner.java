package de.alvatec.raw.debayer;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

/**
 * Splits the frame into row bands like FitsRawDeBayerThreadRunner, but for RawDebayerThread, which
 * receives no layout flags.
 */
public class RawDeBayerThreadRunner extends ThreadRunnerBase
{
  
  /**
   * Function to deBayer in multi-thread mode. After threads are finished internal calculated result and stats are available at result object.
   * 
   * @param theBild the bayered bild
   * @param result Output RGB-bild
   * @param progressHandler optional progress handler, may be null
   */
  public RawDeBayerThreadRunner(Bild theBild, Bild result, ProgressHandler progressHandler)
  {
    int YstartPos = 0;
    // Each band gets len/numCPUs rows and the last band takes the remainder. With fewer rows than
    // CPUs, only the last thread gets rows.
    int YstepWidth = theBild.getLen()/numCPUs;
    int Yend = 0;
    
    if (progressHandler != null)
    {
      // The substep count is one per row plus one for the final statistics step.
      progressHandler.setNumSubSteps(theBild.getLen()+1); //+1 for image statistics
    }
    
    for (int i = 0; i < numCPUs; i++)
    {
      if (YstartPos < theBild.getLen())
      {
        Yend = YstartPos + YstepWidth;
        // the last thread also takes the remaining lines
        if (Yend > theBild.getLen() || i == numCPUs - 1)
        {
          Yend = theBild.getLen();
        }
        
        // init parameter container
        RawDebayerThreadParamContainer params = new RawDebayerThreadParamContainer();
        params.setStartLine(YstartPos);
        params.setEndLine(Yend);
        params.setTheBild(theBild);
        params.setResult(result);
        params.setProgressHandler(progressHandler);
        
        // init thread object
        threadArray[i] = new RawDebayerThread(params);
        SLogger.log("Ystart=" + YstartPos + ", Yend=" + Yend);
        
        // start thread itself
        YstartPos = Yend;
        threadCount++;
        
        threadArray[i].start();
      }
    }
    
    // wait until threads are finished
    waitTilFinished();
    result.setFname("DB_" + result.getFname());
    result.getFitsHeader().removeKeyword("RENTEBEX_RAW");
    
    result.calcStats();
    
    if (progressHandler != null)
    {
      progressHandler.countSubStep();
    }
  }
}
