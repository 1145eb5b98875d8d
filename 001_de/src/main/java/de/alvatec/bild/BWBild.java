/*
 * Holds a single-channel image as an int array of rows and columns and implements the Bild
 * operations for it. These cover combining frames by weighted mean, sigma clipping or median,
 * flat-field correction, dark subtraction, rotation, geometric transformation and conversion to a
 * grey BufferedImage for display. Frames can be combined in memory, chosen through an index array,
 * or straight from FITS files, which are opened together and read row by row. Most operations
 * build a new BWBild with the same size and sample parameters and fill it pixel by pixel, while
 * the file-based methods overwrite this image's own data, size and depth. Options such as the
 * sigma value and black-border handling come from the shared theParams.
 */
package de.alvatec.bild;

import de.alvatec.fits.FitsException;
import de.alvatec.fits.FitsReader;
import de.alvatec.match.Trans;
import de.alvatec.tiff.TiffOutputStream;
import de.alvatec.tiff.TiffReader;
import de.alvatec.util.SLogger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** Ein Bild ohne Farben, fuer Graustufenbilder und 16 bittige Bilder.
 */
public class BWBild extends Bild {

  /**
   * Pixel values indexed data[y][x]: the first index is the row in 0..len-1, the second the column
   * in 0..width-1.
   */
  private int[][] data;

  //-----------------------constructor-------------------------------------

  public BWBild() {
    // charakteristika eines BW-Bild setzen
    setType( 2 );
        // The no-argument constructor only sets the grey-image characteristics; data, len and
        // width stay unset until a sizing constructor or a reader fills them.
        photometric = 2;
    theStars = null;
    st = null;
    sampPerPix = 1;
    bigEnd = true;
    // zumindest vorläufig immer bigEnd
  }

  public BWBild( int len, int width ) {
    // Sets the grey-image defaults first, then allocates a len by width array whose pixels all
    // start at 0.
    this();
    data = new int[len][width];
    this.len = len;
    this.width = width;
  }

  /**
   * Copies the pixel values one by one into a new array, so later changes to either image do not
   * affect the other; statistics are recomputed for the copy.
   */
  public BWBild( BWBild aBild ) {
    this();
    data = new int[aBild.len][aBild.width];
    len   = aBild.len;
    width = aBild.width;
    bitsPerSamp = aBild.bitsPerSamp;
    bigEnd = aBild.bigEnd;
    sampPerPix = aBild.sampPerPix;
    type = aBild.type;
    // kopieren der daten
    for( int i=0; i < len; i++ )
      for( int j=0; j < width; j++ )
        data[i][j] = aBild.data[i][j];
    fname = aBild.getFname();
    calcStats();
  }

  /** Konstruktor zum einlesen des Bildes aus einem TiffReader.
   */
  public BWBild( TiffReader tr ) {
    super( tr );
    photometric = 1;
    theStars = null;
    st = null;
  }

  public void getDataFromTiffReader( TiffReader tr ) {
    // Takes the reader's pixel array as this image's data; len and width are not changed here, so
    // they must already match the array.
    data = tr.getData();
  }

  protected void destroyData() {
	  data = null;
  }

  /** kopiert alle Parameter des bw-Bildes => mit Ausnahme der Daten selber!
   */
  private BWBild cpyBildParam() {
    // Returns an image of the same size with all pixels 0, taking depth, samples per pixel,
    // compression, photometric and type from this image; bigEnd keeps the true set by the
    // constructor.
    BWBild resImg = new BWBild( len, width );
    // neues Bild auf die selben charakteristika setzen wie das alte
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.compression = compression;
    resImg.photometric = photometric;
    resImg.type = type;
    return resImg;
 }

  //-------------------------- abstract methods -------------------------------

