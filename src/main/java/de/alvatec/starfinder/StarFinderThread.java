package de.alvatec.starfinder;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.util.SLogger;

/**
 * 
 * Thread Objekt um zwischen vorgegebenem Start und Endpixel  nach Sternen zu suchen (Y1 ,Y2)
 *
 */
public class StarFinderThread extends RentebexThreadBase {

	private StarFinderThreadParamContainer paramCont;
	private StarFinder sf;
	
	public StarFinderThread(StarFinderThreadParamContainer paramCont){
		finished = false;
		this.paramCont = paramCont;
		sf = this.paramCont.getStarFinder();
	}
	
	/**
	 * Scans rows from startLine up to but excluding endLine on the StarFinder shared with the
	 * runner's other threads.
	 */
	public void work() {
		int startLine = paramCont.getStartLine();
		int endLine = paramCont.getEndLine();
		SLogger.log("startline="+startLine+" endline="+endLine);
		sf.findStars(startLine, endLine);
	}
}
