/*
 * Reads several images of equal size and builds one new image in which each sample is computed by
 * the CombinationBase from the values at that position in all inputs. combineFiles chooses the
 * path from the first file: combineTiff for TIFF and intermediate files, combineFits for FITS.
 * Both paths check every later file against the first one's dimensions, read the inputs row by
 * row, pass arrays of per-file values to calcClip, and report progress through the optional
 * ProgressHandler. The result is named from the combiner's prefix and gets a history note with the
 * file count.
 */
package de.alvatec.combination;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.IllegalDimensionException;
import de.alvatec.bild.RGBBild;
import de.alvatec.bild.RawBild;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.fits.FitsException;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.files.fits.FitsReader;
import de.alvatec.files.tiff.TiffReader;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FileUtil;
import de.alvatec.util.SLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Takes a list of file names, call the appropriate reader, and combines them using a CombinationBase.<br>
 *
 */
public class BildCombiner extends CombinerBase {
	/**
	 * Combination rule applied to every sample; the statistics it gathers are reported by
	 * printStats and in the FITS history after the loop.
	 */
	protected CombinationBase clipper;
	
	public BildCombiner(CombinationBase clipperParam, ProgressHandler progHand)
	{
		super(progHand);
		clipper=clipperParam;
	}

	/**
	 * Takes a list of filenames and works like combineFiles(files)
	 * @param filenames
	 * @throws IOException
	 * @throws IllegalDimensionException
	 * @return Bild := Combined Image
	 */
	public Bild combineFiles(List<String> filenames)
			throws IOException, IllegalDimensionException {
		File[] files = FileUtil.listToFile(filenames);
		return combineFiles(files);
	}
	
	/**
	 * 
	 * @param files
	 * @throws IOException
	 * @throws IllegalDimensionException
	 * @return Bild := Combined Image
	 */
	public Bild combineFiles(File[] files) throws IOException,
			IllegalDimensionException {
		Bild bild = null;

		// The first file's extension selects the reader for all files; an empty array fails here
		// with ArrayIndexOutOfBoundsException.
		FileType ft = GuiHelper
				.getFileTypeFromExtension(files[0].getAbsolutePath());

		try {
			BildType type;

			// open reader for first file to get bild type
			switch (ft) {
			case FITS:
				FitsBildReader fitsBildReader = new FitsBildReader(files[0]
						.getAbsolutePath(), null);
				boolean fitsIsRgb = fitsBildReader.isFileRGB();
				if (fitsIsRgb) {
					type = BildType.TYPE_FITS_RGB;
				} else {
					type = BildType.TYPE_FITS_GREY;
				}
				break;
			case TIFF:
				TiffReader tiffReader = new TiffReader(files[0]
						.getAbsolutePath());
				// A result of 1 selects grey; any other value selects RGB.
				int tiffImgType = tiffReader.checkImgType();
				if (tiffImgType == 1) {
					type = BildType.TYPE_TIFF_GREY;
				} else {
					type = BildType.TYPE_TIFF_RGB;
				}
				break;
			// Intermediate files are read by TiffReader through combineTiff.
			case INTERMEDIATE:
				type = BildType.TYPE_RAW;
				break;
			default:
				throw new IOException("Unsupported file type for combination: "
						+ files[0].getAbsolutePath());
			}

			// create suitable combined file and return it
		        
		        switch (type) {
		        case TYPE_TIFF_RGB :
		          bild=combineTiff(type,files);
		          break;
		        case TYPE_TIFF_GREY :
		          bild=combineTiff(type,files);
		          break;
		        case TYPE_FITS_RGB :
		          bild=combineFits(type,files);
		          break;
		        case TYPE_FITS_GREY :
		          bild=combineFits(type,files);
		          break;
		        case TYPE_FITS_RAW :
		          bild=combineFits(type,files);
		          break;
		        case TYPE_RAW :
		          bild=combineTiff(type,files);
		          break;
		        default :
		          throw new IOException("Unsupported file type for combination: "
		                + GuiHelper.getFileTypeFromExtension(files[0].getAbsolutePath()));
		        }
		        // Records the count in the history, e.g. "combined from 12 images".
		        if (bild!=null)
		          bild.addFitsHistory("combined from "+files.length+" images");

		} catch (FitsException e) {
			// A FitsException from opening the first FITS file becomes an IOException that keeps
			// it as the cause.
			throw new IOException(e);
		}

		return bild;
	}

	private Bild combineTiff(BildType type, File[] files)
			throws IllegalDimensionException, IOException

