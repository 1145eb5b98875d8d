package de.alvatec.mirror;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildFactory;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

/**
 * Calls the  MirrorX Threads
 *
 */
public class MirrorXThreadRunner extends ThreadRunnerBase {
	
	private Bild result;
	
	/**
	 * Constructor which makes a mirror of the InputBild in X direction
	 * @param inputBild The input bild
	 * @param ph A progress Handler (can be null)
	 */
	public MirrorXThreadRunner(Bild inputBild, ProgressHandler ph) {

		int step = inputBild.getLen() / numCPUs;
		int begin = 0;

		// One sub step per line, plus one for the statistics after all threads finish.
		if (ph != null) ph.setNumSubSteps(inputBild.getLen()+1);
				
		result = BildFactory.createBild(inputBild);

		// E.g. 10 lines on 4 CPUs: step 2, ranges 0-2, 2-4, 4-6 and 6-10. With fewer lines than
		// CPUs the step is 0 and the last thread takes all lines.
		for (int i = 0; i < numCPUs; i++) {
			if (begin >= inputBild.getLen()) {
				continue;
			}

			int end = begin + step;
			if (end > inputBild.getLen()) {
				end = inputBild.getLen();
			}
			// the last thread also takes the remaining lines
			if (i == numCPUs - 1) {
				end = inputBild.getLen();
			}

			MirrorXThreadParamContainer p = new MirrorXThreadParamContainer();
			p.setStartLine(begin);
			p.setEndLine(end);
			p.setInputBild(inputBild);
			p.setOutputBild(result);
			p.setProgressHandler(ph);

			threadArray[i] = new MirrorXThread(p);
			SLogger.log("Ystart=" + begin + ", Yend=" + end);
			begin = end;
			threadCount++;

			threadArray[i].start();

		}
		// Warten bis alle Threads fertig sind!
		waitTilFinished();
		
		// Statistics are computed only after every thread has written its lines.
		result.calcStats();
		if (ph != null) ph.countSubStep();
	}
	
	public Bild getResult() {
		return result;
	}
}
