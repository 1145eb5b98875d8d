/*
 * Scans rows for pixels brighter than twice the mean brightness of their up to eight neighbours.
 * Each such pixel is replaced with the rounded per-sample mean of those neighbours, and every
 * replacement is counted.
 */
package de.alvatec.hpr;

import de.alvatec.bild.Bild;

public class HotPixelRemover
{
    private Bild theBild;
    
    /**
     * Counts the pixels this instance replaced; only setRemovedPixels resets it.
     */
    private int removedPixels;
    
    public HotPixelRemover(Bild theBild)
    {
        super();
        this.theBild = theBild;
        
        this.removedPixels = 0;
    }

    public void removeHotPixels(int startLine, int endLine)
    {
        int w = theBild.getWidth();
        
        // Both the startLine row and the endLine row are processed.
        for (int y = startLine; y <= endLine; y++)
        {
            for (int x = 0; x < w; x++)
            {
                handlePixel(y, x);
            }
        }
    }

    // Replaces a pixel brighter than twice its neighbours' mean with their average
    private void handlePixel(int y, int x)
    {
        // The 3x3 window is clamped at the image borders, so a corner pixel has 3 neighbours, an
        // edge pixel 5 and an interior pixel 8.
        int startY = 0;
        int endY = 0;
        int startX = 0;
        int endX = 0;
        
        if (y > 0)
            startY = y-1;
        else
            startY = y;

        if (y < theBild.getLen()-1)
            endY = y+1;
        else
            endY = y;
        
        if (x > 0)
            startX = x-1;
        else
            startX = x;
        
        if (x < theBild.getWidth()-1)
            endX = x+1;
        else
            endX = x;
        
        double pixelbri = theBild.calcBrightnes(x, y);
        
        double avgbri = 0;
        int divisor = 0;
        
        for (int by = startY; by <= endY; by++)
        {
            for (int bx = startX; bx <= endX; bx++)
            {
                if (by != y || bx != x)
                {
                    avgbri += theBild.calcBrightnes(bx, by);
                
                    divisor++;
                }
            }
        }
        
        // The threshold is twice the neighbour mean: a mean of 10 gives 20, so brightness 25 is
        // replaced and exactly 20 is not. A 1x1 image divides 0 by 0 and gets NaN, so nothing is
        // replaced.
        avgbri = avgbri/divisor*2;
        
        if (pixelbri > avgbri)
        {
            int[] avgDataValues = new int[theBild.getSampPerPix()];
            int[] dataValues = new int[theBild.getSampPerPix()];
                    
            // divisor is recounted for the sample pass and ends equal to the first count.
            divisor = 0;

            for (int by = startY; by <= endY; by++)
            {
                for (int bx = startX; bx <= endX; bx++)
                {
                    if (by != y || bx != x)
                    {
                        dataValues = theBild.getData(bx, by);
                        for (int i = 0; i < theBild.getSampPerPix(); i++)
                        {
                            avgDataValues[i] += dataValues[i];
                        }
                        divisor++;
                    }
                }
            }
            
            for (int i = 0; i < theBild.getSampPerPix(); i++)
            {
                // Math.round rounds halves up, so neighbour samples 3 and 4 average 3.5 and give
                // 4.
                avgDataValues[i] = (int)Math.round((double)avgDataValues[i]/divisor);
            }
            
            theBild.setData(x, y, avgDataValues);
            
            removedPixels++;
        }
    }
    
    public int getRemovedPixels()
    {
        return removedPixels;
    }

    public void setRemovedPixels(int removedPixels)
    {
        this.removedPixels = removedPixels;
    }
}