  protected double calcBrightnes( int x, int y ) {
    // Returns the raw value at column x and row y; an index outside the image is logged and 0.0 is
    // returned.
    double erg=0.0;
    try {
      try {
        erg = data[y][x];
      } catch( Exception e ) {
        SLogger.debug( "Exception: calcBrightness, x="+x+", y="+y );
        e.printStackTrace();
      }
    } catch( Throwable e ) {
      // alles andere wird stillschweigend ignoriert
    }
    return erg;
  }

  /**
   * Builds the weighted mean of the frames chosen by frameIndex: bilder[frameIndex[i]] is weighted
   * by weight[i], so weight follows the position in frameIndex, not the index into bilder. The
   * frames are not checked for size here.
   */
  protected Bild doBlend( Bild[] bilder, int[] frameIndex, double[] weight ) {
    double val;
    BWBild resImg;
    BWBild[] tmp;
    double sumWeight;
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();
    resImg = cpyBildParam();
    // referenzen auf die richtigen Bilder machen
    tmp = cpyBildArray( bilder );
    sumWeight = calcSumWeight( weight, frameIndex.length );

    for( int l=0; l<len; l++ ) {
      SLogger.print( "." );
      for( int w=0; w<width; w++ ) {
        // fuer alle bilder den jeweiligen Wert addieren
        val=0;
        // With ignoreBlackBorder, a value of 0 or less adds nothing and its weight leaves the
        // divisor for this pixel only. Example: with a weight sum of 3 from weights 1, 1, 1 and
        // values 100, 0, 200, the result is 300 / 2 = 150 instead of 100.
        double tempSumWeight = sumWeight;
        for( int i=0; i<frameIndex.length; i++ ) {
          double tval = tmp[frameIndex[i]].data[l][w];
          // schwarze Pixel (Rand) gehen nicht in den Mittelwert ein
          if(  ignoreBlackBorder && tval <= 0.0 ) {
            tempSumWeight -= weight[i];
          }
          else
            val = val + (tval * weight[i]);
        }
        // fuer alle bilder den jeweiligen Wert durch die gesamtzahl teilen
        resImg.data[l][w] = (int) (val / tempSumWeight);
      }
    }
    SLogger.println( "#" );
    return resImg;
  }

  /**
   * After each selected frame is checked to have this image's size and to be grey, the values of
   * one pixel across the frames are gathered and handed to a single SigmaClipper, whose result
   * becomes the output pixel.
   */
  public Bild doSigmaCombine( Bild[] bilder, int[] frameIndex ) throws IllegalDimensionException {
    BWBild resImg;
    BWBild[] tmp;
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();
    double sigma = theParams.getCombineSigma();

    resImg = cpyBildParam();
    // referenzen auf die richtigen Bilder machen
    tmp = cpyBildArray( bilder );

    // Reused for every pixel; it holds the values in frameIndex order.
    int[] tmparray = new int[ frameIndex.length ];

    // check Dimensions
    for( int i=0; i<frameIndex.length; i++ ) {
      SLogger.debug( "frameInices["+i+"]="+frameIndex[i] );
      if( tmp[frameIndex[i]].len != len || tmp[frameIndex[i]].width != width )
          throw new IllegalDimensionException( tmp[frameIndex[i]].getFname() );
      if( tmp[frameIndex[i]].isRGB() )
          throw new IllegalDimensionException( "Images have different types!" );
    }

    SigmaClipper sc = new SigmaClipper( sigma, ignoreBlackBorder );

    for( int l=0; l < len; l++ ) {
      SLogger.print( "." );
      for( int w=0; w < width; w++ ) {
        for( int i=0; i < frameIndex.length; i++ )
          tmparray[i] = tmp[ frameIndex[i] ].data[l][w];
        resImg.data[l][w] = sc.calcSigmaClip( tmparray );
      }
    }
    SLogger.println( "#" );
    sc.printStats();
    return resImg;
  }

