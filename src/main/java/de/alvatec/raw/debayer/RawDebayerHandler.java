/*
 * Runs the RAW debayering action: it shows the settings dialog, takes the active image frame and
 * turns its image into a colour image that is then displayed. RawBild images go through
 * RawDeBayerer. Any other image goes through FitsRawDeBayerer and then ColorCorrector. The
 * progress handler given to the constructor is shared with the debayerer, which reports into it.
 * The handler then closes it with setDone after the result is displayed.
 */
package de.alvatec.raw.debayer;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.BWBild;
import de.alvatec.bild.FitsRawBild;
import de.alvatec.bild.RGBBild;
import de.alvatec.bild.RawBild;
import de.alvatec.gui.ImageFrame;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.raw.debayer.gui.RawDeBayerDialog;
import de.alvatec.util.SLogger;

/**
 * Klasse zum Handhaben der Rohdaten-Entmosaizisierung.
 * 
 */
public class RawDebayerHandler extends BaseActionHandler {

	// -------------------------------------------------------------------------

	private ProgressHandler progressHandler;

	private DebayerSettings rawDebayerParams;

	// -------------------------------------------------------------------------

	public RawDebayerHandler(ImageDisplay imgDisplay, ProgressHandler progressHandler) {
		super(imgDisplay);
		this.progressHandler = progressHandler;
	}

	// -------------------------------------------------------------------------

	public void handleDebeyering() {

		SLogger.log("RAW debeyering gewaehlt!");

		// Parameter holen
		RawDeBayerDialog rddb = new RawDeBayerDialog(imgDisplay.getFrame());
		// The dialog constructor shows the dialog before it returns, so the user's choice is
		// already known here. Cancel ends the method without touching any image or the progress
		// handler.
		if (rddb.isOkPressed()) {
		
			// Einstellungen
			this.rawDebayerParams = rddb.getRawDebayerParams();

			// Only the frame named as active is processed. If no frame matches that name, nothing
			// is debayered and nothing is displayed.
			ImageFrame imgf = imgDisplay.getPageFrame().getPageFrameByName(imgDisplay.getActiveImageFrameName());
			if (imgf != null) {

				// Bei Standard-Methode Farbmuster setzen
				if (!rawDebayerParams.isCustom()) {
					// In standard mode the pattern flags from the dialog are overwritten with red
					// first row and non-green first pixel. Only the FitsRawDeBayerer branch below
					// reads these flags.
					rawDebayerParams.setFirstRowRed(true); // erste Zeile enthält rote Pixel
					rawDebayerParams.setFirstPixGreen(false); // erster Pixel ist nicht grün
				}

				// Bild umwandeln und anzeigen
				// je nach Bildtyp
				if (imgf.getTheBild() instanceof RawBild) {

					RGBBild bild = null;

					// RawBild verwenden
					RawBild rawBild = (RawBild) imgf.getTheBild();

					progressHandler.setSteps(1, rawBild.getLen());
					// debayeren
					RawDeBayerer rdb = new RawDeBayerer(progressHandler);

					// je nach Einstellung debayeren
					if (rawDebayerParams.isStretchRawTo16Bit()) {
						// With stretching, an RGBBild built from the raw image is debayered using
						// the configured raw bit depth. Without it, the RawBild itself is passed
						// in.
						bild = rdb.deBayerWithStretchTo16Bit(new RGBBild(rawBild), rawDebayerParams.getRawNumberOfBits());
					} else {
						bild = rdb.deBayer(rawBild);
					}
					imgDisplay.display(bild);
					progressHandler.setDone();

				} else {

					// Every image that is not a RawBild is cast to BWBild here, so this branch
					// covers all other image types.
					BWBild bild = null;
					RGBBild cbild = null;

					// BWBild verwenden
					bild = (BWBild) imgf.getTheBild();

					progressHandler.setSteps(1, bild.getLen());
					// debayeren
					FitsRawDeBayerer rdb = new FitsRawDeBayerer(rawDebayerParams.isFirstRowRed(),
							rawDebayerParams.isFirstPixGreen(), progressHandler);
					// je nach Einstellung debayeren
					if (rawDebayerParams.isStretchRawTo16Bit()) {
						cbild = rdb.deBayerWithStretchTo16Bit(new FitsRawBild(bild), rawDebayerParams.getRawNumberOfBits());
					} else {
						cbild = rdb.deBayer(bild);
					}
					// Farbkorrektur
					ColorCorrector cc = new ColorCorrector(rawDebayerParams);
					cbild = cc.doColorCorretion(cbild);

					imgDisplay.display(cbild);
					progressHandler.setDone();

				} 
			} // END imgf != null
		} // END isOkPressed
	}

	// -------------------------------------------------------------------------

	public ProgressHandler getProgressHandler() {
		return progressHandler;
	}

	// -------------------------------------------------------------------------

	public void setProgressHandler(ProgressHandler progressHandler) {
		this.progressHandler = progressHandler;
	}
}
