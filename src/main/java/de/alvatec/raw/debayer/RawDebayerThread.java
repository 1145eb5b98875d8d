/*
 * Interpolates a Bayer mosaic into full RGB values for the range of lines the parameter container
 * names, writing each finished pixel into the container's result image. Limiting the work to
 * startLine..endLine lets a picture be split into line ranges. Each pixel's missing channels are
 * averaged from its horizontal, vertical or diagonal neighbours, chosen by two alternating row and
 * column flags. The pixel's own nonzero channels can override those flags. One progress sub-step
 * is reported per finished line.
 */
package de.alvatec.raw.debayer;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.bild.Bild;
import de.alvatec.gui.ProgressHandler;

/**
 * 
 * RaW-DeBayering-Thread
 * 
 * 
 */
public class RawDebayerThread extends RentebexThreadBase {

	// Parameter
	private RawDebayerThreadParamContainer paramCont;
	private Bild bild;
	private Bild result;
	private ProgressHandler progressHandler;

	// ----------------------------------------------------------------------------

	/**
	 * Daten übernehmen
	 * 
	 * @param paramCont
	 */
	public RawDebayerThread(RawDebayerThreadParamContainer paramCont) {

		this.paramCont = paramCont;
		bild = this.paramCont.getTheBild();
		result = this.paramCont.getResult();
		progressHandler = paramCont.getProgressHandler();
	}

	// ----------------------------------------------------------------------------

	/**
	 * Worker überschrieben
	 */
	public void work() {

		// Zeile mit roten Pixeln (wechselt pro Zeile)
		boolean even = true;

		// Replaced by the array from getData for each pixel. The same array is then filled in and
		// handed to setData.
		int[] data = new int[3];

		// Zeilen durchgehen
		for (int y = paramCont.getStartLine(); y < paramCont.getEndLine(); y++) {
			// grüner Pixel (wechselt pro Spalte, beginnt in jeder Zeile neu)
			boolean eveny = true;
			// Spalten durchgehen
			for (int x = 0; x < bild.getWidth(); x++) {
				try {
					// range check
					data = bild.getData(x, y);
					// Nonzero raw channels override the alternating guesses: red marks a red row,
					// blue a blue row, and green a green site. Because even is not reset at the
					// start of a line, an override also shifts the parity of the lines after it.
					if (data[0] != 0) {
						even = true;
					}
					if (data[1] != 0) {
						eveny = true;
					}
					if (data[2] != 0) {
						even = false;
					}
					// At a green site on a red row, red comes from the left and right neighbours
					// and blue from above and below. For example, red 100 and 103 give (int) 101.5
					// = 101. On a blue row the two directions swap.
					if (eveny) {
						data[1] = bild.getData(x, y)[1];
						if (even) {
							data[0] = (int) ((bild.getData(x - 1, y)[0] + bild.getData(x + 1, y)[0]) / 2.0);
							data[2] = (int) ((bild.getData(x, y - 1)[2] + bild.getData(x, y + 1)[2]) / 2.0);
						} else {
							data[2] = (int) ((bild.getData(x - 1, y)[2] + bild.getData(x + 1, y)[2]) / 2.0);
							data[0] = (int) ((bild.getData(x, y - 1)[0] + bild.getData(x, y + 1)[0]) / 2.0);
						}
					} else {
						// At a non-green site, green is the mean of the four direct neighbours,
						// e.g. 10, 20, 30, 41 gives (int) 25.25 = 25. The opposite colour is the
						// mean of the four diagonals.
						data[1] = (int) ((bild.getData(x - 1, y)[1] + bild.getData(x + 1, y)[1] + bild.getData(x, y - 1)[1] + bild.getData(x, y + 1)[1]) / 4.0);
						if (even) {
							data[0] = bild.getData(x, y)[0];
							data[2] = (int) ((bild.getData(x - 1, y - 1)[2] + bild.getData(x + 1, y + 1)[2] + bild.getData(x - 1, y + 1)[2] + bild.getData(x + 1, y - 1)[2]) / 4.0);
						} else {
							data[2] = bild.getData(x, y)[2];
							data[0] = (int) ((bild.getData(x - 1, y - 1)[0] + bild.getData(x + 1, y + 1)[0] + bild.getData(x - 1, y + 1)[0] + bild.getData(x + 1, y - 1)[0]) / 4.0);
						}
					}
				} catch (IndexOutOfBoundsException iobe) {

				}
				eveny = eveny ? false : true;
				result.setData(x, y, data);
			} // END Spaltenschleife
			// Flips the row parity so that red and blue rows alternate.
			even = even ? false : true;

			// progressHandler kitzeln
			if (progressHandler != null) {
				// One sub-step per finished line. The line loop runs without a progress handler
				// when none is set.
				progressHandler.countSubStep();
			}
		} // END Zeilenschleife
	}

}
