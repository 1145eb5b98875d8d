package de.alvatec.bild;

public class BildFactory {

	/**
	 * Erzeugt ein neues, gleich großes und gleich typiges Bild
	 * 
	 * TODO create more BildTypes
	 * 
	 * @param bv Referenzbild
	 * @return neues, Bild
	 */
	public static Bild createBild(Bild bv) {	
		// Returns null for anything that is neither BWBild nor RGBBild.
		Bild bild = null;
		if (bv instanceof BWBild) {
			bild = new BWBild((BWBild) bv);
		}
		if(bv instanceof RGBBild){
			bild = new RGBBild((RGBBild)bv);
		}
		return bild;
	}
	
	/**
	 * Erzeugt ein neues, leeres Bild
	 * 
	 * TODO create more BildTypes
	 * 
	 * @param bv Referenzbild
	 * @param x Breite des neuen Bildes
	 * @param y Höhe des neuen Bildes
	 * @return neues Bild
	 */
	public static Bild createEmptyBild(Bild bv, int x, int y) {
		Bild bild = null;
		if (bv instanceof BWBild) {
			// The constructors take height before width, hence y then x.
			bild = new BWBild(bv, y, x);			
		}
		if(bv instanceof RGBBild){
			bild = new RGBBild(bv, y, x);
		}
		return bild;
		
	}
}
