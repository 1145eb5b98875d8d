/*
 * Serializes a Bild image into an uncompressed little-endian TIFF file with one IFD and one strip.
 * The constructor caches the image's width, length, sample depth, samples per pixel and type.
 * write then fetches the pixel data and calls writeTiffHeader, writeIfd and writeTiffStrip in that
 * order on one TiffOutputStream, closing it even when a step throws. The layout is fixed: the
 * header at 0, the IFD at 8, the three-value bits-per-sample array at 158, the shared 300/1
 * resolution rational at 164, and pixel data from offset 200. The getByteArray overloads split
 * numbers into little-endian byte arrays for the multi-byte fields.
 */
package de.alvatec.files.tiff;

import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

import java.io.IOException;

/**
 * 
 *    Tiff writer
 */
public class TiffWriter {
    
	/**
	 * Entry count written at the start of the IFD. It must match the twelve entries writeIfd
	 * emits, or readers misplace every later field.
	 */
	private static final long NUM_TAGS = 12; 
	private static final long TAG_LENGTH = 12;
    private static final long HEADER_LENGTH = 8;
    private static final long IFD_ENTRY_LENGTH = 2;
    private static final long IFD_OFFSET_LENGTH = 4;
    /**
     * Fixed file offset of the pixel strip. The IFD, its extra values and the resolution rational
     * end at 172, so the directory must stay below 200 bytes. The bits-per-sample offset 158 is
     * also derived from this value.
     */
    private static final long DATA_START = 200;
	private Bild thebild = null;
	private ProgressHandler progressHandler = null;

	private int width = -1;
	private int len = -1;
	private int bitsPerSamp = -1;
	private int sampPerPix = -1;
	private BildType type;

	/**
	 * Pixel samples indexed [sample][row][column]; filled in write just before writeTiffStrip
	 * reads them.
	 */
	private int[][][] data; 

	/**
	 * Reads the image geometry once, so later changes to the Bild's dimensions are not seen, while
	 * the pixel data is fetched only when write runs.
	 */
	public TiffWriter(Bild thebild, ProgressHandler progressHandler){
		this.thebild = thebild;
		this.progressHandler = progressHandler;
		this.width = this.thebild.getWidth();
		this.len   = this.thebild.getLen();
		this.bitsPerSamp = this.thebild.getBitsPerSamp();
		this.sampPerPix = this.thebild.getSampPerPix();
		this.type = this.thebild.getType();
	}

	public void write(String fname) throws IOException{
    	SLogger.log("TiffWriter write Start! fname=" + fname);

    	// Must come before writeTiffStrip, which reads this.data.
    	this.data = this.thebild.getData();
    	TiffOutputStream fp = new TiffOutputStream(fname);

    	// Each step relies on the stream position the previous one leaves: the header ends at 8,
    	// writeIfd seeks to DATA_START, and the strip follows from there.
    	try {
    		this.writeTiffHeader(fp);
    		this.writeIfd(fp);
    		this.writeTiffStrip(fp);
    	} finally {
    		fp.close();
    	}
    	SLogger.log("TiffWriter write finished");
	}

	/**
	 * 'II' marks little-endian byte order, and 0x2A 0x00 is the TIFF magic number 42, also stored
	 * low byte first.
	 */
	private void writeTiffHeader(TiffOutputStream fp) throws IOException {
    	int[] byte_array = new int[5];
    	byte_array[0] = 0x49;
    	byte_array[1] = 0x49;
    	byte_array[2] = 0x2A;
    	byte_array[3] = 0x00;


		fp.writeByte(byte_array[0]);
		fp.writeByte(byte_array[1]);
		fp.writeByte(byte_array[2]);
		fp.writeByte(byte_array[3]);


    	// Offset of the first IFD is 8, directly after this header, written as 08 00 00 00.
    	byte_array = this.getByteArray(HEADER_LENGTH);
    	for ( int i = 0; i < 4; i++){
    		fp.write(byte_array[i]);

    	}
	}

