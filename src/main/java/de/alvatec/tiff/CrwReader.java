/*
 * Reads a CRW raw file through the random access file inherited from TiffReader. readTiffHeader
 * takes the byte order and the value data start. readIfd walks the directory tree from that start
 * to fill width, length and table, then tests for low bits. readTiffStrips, or repeated calls to
 * readRow, then turn strip rows into sample arrays. The steps must run in this order, because each
 * one leaves behind the fields and byte order that the next one reads. readFromTiff runs all three
 * steps and closes the file, and readBildFromTiff wraps the result as an RGB or grey image
 * according to imgType.
 */
package de.alvatec.tiff;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.files.tiff.ReaderUtil;
import de.alvatec.files.tiff.TiffConst;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.Vector;

public class CrwReader extends TiffReader
{
  private int imgType;
  private int compression;
  private int photometric;
  private int rowsPerStrip;
  private int sampPerPix;
  private int bytesPerRow;
  /**
   * These are cursors for readRow: rows read in the current strip, index of the current strip
   * offset, and total rows returned; they start at zero, and only readRow advances them.
   */
  private int tmpRowCount;
  private int tmpOffsetCount;
  private int tmpLenCount;

  protected long valueDataStart;
  protected long valueDataSize;
  protected int  dirCount;
  /**
   * Holds the 32-bit value found in the data of a 0x1835 record by parseDir.
   */
  protected long table;
  protected boolean lowBits;
  protected Vector vDirEntries;
  private int r[][];
  private int g[][];
  private int b[][];

  /**
   * Parses the header and directories of test.crw in the working directory, printing the signature
   * and any 0x080a text, but reads no pixel data.
   */
  public static void main(String args[])
  {
    try
    {
      CrwReader reader = new CrwReader("test.crw");
      reader.readTiffHeader();
      reader.readIfd();
    }
    catch(Exception e)
    {
      System.out.println("Fehler");
      e.printStackTrace();
    }
  }

  public CrwReader(String fname) throws IOException
  {
    super(fname);
  }

  /**
   * Do the whole stuff: Read the image data into the
   * image data structure.
   */
  public void readFromTiff() throws IOException
  {
    // The finally block closes the file even when a step throws, so the file is closed after this
    // call whatever the outcome.
    try
    {
      readTiffHeader();
      readIfd();
      readTiffStrips();
    }
    finally
    {
      ras.close();
    }
  }

  /**
   * Read the Tiff data and return an image.
   * The image is either a RGB or a GREY image.
   */
  public Bild readBildFromTiff() throws IOException
  {
    Bild theBild = null;
    readFromTiff();
    switch( imgType )
    {
      case  TiffConst.IMG_RGB:
       // The image constructors receive this reader only after the sample arrays have been filled.
       theBild = new RGBBild(this);
       break;
      case TiffConst.IMG_GREY:
       theBild = new BWBild(this);
       break;
      default:
       throw(new IOException("Unknown image type"));
    }
    return(theBild);
  }

  /**
   * Read the CRW header: the byte order, the start of the value data
   * and the 8 byte signature, which is printed to stdout.
   */
  public void readTiffHeader() throws IOException
  { byte bar[] = new byte[5];
    int theBytes[] = new int[5];
    int i;

    // Reads the two byte order bytes, expected at the file start: 'II' means little-endian and
    // 'MM' big-endian, and bigEnd then steers every later integer decode.
    ras.read(bar,0,2);
    // Try to find out if the file is Little-Endian or Big-Endian.
    if(  bar[0] == 'I'
      && bar[1] == 'I'
      ) bigEnd = false;
    else
    if(  bar[0] == 'M'
      && bar[1] == 'M'
      ) bigEnd = true;
    else
      throw new IOException("Invalid TIFF byte order specification.");

    // The next four bytes give the value data start, which readIfd uses as the start of the root
    // directory block.
    for( i=0; i<4; i++ ) theBytes[i] = (int)ras.read();
    valueDataStart = calcInt32(theBytes);
    SLogger.debug("ValueDataStart = "+valueDataStart);
    char c;
    // The following eight bytes are echoed to stdout, one char per byte.
    for( i=0; i<8; i++ )
    {
      c = (char)ras.read();
      System.out.print(c);
    }
    System.out.println();
  }

  public void readRoot()
  {
  }

