package de.alvatec.bild;

import de.alvatec.combination.CombinationBase;
import de.alvatec.files.fits.FitsException;
import de.alvatec.files.fits.FitsFile;
import de.alvatec.files.fits.FitsHDUnit;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.files.fits.FitsMatrix;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.Date;

/**
 * Representation of a RGB color image
 */
public class RGBBild
	extends Bild {

	public RGBBild() {
		super();
		photometric  = 2; 
		theStars     = null;
		st           = null;
		sampPerPix   = 3;
		this.setType(BildType.TYPE_TIFF_RGB);

		this.setChangedSinceSave(true);
	}

	public RGBBild(int len, int width) {
		this();
		this.data = new int[3][len][width];
		this.len = len;
		this.width = width;
	}

	public RGBBild(Bild bild, int len, int width) {
		super(bild, len, width);
		this.setChangedSinceSave(true);
	}

	public RGBBild(RGBBild bild) {
		super(bild);
	}

	public RGBBild(TiffReader tr) {
		super(tr);
		photometric= 2;
		theStars = null;
		st = null;
	}

	public void loadDataFromTiffReader(TiffReader tr) {
		this.data[0] = tr.getR();
		this.data[1] = tr.getG();
		this.data[2] = tr.getB();
	}
	
	private void writeFits(String path, String fname, int samp) throws FitsException, IOException {
		final String FIT_EXT = ".fit";
		// BZERO of 32768 undoes the shift below when the file is read.
		double zero = Math.abs(-32768);
		int naxes[] = new int[2];
		// FITS axis 1 is the fastest-varying one, so it is the width. This matches the row-major
		// fill below.
		naxes[0] = this.width;
		naxes[1] = this.len;

		int max = naxes[0] * naxes[1];
		short maxpix[] = new short[max];


		int i=0;
		for (int y=0; y<this.len; y++) {
			for (int x=0; x<this.width; x++) {
				// Moves unsigned 16-bit values into the signed short range. 0 becomes -32768 and
				// 65535 becomes 32767.
				maxpix[i] = (short)(this.data[samp][y][x] -(1<<15));
				i++;
			}
		}
		
		// create header
		FitsHeader         header   = null;
		FitsHDUnit         primary  = null;
		FitsFile           myfits   = null; 
		
		// create matrix for primary hdu
		FitsMatrix primary_MD = new FitsMatrix(16, naxes); 
		primary_MD.setShortValues(0, maxpix);

		// add header keywords
		header = primary_MD.getHeader();
		header.addKeyword(new FitsKeyword("BSCALE", 1.0, "BSCALE value"));
		header.addKeyword(new FitsKeyword("BZERO", zero, "BZERO value"));
		header.addKeyword(new FitsKeyword("", ""));
		Date datum = new Date();
		header.addKeyword(new FitsKeyword("DATE", datum, "Date of writing"));

		// create primary HD unit
		primary = new FitsHDUnit(header, primary_MD);
		// create FITS file with primary HD unit
		myfits = new FitsFile();
		myfits.addHDUnit(primary);
		int num = myfits.getNoHDUnits();
		SLogger.log("FITS file has " + num + " HDUnits");

		// write FITS file
		myfits.writeFile(path+fname+FIT_EXT);

	}
	
	/**
	 * Writes one monochrome FITS file per channel, named with an R_, G_ or B_ prefix. An error
	 * stops the remaining channels.
	 */
	public void writeAsSplitedFits(String path, String fname) {
		try {
			this.writeFits(path, "R_"+fname, 0);
			this.writeFits(path, "G_"+fname, 1);
			this.writeFits(path, "B_"+fname, 2);
		}
		catch (FitsException e) {
			SLogger.error(SLogger.ERROR, "Error: FITS problem in writing >"+fname+"<");
		}
		catch (IOException e) {
			SLogger.error(SLogger.ERROR, "Error: cannot write file >"+fname+"<");
		}
		
		SLogger.log("RGBBild.writeAsFits() beendet!");
	}

	
	/**
	 * combine an array of source bilds to one target image
	 * 
	 * @param bilds (array of source images)
	 * @param frameIndices
	 * 
	 * @return RGBBild TIFF image
	 */
	@Override
	public Bild doCombine(Bild bilds[], int frameIndices[], CombinationBase comb) throws IllegalDimensionException {
		RGBBild newImage = cpyBildParam();
		int samples[][]   = null;

		// Every referenced frame is checked for this image's size and for being RGB before any
		// pixel is combined, so a mismatch throws before any pixel is written.
		for (int i=0; i<frameIndices.length; i++) {
			SLogger.log("frameInices["+i+"]="+frameIndices[i]);
			if (i==0) {
				samples = new int[sampPerPix][frameIndices.length];
			}
			if (bilds[frameIndices[i]].len != this.len ||
				bilds[frameIndices[i]].width != this.width) {
				throw new IllegalDimensionException(bilds[frameIndices[i]].getFname());
			}
			if (!bilds[frameIndices[i]].isRGB()) {
				throw new IllegalDimensionException("Images have different types!");
			}
		}

		// for all pixels of that image
		for (int y=0; y<len; y++) {
			this.incrementProgress();
			for (int x=0; x<width; x++) {

				//collect all samples from all frames to overlay
				for (int i=0; i<frameIndices.length; i++) {
					for (int s=0; s<sampPerPix; s++) {
						// Each row of samples holds one channel, with one column per frame. The
						// array is reused for every pixel.
						samples[s][i] = bilds[frameIndices[i]].data[s][y][x];
					}
				}

				// now apply the combination
				for (int s=0; s<sampPerPix; s++) {
					newImage.data[s][y][x] = comb.calcClip(samples[s]);
				}
			}
		}
		
		newImage.calcStats();
		
		SLogger.println("#");
		comb.printStats();
		
		return newImage;
	}

	/**
	 * creates a new RGBBild image with the basic parameters of this image.
	 * 
	 * @return The image with copied params.
	 */
	private RGBBild cpyBildParam() {
		RGBBild image = new RGBBild(len, width);
		
		image.bitsPerSamp = this.bitsPerSamp;
		image.sampPerPix  = this.sampPerPix;
		image.compression = this.compression;
		image.photometric = this.photometric;
		image.type = this.type;
		return image;
	}

	/**
	 * merge the three color components into one monochrome image
	 * by calculating the arithmetic mean.
	 */
	@Override
	public void toBW() {
		this.toBW(1.0, 1.0, 1.0);
	}
	
	/**
	 * Converts an RGB image into a BW image with the set parameters defining the color components
	 * 
	 * @param wr	weight of red component
	 * @param wg	weight of green component
	 * @param wb	weight of blue component
	 */
	public void toBW(double wr, double wg, double wb) {
		// Does nothing unless the image has three samples per pixel.
		if (sampPerPix == 3) {
			for (int y=0; y<len; y++) {
				for (int x=0; x<width; x++) {
					double dgray = (data[0][y][x]*wr + data[1][y][x]*wg + data[2][y][x]*wb) / (wr+wg+wb);
					int gray = (int)Math.round(dgray);	//gerundet
					for (int s=0; s<sampPerPix; s++) {
						data[s][y][x] = gray;
					}
				}
			}
		}
	}

	@Override
	public Bild doFlat(Bild flat) throws IllegalDimensionException {
		RGBBild fla = (RGBBild) flat;
		checkDimensions(this, flat);

		RGBBild newImage = new RGBBild(this.len, this.width);

		newImage.bitsPerSamp = this.bitsPerSamp;
		newImage.sampPerPix = this.sampPerPix;
		newImage.compression = this.compression;
		newImage.photometric = this.photometric;
		newImage.type = this.type;

		flat.calcStats();
		long newval = 0L;

		int maxColorValue = PIX_MAX_VAL_8_BIT;
		if (this.bitsPerSamp == 16 ) {
			maxColorValue = PIX_MAX_VAL_16_BIT;
		}
		
		for (int y = 0; y < len; y++) {
			for (int x = 0; x < width; x++) {
				for (int s=0; s<this.sampPerPix; s++) {
					// Divides by the flat and rescales to the flat's mean. For example, mean 1000,
					// pixel 500 and flat 800 give 625. The result is clamped to the range 0 to
					// maxColorValue.
					newval = Math.min(Math.round(flat.avgBrightness * data[s][y][x] / fla.data[s][y][x]), maxColorValue);
					if (newval < 0L) {
						newval = 0L;
					}
					newImage.data[s][y][x] = (int) newval;
				}
			}
		}

		SLogger.log("doFlat done");

		return newImage;
	}


	/**
	 * Creates a test image consisting of a gray wedge from black to white
	 * 
	 */
	public void createTestImage() {
		this.width = 256;
		this.len = 256;
		this.bitsPerSamp = 16;
		this.bigEnd = true;
		this.sampPerPix = 3;
		this.type = BildType.TYPE_TIFF_RGB;
		this.data = new int[3][this.len][this.width];
		// gray runs across all 256×256 = 65536 pixels, from 0 to 65535, which fills the 16-bit
		// range.
		int gray = 0;
		for (int y = 0; y < this.len; y++) {
			for (int x = 0; x < this.width; x++) {
				this.data[0][y][x] = gray;
				this.data[1][y][x] = gray;
				this.data[2][y][x] = gray;
				gray++;
			}
		}
		this.setFname("testimg.tif");
		this.calcStats();
	}
	
	/**
	 * Sharpens the image with a Gaussian-weighted kernel whose center weight
	 * is set to 2 and whose surrounding weights are negative.
	 * 
	 * @param radius kernel radius
	 * @return sharpened image
	 */
	public RGBBild sharpen(int radius) {
		RGBBild newImage = new RGBBild(this.len, this.width);

		newImage.bitsPerSamp = this.bitsPerSamp;
		newImage.sampPerPix = this.sampPerPix;
		newImage.type = this.type;
	
		// For example, radius 2 gives a 5×5 kernel.
		final int size = radius * 2 + 1;

		try {
			double weight[][] = new double[size][size];
			double sm = 0.0;
			
			for (int y=-radius; y<=radius; y++){
				for (int x=-radius; x<=radius; x++) {
					double q = Math.pow(x,2) + Math.pow(y,	2);
					double r = Math.sqrt(q);
					r /= radius;
					double arg = Math.pow(r, 2);
					arg *= -2;
					// Weight falls off as exp(-2·(d/radius)²). At radius 1, edge neighbours get
					// about 0.135 and corners about 0.018.
					double w = 1 * Math.exp(arg);
					weight[x+radius][y+radius] = -w;
					
					// The centre is left out of sm, so after the division the neighbours sum to
					// -1.
					if (!(x==0 && y==0)) {
						sm += w;
					}
				}
			}
		
			for (int y=-radius; y<=radius; y++){
				for (int x=-radius; x<=radius; x++) {
					weight[x+radius][y+radius] /= sm;
					SLogger.log("W[" + (x + radius) + "][" + (y + radius) + "]=" + weight[x+radius][y+radius]+"  ");
				}
				SLogger.debug("");
			}
			// A centre of 2 with neighbours summing to -1 gives a kernel total of 1, so flat areas
			// keep their value.
			weight[radius][radius] = 2.0;
			
			SLogger.debug("sm = "+ sm);
			// Pixels within radius of the border are not computed and stay 0 in the new image.
			for(int y=radius; y<len-radius; y++) {
				for (int x=radius; x<width-radius; x++) {
					double tb=0.0;
					double tg=0.0;
					double tr=0.0;
					
					for (int sy=-radius; sy<=radius; sy++){
						for (int sx=-radius; sx<=radius; sx++) {
							tr += weight[sx+radius][sy+radius] * this.data[0][y+sy][x+sx];
							tg += weight[sx+radius][sy+radius] * this.data[1][y+sy][x+sx];
							tb += weight[sx+radius][sy+radius] * this.data[2][y+sy][x+sx];
						}
					}
					
					// Results are truncated without clamping, so they can go below 0 or above the
					// sample range.
					newImage.data[0][y][x] = (int)tr;
					newImage.data[1][y][x] = (int)tg;
					newImage.data[2][y][x] = (int)tb;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return newImage;
	}

	public int[][] getB() {
		return data[2];
	}

	public void setB(int[][] b) {
		this.data[2] = b;
	}

	public int[][] getG() {
		return data[1];
	}

	public void setG(int[][] g) {
		this.data[1] = g;
	}

	public int[][] getR() {
		return data[0];
	}

	public void setR(int[][] r) {
		this.data[0] = r;
	}

}
