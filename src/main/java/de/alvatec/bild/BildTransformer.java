/*
 * Builds new images from a source by mapping target pixels through a Trans. transform and
 * transformInterpol create an empty target of the requested size and hand its data array to
 * TransformThreadRunner to fill. They then copy the FITS header and add a history entry. The
 * upsampling and 180-degree wrappers call these and adjust file name, statistics and pixel-size
 * keywords. rotate does a quarter turn on the calling thread through rotateArea.
 */
package de.alvatec.bild;

import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.match.Trans;
import de.alvatec.util.SLogger;

import java.lang.reflect.Array;

public class BildTransformer {

	// TODO: Interpolation bzw. "smoth rotate"
	
	/**
	 * Führt mit den Zieldimensionen die Transformation aus
	 * 
	 * @param sourceBild
	 * @param trans
	 * @param targetWidth
	 * @param targetLen
	 * @return Zielbild
	 */
	public static Bild transform(Bild sourceBild, Trans trans, int targetWidth, int targetLen) {

		SLogger.log("transformation start");
		
		long time = System.currentTimeMillis();
		Bild ziel = BildFactory.createEmptyBild(sourceBild, targetWidth,
				targetLen);
		
		// output is ziel's own data, so the threads fill ziel directly.
		int[][][] input = sourceBild.getData();
		int[][][] output = ziel.getData();
		
		
		// Passing false here and true in transformInterpol is the only difference in how the two
		// methods fill the target.
		new TransformThreadRunner(trans, input, output, targetWidth, targetLen, false);
		
		ziel.getFitsHeader().cpyHeader(sourceBild.getFitsHeader());
		ziel.addFitsHistory("transformation");
		long timeend = System.currentTimeMillis();
		long delta = timeend - time;
		
		SLogger.log("");
		SLogger.log("transformation end, time elapsed="+delta);
		
		return ziel;
	}
	
	public static Bild transformInterpol(Bild sourceBild, Trans trans, int targetWidth, int targetLen) {

		SLogger.log("transformation start");
		
		long time = System.currentTimeMillis();
		Bild ziel = BildFactory.createEmptyBild(sourceBild, targetWidth,
				targetLen);
		
		int[][][] input = sourceBild.getData();
		int[][][] output = ziel.getData();
		
		
		new TransformThreadRunner(trans, input, output, targetWidth, targetLen, true);
		
		ziel.getFitsHeader().cpyHeader(sourceBild.getFitsHeader());
		ziel.addFitsHistory("transformation interpol.");
		long timeend = System.currentTimeMillis();
		long delta = timeend - time;
		SLogger.log("");
		SLogger.log("transformation end, time elapsed="+delta);
		
		return ziel;
	}
	

	/**
	 * Wrapper Method, der die Transformation upsampling ausführt
	 * 
	 * @param sourceBild Quellbild
	 * @return Bild mit doppelter Größe
	 */
	public static Bild upsample2x(Bild sourceBild){
		Trans trans = new Trans();
		
		trans.makeTransUpsample2x();
			
		SLogger.log("Upsampling image");
		Bild ziel = transform(sourceBild, trans, sourceBild.getWidth()*2, sourceBild.getLen()*2);
		ziel.calcStats();
		FitsHeader fh = ziel.getFitsHeader();
		FitsKeyword fkw = fh.getKeyword("XPIXSZ");
		FitsKeyword fkh = fh.getKeyword("YPIXSZ");
		// Both pixel-size keywords must be present or neither is changed. Halving them, e.g. 4.8
		// to 2.4, matches a target that has twice as many pixels in each direction.
		if (fkw != null && fkh != null){
			double xp = fkw.getReal();
			double yp = fkh.getReal(); 
			fkw.setValue(xp/2);
			fkh.setValue(yp/2);
		}
		// The target keeps the source file name, whereas rotate renames its result.
		ziel.setFname(sourceBild.getFname());
		return ziel;
	}
	
	/**
	 * Wrapper Method, der die Transformation upsampling ausführt
	 * 
	 * @param sourceBild Quellbild
	 * @return Bild mit doppelter Größe
	 */
	public static Bild upsample2xInterpol(Bild sourceBild){
		Trans trans = new Trans();
		
		trans.makeTransUpsample2x();
			
		SLogger.log("Upsampling image with interpolation");
		Bild ziel = transformInterpol(sourceBild, trans, sourceBild.getWidth()*2, sourceBild.getLen()*2);
		ziel.calcStats();
		FitsHeader fh = ziel.getFitsHeader();
		FitsKeyword fkw = fh.getKeyword("XPIXSZ");
		FitsKeyword fkh = fh.getKeyword("YPIXSZ");
		if (fkw != null && fkh != null){
			double xp = fkw.getReal();
			double yp = fkh.getReal(); 
			fkw.setValue(xp/2);
			fkh.setValue(yp/2);
		}
		ziel.setFname(sourceBild.getFname());
		return ziel;
	}
	
	public static Bild rotate180(Bild sourceBild){
		Trans trans = new Trans();
		// The target has the source's dimensions, and no pixel-size keywords are changed here.
		trans.makeTransRot180(sourceBild.getWidth(), sourceBild.getLen());
		
		SLogger.log("Rotating image 180 degrees");
		Bild ziel = transform(sourceBild, trans, sourceBild.getWidth(), sourceBild.getLen());
		ziel.calcStats();
		ziel.setFname(sourceBild.getFname());
		return ziel;
	}
	
	/**
	 * For a quarter turn, targetWidth and targetLen must be the source's length and width, since
	 * rotateArea reads source x up to targetLen-1 and source y up to targetWidth-1.
	 */
	public static Bild rotate(Bild sourceBild, int targetWidth, int targetLen, boolean rotDirection){
		Bild ziel = BildFactory.createEmptyBild(sourceBild, targetWidth,
				targetLen);
		
		rotateArea(sourceBild.getData(), ziel.getData(), 0, 0, targetWidth, targetLen, rotDirection);
		
		ziel.getFitsHeader().cpyHeader(sourceBild.getFitsHeader());
		ziel.setFname("rotatedImg");
		ziel.calcStats();
		ziel.addFitsHistory("rotated");
		
		return ziel;
	}
	
	/**
	 * Maps each target pixel to a source pixel by a quarter-turn index swap. With rotDirection
	 * true, target (x,y) reads source (yend-y-1, x); otherwise it reads source (y, xend-x-1). For
	 * xend 3 and yend 2, target (0,0) reads source (1,0) when true and (0,2) when false. The
	 * output array passed in is filled and returned.
	 */
	public static int[][][] rotateArea(int[][][] input, int[][][] output, int xstart, int ystart, int xend, int yend, boolean rotDirection){
		int samp = Array.getLength(input);
		
		for(int y = ystart; y < yend; y++){
			for(int x = xstart; x < xend; x++){
				
				int sx, sy;
				if(rotDirection){
					sx = yend - y - 1;
					sy = x;
				}
				else{
					sx = y;
					sy = xend - x - 1;
				}
				
				for(int s = 0; s < samp; s++)
					output[s][y][x] = input[s][sy][sx];
			}
		}
		
		return output;
	}
}
