/*
 * Enlarges an image by a margin on every side and copies its pixels into the middle. When the
 * margin is wide enough, it draws a bright three-pixel line inside the margin, with every channel
 * set to 48000.
 */
package de.alvatec.handler;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;

/**
 * Erzeugen eines Randes mit heller Rahmenlinie um das Bild
 * 
 */


public class BorderGenerationHandler 
{
  /**
   * Vergroessert das Bild um einen Rand und zeichnet darin eine helle Rahmenlinie
   * 
   */
  public Bild addBorder(Bild newBild)
	{
		Bild mergedBild = null;

		int sizeX = newBild.getWidth();
		int sizeY = newBild.getLen();
		
		// Integer division of the width, used for both axes: width 1000 gives 20, and a width
		// under 50 gives 0, so no margin at all.
		int border = sizeX / 50;
		
		if (newBild instanceof RGBBild )
      mergedBild = new RGBBild(newBild, sizeY+border*2, sizeX+border*2);
		else
      mergedBild = new BWBild(newBild, sizeY+border*2, sizeX+border*2);
		
			
		for (int i = 0; i < sizeX; i++) 
			for (int j = 0; j < sizeY; j++) 
				mergedBild.setData(i+border, j+border, newBild.getData(i, j));
		
    int xmax = sizeX + 2 * border;
    int ymax = sizeY + 2 * border;
		int fill[] = { 48000, 48000, 48000 };
    int i, j;
    
    // The line needs border/2 of at least 2, so a margin of 4 or more, which means a width of 200
    // or more; with width 1000 the lines sit 10 pixels in from each edge, covering rows or columns
    // 9 to 11.
    if (border / 2 >= 2)
    {
    i = border / 2;
    for (j = border / 2; j < (xmax - (border / 2)); j++)
    {
      mergedBild.setData(j, i, fill);
      mergedBild.setData(j, i+1, fill);
      mergedBild.setData(j, i-1, fill);
    }
    
    i = ymax - (border / 2);
    for (j = (border / 2); j < (xmax - (border / 2)); j++)
    {
      mergedBild.setData(j, i, fill);
      mergedBild.setData(j, i+1, fill);
      mergedBild.setData(j, i-1, fill);
    }

    j = border / 2;
    for (i = border / 2; i < (ymax - (border / 2)); i++)
    {
      mergedBild.setData(j, i, fill);
      mergedBild.setData(j+1, i, fill);
      mergedBild.setData(j-1, i, fill);
    }
    
    j = xmax - (border / 2);
    for (i = border / 2; i < (ymax - (border / 2)); i++)
    {
      mergedBild.setData(j, i, fill);
      mergedBild.setData(j+1, i, fill);
      mergedBild.setData(j-1, i, fill);
    }
    
    }
		// Statistics are recomputed because the pixels were set directly and the margin and line
		// change them.
		mergedBild.calcStats();
		return mergedBild;	
	}
		
}
