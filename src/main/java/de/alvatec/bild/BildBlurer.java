/*
 * Blurs an image in place, with the blur threads writing into the image's own data array, then
 * recomputes its statistics; blurCopy blurs a BildFactory copy instead.
 */
package de.alvatec.bild;

import de.alvatec.util.SLogger;

public class BildBlurer {

	public void blur(Bild bild, int radius){
		
		int[][][] tmp = bild.getData();
		
		SLogger.log("Blur image");
		
		new BildBlurThreadRunner(bild, tmp, radius);
		
		bild.setData(tmp);
		
		SLogger.log("Blur image done");
		
		bild.calcStats();
	}
	
	public Bild blurCopy(Bild bild, int radius){
		Bild tmp = BildFactory.createBild(bild);
		this.blur(tmp, radius);
		return tmp;
	}
}
