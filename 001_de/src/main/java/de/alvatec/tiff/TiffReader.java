package de.alvatec.tiff;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

public class TiffReader {

  protected RandomAccessFile ras;

  protected String fname;

  protected boolean bigEnd; // file is in Motorola order
 
  protected long ifdOffset;// offset of the Image file directory
 
  protected long[] stripOffsets;

  protected long stripByteCounts;

  protected int len;

  protected int width;

  protected int bitsPerSamp;

  private int imgType;// 0 = RGB, 1 = BW

  private int compression;

  private int photometric;

  private int rowsPerStrip;

  private int sampPerPix;

  private int bytesPerRow;// sampPerPix * width * (bitsPerSamp / 8)

  private int tmpRowCount;

  private int tmpOffsetCount;

  private int tmpLenCount;

  private int[][] r; // red-value

  private int[][] g; // green-value

  private int[][] b; // blue-value

  public TiffReader(String fname) throws IOException {

    this.fname = fname;

    ras = new RandomAccessFile(fname, "r");
	
    // Initialize temporary values
    tmpRowCount = 0;

    tmpOffsetCount = 0;

    tmpLenCount = 0;

  }// end TiffReader()

  public void readFromTiff() throws IOException {

    try {

      readTiffHeader();
    
      readIfd();

      readTiffStrips();

    } finally {

      ras.close();

    }

  }

  public Bild readBildFromTiff() throws IOException {

    Bild theBild = null;
    
    readFromTiff();
    switch (imgType) {
      case 0: // RGB
        theBild = new RGBBild(this);
        break;
      case 1: // grey scale
        theBild = new BWBild(this);
        break;
      default:
        throw new IOException("Unknown image type");
    }
    return theBild;
  }

  public void readTiffHeader() throws IOException {

    byte[] bar = new byte[5];

    int[] theBytes = new int[5];

    ras.read(bar, 0, 2);

    // read 00-01 byte order

    if (bar[0] == 'I' && bar[1] == 'I') {
      bigEnd = false; // Intel Fmt

    } else {

      if (bar[0] == 'M' && bar[1] == 'M') {

        bigEnd = true; // Motorolla

      } else {

        throw new IOException("Invalid TIFF byte order specification.");

      }
    }
    ras.read(bar, 0, 2);

    if ((bigEnd == true && bar[1] != 42) || (bigEnd == false && bar[0] != 42))
      throw new IOException("This is not a TIFF file.");

    for (int i = 0; i < 4; ++i)
      theBytes[i] = ras.read();

    ifdOffset = calcInt32(theBytes);
	
  }// end readTiffHeader()
  
