/*
 * Rescales every pixel of an RGB image over a band of lines so that its largest sample takes the
 * value of the matching luminance pixel. The image, luminance and line range come from a parameter
 * container, and one main progress step is counted per line.
 */
package de.alvatec.noligcra;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

import java.util.Arrays;

/**
 * One of the work threads
 *
 */
public class NoligcraThread extends RentebexThreadBase {

	private NoligcraThreadParamContainer paramCont;
	
	private RGBBild result;
	private BWBild theLuminance;
	
	private ProgressHandler progressHandler;
	
	
	public NoligcraThread(NoligcraThreadParamContainer par) {
		super();
		finished = false;
		paramCont = par;
		result = paramCont.getResult();
		theLuminance = paramCont.getTheLuminance();
		progressHandler = paramCont.getProgressHandler();
	}
	/**
	 * Does the work
	 */
	@Override
	public void work(){
		int startLine = paramCont.getStartLine();
		int endLine = paramCont.getEndLine();
		
		SLogger.log("startline=" + startLine + " endline=" + endLine);		
		
		for (int y = startLine ; y < endLine ; y++) {
			for(int x = 0 ; x < result.getWidth(); x++){

				int []part = result.getData(x, y);
				// Sorting puts the largest sample last, so index samples-per-pixel minus one holds
				// the maximum. For example, samples 50, 100 and 200 with luminance 100 give a
				// factor of 0.5, and Math.round then scales them to 25, 50 and 100.
				Arrays.sort(part);
				double maxpart = part[result.getSampPerPix()-1];
					
				double factor = theLuminance.getData(x, y)[0] / maxpart;
				
				int[] data = result.getData(x, y);
				
				for (int i = 0; i  < result.getSampPerPix(); i++) {
					data[i] = (int)Math.round(data[i] * factor);
				}
				
				result.setData(x, y, data);
			}
			progressHandler.countMainStep();
		}	
		
		progressHandler.setDone();
	}
}
