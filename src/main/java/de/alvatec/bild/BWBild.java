package de.alvatec.bild;

import de.alvatec.combination.CombinationBase;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.util.SLogger;

import java.awt.Dimension;

/**
 * Greyscale image with a single sample plane, data[0][row][column].
 */
public class BWBild extends Bild
{
	/**
	 * Creates an empty B/W image and defines all necessary
	 * black/white parameters.
	 *
	 */
	public BWBild()
	{
		super();
		setType(BildType.TYPE_FITS_GREY);
		photometric = 1;
		theStars = null;
		st = null;
		sampPerPix = 1;
		bigEnd = false;
		compression = 0;
	}

	/**
	 * Creates an empty BW image of given dimensions.
	 *
	 * @param theLen int image height in pixels
	 * @param theWidth int image width in pixels
	 */
	public BWBild(int theLen, int theWidth)
	{
		this();
		// data is indexed [sample][row][column]; len is the height.
		data = new int[sampPerPix][theLen][theWidth];
		len = theLen;
		width = theWidth;
	}

	/**
	 * Creates a new, pixel-identical BW image.
	 *
	 * @param theBild Bild BW source image
	 */
	public BWBild(BWBild theBild)
	{
		super(theBild);
	}

	/**
	 * Creates a new Bild from BW source image.
	 *
	 * @param theBild Bild source image
	 * @param theWidth int new width
	 * @param theLen int new length
	 */
	public BWBild(Bild theBild, int theWidth, int theLen)
	{
		super(theBild, theWidth, theLen);
	}


	public BWBild(TiffReader theR)
	{
		super(theR);
		photometric = 1;
		theStars = null;
		st = null;
	}

	//----------------------------------------------------------------------------

	@Override
	public void loadDataFromTiffReader(TiffReader theR)
	{
		// Replaces plane 0 with the reader's array.
		data[0] = theR.getData();
	}

	//----------------------------------------------------------------------------

	private BWBild cpyBildParam()
	{
		// Copies format fields only; the pixels start at zero and the FITS header is not copied.
		BWBild theResult = new BWBild(len, width);

		theResult.bitsPerSamp = bitsPerSamp;
		theResult.sampPerPix = sampPerPix;
		theResult.compression = compression;
		theResult.photometric = photometric;
		theResult.type = type;
		return theResult;
	}

	//----------------------------------------------------------------------------

	/**
	 * Build an image by combining known number of other images.
	 * The way images will be combined depends on algorithm
	 * specified in the combination object.
	 *
	 * @param theBild Bild[] array of images to be combined
	 * @param theFrameIndices int[] indexes into array of images to be combined
	 * @param theComb CombinationBase combination algorithm to be used
	 *
	 * @return Bild as combination of source images
	 */
	@Override
	public Bild doCombine(Bild[] theBild, int[] theFrameIndices, CombinationBase theComb) throws IllegalDimensionException
	{
		BWBild theResult = cpyBildParam();
		// Reused for every pixel, holding one value per selected frame in theFrameIndices order.
		int[]  theValues = new int[theFrameIndices.length];

		// All chosen frames are checked before any pixel is combined. A size mismatch throws with
		// that frame's file name, and an RGB frame also throws.
		for(int i = 0; i < theFrameIndices.length; i++)
		{
			SLogger.log("frameInices[" + i + "]=" + theFrameIndices[i]);
			if((theBild[theFrameIndices[i]].len != len) || (theBild[theFrameIndices[i]].width != width))
				throw new IllegalDimensionException(theBild[theFrameIndices[i]].getFname());
			if(theBild[theFrameIndices[i]].isRGB())
				throw new IllegalDimensionException("Images have different types!");
		}
		for(int j = 0; j < len; j++)
		{
			SLogger.print(".");
			// Progress advances once per row.
			incrementProgress();


			for(int k = 0; k < width; k++)
			{
				for(int i = 0; i < theFrameIndices.length; i++)
				{
					theValues[i] = theBild[theFrameIndices[i]].data[0][j][k];
				} //for
				theResult.data[0][j][k] = theComb.calcClip(theValues);
			} //for
		} // for
		theResult.calcStats();
		SLogger.println("#");
		theComb.printStats();
		return (theResult);
	}

	//----------------------------------------------------------------------------