  public void readIfd() throws IOException{
    
    int[] theBytes = new int[5];
    // navigate the ras to ifd (IFD= Image File Directory)
    
    ras.seek(ifdOffset);
    
    SLogger.debug("IFD Offset = "+ Long.toHexString(ifdOffset));
    
    // read the number of TIFF Tags.
    
    for (int i = 0; i < 2; ++i)
      theBytes[i] = ras.read();
    
    int numEntries = calcInt16(theBytes);
    
    SLogger.debug("IFD Entries = "+ numEntries);
    
    int tag;

    // Read the directory entries
    
    for (int j = 0; j < numEntries; j++) {

      for (int i = 0; i < 2; ++i)
        theBytes[i] = ras.read();
      
      tag = calcInt16(theBytes);
            
      for (int i = 0; i < 2; ++i)
        theBytes[i] = ras.read();
      
      int type = calcInt16(theBytes);
      
      for (int i = 0; i < 4; ++i)
        theBytes[i] = ras.read();

      int numVal = (int) calcInt32(theBytes);// Number of values

      SLogger.debug("Number of values = " + numVal + ", Type = "+ type);
      
      long value;// Value (or offset to value)

      if (type == 3) {

        if (numVal <= 2) {// short value stored in the first two bytes
          for (int i = 0; i < 2; ++i)
            theBytes[i] = ras.read();
          value = calcInt16(theBytes);
          for (int i = 0; i < 2; ++i)
            theBytes[i] = ras.read();
        } else {
          for (int i = 0; i < 4; ++i)
            theBytes[i] = ras.read();
          value = calcInt32(theBytes); // value is address of value
        }
      } else {

        for (int i = 0; i < 4; ++i)
          theBytes[i] = ras.read();
        value = calcInt32(theBytes);

      }

      switch (tag) {
        case 256:
          width = (int) value;
          SLogger.debug("Img width = "+ width);
          break;
        case 257:
          len = (int) value;
          SLogger.debug("Img length = "+ len);
          break;
        case 258:

          if (numVal == 1) {

            bitsPerSamp = (int) value;

            SLogger.debug("Bits per sample = "+ bitsPerSamp);

          } else {

            long newOffset = value;

            long curOffset = ras.getFilePointer();

            ras.seek(newOffset);

            for (int i = 0; i < 2; ++i)
              theBytes[i] = ras.read();

            bitsPerSamp = calcInt16(theBytes);

            SLogger.debug("Bits per sample = "+ bitsPerSamp );

            ras.seek(curOffset);

          }
          break;
        case 259:

          compression = (int) value;

          SLogger.debug("Compression = "+ compression);
          break;
        case 262:

          photometric = (int) value;

          SLogger.debug("Photometric Interpretation = "+ photometric);

          /*
           * 0 = WhiteIsZero. For bi-level and greyscale images: 0 is imaged as
           * white. 2^BitsPerSample-1 is imaged as black. This is the normal
           * value for Compression=2.
           * 
           * 1 = BlackIsZero. For bi-level and greyscale images: 0 is imaged as
           * black. 2^BitsPerSample-1 is imaged as white. If this value is
           * specified for Compression=2, the image should display and print
           * reversed.
           * 
           * 2 = RGB. In this model a color is described as a combination of
           * three primary colors of light (red, green, and blue) in a given
           * intensity. For Bits Per Sample = (8,8,8) or (8,8,8,8), if the
           * ExtraSamples Field is not present or zero, then the component
           * order, from low-order bits through high-order bits will be blue,
           * green, red, (and extra).
           * 
           * 3 = RGB Palette. In this case the color data is written as indices
           * that are rotated back into RGB through a Color Map. See Field:Color
           * Map.
           * 
           * 4 = Transparency Mask. This means that the image used in the
           * RGBTransparencyMask field is being used to describe the shape of
           * another image in this file. It is not meant to be viewed as an
           * image itself.
           */
          break;
        case 273: {

          if (numVal < 0 || (long) numVal * 2 > ras.length())
            throw new IOException("Invalid number of strip offsets.");

          stripOffsets = new long[numVal];

          SLogger.debug("Number of Strip Offsets = "+ numVal);

          if (numVal == 2 && type == 3) {

            stripOffsets[0] = value;// both offsets are stored inline

            stripOffsets[1] = calcInt16(theBytes);

            break;

          }

          if (numVal == 1) {

            stripOffsets[0] = value;// this is the only strip offset

            SLogger.debug("Strip Offset[0] = "+ stripOffsets[0]);

            break;

          }

          long newOffset = value;

          long curOffset = ras.getFilePointer();

          ras.seek(newOffset);

          for (int k = 0; k < numVal; ++k) {

            if (type == 3) {

              for (int i = 0; i < 2; ++i)
                theBytes[i] = ras.read();

              stripOffsets[k] = calcInt16(theBytes);

            }

            if (type == 4) {

              for (int i = 0; i < 4; ++i)
                theBytes[i] = ras.read();

              stripOffsets[k] = calcInt32(theBytes);
            }
          }
          ras.seek(curOffset);
          break;
        }
        case 277:
          sampPerPix = (int) value;
          SLogger.debug("Samples per Pixel = "+ sampPerPix);
          if (sampPerPix == 0){
            SLogger.debug("Warning guess Samples per Pixel should be 3");
            sampPerPix = 3;
          }
          // guess image type
          if (sampPerPix == 3)
            imgType = 0; // RGB
          if (sampPerPix == 1)
            imgType = 1; // grey scale
          break;
        case 278:
          rowsPerStrip = (int) value;
          SLogger.debug("Rows Per Strip = "+ rowsPerStrip);
          break;
        case 279:
          stripByteCounts = value;
          SLogger.debug("Strip Byte Counts = "+ stripByteCounts);
          break;
        case 282:
          SLogger.debug("X-Resolution found");
          break;
        case 283:
          SLogger.debug("Y-Resolution found");
          break;
        default:
          SLogger.debug("unknown tag = "+ tag);
          break;

      }// END SWITCH
      
    }// END FOR (every IFD entry)
    
    if (sampPerPix == 0) {
      sampPerPix = 1; // default when the tag is absent
      imgType = 1; // grey scale
    }
    
    checkImageSize();
    
    long rowBytes = (long) sampPerPix * width * (bitsPerSamp / 8);
    
    if (rowBytes > Integer.MAX_VALUE)
      throw new IOException("Invalid image dimensions.");
    
    bytesPerRow = (int) rowBytes;
    
    SLogger.debug("Bytes per row = "+ bytesPerRow);
  }