  /**
   * Reads the first 16384 bytes from offset 0 and scans from index 540. The first 0xff followed by
   * a non-zero byte returns true at once. If only 0xff 0x00 pairs are found, it returns false, and
   * with no 0xff at all it returns true. Example: ff 00 then later ff 12 gives true. The file
   * pointer is left after the bytes read.
   */
  protected boolean canon_has_lowbits() throws IOException
  {
    int test[]=new int[16384];

    boolean res=true;
    ras.seek(0);
    int i;
    for (i=0; i < test.length ; i++)
      {
        test[i]=(int)ras.read();
      }
    for (i=540; i < test.length-1; i++)
      {
        if (test[i] == 0xff)
          {
            if (test[i+1] != 0x00)
              return(true);
            else
              res=false;
          }
      }
    return(res);
  }

  /**
   * The last four bytes of a block hold the table offset relative to the block start. The table
   * begins with a 16-bit record count, followed by 10-byte records of type, length and offset,
   * with the offset again relative to the block. Example: offset 26 and length 1000 reads bytes
   * 1022..1025, and a value of 900 puts the table at 926, inside the allowed range 26..1022.
   */
  protected void parseDir(long offset, long length) throws IOException
  {
    long aoff,tboff,len,roff, save;
    int i,j,nrecs,type;
    int[] theBytes = new int[5];

    SLogger.debug("offset="+offset);
    SLogger.debug("lengtht="+length);
     ras.seek(offset+length-4);

     for( i=0; i<4; i++ ) theBytes[i] = (int)ras.read();
     tboff=calcInt32(theBytes) + offset;
     SLogger.debug("tboff=" + tboff);
     if( length < 4 || tboff < offset || tboff > offset+length-4 )
       throw new IOException("Invalid CRW directory table offset.");
     ras.seek(tboff);
     for( i=0; i<2; i++ ) theBytes[i] = (int)ras.read();
     nrecs=calcInt16(theBytes);
     SLogger.debug("nrecs = " + nrecs);
     for(j=0;j<nrecs;j++)
     {
      for( i=0; i<2; i++ ) theBytes[i] = (int)ras.read();
      type=calcInt16(theBytes);
      SLogger.debug("type=" + type);
      for( i=0; i<4; i++ ) theBytes[i] = (int)ras.read();
      len =calcInt32(theBytes);
      SLogger.debug("len=" + len);
      for( i=0; i<4; i++ ) theBytes[i] = (int)ras.read();
      roff=calcInt32(theBytes);
      SLogger.debug("roff=" + roff);
      aoff=offset+roff;
      // The position after this record is saved and restored at the end of the loop, because the
      // type handlers and the recursion seek elsewhere.
      save=ras.getFilePointer();
      if (type == 0x080a)		  /* 2058 */
      {
        // Prints 63 characters of this record's data to stdout.
        ras.seek(aoff);
        char c;
        for( i=0; i<63; i++ )
        {
          c = (char)ras.read();
          System.out.print(c);
        }
      }
      if (type == 0x1031)		  /* 4145 */
      {
        // Skips two bytes, then reads width and image length; this.len is needed because the local
        // len holds the record length.
        ras.seek(aoff+2);
        for( i=0; i<2; i++ ) theBytes[i] = (int)ras.read();
        this.width = calcInt16(theBytes);
        SLogger.debug("width="+this.width);
        for( i=0; i<2; i++ ) theBytes[i] = (int)ras.read();
        this.len = calcInt16(theBytes);
        SLogger.debug("image length="+this.len);
      }
      if (type == 0x1835)		  /* 6197 */
      {
        ras.seek(aoff);
        for( i=0; i<4; i++ ) theBytes[i] = (int)ras.read();
        table=calcInt32(theBytes);
        SLogger.debug("table="+table);
      }
      // Sub directories are parsed recursively; each one has to lie
      // within the value data of its parent directory.
      if (type >> 8 == 0x28 || type >> 8 == 0x30)
      {
        // Only the high byte of the type is compared, so 0x2804 or 0x300a both count as sub
        // directories. With the table 900 bytes into the block, roff 100 with len 800 passes,
        // while len 801 is rejected.
        if( roff < 0 || len < 0 || roff + len > tboff - offset )
          throw new IOException("Invalid CRW sub directory.");
        parseDir(aoff,len);
      }
      ras.seek(save);
     }

  }



  public void readIfd() throws IOException
  {
    int[] theBytes = new int[5];


    // The root block runs from valueDataStart to the end of the file.
    parseDir(valueDataStart,ras.length()-valueDataStart);
    lowBits=canon_has_lowbits();
    SLogger.debug("lowBits="+lowBits);
  }

