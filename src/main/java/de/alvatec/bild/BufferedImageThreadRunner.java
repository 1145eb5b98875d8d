/*
 * Allocates an RGB image of source width and length divided by zoom, splits its rows into bands
 * and starts one BufferedImageThread per band with the shared image and settings. The constructor
 * blocks in waitTilFinished, so getBufferedImage returns a fully drawn image once construction
 * ends.
 */
package de.alvatec.bild;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.util.SLogger;

import java.awt.image.BufferedImage;

public class BufferedImageThreadRunner extends ThreadRunnerBase
{
    private BufferedImage bi;

    public BufferedImageThreadRunner(Bild bild, int white, int black,
                                     double zoom)
    {

        int width = (int) (bild.getWidth() / zoom);
        int length = (int) (bild.getLen() / zoom);
        bi = new BufferedImage(width, length, BufferedImage.TYPE_INT_RGB);
        // The inherited CPU count is overridden with 1, so ystep equals length and a single thread
        // draws rows 0 to length.
        numCPUs = 1;
        int ystep = length / numCPUs;
        int startLine = 0;
        for (int i = 0; i < numCPUs; i++)
        {
            // Skips a slot once all rows are assigned, which matters only when numCPUs exceeds the
            // number of rows.
            if (startLine < length)
            {
                int endLine = startLine + ystep;
                // Clamps the last band so it never runs past the image's last row.
                if (endLine > length)
                {
                    endLine = length;
                }
                BufferedImageThreadParamContainer paramCont = new BufferedImageThreadParamContainer();
                paramCont.setStartLine(startLine);
                paramCont.setEndLine(endLine);
                paramCont.setBild(bild);
                paramCont.setBufferedImage(bi);
                paramCont.setZoom(zoom);
                paramCont.setWhite(white);
                paramCont.setBlack(black);
                threadArray[i] = new BufferedImageThread(paramCont);
                SLogger.log("Ystart=" + startLine + ", Yend=" + endLine);
                startLine = endLine;
                threadCount++;
                threadArray[i].start();
            }
        }
        // Blocks until every started thread has finished, so the image is complete before the
        // constructor returns.
        waitTilFinished();

    }

    public BufferedImage getBufferedImage()
    {
        return bi;
    }
}
