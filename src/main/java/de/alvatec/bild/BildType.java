package de.alvatec.bild;

/**
 * 
 * Listet die verfügbaren Typen von {@link Bild} auf
 * 
 *
 */
public enum BildType {
	
	/**
	 * TIFF RGB Bild
	 * 
	 *
	 */
	TYPE_TIFF_RGB("TIFF_RGB"),
	
	/**
	 * TIFF Graustufenbild
	 * 
	 *
	 */
	TYPE_TIFF_GREY("TYPE_TIFF_GREY"),
	
	/**
	 * FITS Graustufenbild
	 * 
	 *
	 */
	TYPE_FITS_GREY("TYPE_FITS_GREY"),
	
	/**
	 * FITS RGB Bild
	 * 
	 *
	 */
	TYPE_FITS_RGB("TYPE_FITS_RGB"),
	
	/**
	 * RAW Graustufenbild
	 * 
	 *
	 */
	TYPE_RAW("TYPE_RAW"),
	
	/**
	 * FITS RAW Bild
	 * 
	 *
	 */
	TYPE_FITS_RAW("TYPE_FITS_RAW");
	
	/**
	 * This holds the constructor string. TYPE_TIFF_RGB stores "TIFF_RGB", so only for it does
	 * getName differ from name().
	 */
	private String name;
	
	/**
	 * Erzeugt einen Bildtypen
	 * 
	 * @param name
	 */
	private BildType(String name){		
		this.name = name;
		
	}
	
	/**
	 * Holt den Namen des Bild-Types
	 * 
	 * @return Namen des Types
	 */
	public String getName(){
		return this.name;
	}
	
}
