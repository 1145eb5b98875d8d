/*
 * Inverts in place the rows startLine up to endLine of the Bild held in the parameter container,
 * replacing each sample with the bit-depth maximum minus its value. It reports one progress
 * sub-step per finished row. InverterThreadRunner gives each thread a disjoint row range of the
 * same image, so the threads never write the same sample.
 */
package de.alvatec.bild;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

public class InverterThread extends RentebexThreadBase
{
    private InverterThreadParamContainer paramCont;
    private Bild theBild;
    private ProgressHandler ph;
    
    public InverterThread(InverterThreadParamContainer paramCont)
    {
        theBild = paramCont.getBild();
        ph = paramCont.getProgressHandler();
        this.paramCont = paramCont;
    }

    @Override
    public void work()
    {
        SLogger.log("InverterThread running");
        int startLine = paramCont.getStartLine();
        int endLine = paramCont.getEndLine();
        
        SLogger.log("startline="+startLine+" endline="+endLine);
        
        int samplesPerPix = theBild.getSampPerPix();
        int bitsPerSamp = theBild.getBitsPerSamp();
        int max;
        switch (bitsPerSamp)
        {
            case 8 :
                max = Bild.PIX_MAX_VAL_8_BIT;
                break;
            case 16 :
                max = Bild.PIX_MAX_VAL_16_BIT;
                break;
            // Any depth other than 8 or 16 falls back to the 16-bit maximum after the warning.
            default:
                SLogger.warn("InverterThread: Warning unexpected samplesPerPix: "+bitsPerSamp);
                max = Bild.PIX_MAX_VAL_16_BIT;
        }
        int width = theBild.getWidth();
        for (int y = startLine; y < endLine; y++)
        {
            for(int x = 0; x < width; x++)
            {
                for(int sample = 0; sample < samplesPerPix; sample++)
                {
                    // Example: an 8-bit sample of 30 becomes 255 - 30 = 225.
                    theBild.data[sample][y][x] = max - theBild.data[sample][y][x]; 
                    // A sample above the chosen maximum would come out negative; it is clamped to
                    // 0.
                    if (theBild.data[sample][y][x] < 0)
                    {
                        theBild.data[sample][y][x] = 0;
                    }
                }
            }
            // The progress handler is optional; with null, no progress is reported.
            if (ph != null )
            {
                ph.countSubStep();
            }
        }
    }
}
