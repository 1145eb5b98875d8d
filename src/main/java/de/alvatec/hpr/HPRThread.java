/*
 * Worker that removes hot pixels from one band of rows of a shared image, taking the band and the
 * image from its parameter container at construction.
 */
package de.alvatec.hpr;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.bild.Bild;
import de.alvatec.util.SLogger;

public class HPRThread extends RentebexThreadBase
{
	private HPRThreadParamContainer paramCont;
	
	private Bild theBild;

	public HPRThread(HPRThreadParamContainer paramCont)
	{
		super();
		this.paramCont = paramCont;
		this.theBild = paramCont.getTheBild();
	}

	@Override
	public void work()
	{
		// Both bounds are inclusive.
		int fromRow = paramCont.getStartLine();
		int untilRow = paramCont.getEndLine();
		
		SLogger.log("startline="+fromRow+" endline="+untilRow);
		
		HotPixelRemover hotPixelRemover = new HotPixelRemover(theBild);
		
		hotPixelRemover.removeHotPixels(fromRow, untilRow);
	}
}
