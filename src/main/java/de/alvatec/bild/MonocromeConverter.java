/*
 * Converts an RGBBild into a single-channel BWBild. convertClassic and convertAverage only choose
 * fixed channel weights and then delegate to convertCustom. luminance instead takes the midpoint
 * of each pixel's brightest and darkest channel. Both paths report one progress step per row to
 * the ProgressHandler given at construction, and they compute statistics on the finished result.
 */
package de.alvatec.bild;

import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

public class MonocromeConverter {

	private ProgressHandler ph;
	
	public MonocromeConverter(ProgressHandler ph) {
		this.ph = ph;
	}

	public BWBild convertClassic(RGBBild bild) {
		BWBild result = null;
		/**
		 * 		R,G,B
		 * PAL:	.299/.587/.114  (500/580nm)
		 * NTSC: .23 /.61 /.16   (466/590nm)
		 * US:   .144/.536/.32   (440/520/620nm)  (expensive like NTSC)
		 */
		final double wr = 0.299;
		final double wg = 0.587;
		final double wb = 0.114;

		// Worked example: for R=200, G=100, B=50 the weights give 59.8+58.7+5.7=124.2, which
		// rounds to 124.
		result = convertCustom(bild, wr, wg, wb);
		return result;
	}

	public BWBild convertAverage(RGBBild bild) {
		BWBild result = null;
		/**
		 * 		R,G,B
		 * PAL:	.299/.587/.114  (500/580nm)
		 * NTSC: .23 /.61 /.16   (466/590nm)
		 * US:   .144/.536/.32   (440/520/620nm)  (expensive like NTSC)
		 */
		final double wr = 1;
		final double wg = 1;
		final double wb = 1;

		// Equal weights give the plain mean: (200+100+50)/3=116.67, which rounds to 117.
		result = convertCustom(bild, wr, wg, wb);
		return result;
	}

	public BWBild convertCustom(RGBBild bild, double wr, double wg, double wb) {
		BWBild result = null;

		SLogger.log("convertCustom wr="+wr+", wg ="+wg+", wb="+wb );
		// The step count is the number of rows, matching the one countMainStep per row below.
		ph.setSteps(bild.getLen(), 1);
		
		result = new BWBild(bild.getLen(), bild.getWidth());
		// The FITS header is copied only when the source has one; luminance never copies it.
		if (bild.getFitsHeader() != null) {
			result.getFitsHeader().cpyHeader(bild.getFitsHeader());
		}
		result.setBitsPerSamp(bild.getBitsPerSamp());
		int data[][][] = result.getData();
		int rgb[][][] = bild.getData();
		for (int i=0; i<result.getLen(); i++) {
			for (int j=0; j<result.getWidth(); j++) {
				// Dividing by the weight sum means the weights need not add up to 1. If they sum
				// to zero the value is NaN, and Math.round turns it into 0.
				double dgray = (rgb[0][i][j]*wr + rgb[1][i][j]*wg + rgb[2][i][j]*wb) / (wr+wg+wb);
				int gray = (int)Math.round(dgray);  //gerundet
				// Only channel 0 of the result is written.
				data[0][i][j] = gray;
			}
			ph.countMainStep();
		}
		
		result.calcStats();
		
		return result;
	}

	// Helligkeit: Mittelwert zwischen dem maximalen und dem minimalen Grauwert
	public BWBild luminance(RGBBild bild) {
		BWBild result = null;

		ph.setSteps(bild.getLen(), 1);
		
		result = new BWBild(bild.getLen(), bild.getWidth());
		result.setBitsPerSamp(bild.getBitsPerSamp());
		int data[][][] = result.getData();
		int rgb[][][] = bild.getData();
		for (int i=0; i<result.getLen(); i++) {
			for (int j=0; j<result.getWidth(); j++) {
				// The midpoint of the max and min channels: R=200, G=100, B=50 gives
				// (200+50)/2=125.
				double dgray = (((double) Math.max(rgb[0][i][j], Math.max(rgb[1][i][j], rgb[2][i][j])) + Math.min(rgb[0][i][j], Math.min(rgb[1][i][j], rgb[2][i][j])))/2.0);
				int gray = (int)Math.round(dgray);  //gerundet
				data[0][i][j] = gray;
			}
			ph.countMainStep();
		}
		
		result.calcStats();
		
		return result;
	}

}