	{
		Bild bild = null;
		TiffReader[] tr;
		int b;

		int[][][] bytes2D = null;
		int len = 0, width = 0, bitsPerSamp = 0, sampPerPix = 3;
		int imgType = 0;
		int[][] ifdArrayN1 = null; // sampPerPix, fileNo
		int fileLength = files.length;
		int[][][] ifdArrayN2 = new int[fileLength][][]; // fileNo, width, sampPerPix

		switch (type) {
		case TYPE_TIFF_RGB:
			bild = new RGBBild();
			break;
		case TYPE_TIFF_GREY:
			bild = new BWBild();
			break;
		case TYPE_RAW:
			bild = new RawBild();
			break;
		default:
			break;
		}

		bild.setType(type);

		SLogger.log("combining Files...");

		tr = new TiffReader[fileLength];

		try {
			for (b = 0; b < fileLength; b++) {
				SLogger.log("combining " + files[b].getAbsolutePath());
				tr[b] = new TiffReader(files[b].getAbsolutePath());
				tr[b].readTiffHeader();
				tr[b].readIfd();

				// The first file fixes width, length, bits and samples per pixel and allocates the
				// output as [sample][row][column].
				if (b == 0) {
					width = tr[b].getWidth();
					len = tr[b].getLen();
					imgType = tr[b].getImgType();
					bitsPerSamp = tr[b].getBitsPerSamp();
					sampPerPix = tr[b].getSampPerPix();

					bytes2D = new int[sampPerPix][len][width];

					ifdArrayN1 = new int[sampPerPix][fileLength];

					bild.setBitsPerSamp(bitsPerSamp);
					bild.setSampPerPix(sampPerPix);

					bild.setWidth(width);
					bild.setLen(len);
				}

				else {
					// Later files are checked only for width, length and image type; their bits
					// and samples per pixel are not compared.
					if (width != tr[b].getWidth() || len != tr[b].getLen()) {
						throw new IllegalDimensionException(tr[b].getFname());
					} else if (tr[b].getImgType() != imgType)
						throw new IllegalDimensionException(
								"Images have different types!");
				}
			}

			// Progress counts one step per image row.
			initProgress(len);

			for (int l = 0; l < len; l++) {

				incrementProgress();

				// Each reader advances one row per call, so all readers stay on row l together; a
				// row comes back as [column][sample].
				for (int z = 0; z < fileLength; z++) {
					ifdArrayN2[z] = tr[z].readRow();
				}
				for (int x = 0; x < width; x++) {
					for (int file = 0; file < fileLength; file++) {
						for (int sPP = 0; sPP < sampPerPix; sPP++) {
							// Regroups by sample: with three RGB files, ifdArrayN1[1] ends up
							// holding the three green values at column x. The same arrays are
							// refilled for every pixel, so calcClip must use them within the call
							// and not keep them.
							ifdArrayN1[sPP][file] = ifdArrayN2[file][x][sPP];
						}
					}
					for (int i = 0; i < sampPerPix; i++) {
						bytes2D[i][l][x] = clipper.calcClip(ifdArrayN1[i]);

					}
				}

			}

			bild.setData(bytes2D);

			bild.calcStats();
            clipper.printStats();

			// For example, a prefix "Blended" names the result "Blended.tif".
			bild.setFname(clipper.getFnamePrefix()+".tif");
			SLogger.println("#");


			SLogger.log("combining Files finished!");
		} catch (IOException ioe) {
			// Logged and rethrown unchanged; IllegalDimensionException passes through without
			// logging.
			SLogger.error(SLogger.ERROR, "combineFiles Exception: " + ioe);
			throw ioe;
		} finally {
			// Closes every reader opened so far, including when a later file fails its check.
			if (tr != null)
				for (b = 0; b < tr.length; b++)
					if (tr[b] != null)
						tr[b].close();
		}

		// References to the large buffers are dropped before the System.gc request so that they
		// can be collected.
		tr = null;
		bytes2D = null;
		ifdArrayN1 = null;
		ifdArrayN2 = null;
		System.gc();

		return bild;
	}

