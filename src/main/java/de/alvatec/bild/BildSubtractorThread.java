package de.alvatec.bild;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.util.SLogger;

/**
 * Stellt das <i>Multithreading</i> Teil der Klasse {@link BildSubtractor} dar
 * 
 *
 */
public class BildSubtractorThread extends RentebexThreadBase {

	/**
	 * These are the data arrays of the three images, taken once at construction.
	 */
	private int[][][] result, minuend, subtrahend;

	private BildSubtractorThreadParamContainer paramCont;

	/**
	 * 
	 * Erzeugt den eigentlichen Thread, um eine Multithreaded Subtraktion von
	 * Bildern zu realisieren<br>
	 * Beispiel a = b - c oder a=16-8
	 * 
	 * @param pMeta A reference to the {@link BildSubtractorThreadParamContainer}
	 * 
	 */
	public BildSubtractorThread(BildSubtractorThreadParamContainer pMeta) {
		super();
		finished = false;
		this.paramCont = pMeta;
		this.result = pMeta.getResult().getData();
		this.minuend = pMeta.getBild1().getData();
		this.subtrahend = pMeta.getBild2().getData();
	}

	/**
	 * Führt die eigentliche Subtraktion der Bilder durch
	 * 
	 */
	public void work() {
		SLogger.log("SubtractorThread running");

		int yStart = this.paramCont.getStartLine();
		int yEnd = this.paramCont.getEndLine();

		SLogger.log("startline=" + yStart + " endline=" + yEnd);

		// Sample count and width come from result, so minuend and subtrahend must be at least that
		// large.
		int nosamp = this.paramCont.getResult().getSampPerPix();
		int width = this.paramCont.getResult().getWidth();

		// Only lines startLine up to endLine-1 are written, so threads with disjoint ranges never
		// overlap.
		for (int y = yStart; y < yEnd; y++) {
			for (int x = 0; x < width; x++) {
				for (int s = 0; s < nosamp; s++) {
					result[s][y][x] = minuend[s][y][x] - subtrahend[s][y][x];
					// Negative differences are clamped to 0; for example, 8-16 gives 0.
					if(result[s][y][x]<0)
						result[s][y][x] = 0;
				}
			}
		}

	}

}