  /**
   * Takes the per-pixel median over the frames chosen by frameIndex. With ignoreBlackBorder,
   * values of 0 or less are left out, unless every value at that pixel is black, in which case all
   * are used.
   */
  public  Bild medianCombine( Bild[] bilder, int[] frameIndex )
    throws IllegalDimensionException
  {
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();
    BWBild[] tmp;

    final int n = bilder.length;

    tmp = new BWBild[n];
    for( int i=0; i<n; i++ )
      tmp[i] = (BWBild) bilder[i];

    SLogger.debug( "calc Median of images..." );

    // These first values are overwritten for each pixel below.
    boolean oddIndices = frameIndex.length/2*2 != frameIndex.length; // true = ungerade Zahlenfolge
    int medIndex = frameIndex.length/2;
    if( frameIndex.length == 2 )  // bei zwei slots werden die inneren beiden zusammengezaehlt
      medIndex = 0;

    BWBild resImg = cpyBildParam();
    int tval;
    int[] thedata = new int[frameIndex.length];
    double sumWeight = 0.0;

    // make dimension checks
    for( int i=0; i<frameIndex.length; i++ ) {
      SLogger.debug( "frameInices["+i+"]="+frameIndex[i] );
      if( bilder[frameIndex[i]].len != len || bilder[frameIndex[i]].width != width )
          throw new IllegalDimensionException( bilder[frameIndex[i]].getFname() );
      if( bilder[frameIndex[i]].isRGB() )
          throw new IllegalDimensionException( "Images have different types!" );
    }

    for( int l=0; l<len; l++ ) {
      SLogger.print( "." );
      for( int w=0; w<width; w++ ) {
        // j counts the values that take part in the median: all of them, or with ignoreBlackBorder
        // only the positive ones.
        int j=0, i;
        int tfi = frameIndex.length;

        for( i=0; i<tfi; i++ ) {
          tval = tmp[frameIndex[i]].data[l][w];
          thedata[i] = tval;
          if( !ignoreBlackBorder || tval > 0 )
            j++;
        }
        if( j == 0 )
          j = frameIndex.length;

        // Sorting ascending puts the excluded black values at the low end, so the j used values
        // occupy the top indices n-j to n-1, where n is frameIndex.length.
        Arrays.sort( thedata );

        oddIndices = j/2*2 != j; // true = ungerade Zahlenfolge
        medIndex = j/2;
        // Counts from the top end: medIndex = n - j/2 - 1. Example with n = 5: j = 3 gives index
        // 3, the middle of indices 2 to 4; j = 4 gives index 2, and indices 2 and 3, the middle
        // pair of 1 to 4, are averaged.
        medIndex = frameIndex.length - medIndex -1; // index muss invertiert werden
        // These cases give the same index as the general formula: n-2 for j = 2 and n-1 for j = 1.
        if( j == 2 )  //bei zwei slots werden die inneren zwei zusammengezaehlt
          medIndex = frameIndex.length-2;
        if( j == 1 )
          medIndex = frameIndex.length-1;
        // For even j the two middle values are averaged with integer division, so 7 and 8 give 7.
        if( oddIndices )
          resImg.data[l][w] = thedata[medIndex];
        else // mittlere zwei Elemente zusammenzaehlen
          resImg.data[l][w] = (thedata[medIndex] + thedata[medIndex+1])/2;
      }
    }
    SLogger.println( "#" );
    return resImg;
  }

  /**
   * Casts each entry to BWBild, so every image passed in must be grey or a ClassCastException is
   * thrown; the entries are the same objects.
   */
  private BWBild[] cpyBildArray( Bild[] bilder ) {
    BWBild[] tmp;
    final int n = bilder.length;
    tmp = new BWBild[n];
    for( int i=0; i<n; i++ )
      tmp[i] = (BWBild) bilder[i];
    return tmp;
  }

  //--------------------------- input/output methods ------------------------------
  public void readFromTiff( String fname ) throws IOException {
  }