	private Bild combineFits(BildType type, File[] files) throws IOException,
			IllegalDimensionException {
		Bild bild = null;

		int len = 0;
		int width = 0;
		int bitsPerSamp = 0;
		int sampPerPix = 1;
		int fileLength = files.length;
		int[][] ifdArrayN2 = new int[fileLength][]; // fileNo, width
		int[] ifdArrayN1 = new int[fileLength]; // fileNo
		int[][][] bytes2D = null;
		
		// RGB FITS data stores its three planes one after another as rows, so the row count is
		// divided by three below.
		if (type==BildType.TYPE_FITS_RGB) {
			bild=new RGBBild();
			sampPerPix=3;
		} else {
			bild = new BWBild();
		}
		
		bild.setType(type);
		bild.setSampPerPix(sampPerPix);
		
		SLogger.log("combining Files...");
		FitsHeader fitsIn=bild.getFitsHeader();

		FitsReader[] fri = new FitsReader[fileLength];

		try {
			for (int b = 0; b < fileLength; b++) {
				SLogger.log("combining " + files[b].getAbsolutePath());
				fri[b] = new FitsReader(files[b].getAbsolutePath());
				fri[b].init();

				if (b == 0) {
					width = fri[b].getWidth();
					// For RGB a file with 3000 rows gives 1000 rows per plane.
					len = fri[b].getLen() / sampPerPix;
					bytes2D = new int[sampPerPix][len][width];
					bitsPerSamp = fri[b].getBitsPerSamp();
					bild.setBitsPerSamp(bitsPerSamp);
					bild.setWidth(width);
					bild.setLen(len);
					bild.setBitsPerSamp(bitsPerSamp);
					// The first file's header is copied into the result.
					bild.getFitsHeader().cpyHeader(((FitsReader)fri[b]).getHeader()); //copy the header

				} else if ((width != fri[b].getWidth())
						|| (len != fri[b].getLen() / sampPerPix)) {
					SLogger.error(SLogger.ERROR, files[b].getAbsolutePath() + "Dimension len=" + fri[b].getLen() / sampPerPix
							+ ", width=" + fri[b].getWidth() + " expected len=" + len + ", width=" + width);
					throw new IllegalDimensionException(fri[b].getFname());
				}

			}
			// Progress counts rows across all planes, e.g. 3000 steps for 1000 rows of RGB.
			initProgress(len * sampPerPix);
			int c=0;
			for (int d=0;d<sampPerPix;d++) {
				for (int l = 0; l < len; l++) {

					incrementProgress();

					for (int z = 0; z < fileLength; z++) {

						// c runs through the stored rows in order, so plane d, row l reads row
						// d*len+l; with len 1000, plane 1 row 0 reads row 1000.
						ifdArrayN2[z] = fri[z].getRow(c);
					}
					for (int x = 0; x < width; x++) {
						for (int file = 0; file < fileLength; file++) {
							// A FITS row holds one value per column, so calcClip gets one value
							// per file.
							ifdArrayN1[file] = ifdArrayN2[file][x];
						}
						bytes2D[d][l][x] = clipper.calcClip(ifdArrayN1);
						
					}
					c++;

				}
			}

			bild.setData(bytes2D);

            clipper.printStats();

			bild.calcStats();
			bild.setFname(clipper.getFnamePrefix()+".fit");
			// The history goes into the header that was fetched from the new image before reading
			// began.
			addStatsToFitsHeader(fitsIn);
			SLogger.println("#");

			SLogger.log("combining Files finished!");
		} catch (FitsException fe) {
			SLogger.error(SLogger.ERROR, "combineFiles Exception: " + fe);
			throw new IOException(fe.getMessage());
		} catch (IllegalDimensionException ide) {
			SLogger.error(SLogger.ERROR, "combineFiles Exception: " + ide);
			throw ide;
		} catch (Exception e) {
			SLogger.error(SLogger.ERROR, "combineFiles Exception: " + e);
			throw new IOException(e.getMessage());
		}
		return bild;
	}

	/**
	 * Adds five HISTORY lines with the combination name, sigma, ignore-zero flag and good and
	 * rejected percentages, then returns the same header.
	 */
	protected FitsHeader addStatsToFitsHeader(FitsHeader fitsIn)
	{
		fitsIn.addKeyword(new FitsKeyword("HISTORY","RenteBex: combined, combination = "+clipper.getCombinationName()));
		fitsIn.addKeyword(new FitsKeyword("HISTORY","RenteBex: combined, sigma       = "+clipper.getSigma()));
		fitsIn.addKeyword(new FitsKeyword("HISTORY","RenteBex: combined, ignore zero = "+clipper.isIgnoreZero()));
		fitsIn.addKeyword(new FitsKeyword("HISTORY","RenteBex: combined, good        = "+clipper.getGoodPct()+"%"));
		fitsIn.addKeyword(new FitsKeyword("HISTORY","RenteBex: combined, rejected    = "+clipper.getRejectedPct()+"%"));
		return fitsIn;
	}
	
	/**
	 * Without a ProgressHandler the progress calls do nothing.
	 */
	protected void incrementProgress()
	{
		if (progressHandler!=null)
			progressHandler.countMainStep();
	}
	protected void initProgress(int len)
	{
		if (progressHandler!=null)
			progressHandler.setSteps(len, 1);

	}
}