  private void checkImageSize() throws IOException {
    if (width < 0 || len < 0 || sampPerPix < 0 || bitsPerSamp < 0)
      throw new IOException("Invalid image dimensions.");
    long fileBits = ras.length() * 8;
    long pixelBits = (long) Math.max(sampPerPix, 1) * Math.max(bitsPerSamp, 1);
    long rowBits = (long) Math.max(width, 1) * pixelBits;
    if (len > fileBits / rowBits)
      throw new IOException("Image dimensions exceed the file size.");
  }
  
  /**
   * uncompressed TIFF image reader
   * @throws IOException
   */
  public void readTiffStrips() throws IOException{

    long pixCount = 0;

    r = new int[len][width];

    if (imgType == 0) {

      g = new int[len][width];

      b = new int[len][width];

    }

    byte[] row = new byte[bytesPerRow];

    int[] theBytes = new int[5];
    
    
    int j;
    
    int rowCount = 0;
    
    int i = 0;
    
    int k = 0;

     
    do {

      if (rowCount == 0){
        
        if (stripOffsets == null || k >= stripOffsets.length)
          throw new IOException("Missing strip offset.");
        
        ras.seek(stripOffsets[k]);
       
      }
      
      ras.readFully(row);
      
      pixCount += bytesPerRow;
      
      if (imgType == 0) {

        for (j = 0; j < width; ++j) {

          if (this.bitsPerSamp == 16) {

            theBytes[0] = (row[j * 6]) < 0 ? 256 + (row[j * 6]) : (row[j * 6]);

            theBytes[1] = (row[j * 6 + 1]) < 0 ? 256 + (row[j * 6 + 1])
                : (row[j * 6 + 1]);

            r[i][j] = calcInt16(theBytes);// r -value

            theBytes[0] = (row[j * 6 + 2]) < 0 ? 256 + (row[j * 6 + 2])
                : (row[j * 6 + 2]);

            theBytes[1] = (row[j * 6 + 3]) < 0 ? 256 + (row[j * 6 + 3])
                : (row[j * 6 + 3]);

            g[i][j] = calcInt16(theBytes); // g - value

            theBytes[0] = (row[j * 6 + 4]) < 0 ? 256 + (row[j * 6 + 4])
                : (row[j * 6 + 4]);

            theBytes[1] = (row[j * 6 + 5]) < 0 ? 256 + (row[j * 6 + 5])
                : (row[j * 6 + 5]);

            b[i][j] = calcInt16(theBytes);// b - value
          }
          if (this.bitsPerSamp == 8) {

            r[i][j] = (row[j * 3]) < 0 ? 256 + (row[j * 3]) : (row[j * 3]);

            g[i][j] = (row[j * 3 + 1]) < 0 ? 256 + (row[j * 3 + 1])
                : (row[j * 3 + 1]);

            b[i][j] = (row[j * 3 + 2]) < 0 ? 256 + (row[j * 3 + 2])
                : (row[j * 3 + 2]);

          }

        }// end for

      }// end if

      if (imgType == 1) {

        for (j = 0; j < width; j++) {

          if (bitsPerSamp == 16) {

            theBytes[0] = (row[j * 2]) < 0 ? 256 + (row[j * 2]) : (row[j * 2]);

            theBytes[1] = (row[j * 2 + 1]) < 0 ? 256 + (row[j * 2 + 1])
                : (row[j * 2 + 1]);

            r[i][j] = calcInt16(theBytes);

          }
          if (bitsPerSamp == 8) {
            r[i][j] = (row[j]) < 0 ? 256 + (row[j]) : (row[j]);

          } 

        }// end for

      }// end if

      i++;

      rowCount++;

      if (rowCount == rowsPerStrip) {

        rowCount = 0;

        k++;

      }

    } while (i < len);
    
    SLogger.debug("Anzahl gelesener Pixel: " + pixCount);

  }// end readTiffStrips()