  /**
   * Writes row by row: a 16-bit value as the two entries from getByteArray in that order, an 8-bit
   * value as one write; other depths write nothing.
   */
  protected void writeTiffStrip( TiffOutputStream ras ) throws IOException {
    int[] theBytes = new int[3];
    for( int y=0; y<len; y++ ) {
      for( int x=0; x<width; x++ ) {
        if( bitsPerSamp == 16 ) {
          theBytes = getByteArray( data[y][x] );
          ras.write( theBytes[0] );
          ras.write( theBytes[1] );
        } else if( bitsPerSamp == 8 ) {
          ras.write( data[y][x] );
        }
      }
      sleep(0);
    SLogger.print( "." );
  }
  SLogger.println( "#" );
  }

  /**
   * Keeps every zoom-th pixel in each direction, the top-left one of each zoom by zoom block;
   * trailing rows and columns that do not fill a block are dropped. The zoom is kept in the field.
   */
  public BufferedImage getBufferedImage( int black, int white, int zoom ) {
    // Scaling
    this.zoom = zoom;
    screenWidth = width / zoom;
    screenLen = len / zoom;
    // 16bits->8bits conversion
    BufferedImage bi = new BufferedImage( screenWidth, screenLen, BufferedImage.TYPE_INT_RGB );
    double mult;
    // Maps black to 0 and white to 255 linearly; equal black and white would divide by zero, so
    // the factor falls back to 255.
    if (white-black!=0)
      mult = 255.0 / (white - black);
    else
          mult = 255.0;
    if( bitsPerSamp == 8 ) {
      for( int i=0; i < screenLen; i++ ) {
        int iz = i * zoom;
        for( int j=0; j < screenWidth; j++ ) {
          int jz = j * zoom;
          // Example: black 10, white 110 gives mult 2.55, so 60 becomes 50 * 2.55 = 127.5,
          // truncated to 127; results are clamped to 0..255.
          int td = (int) ((data[iz][jz] - black) * mult);
          td = td>0 ? td : 0;
          td = td<256 ? td : 255;
          // The same level in red, green and blue gives grey.
          int rgb = td*65536 + td*256 + td;
          bi.setRGB( j, i, rgb );
        }
      }
    }
    if( bitsPerSamp == 16 ) {
      for( int i=0; i < screenLen; i++ ) {
        int iz = i * zoom;
        for( int j=0; j < screenWidth; j++ ) {
          int jz = j * zoom;
          // For 16-bit data black and white are on the 8-bit scale: black is multiplied by 256 and
          // the product divided by 256. Example: black 0, white 255 gives mult 1, so 32768 becomes
          // 128.
          int td = (int) ((data[iz][jz] - black*256) * mult) / 256;
          td = td>0 ? td : 0;
          td = td<256 ? td : 255;
          int rgb = td*65536 + td*256 + td;
          bi.setRGB( j, i, rgb );
        }
      }
    return bi;
    }
    // For depths other than 8 and 16 the image stays all black, the initial pixel value of a new
    // BufferedImage.
    return bi;
  }

  public BufferedImage getBufferedImage( int black, int white ) {
    // Later tests override earlier ones: width 3000 by len 1500 gives zoom 4, 1100 by 900 gives 2.
    // If no limit is exceeded the zoom field keeps its current value.
    if( width > 1024 || len > 800 )
            zoom = 2;
    if( width > 1200 || len > 1000 )
      zoom = 3;
    if( width > 2200 || len > 2000 )
      zoom = 4;
    return getBufferedImage( black, white, zoom );
  }

  public BufferedImage getBufferedImage() {
    // Uses 0..255 as display window.
    return getBufferedImage( 0, 255 );
  }

  // ---------------------------- manipulations --------------------------------