  /**
   * Do the <b>real</b> work: Read the raw image data.
   * The image is saved in the r,g,b arrays:
   * Each row is read from the current strip; after
   * rowsPerStrip rows the next strip is used.
   * r: Red or Greyscale values
   * g: Green values (only for RGB images)
   * b: Blue values (only for RGB images)
   *
   */

  public void readTiffStrips() throws IOException
  {
    int rowCount;
    int i;
    int j;
    int k;
    byte row[];
    int theBytes[] = new int[5];
    long pixCount = 0;

    // The arrays are sized from len and width set by parseDir; g and b are allocated only for RGB,
    // so for grey images they stay null unless set.
    r = new int[len][width];
    if( imgType == TiffConst.IMG_RGB )
    {
      g = new int[len][width];
      b = new int[len][width];
    }
    row = new byte[bytesPerRow];
    rowCount=0;
    i=0;
    k=0;
    do
    {
      // A seek happens only at the start of each strip; the rows inside a strip are read as
      // contiguous bytes following the previous row.
      if( rowCount==0 ) ras.seek(stripOffsets[k]);
      ras.read(row);
      pixCount += bytesPerRow;
      if( imgType == TiffConst.IMG_RGB )
      {
        for( j=0; j<width; j++ )
        {
          if( bitsPerSamp==16 )
          {
            // Negative bytes are mapped into 0..255 by adding 256, so (byte)0xF0, which is -16,
            // becomes 240. A 16-bit RGB pixel spans 6 bytes, two per channel, and calcInt16
            // combines each pair in the file's byte order.
            theBytes[0] = row[j*6]<0?256+(int)row[j*6]:(int)row[j*6];
            theBytes[1] = row[j*6+1]<0?256+(int)row[j*6+1]:(int)row[j*6+1];
            r[i][j] = calcInt16(theBytes);
            theBytes[0] = row[j*6+2]<0?256+(int)row[j*6+2]:(int)row[j*6+2];
            theBytes[1] = row[j*6+3]<0?256+(int)row[j*6+3]:(int)row[j*6+3];
            g[i][j] = calcInt16(theBytes);
            theBytes[0] = row[j*6+4]<0?256+(int)row[j*6+4]:(int)row[j*6+4];
            theBytes[1] = row[j*6+5]<0?256+(int)row[j*6+5]:(int)row[j*6+5];
            b[i][j] = calcInt16(theBytes);
          }
          if( bitsPerSamp==8 )
          {
            r[i][j] = row[j*3]<0?256+(int)row[j*3]:(int)row[j*3];
            g[i][j] = row[j*3+1]<0?256+(int)row[j*3+1]:(int)row[j*3+1];
            b[i][j] = row[j*3+2]<0?256+(int)row[j*3+2]:(int)row[j*3+2];
          }
        }
      }
      if( imgType == TiffConst.IMG_GREY )
      {
        for( j=0; j<width; j++ )
        {
          if( bitsPerSamp==16 )
          {
            theBytes[0] = row[j*2]<0?256+(int)row[j*2]:(int)row[j*2];
            theBytes[1] = row[j*2+1]<0?256+(int)row[j*2+1]:(int)row[j*2+1];
            r[i][j] = calcInt16(theBytes);
          }
          if( bitsPerSamp==8 )
          {
            r[i][j] = row[j]<0?256+(int)row[j]:(int)row[j];
          }
        }
      }
      i++;
      rowCount++;
      // Example: with rowsPerStrip 8, rows 0..7 come from stripOffsets[0], then k becomes 1, and
      // the seek before row 8 goes to stripOffsets[1].
      if( rowCount==rowsPerStrip )
      {
        rowCount=0;
        k++;
      }
    } while( i<len );
    SLogger.debug("Anzahl gelesener Pixel: "+pixCount);
  }