  /**
   * 
   * Reads the next row of the image from the already opened Tiff file. The
   * header and the Ifd directory must have been read before.
   * 
   * @throws IOException
   * @return the sample values of every pixel of the row, or null if all rows
   *         have been read
   */
  public int[][] readRow() throws IOException {

    long pixCount = 0;

    int[] theBytes = new int[5];

    byte[] row = new byte[bytesPerRow];

    int[][] erg = null;

    if (tmpLenCount == len) {

      return null;

    }

    if (tmpRowCount == 0) {

      if (stripOffsets == null || tmpOffsetCount >= stripOffsets.length)
        throw new IOException("Missing strip offset.");

      ras.seek(stripOffsets[tmpOffsetCount]);

    }

    ras.read(row);

    pixCount += bytesPerRow;

    if (imgType == 0) {

      erg = new int[width][3];

      for (int j = 0; j < width; j++) {

        if (bitsPerSamp == 16) {

          theBytes[0] = (row[j * 6]) < 0 ? 256 + (row[j * 6]) : (row[j * 6]);

          theBytes[1] = (row[j * 6 + 1]) < 0 ? 256 + (row[j * 6 + 1])
              : (row[j * 6 + 1]);

          erg[j][0] = calcInt16(theBytes);

          theBytes[0] = (row[j * 6 + 2]) < 0 ? 256 + (row[j * 6 + 2])
              : (row[j * 6 + 2]);

          theBytes[1] = (row[j * 6 + 3]) < 0 ? 256 + (row[j * 6 + 3])
              : (row[j * 6 + 3]);

          erg[j][1] = calcInt16(theBytes);

          theBytes[0] = (row[j * 6 + 4]) < 0 ? 256 + (row[j * 6 + 4])
              : (row[j * 6 + 4]);

          theBytes[1] = (row[j * 6 + 5]) < 0 ? 256 + (row[j * 6 + 5])
              : (row[j * 6 + 5]);

          erg[j][2] = calcInt16(theBytes);
        }
        if (bitsPerSamp == 8) {

          erg[j][0] = (row[j * 3]) < 0 ? 256 + (row[j * 3]) : (row[j * 3]);

          erg[j][1] = (row[j * 3 + 1]) < 0 ? 256 + (row[j * 3 + 1])
              : (row[j * 3 + 1]);

          erg[j][2] = (row[j * 3 + 2]) < 0 ? 256 + (row[j * 3 + 2])
              : (row[j * 3 + 2]);

        }

      }

    }

    if (imgType == 1) {

      erg = new int[width][1];

      for (int j = 0; j < width; j++) {

        if (bitsPerSamp == 16) {

          theBytes[0] = (row[j * 2]) < 0 ? 256 + (row[j * 2]) : (row[j * 2]);

          theBytes[1] = (row[j * 2 + 1]) < 0 ? 256 + (row[j * 2 + 1])
              : (row[j * 2 + 1]);

          erg[j][0] = calcInt16(theBytes);

        }

        if (bitsPerSamp == 8) {

          erg[j][0] = (row[j]) < 0 ? 256 + (row[j]) : (row[j]);

        }

      }

    }

    tmpLenCount++;

    tmpRowCount++;

    if (tmpRowCount == rowsPerStrip) {

      tmpRowCount = 0;

      tmpOffsetCount++;
    }

    return erg;

  }// end readRow()
  
  public int getImgType() {
    return imgType;
  }

  public int calcInt16(int[] bytes) {

    if (bigEnd == true)
      return bytes[0] * 256 + bytes[1];
    return bytes[1] * 256 + bytes[0];

  }

  public long calcInt32(int[] bytes) {

    if (bigEnd == true)
      return bytes[0] * 16777216 + bytes[1] * 65536 + bytes[2] * 256 + bytes[3];
    return bytes[3] * 16777216 + bytes[2] * 65536 + bytes[1] * 256 + bytes[0];

  }

  public int[] getByteArray(long val) {

    int[] bar = new int[4];

    int tmp = (int) (val / 16777216);

    bar[3] = tmp;

    val = val - tmp * 16777216;

    tmp = (int) (val / 65536);

    bar[2] = tmp;

    val = val - tmp * 65536;

    tmp = (int) (val / 256);

    bar[1] = tmp;

    bar[0] = (int) (val - tmp * 256);

    return bar;

  }

  public int[] getByteArray(int val) {

    int[] bar = new int[2];

    int tmp = val / 256;

    bar[1] = tmp;

    bar[0] = val - tmp * 256;

    return bar;

  }

  public int[][] getB() {
    return b;
  }

  public void setB(int[][] b) {
    this.b = b;
  }

  public int[][] getG() {
    return g;
  }

  public void setG(int[][] g) {
    this.g = g;
  }

  public int[][] getR() {
    return r;
  }

  public void setR(int[][] r) {
    this.r = r;
  }

  /**
   * Returns the raw Tiff data.
   * 
   * @return the raw Tiff data.
   *
   */
  public int[][] getData() {

    return this.r;
  }// getData()

  public int getLen() {
    return len;
  }

  public void setLen(int len) {
    this.len = len;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getBitsPerSamp() {
    return bitsPerSamp;
  }

  public void setBitsPerSamp(int bitsPerSamp) {
    this.bitsPerSamp = bitsPerSamp;
  }

  public int getSampPerPix() {
    return sampPerPix;
  }

  public void setSampPerPix(int sampPerPix) {
    this.sampPerPix = sampPerPix;
  }

  public String getFname() {
    return fname;
  }

  public void setFname(String fname) {
    this.fname = fname;
  }

}