	/**
	 * Writes the single IFD at offset 8: a 2-byte entry count, twelve 12-byte entries (tag, type,
	 * count, value or offset), a zero next-IFD offset, then the out-of-line values. A single SHORT
	 * value sits in the first two bytes of the 4-byte value field, low byte first, with the upper
	 * two bytes zero. Returns the stream position after seeking to DATA_START.
	 */
	private long writeIfd(TiffOutputStream fp) throws IOException {
    	int i;

    	// Only the low two bytes are written, which gives the 2-byte entry count.
    	int[] byteArray = this.getByteArray(NUM_TAGS);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	////////////////////
    	//tag: image width//
    	////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.IMAGE_WIDTH);

    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray((long) this.width);
    	for (i = 0; i < 4; i++)
    		fp.write(byteArray[i]);


    	/////////////////////
    	//tag: image length//
    	/////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.IMAGE_LENGTH);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray((long) this.len);
    	for (i = 0; i < 4; i++)
    		fp.write(byteArray[i]);


    	/////////////////////////
    	//tag: bits per sample //
    	/////////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.BITS_PER_SAMPLE);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	// Three 2-byte samples need 6 bytes and do not fit the 4-byte value field, so the entry
    	// stores an offset instead. That offset is 8 + 2 + 12*12 + 4 = 158, equal to DATA_START -
    	// 42, where the three values follow the IFD.
    	if( this.type == BildType.TYPE_TIFF_RGB
    			||this.type == BildType.TYPE_FITS_RGB
    			||this.type == BildType.TYPE_RAW
    			){
    		//number of values
		  	byteArray = this.getByteArray(3L);
	    	fp.write(byteArray[0]);
	    	fp.write(byteArray[1]);
	    	fp.write(byteArray[2]);
	    	fp.write(byteArray[3]);

    		//offset (#of bits value)
	    	byteArray = this.getByteArray(DATA_START-42);
	    	fp.write(byteArray[0]);
	    	fp.write(byteArray[1]);
	    	fp.write(byteArray[2]);
	    	fp.write(byteArray[3]);
	    }

    	// Single-channel types fit the depth directly in the value field.
    	if( this.type == BildType.TYPE_TIFF_GREY
    			||this.type == BildType.TYPE_FITS_GREY
    			||this.type == BildType.TYPE_FITS_RAW
    			){
	  		//number of values
		  	byteArray = this.getByteArray(1L);
	    	fp.write(byteArray[0]);
	    	fp.write(byteArray[1]);
	    	fp.write(byteArray[2]);
	    	fp.write(byteArray[3]);

	    	//the value
	    	byteArray = this.getByteArray( (long) this.bitsPerSamp );
	    	fp.write(byteArray[0]);
	    	fp.write(byteArray[1]);
	    	fp.write(byteArray[2]);
	    	fp.write(byteArray[3]);
	    }


    	///////////////////////
    	//tag: compression   //
    	///////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.COMPRESSION);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray((long) TiffConst.COMP_TYPE_NONE);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);


    	///////////////////////
    	//tag: photometric   //
    	///////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.PHOTOMETRIC);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray((long) this.thebild.getPhotometric());
    	// The photometric interpretation is taken from the Bild unchanged.
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);




