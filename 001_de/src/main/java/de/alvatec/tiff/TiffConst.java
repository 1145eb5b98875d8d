/*
 * Holds shared integer constants: two image kinds, TIFF field type codes, and TIFF tag numbers.
 */
package de.alvatec.tiff;

public interface TiffConst
{
  /**
   * CrwReader keeps one of these two values in imgType; readBildFromTiff builds an RGBBild for 0
   * and a BWBild for 1, and rejects any other value.
   */
  public final static int IMG_RGB  = 0;
  public final static int IMG_GREY = 1;

  // Some defines for TIFF
  public final static int BYTE       = 1;
  public final static int ASCII      = 2;
  public final static int SHORT      = 3;
  public final static int LONG       = 4;
  public final static int RATIONAL   = 5;

  // Tags
  public final static int IMAGE_WIDTH       = 256;
  public final static int IMAGE_LENGTH      = 257;  // Anzahl Zeilen
  public final static int BITS_PER_SAMPLE   = 258;
  public final static int COMPRESSION       = 259;

  public final static int PHOTOMETRIC       = 262;
  public final static int STRIP_OFFSETS     = 273;
  public final static int SAMPLES_PER_PIXEL = 277;
  public final static int ROWS_PER_STRIP    = 278;
  public final static int STRIP_BYTE_COUNTS = 279;

  public final static int XRESOLUTION       = 282;
  public final static int YRESOLUTION       = 283;
  public final static int RESOLUTION_UNIT   = 296;

}