  /**
   * Returns the next row as width entries of 3 values for RGB or 1 value for grey, and returns
   * null once len rows have been returned. It keeps its own cursors, separate from readTiffStrips.
   * Nothing else should move the file pointer between calls, because a seek happens only at the
   * start of a strip.
   */
  public int[][] readRow() throws IOException
  {
    int j;
    int theBytes[] = new int[5];
    long pixCount = 0;

    byte row[] = new byte[bytesPerRow];
    int erg[][] = null;
    if( tmpLenCount==len ) return(null);
    if( tmpRowCount==0 ) ras.seek(stripOffsets[tmpOffsetCount]);
    ras.read(row);
    pixCount += bytesPerRow;
    if( imgType == TiffConst.IMG_RGB )
    {
      erg = new int[width][3];
      for( j=0; j<width; j++ )
      {
        if( bitsPerSamp==16 )
        {
          theBytes[0] = row[j*6]<0?256+(int)row[j*6]:(int)row[j*6];
          theBytes[1] = row[j*6+1]<0?256+(int)row[j*6+1]:(int)row[j*6+1];
          erg[j][0] = calcInt16(theBytes);
          theBytes[0] = row[j*6+2]<0?256+(int)row[j*6+2]:(int)row[j*6+2];
          theBytes[1] = row[j*6+3]<0?256+(int)row[j*6+3]:(int)row[j*6+3];
          erg[j][1] = calcInt16(theBytes);
          theBytes[0] = row[j*6+4]<0?256+(int)row[j*6+4]:(int)row[j*6+4];
          theBytes[1] = row[j*6+5]<0?256+(int)row[j*6+5]:(int)row[j*6+5];
          erg[j][2] = calcInt16(theBytes);
        }
        if( bitsPerSamp==8 )
        {
          erg[j][0] = row[j*3]<0?256+(int)row[j*3]:(int)row[j*3];
          erg[j][1] = row[j*3+1]<0?256+(int)row[j*3+1]:(int)row[j*3+1];
          erg[j][2] = row[j*3+2]<0?256+(int)row[j*3+2]:(int)row[j*3+2];
        }
      }
    }
    if( imgType == TiffConst.IMG_GREY )
    {
      erg = new int[width][1];
      for( j=0; j<width; j++ )
      {
        if( bitsPerSamp==16 )
        {
          theBytes[0] = row[j*2]<0?256+(int)row[j*2]:(int)row[j*2];
          theBytes[1] = row[j*2+1]<0?256+(int)row[j*2+1]:(int)row[j*2+1];
          erg[j][0] = calcInt16(theBytes);
        }
        if( bitsPerSamp==8 )
        {
          erg[j][0] = row[j]<0?256+(int)row[j]:(int)row[j];
        }
      }
    }
    tmpLenCount++;
    tmpRowCount++;
    if( tmpRowCount==rowsPerStrip )
    {
      tmpRowCount=0;
      tmpOffsetCount++;
    }
    return(erg);
  }

  public int getImgType()
  {
    return(imgType);
  }

  /**
   * Combines two byte values using the bigEnd flag set by readTiffHeader: {0x12,0x34} gives 0x1234
   * big-endian and 0x3412 little-endian.
   */
  public int calcInt16(int bytes[])
  {
    if( bigEnd )
      return(bytes[0]*256+bytes[1]);
    return(bytes[1]*256+bytes[0]);
  }

  /**
   * Splits a value into four byte values, lowest first, by repeated division; 0x01020304 gives
   * {4,3,2,1}.
   */
  public int[] getByteArray(long val)
  {
    int[] bar = new int[4];
    int tmp = (int)(val/(256*256*256));
    bar[3] = tmp;
    val -= tmp*256*256*256;
    tmp = (int)(val/(256*256));
    bar[2] = tmp;
    val -= tmp*256*256;
    tmp = (int)(val/256);
    bar[1] = tmp;
    val -= tmp*256;
    bar[0] = (int)(val);
    return(bar);
  }

  /**
   * Two-byte form, low byte first: 513 gives {1,2}.
   */
  public int[] getByteArray(int val)
  {
    int[] bar = new int[2];
    int tmp = val/256;
    bar[1] = tmp;
    val -= tmp*256;
    bar[0] = val;
    return(bar);
  }

  public int[][] getB()
  {
    return b;
  }

  public void setB(int[][] b)
  {
    this.b = b;
  }

  public int[][] getG()
  {
    return g;
  }

  public void setG(int[][] g)
  {
    this.g = g;
  }

  public int[][] getR()
  {
    return r;
  }

  public void setR(int[][] r)
  {
    this.r = r;
  }

  /**
   * Returns the same array as getR: grey values for grey images, red values for RGB images.
   */
  public int[][] getData()
  {
    return r;
  }

  public int getLen()
  {
    return len;
  }

  public void setLen(int len)
  {
    this.len = len;
  }

  public int getWidth()
  {
    return width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public int getBitsPerSamp()
  {
    return bitsPerSamp;
  }

  public void setBitsPerSamp(int bitsPerSamp)
  {
    this.bitsPerSamp = bitsPerSamp;
  }

  public int getSampPerPix()
  {
    return sampPerPix;
  }

  public void setSampPerPix(int sampPerPix)
  {
    this.sampPerPix = sampPerPix;
  }

  public String getFname()
  {
    return fname;
  }

  public void setFname(String fname)
  {
    this.fname = fname;
  }

}