    	////////////////////
    	//tag: strip offs //
    	////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.STRIP_OFFSETS);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (long)
    	byteArray = this.getByteArray(TiffConst.LONG);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray(DATA_START);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);


    	/////////////////////////
    	//tag: samples per pix //
    	/////////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.SAMPLES_PER_PIXEL);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray((long) this.sampPerPix);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);


    	/////////////////////////
    	//tag: rows per strip  //
    	/////////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.ROWS_PER_STRIP);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray((long) len);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);


    	/////////////////////////
    	//tag: strip byte count//
    	/////////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.STRIP_BYTE_COUNTS);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//data type (long)
        byteArray = this.getByteArray(TiffConst.LONG);
        fp.write(byteArray[0]);
        fp.write(byteArray[1]);

        //number of values
	    byteArray = this.getByteArray(1L);
        fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
       	byteArray = this.getByteArray(this.len * this.width * (long) this.sampPerPix * (bitsPerSamp/8));
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);


    	//////////////////////////
    	//tag: x - resolution ///
    	/////////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.XRESOLUTION);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (rational)
    	byteArray = this.getByteArray(TiffConst.RATIONAL);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value

    	//offset
    	byteArray = this.getByteArray(164L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

			///////////////////////////
    	//tag: y - resolution ///
    	/////////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.YRESOLUTION);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (rational)
    	byteArray = this.getByteArray(TiffConst.RATIONAL);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value

    	//offset
    	byteArray = this.getByteArray(164L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);


    	/////////////////////////////
    	//tag: resolution-unit ///
    	////////////////////////////

    	//tag
    	byteArray = this.getByteArray(TiffConst.RESOLUTION_UNIT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

		//data type (short)
    	byteArray = this.getByteArray(TiffConst.SHORT);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);

    	//number of values
	  	byteArray = this.getByteArray(1L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//the value
    	byteArray = this.getByteArray(0x02L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);

    	//offset to next ifd
    	byteArray = this.getByteArray(0x00000000L);
    	fp.write(byteArray[0]);
    	fp.write(byteArray[1]);
    	fp.write(byteArray[2]);
    	fp.write(byteArray[3]);


		// Written at offset 158, the target of the bits-per-sample entry above: three 2-byte
		// values.
		if( type == BildType.TYPE_TIFF_RGB
				|| type == BildType.TYPE_FITS_RGB
				|| type == BildType.TYPE_RAW
				){

		    //bits per sample, one value per channel
	    	byteArray = this.getByteArray(bitsPerSamp);
			fp.write(byteArray[0]);
	    	fp.write(byteArray[1]);

	    	byteArray = this.getByteArray(bitsPerSamp);
			fp.write(byteArray[0]);
	    	fp.write(byteArray[1]);

	    	byteArray = this.getByteArray(bitsPerSamp);
			fp.write(byteArray[0]);
	    	fp.write(byteArray[1]);
	    } else {
	    	// Grey types pad the same six bytes with zeros so that the resolution rational still
	    	// lands at 164.
	    	for ( i = 0; i < 6; i++ )
				fp.write(0);
	    }

    	///////////////////////////
    	//resolution value       //
    	///////////////////////////

    	//numerator
        byteArray = this.getByteArray((long)300);
        // Resolution rational at bytes 164 to 171: numerator first, then denominator.
        fp.write(byteArray[0]);
        fp.write(byteArray[1]);
        fp.write(byteArray[2]);
        fp.write(byteArray[3]);

        //denominator
        byteArray = this.getByteArray((long)1);
        fp.write(byteArray[0]);
	    fp.write(byteArray[1]);
	    fp.write(byteArray[2]);
	    fp.write(byteArray[3]);

    	// go to DATA_START
    	fp.seek(DATA_START);

    	return fp.getFilePointer();
    }

	/**
	 * Splits n into four little-endian bytes by repeated division. For 300: 300/16777216 = 0,
	 * 300/65536 = 0, 300/256 = 1 leaving 44, giving [44, 1, 0, 0]. Each entry stays within 0..255
	 * only while n lies in 0..2^32-1.
	 */
	private int[] getByteArray(long n){
    	int[] byte_array = new int[4];
    	byte_array[3] = (int)(n/(256*256*256));
    	n -= byte_array[3]*(256*256*256);
    	byte_array[2] = (int)(n/(256*256));
    	n -= byte_array[2]*(256*256);
    	byte_array[1] = (int)(n/256);
    	n -= byte_array[1]*256;
    	byte_array[0] = (int) n;
    	return byte_array;
    }

	/**
	 * Splits n into two bytes, low byte first; used for 16-bit samples and the bits-per-sample
	 * SHORT array. For 1000: 1000/256 = 3 leaving 232, giving [232, 3]. The high entry exceeds 255
	 * when n is above 65535.
	 */
	private int[] getByteArray(int n){
    	int[] byte_array = new int[2];
    	byte_array[1] = n/256;
    	n -= byte_array[1]*256;
    	byte_array[0] = n;
    	return byte_array;
    }


	/**
	 * Writes rows from first to last and, within each pixel, all of its samples in order (chunky
	 * layout), matching the single strip declared in the IFD. 16-bit samples go out low byte first
	 * and 8-bit samples as one byte each. Any other depth writes no pixel bytes. Progress advances
	 * once per row.
	 */
	private void writeTiffStrip(TiffOutputStream fp) throws IOException {
	    	int j, i, s;
	    	int[] byte_array = new int[3];

	    	initProgress();

	    	for ( i = 0; i < len; i++ ){
				for ( j = 0; j < width; j++ ){
		    		if ( this.bitsPerSamp == 16 ){
			    		for ( s = 0; s < sampPerPix; s++ ){
				    		byte_array = this.getByteArray(this.data[s][i][j]);
				    		fp.write( byte_array[0] );
				    		fp.write( byte_array[1] );
			    		}
		    		} else if ( this.bitsPerSamp == 8 ){
	    					for ( s = 0; s < sampPerPix; s++ ){
				    		fp.write(this.data[s][i][j]);
			    		}
	    		}
				}
				this.incrementProgress();
	    	}
	    	SLogger.println("#");
	}

	/**
	 * Does nothing when no handler was given, so writing works without progress reporting.
	 */
	private void incrementProgress() {
		if( this.progressHandler != null ){
			this.progressHandler.countMainStep();
		}
	}

	/**
	 * Sets one step per row, matching the one incrementProgress call per row in writeTiffStrip.
	 */
	private void initProgress() {
		if( this.progressHandler != null ){
			this.progressHandler.setIndeterminate(false);
			this.progressHandler.setSteps(this.thebild.getLen(),1);
		}
	}

}
