/*
 * Searches one image for stars in parallel: it picks settings by param type, shares a single
 * StarFinder across threads that each scan a band of rows, then records the final star count and
 * builds the star array.
 */
package de.alvatec.starfinder;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.bild.Bild;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;
import de.alvatec.util.StopWatch;

public class StarFinderThreadRunner extends ThreadRunnerBase{
	
	public StarFinderThreadRunner(Bild bild, StarFinderParamType paramType) {
		final StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		final StarFinderSettings settings;
		final RegParams rp = RegParams.instance();
		switch (paramType) {
			case BV_CAL:
				settings = rp.getBvStarFinderSettings();
				break;
			case REGISTER:
				settings = rp.getStarFinderSettings();
				break;
			case STAR_LIST:
				settings = rp.getSlStarFinderSettings();
				break;
			default:
				SLogger.warn("Unexpected paramType: "+paramType.getValue());
				settings = rp.getStarFinderSettings();
				break;
		}
		final StarFinder starFinder = new StarFinder(bild,settings);
		// Reset the star map before any thread starts writing into it.
		bild.initTheStars();
		// Ceiling division so the bands cover every row: 1000 rows on 3 CPUs gives 334, bands
		// 0-334, 334-668 and 668-1000, the last clipped to border.
		final int threadSize = (bild.getLen() + numCPUs - 1) / numCPUs, border = bild.getLen();
		int sy = 0, ey;
		// Once sy reaches the image length no thread is made, e.g. 2 rows on 4 CPUs start only two
		// threads.
		for (int i=0; i<numCPUs; i++) {
			// Wenn ich die Gesamtlänge noch nicht ausgeschöpft hab..
			if (sy< bild.getLen()) {
				// .. dann bau doch gleich mal eine Grenze
				ey = sy + threadSize;				
				// Wir wollen natürlich nicht mehr, als in dem Bild vorhanden ist
				if (ey > border)
					ey = border;					
				StarFinderThreadParamContainer c = new StarFinderThreadParamContainer();
				c.setStartLine(sy);
				c.setEndLine(ey);
				c.setStarFinder(starFinder);
				threadArray[i] = new StarFinderThread(c);				
				SLogger.log("Ystart="+sy+ ", Yend="+ey);
				sy = ey;
				threadCount ++;
				threadArray[i].start();
			}
		}
		waitTilFinished();
		if (bild.getTheStars() != null) {
			bild.setStarCount(bild.getTheStars().size());			
			bild.createStarArray();
		}
		else {
			bild.setStarCount(0);
		}
		stopWatch.stop();
		SLogger.log("elapsed time = "+stopWatch.getTt());
	}
}