  public Bild rotate( int nw, int nh, boolean left ) {
    // Rotates by 90 degrees into an nh by nw image: with left the top result row is the rightmost
    // source column (counter-clockwise), otherwise the leftmost column read from the bottom
    // (clockwise). Reads stay inside the source only while nw is at most len and nh at most width;
    // nw = len and nh = width turns the whole image.
    int ix, iy;
    BWBild resImg = new BWBild( nh, nw );
    // neues Bild auf die selben charakteristika setzen wie das alte
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.bigEnd = bigEnd;
    resImg.type = type;

    for( int y=0; y<nh; y++ ) {
      for( int x=0; x<nw; x++ ) {
        if( left ) {
          iy = x;
          ix = nh - y -1;
        } else {
          iy = nw - x -1;
          ix = y;
        }
        resImg.data[y][x] = data[iy][ix];
      }
      sleep(0);
      SLogger.print( "." );
    }
    resImg.setFname("rotatedImg");
    resImg.calcStats();
    return resImg;
  }

  public Bild subtract( Bild sub ) throws IllegalDimensionException {
    // The cast requires sub to be a grey image; dimensions are checked before any pixel is read.
    BWBild bw = (BWBild) sub;
    BWBild resImg = new BWBild( len, width );
    // neues Bild auf die selben charakteristika setzen wie das alte
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.type = type;

    // check Dimensions
    checkDimensions( this, sub );

    for( int y=0; y<len; y++ )
      for( int x=0; x<width; x++ ) {
        // Negative differences become 0, so where the subtracted frame is brighter the result is
        // black.
        resImg.data[y][x] = (data[y][x]-bw.data[y][x] >= 0) ? (data[y][x] - bw.data[y][x]) : 0;
      }
    resImg.calcStats();
    return resImg;
  }

  /** BW-Bild wird mit einem in Bw berechneten Flat korrigiert
   */
  public Bild doFlat( Bild flat ) {
    // Each pixel is divided by the flat's value at the same place and scaled by the flat's mean
    // brightness, so pixels where the flat is at its mean keep their value. Example: mean 1000,
    // pixel 400, flat 800 give 400 * 1000 / 800 = 500.
    int val;
    BWBild resImg;
    BWBild myFlat = (BWBild) flat;
    int maxval = 255; // per default 8bpp

    // erzeuge ein neues Bild, das am ende zurueckgegeben wird
    resImg = new BWBild( len, width );
    // neues Bild auf die selben charakteristika setzen wie das alte
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.compression = compression;
    resImg.photometric = photometric;
    resImg.type = type;

     // achtung auf die Farbtiefe achten
    flat.calcStats(); // avgBrightness berechnen
    if( bitsPerSamp == 16 )
      maxval = 65535;

    for( int l=0; l<len; l++ ) {
      SLogger.print( "-" );
      for( int w=0; w<width; w++ ) {
        // zunaechst wird der jeweilige Flat-Wert fuer das Pixel ermittelt
        // damit ergibt sich die Korrektur fuer dieses Pixel:
        // das bild wird auf den Durchschnittswert im Flat bei entsprechender Farbe
        // korrigiert
        val = ( (int) Math.min( Math.round( flat.avgBrightness * data[l][w] / myFlat.data[l][w] ), maxval ) );
        resImg.data[l][w] = (val <= maxval) ? val : maxval;
        // unzulaessige Werte auf Max abschneiden
      }
    }
    SLogger.println( "#" );
    return resImg;
  }

