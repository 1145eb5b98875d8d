package de.alvatec.noligcra;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;
import de.alvatec.util.StopWatch;

/**
 * calls the thread for non linear gradation color retrieval
 *
 */
public class NoligcraThreadRunner extends ThreadRunnerBase {
	/**
	 * Constructor which starts the threads
	 * @param lum A luminance image eg b/w
	 * @param inRgb2 The second image, which should be RGB
	 * @param ph Progress Handler, displays the progress 
	 */
	public NoligcraThreadRunner(BWBild lum,RGBBild inRgb2, ProgressHandler ph) {
		StopWatch stop = new StopWatch();
		stop.start();
		
		// Lines are split evenly and the last thread also takes the rest, e.g. 10 lines on 4 CPUs
		// give 0-2, 2-4, 4-6 and 6-10.
		int step = inRgb2.getLen() / numCPUs;
		int begin = 0;

		for (int i = 0; i < numCPUs; i++) {
			if (begin >= inRgb2.getLen()) {
				continue;
			}

			int end = begin + step;
			if (end > inRgb2.getLen()) {
				end = inRgb2.getLen();
			}
			// the last thread also takes the remaining lines
			if (i == numCPUs - 1) {
				end = inRgb2.getLen();
			}

			NoligcraThreadParamContainer p = new NoligcraThreadParamContainer();
			p.setStartLine(begin);
			p.setEndLine(end);
			// The threads change inRgb2 in place; there is no separate output image.
			p.setResult(inRgb2);
			p.setTheLuminance(lum);
			p.setProgressHandler(ph);

			threadArray[i] = new NoligcraThread(p);
			begin = end;
			threadCount++;

			threadArray[i].start();

		}
		// Warten bis alle Threads fertig sind!
		waitTilFinished();
		// Stopped after waitTilFinished, so the logged time covers all threads.
		stop.stop();

		SLogger.log("elapsed time = " + stop.getTt());
	}


}
