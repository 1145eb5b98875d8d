/*
 * Mirrors a band of image lines left to right. The constructor takes the images, progress handler
 * and line range from a parameter container. work() fills only lines from start (inclusive) to end
 * (exclusive) of the shared output, so threads given disjoint bands never write the same line.
 */
package de.alvatec.mirror;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

/**
 * Thread which carries out the mirroring in x direction
 *
 */
public class MirrorXThread extends RentebexThreadBase {

	private MirrorXThreadParamContainer paramCont;
	
	private Bild inputBild;
	private Bild outputBild;
	private ProgressHandler progressHandler;
	
	/**
	 * Constructor which needs a Parameter Container
	 * @param pc Parameter Container for the Thread
	 */
	public MirrorXThread(MirrorXThreadParamContainer pc){
		inputBild = pc.getInputBild();
		outputBild = pc.getOutputBild();
		progressHandler = pc.getProgressHandler();
		paramCont = pc;
	}
	/* (non-Javadoc)
	 * @see de.alvatec.base.RentebexThreadBase#work()
	 */
	@Override
	public void work() {
		SLogger.log("MirrorThread running");
		
		int startLine = paramCont.getStartLine();
		int endLine = paramCont.getEndLine();
		
		SLogger.log("startline=" + startLine + " endline=" + endLine);
		
		
		int samples = inputBild.getSampPerPix();
		
		int width = inputBild.getWidth();
		
		int [][][] oiData = outputBild.getData(); 
		int [][][] iiData = inputBild.getData(); 
		
		for (int l = startLine; l<endLine; l++) {
			for (int p = 0; p < width; p++) {
				for (int s = 0; s < samples; s++) {
					// Data is indexed [sample][line][pixel]; output pixel p takes input pixel
					// width-p-1, so with width 4 pixel 0 gets pixel 3.
					oiData[s][l][p] = iiData[s][l][width-p-1];
				}
			}
			// One progress sub-step per finished line; with a null handler, counting is skipped.
			if (progressHandler != null) progressHandler.countSubStep();
		}
	}

}