  /** von mehreren Dateien wird der Durchschnitt gebildet und das Ergebnisbild
   * in this abgespeichert.
   */
  public void blendFiles( File[] files ) throws IllegalDimensionException,
          IOException
  {
    FitsReader[] fr;
    int[][] rows;
    int numfiles;

    // Averages the FITS files pixel by pixel into this image, replacing its data, size and depth.
    numfiles = files.length;

    SLogger.debug( "blending Files..." );

    fr = new FitsReader[numfiles];
    rows = new int[numfiles][];

    try {
      // check dimensions and create handlers
      for( int i=0; i<numfiles; i++ ) {
        // The first file fixes width and len and allocates data; every later file must match or an
        // IllegalDimensionException names it.
        fr[i] = new FitsReader( files[i].getAbsolutePath() );

        // dimension check
        if( i == 0 ) {
          width = fr[i].getNoColumns();
          len = fr[i].getNoRows();
          data = new int[len][width];
          bitsPerSamp = 16;
          sampPerPix = 1;
        } else if( width != fr[i].getNoColumns() || len != fr[i].getNoRows() )
          throw new IllegalDimensionException( fr[i].getFname() );
      }

      // Lesen und addieren der Frames
      double val;
      // Each pass reads row j from every file, so only one row per file is held at a time.
      for( int j=0; j < len; j++ ) {
        SLogger.print( "." );
        for( int i=0; i<numfiles; i++ ) {
          rows[i] = fr[i].getRow( j );
        }
        for( int k=0; k < width; k++ ) {
          val = 0.0;
          for( int i=0; i<numfiles; i++ )
            val += rows[i][k];
          // The mean is truncated: 10, 11 and 11 give 32 / 3, stored as 10.
          data[j][k] = (int) (val / numfiles);
        }
      }
      calcStats();

      setFname( "BlendedFiles.fit" );
      SLogger.println( "#" );
      SLogger.debug( "blending Files finished!" );
    } catch( FitsException fe ) {
      // FITS errors reach the caller as an IOException with the same message.
      SLogger.debug( "blendFiles Exception: " + fe );
      throw new IOException( fe.getMessage() );
    } catch( IOException ioe ) {
      SLogger.debug( "blendFiles Exception: " + ioe );
      throw ioe;
    }
  }

  /** von mehreren Dateien wird der sigma-geclippte Durchschnitt gebildet
   * und das Ergebnisbild in this abgespeichert.
   */
  public void sigmaCombineFiles( File[] files ) throws IllegalDimensionException,
          IOException
  {
    FitsReader[] fr;
    int[][] rows;
    int numfiles;

    numfiles = files.length;
    // Same file handling as blendFiles, but each pixel's values across the files go to one
    // SigmaClipper.
    double sigma = theParams.getCombineSigma();
    boolean ignoreBlackBorder = theParams.getIgnoreBlackBorder();
    int[] thedata = new int[numfiles];

    SLogger.debug( "blending Files..." );

    fr = new FitsReader[numfiles];
    rows = new int[numfiles][];

    try {
      // check dimensions and create handlers
      for( int i=0; i<numfiles; i++ ) {
        fr[i] = new FitsReader( files[i].getAbsolutePath() );
        // dimension check
        if( i == 0 ) {
          width = fr[i].getNoColumns();
          len = fr[i].getNoRows();
          data = new int[len][width];
          bitsPerSamp = 16;
          sampPerPix = 1;
        } else if( width != fr[i].getNoColumns() || len != fr[i].getNoRows() )
          throw new IllegalDimensionException( fr[i].getFname() );
      }
      
      // One clipper serves all pixels, so its printed statistics cover the whole image.
      SigmaClipper sc = new SigmaClipper( sigma, ignoreBlackBorder );

      // Lesen und addieren der Frames
      for( int j=0; j < len; j++ ) {
        SLogger.print( "." );
        for( int i=0; i<numfiles; i++ ) {
          rows[i] = fr[i].getRow( j );
        }
        for( int k=0; k < width; k++ ) {
          for( int i=0; i < numfiles; i++ )
            thedata[i] = rows[i][k];
          data[j][k] = sc.calcSigmaClip( thedata );
        }
      }
      sc.printStats();
      calcStats();

      setFname( "SigmaCombinedFiles.fit" );
      SLogger.println( "#" );
      SLogger.debug( "sigma combining Files finished!" );
    } catch( FitsException fe ) {
      SLogger.debug( "sigmaCombineFiles Exception: " + fe );
      throw new IOException( fe.getMessage() );
    } catch( IOException ioe ) {
      SLogger.debug( "sigmaCombineFiles Exception: " + ioe );
      throw ioe;
    }
  }

