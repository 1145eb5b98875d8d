package de.alvatec.chnlmult;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

/**
 * Diese Klasse ueberwacht die <i>Treads</i>, die die
 * Kanalmultiplikation rechnen.
 *
 */

public class ChnlMultThreadRunner extends ThreadRunnerBase
{
	/**
	 * Input Bild soll copiert und veraendert werden.
	 * @param bild <code>Bild</code>
	 * @param result <code>Bild</code>
	 * @param fr <code>double</code> Faktor Rot
	 * @param fg <code>double</code> Faktor Grün
	 * @param fb <code>double</code> Faktor Blau
	 */
	public ChnlMultThreadRunner(Bild bild, Bild result, double fr, double fg, double fb)
	{
		int diff;
		int startline = 0;
		int endline = 0;

		ChnlMultThreadParamContainer pc;

		SLogger.log("ChnlMultThreadRunner factorRed=" + fr + ", factorGreen=" + fg + ", factorBlue=" + fb);

		// Integer division: 1000 lines on 3 CPUs gives diff 333 and ranges 0–333, 333–666 and
		// 666–1000. With fewer lines than CPUs, diff is 0, so the earlier threads get empty ranges
		// and the last one takes every line.
		diff = bild.getLen() / numCPUs;

		for(int i = 0; i < numCPUs; i++)
		{
			if ( startline < bild.getLen() )
			{
				endline = startline + diff;

				// der letzte Thread uebernimmt die restlichen Zeilen
				if ( endline > bild.getLen() || i == numCPUs - 1 )
				{
					endline = bild.getLen();
				}

				pc = new ChnlMultThreadParamContainer();
				pc.setStartLine(startline);
				pc.setEndLine(endline);
				pc.setBild(bild);
				pc.setResult(result);

				pc.setFr(fr);
				pc.setFg(fg);
				pc.setFb(fb);

				threadArray[i] = new ChnlMultThread(pc);

				SLogger.log("Ystart=" + startline + ", Yend=" + endline);

				// Each range starts where the previous one ended, so no line is processed twice or
				// skipped.
				startline = endline;
				threadCount++;

				threadArray[i].start();
			}
		}

		// History and statistics must wait until every thread has written its lines.
		waitTilFinished();

		result.addFitsHistory("ChnlMult fr=" + GuiHelper.formatDouble(fr) + ", fg=" + GuiHelper.formatDouble(fg) + ", fb=" + GuiHelper.formatDouble(fb));
		result.calcStats();
	}
}