	public void deBloom(int bloomMaxLev, int bloomMinLev, int bloomLen)
	{
		// Replacement averages over BLOOMLEN_Y rows above and below and bloomLen columns on each
		// side.
		final int BLOOMLEN_Y = 1;

		Dimension	bloomPos;
		double		theLeft;
		double		theRight;
		int xFrom;
		int			theCnt = 0;
		double		theSum;
		boolean		theContinuous;
		boolean		theTest=false;

		// Detect blooming pixels.
		initTheStars();
		// findBloom fills vBlooms with Dimension(x, y) positions.
		findBloom(bloomMaxLev, bloomMinLev);
		// Now remove all detected blooms.
		SLogger.log("Removing blooms start.");
		if(vBlooms != null)
		{
			SLogger.log("Blooming Pixels: " + vBlooms.size());
			// Passes repeat: a bloom pixel with no usable neighbour waits until replaced
			// neighbours drop below bloomMaxLev in a later pass.
			while(vBlooms.size() > 0)
			{
				int blIdx = 0;
				while(blIdx < vBlooms.size())
				{
					bloomPos = vBlooms.elementAt(blIdx);
					// Do we have saturated pixels right and left not separated?
					theLeft = getClosestNonBloomVal(bloomPos, bloomMaxLev, true);
					theRight = getClosestNonBloomVal(bloomPos, bloomMaxLev, false);
					// If the nearest non-bloom values on both sides exceed bloomMinLev, the region
					// counts as one saturated run. Five virtual pixels at bloomMaxLev are then
					// added, e.g. 5×60000 plus 3×30000 over 8 gives 48750.
					theContinuous = (theLeft > bloomMinLev) && (theRight > bloomMinLev);
					if(theContinuous)
					{
						// Continuous saturated region, use max. pixel value.
						theCnt = 5;
						theSum = theCnt * bloomMaxLev;
					}
					else
					{
						theSum = 0;
						theCnt = 0;
					}
					for(int j = bloomPos.height - BLOOMLEN_Y; j <= bloomPos.height + BLOOMLEN_Y; j++)
					{
						xFrom = bloomPos.width - bloomLen;
						int xTo = bloomPos.width + bloomLen;
						for(int k = xFrom; k <= xTo; k++)
						{
							// Positions outside the image throw and are skipped, so edge pixels
							// average fewer neighbours.
							try
							{
								// Exclude bloom pixels from being considered for substitution.
								if((data[0][j][k] < bloomMaxLev) && (vBlooms.contains(new Dimension(k, j)) == false))
								{
									theSum += data[0][j][k];
									theCnt++;
								}
							}
							catch(ArrayIndexOutOfBoundsException theE)
							{}
						} // for k
					} // for j
					if(theCnt > 0)
					{
						if(theContinuous)
						{
							if(theTest == false)
							{
								double theAvg = Math.round(theSum / theCnt);
								data[0][bloomPos.height][bloomPos.width] = (int)theAvg;
							}
						}
						else
						{
							double theAvg = Math.round(theSum / theCnt);
							data[0][bloomPos.height][bloomPos.width] = (int)theAvg;
						}
						// Removing shifts the next entry into blIdx, so the index stays put.
						vBlooms.removeElementAt(blIdx);
					} // if
					else
					{
						blIdx++;
						if(blIdx % 10 == 0)
						{
							SLogger.print("+" + blIdx % 10);
						}
					} // else
					if(vBlooms.size() % 50 == 0)
					{
						SLogger.print("+");
					}
				} // while blIdx
			} // while (blooming pixels)
		} // if vBlooms != null
		SLogger.println("");
		calcStats();
		addFitsHistory("deblooming " + bloomMaxLev + ", " + bloomMinLev + ", " + bloomLen);
		SLogger.log("Removing blooms finished.");
		setChangedSinceSave(true);
		// Delete stored bloom pixels.
		vBlooms = null;
	} // deBloom

	//----------------------------------------------------------------------------

	/**
	 * Return the value of the pixel that is closest to the source
	 * pixel left or right of it. Do this only within the same
	 * row.
	 *
	 * @param theSource Dimension
	 * @param theMaxVal int
	 * @param theLeft boolean
	 * @return int
	 */
	private int getClosestNonBloomVal(Dimension theSource, int theMaxVal, boolean theLeft)
	{
		// Scans outward in the same row, skipping values at or above theMaxVal and listed bloom
		// positions. The left scan stops at column 0 and returns that value. Running past the
		// right edge, or starting at column 0 going left, returns 0.
		int			theX;
		int			theResult = 0;

		try
		{
			if(theLeft)
			{
				theX = theSource.width - 1;
				while((theX > 0) && ((data[0][theSource.height][theX] >= theMaxVal) || (vBlooms.contains(new Dimension(theX, theSource.height)))))
					theX--;
				theResult = data[0][theSource.height][theX];
			} // if
			else
			{
				theX = theSource.width + 1;
				while((theX < width) && ((data[0][theSource.height][theX] >= theMaxVal) || (vBlooms.contains(new Dimension(theX, theSource.height)))))
					theX++;
				theResult = data[0][theSource.height][theX];
			} // else
		}
		catch(ArrayIndexOutOfBoundsException theE)
		{}
		return theResult;
	} // getClosestNonBloomVal

	//----------------------------------------------------------------------------

	@Override
	public void toBW()
	{}

	//----------------------------------------------------------------------------

	/**
	 * Divide the current image by a flat field image and
	 * multiply with the average image brightness.
	 *
	 * @param theFlat Bild flat field image
	 * @return Bild flat corrected image
	 */
	@Override
	public Bild doFlat(Bild theFlat) throws IllegalDimensionException
	{
		// Results are clipped to theMax: 65535 at 16 bits, otherwise 255.
		int			theMax = PIX_MAX_VAL_8_BIT;
		// The flat must be a BWBild; the cast comes before the dimension check.
		BWBild		theFlatBild = (BWBild)theFlat;

		checkDimensions(this, theFlat);
		BWBild theResult = new BWBild(len, width);

		theResult.bitsPerSamp = bitsPerSamp;
		theResult.sampPerPix = sampPerPix;
		theResult.compression = compression;
		theResult.photometric = photometric;
		theResult.type = type;
		// A copy of the header, so the history entry goes to the result only.
		theResult.fitsHeader = new FitsHeader(fitsHeader);
		theResult.addFitsHistory("flat correction");
		// The flat's average brightness must be current, since it scales every pixel.
		theFlat.calcStats();
		if(bitsPerSamp == 16)
			theMax = PIX_MAX_VAL_16_BIT;
		for(int j = 0; j < len; j++)
		{
			for(int k = 0; k < width; k++)
			{
				// Example: average 1000, pixel 500 and flat 800 give 625.
				int a = (int)Math.min(Math.round((theFlat.avgBrightness * data[0][j][k]) / theFlatBild.data[0][j][k]), theMax);
				theResult.data[0][j][k] = a;
			} //for k
		} // for j
		SLogger.log("doFlat done.");
		return (theResult);
	}

	public void setData(int[][] theData)
	{
		// Ignored when there is no data array; plane 0 is replaced without a size check.
		if(data != null)
			data[0] = theData;
	}

}