  /** Median wird aus den einzelnen Pixeln gebildet
   */
  public void medianCombineFiles( File[] files ) throws IOException, IllegalDimensionException {
    FitsReader[] fr;
    int[][] rows;
    int numfiles;

    numfiles = files.length;

    SLogger.debug( "median Combine Files..." );

    // The median position is fixed once from the file count, and black pixels are not excluded
    // here. Example: 5 files use index 2; 4 files average indices 1 and 2.
    boolean oddIndices = numfiles/2*2 != numfiles; // true = ungerade Zahlenfolge
    int medIndex = numfiles/2;
    if( !oddIndices )  // bei gerader Anzahl werden die inneren beiden zusammengezaehlt
      medIndex = numfiles/2 - 1;

    int[] values = new int[numfiles];

    fr = new FitsReader[numfiles];
    rows = new int[numfiles][];

    try {
      // check dimensions and create handlers
      for( int i=0; i<numfiles; i++ ) {
        fr[i] = new FitsReader( files[i].getAbsolutePath() );

        // dimension check
        if( i == 0 ) {
          width = fr[i].getNoColumns();
          len = fr[i].getNoRows();
          data = new int[len][width];
          bitsPerSamp = 16;
          sampPerPix = 1;
        } else if( width != fr[i].getNoColumns() || len != fr[i].getNoRows() )
          throw new IllegalDimensionException( fr[i].getFname() );
      }

      // Lesen der Frames
      for( int j=0; j < len; j++ ) {
        SLogger.print( "." );
        for( int i=0; i < numfiles; i++ ) {
          rows[i] = fr[i].getRow( j );
        }
        for( int k=0; k < width; k++ ) {
          for( int i=0; i < numfiles; i++ )
            values[i] = rows[i][k];
          // values is reused and sorted in place for each pixel.
          Arrays.sort( values );
          if( oddIndices ) {  // fuer ungerade Anzahl
             data[j][k] = values[medIndex];
          }
          else {  // mittlere zwei Elemente werden gemittelt
            data[j][k] = (values[medIndex] + values[medIndex+1])/2;
          }
        }
      }
      calcStats();

      setFname( "medianCombinedFiles.fit" );
      SLogger.println( "#" );
      SLogger.debug( "median Combine Files finished!" );
    } catch( FitsException fe ) {
      SLogger.debug( "medianCombineFiles Exception: " + fe );
      throw new IOException( fe.getMessage() );
    } catch( IOException ioe ) {
      SLogger.debug( "medianCombineFiles Exception: " + ioe );
      throw ioe;
    }

    // Referenzen freigeben und Garbage Collecting anstossen
    rows = null;
    fr = null;
    values = null;
    System.gc();
  }
  
  /**
   * Each output pixel (x, y) is mapped by t to a source position whose coordinates are truncated
   * toward zero; pixels whose source falls outside stay 0. Because of the truncation, positions
   * between -1 and 0 still read the first row or column.
   */
  public Bild transform( Trans t, int nw, int nh ) {
    int ix, iy;
    long t1,t2,tt;

    SLogger.debug( "transformation start" );
    t1 = System.currentTimeMillis();

    BWBild resImg = new BWBild( nh, nw );
    // neues Bild auf die selben charakteristika setzen wie das alte
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.bigEnd = bigEnd;
    resImg.type = type;

    double cx,cy;
    for( int y=0; y<nh; y++ ) {
      for( int x=0; x<nw; x++ ) {
        cx = t.calcX( (double) x, (double) y );
        cy = t.calcY( (double) x, (double) y );
        ix = (int) cx;
        iy = (int) cy;
        if( ix >= 0 && iy >= 0  &&  ix < width  &&  iy < len ) {
          resImg.data[y][x] = data[iy][ix];
        }
      }
      SLogger.print( "." );
    }
    
    t2 = System.currentTimeMillis();
    tt = t2 - t1;
    SLogger.debug("");
    SLogger.debug( "transformation end, time elapsed=" + tt );
    return resImg;
  }
  
