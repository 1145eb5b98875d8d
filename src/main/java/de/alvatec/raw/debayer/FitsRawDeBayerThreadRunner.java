package de.alvatec.raw.debayer;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

/**
 * 
 * This Class conducts a deBayering using multiple threads and saves it to a result RGBBild.
 * 
 *
 */
public class FitsRawDeBayerThreadRunner extends ThreadRunnerBase
{
  
  /**
   * Function to deBayer in multi-thread mode. After threads are finished internal calculated result and stats are available at result object.
   * 
   * @param theBild the bayered (BW)-bild
   * @param result Output RGB-bild
   * @param firstRowRed Is true, if it's a RGGB-bayer.
   * @param firstPixGreen Is true, if pixel start with green
   * @param progressHandler optional progress handler, may be null
   */
  public FitsRawDeBayerThreadRunner(Bild theBild, Bild result, boolean firstRowRed, boolean firstPixGreen, ProgressHandler progressHandler)
  {
    // Rows are split into numCPUs bands of len/numCPUs rows each. For example, 1003 rows on 4 CPUs
    // give 250, 250, 250 and 253.
    int YstartPos = 0;
    int YstepWidth = theBild.getLen()/numCPUs;
    int Yend = 0;
    
    if (progressHandler != null)
    {
      // Each thread counts one substep per row, and one more is counted here after calcStats.
      progressHandler.setNumSubSteps(theBild.getLen()+1); //+1 for image statistics
    }
    
    for (int i = 0; i < numCPUs; i++)
    {
      // When len is below numCPUs the step is 0, so every thread but the last gets an empty band
      // and the last does all rows. With len 0 no thread starts.
      if (YstartPos < theBild.getLen())
      {
        Yend = YstartPos + YstepWidth;
        // the last thread also takes the remaining lines
        if (Yend > theBild.getLen() || i == numCPUs - 1)
        {
          Yend = theBild.getLen();
        }
        
        // init parameter container
        FitsRawDebayerThreadParamContainer params = new FitsRawDebayerThreadParamContainer();
        params.setStartLine(YstartPos);
        params.setEndLine(Yend);
        params.setTheBild(theBild);
        params.setResult(result);
        params.setFirstRowRed(firstRowRed);
        params.setFirstPixGreen(firstPixGreen);
        params.setProgressHandler(progressHandler);
        
        // init thread object
        threadArray[i] = new FitsRawDebayerThread(params);
        SLogger.log("Ystart=" + YstartPos + ", Yend=" + Yend);
        
        // start thread itself
        YstartPos = Yend;
        threadCount++;
        
        threadArray[i].start();
      }
    }
    
    // wait until threads are finished
    waitTilFinished();
    
    // Runs only after every band is written, because the statistics need all rows.
    result.setFname("DB_" + result.getFname());
    result.calcStats();
    
    if (progressHandler != null)
    {
      progressHandler.countSubStep();
    }
  }
}
