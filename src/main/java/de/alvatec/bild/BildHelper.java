package de.alvatec.bild;

import de.alvatec.util.SLogger;

/**
 * Diese Klasse liefert verschiedene Hilfsfunktionen für Bilder
 * 
 *
 */
public class BildHelper {

	/**
	 * Vergleicht die Typen von zwei Bildern
	 * 
	 * @param bild1
	 * @param bild2
	 * @return true: wenn beide Bilder im gleichen Format vorliegen
	 */
	public static boolean isBildSameType(Bild bild1, Bild bild2) {
		if (bild1.getType() == bild2.getType())
			return true;
		return false;
	}

	/**
	 * Vergleicht die Größe von 2 Bildern
	 * 
	 * @param bild1
	 * @param bild2
	 * @return true: wenn beide Bilder gleich große sind
	 */
	public static boolean isBildSameSize(Bild bild1, Bild bild2) {
		boolean isSame = true;
		try {
			// checkDimensions reports a mismatch only by throwing IllegalDimensionException.
			Bild.checkDimensions(bild1, bild2);
		} catch (IllegalDimensionException e) {
			isSame = false;
		}
		return isSame;

	}

	/**
	 * Vergleicht die Farbtiefe
	 * 
	 * @param bild1
	 * @param bild2
	 * @return true: wenn beide Bilder die gleiche Farbtiefe besitzen
	 */
	public static boolean isBildSameDepth(Bild bild1, Bild bild2) {
		if (bild1.getBitsPerSamp() == bild2.getBitsPerSamp())
			return true;
		return false;

	}

	/**
	 * Vergleicht ob das geplante Zurückrechnen möglich ist
	 * 
	 * @param bild1
	 * @param bild2
	 * @return true: wenn beide Bilder gleich genug und die Operation sinnvoll
	 *         ist
	 */
	public static boolean isNormBackAllowed(Bild bild1, Bild bild2) {
		boolean isValid = true;
		if (isBildSameDepth(bild1, bild2) == false)
			isValid = false;
		// Requires equal bit depth and both images RGB or both non-RGB. Size and BildType are not
		// compared.
		if ((bild1.isRGB() && !bild2.isRGB())||(bild2.isRGB() && !bild1.isRGB()))
			isValid = false;
		return isValid;
	}
	
	
	/**
	 * Liefert das Multiplikatirum, um den Screen Stretch durchzuführen
	 * 
	 * Der Stretch ist notwendig, um ein 16Bit Bild auf dem Bildschirm 
	 * in sinnvoller Qualität darzustellen
	 * 
	 * @param minVal kleinster Wert auf dem Bild
	 * @param maxVal größter Wert auf dem Bild
	 * @return Multiplikator
	 */
	public static double calcMultiplicatorForScreenStretch(int minVal, int maxVal){
		// Maps the value range onto 0..65535; for example, min 1000 and max 2000 give 65.535. A
		// flat range returns 255 so there is no division by zero.
		return (maxVal-minVal!=0) ? 65535./(maxVal-minVal) : 255.;	
	}
	
	/**
	 * Liefert Stretch Wert in 8Bit
	 * 
	 * @param minVal kleinster Wert auf dem Bild
	 * @param maxVal größter Wert auf dem Bild
	 * @param value der zu streckende Wert
	 * @param bitsPerSamp Bits pro Sample
	 * 
	 * @return gestreckter Wert
	 */
	public static int calcScreenStretchedValue(int minVal, int maxVal, int value, int bitsPerSamp){
		double multiplicator = calcMultiplicatorForScreenStretch(minVal, maxVal);
		
		int vScreen ;
		
		// The cast covers only the product, and the division by 256 is integer. Value 1500 with
		// range 1000..2000 gives 32767/256 = 127.
		if(bitsPerSamp==16)
			vScreen = (int) ((value-minVal)*multiplicator)/256;
		else
			vScreen = (int) ((value-( minVal/256 ))*multiplicator);
		
		// The result is clamped to 0..255.
		vScreen = vScreen > 0 ? vScreen : 0;
		vScreen = vScreen < 256 ? vScreen : 255;
		return vScreen;
	}
	
	/**
	 * Berechnet die Gesamthelligkeit des Bildes
	 * 
	 * @param v
	 * @param cnt
	 * @return
	 */
	public static double calcBrightnes(int[] v, int cnt) {
		// This is the mean of the first cnt entries. cnt 0 gives 0.0/0.0 = NaN. If cnt exceeds
		// v.length, the exception is caught and the undivided partial sum is returned.
		double res = 0;
		double scnt = cnt; 
		try {

			for (int i = 0; i < cnt; i++) {
				
				res += v[i];
				
			}
			res /= scnt;
		} catch (Exception e) {
			SLogger.error(SLogger.ERROR,"Exception: calcBrightness, "+e.getMessage());
			e.printStackTrace();
		}
		return res;

	}
}