  /**
   * Like transform, but each output pixel is a sum over the 4 by 4 source pixels around the mapped
   * position, weighted fr(m - dx) * fr(n - dy) for offsets m and n from -1 to 2. Example: cx =
   * 10.3 uses columns 9 to 12 with distances -1.3, -0.3, 0.7 and 1.7. Neighbours outside the image
   * are skipped and the sum is rounded to the nearest integer.
   */
  public Bild transformInterpol( Trans t, int nw, int nh ) {
    int ix,iy,iyn,ixPlusM;
    double frmdx,frndy,frmdxfrndy;
    long t1,t2,tt;

    SLogger.debug( "transformation start" );
    t1 = System.currentTimeMillis();

    BWBild resImg = new BWBild( nh, nw );
    // neues Bild auf die selben charakteristika setzen wie das alte
    resImg.bitsPerSamp = bitsPerSamp;
    resImg.sampPerPix = sampPerPix;
    resImg.bigEnd = bigEnd;
    resImg.type = type;

    double cx,cy,dx,dy,mdx,ndy,value;
    for( int y=0; y<nh; y++ ) {
      for( int x=0; x<nw; x++ ) {
        cx = t.calcX( (double) x, (double) y );
        cy = t.calcY( (double) x, (double) y );
        ix = (int) cx;
        iy = (int) cy;
        dx = cx - ix;
        dy = cy - iy;
        value = 0.0;
        // Interpolation ueber die 4x4 Nachbarpixel
        for( int m=-1; m < 3; m++ ) {
          ixPlusM = ix + m;
          mdx = m - dx;
          frmdx = fr( mdx );
          for( int n=-1; n < 3; n++ ) {
            iyn = iy + n;
            ndy = n - dy;
            if( ixPlusM >= 0 && iyn >= 0  &&  ixPlusM < width  &&  iyn < len ) {
              frndy = fr( ndy );
              frmdxfrndy = frmdx * frndy;
              value = value + (double)data[iyn][ixPlusM] * frmdxfrndy;
            }
          }
        }
        resImg.data[y][x] = (int)Math.rint( value );
      }
      SLogger.print( "." );
    }

    t2 = System.currentTimeMillis();
    tt = t2 - t1;
    SLogger.debug("");
    SLogger.debug( "transformation end, time elapsed=" + tt );
    return resImg;
  }

  /**
   * Loads a whole FITS file as a 16-bit grey image; fname and type are set before reading, so they
   * change even when reading fails.
   */
  public void readFromFits( String fname ) throws IOException {
    this.fname = fname;
    type = 2;
    try {
      FitsReader fr = new FitsReader( fname );
      data = fr.getData();
      width = fr.getNoColumns();
      len = fr.getNoRows();
      bitsPerSamp = 16;
      sampPerPix = 1;
    } catch( FitsException fe ) {
      SLogger.debug( "RGBBild.readFromTiff() FitsException! " + fe.getMessage() );
      throw new IOException( fe.getMessage() );
    } catch( IOException ioe ) {
      SLogger.debug( "RGBBild.readFromTiff() IOException! " + ioe.getMessage() );
      throw ioe;
    }
    calcStats();
  }

  //--------------- other methods / helpers ------------------------------------

  public int[][] getData() {
    // Returns the array held in the field, so writes to it change this image.
    return data;
  }

  public void setData(int[][] data) {
    // len and width are not adjusted, so the caller must keep them consistent with the array.
    this.data = data;
  }

  public void toBW() {
  }
}
