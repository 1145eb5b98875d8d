package de.alvatec.files.tiff;

public interface TiffConst {
	
	/**
	 * Image kind selectors, not values from the TIFF format.
	 */
	public static final int IMG_RGB = 0;
	public static final int IMG_GREY =1;
	
	/**
	 * TIFF field type codes; each fixes the size of one value: BYTE and ASCII 1 byte, SHORT 2,
	 * LONG 4, RATIONAL 8 (two LONGs, numerator then denominator).
	 */
	public static final int BYTE = 1;
	public static final int ASCII = 2;
	public static final int SHORT = 3;
	
	public static final int LONG = 4;
	public static final int RATIONAL = 5;

	/**
	 * Values of the Compression tag.
	 */
	public static final int COMP_TYPE_NONE = 1;      // keine Kompression
    public static final int COMP_TYPE_CCITT = 2;   //  CCITT
    public static final int COMP_TYPE_PACK = 32773;    // Pack-Bits- Kompression

    
    
	/**
	 * TIFF tag numbers; IFD entries must appear in ascending tag order.
	 */
	public static final int IMAGE_WIDTH =256;              // Imagebreite
    public static final int IMAGE_LENGTH =257;             // Imagehoehe
	public static final int BITS_PER_SAMPLE =258;          // Bits pro Sample
	public static final int COMPRESSION =259;              // Komprimierungstyp (1 => keine Komp.)
	public static final int PHOTOMETRIC =262;              // Farbinterpretation (2=RGB)
	public static final int IMAGE_DESCRIPTION =270;      // ImageDescription
	public static final int MAKE =271;                 // Kamerahersteller
	public static final int MODEL =272;                 // Kameramodell
	public static final int STRIP_OFFSETS =273;            // Position der Bilddaten in Datei            
	public static final int SAMPLES_PER_PIXEL =277;        // Samples pro Pixel ("Farbbild => 3")
	public static final int ROWS_PER_STRIP =278;           // Datenzeilen pro Block
	public static final int STRIP_BYTE_COUNTS =279;        // Groesse der Bilddaten in Byte
	public static final int XRESOLUTION =282;
	public static final int YRESOLUTION =283;
	public static final int RESOLUTION_UNIT =296;
	public static final int SOFTWARE =305;
	public static final int DATE_TIME =306;
	public static final int ARTIST =315;
    
	public static final int EXIF_IFD =34665;   // Inhalt: ExifIFD Definition Tags
    
        /**
         * These tags live in the separate Exif IFD whose offset is stored under EXIF_IFD, not in
         * the main IFD.
         */
        public static final int EXPOSURE_TIME =33434;
        public static final int F_NUMBER =33437;
        public static final int ISO_SPEED_RATINGS =34855;
        public static final int FOCAL_LENGTH =37386; /* focal length in mm */            

    
	
}
