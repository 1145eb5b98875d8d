/*
 * Loads a camera RAW file named at construction and turns it into a Bild, either through ImageIO
 * via readRawImage or by handing the file to an external DCRaw or LibRaw based converter that
 * writes temporary FITS files. For ImageIO images, RGB rasters are either kept with all three
 * bands or reduced to one band value per pixel, while grayscale rasters are copied sample by
 * sample. readBildAsBW chooses the route from RegParams settings and stamps DATE-OBS from the file
 * timestamp. The inherited progressHandler, when set, is switched to indeterminate while loading
 * and marked done at the end.
 */
package de.alvatec.files.raw;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.FitsRawBild;
import de.alvatec.bild.RawBild;
import de.alvatec.bild.RawIntermediate;
import de.alvatec.files.AbstractImageReader;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FileUtil;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public class RawReader extends AbstractImageReader {

   /**
    * All read methods work on this stored name; the file is opened only when one of them is
    * called.
    */
   public RawReader(String fname) {
      this.fname = fname;
   }

   @Override
   public int getBitsPerSamp() {
      return 0;
   }

   @Override
   public int[][] getData() throws Exception {
      return null;
   }

   @Override
   public void init() throws Exception {

   }

   @Override
   public int[] getRow(int rowIdx) throws Exception {
      return null;
   }

   /**
    * Reads the file through ImageIO without interpolating. RGB images become a RawBild and
    * grayscale images a BWBild; any other color space type returns null.
    */
   public Bild readBildWithoutDebeyer() throws IOException {
      Bild bild = null;

      if (progressHandler != null) {
         progressHandler.setIndeterminate(true);
      }

      BufferedImage inImage = readRawImage();
      ColorModel cm = inImage.getColorModel();

      switch (cm.getColorSpace().getType()) {

         case ColorSpace.TYPE_RGB:{

            WritableRaster raster = inImage.getRaster();
            int x0 = raster.getMinX();
            int y0 = raster.getMinY();

            SLogger.log("Number of bands: " + raster.getNumBands());

            if (progressHandler != null) {
               // Two main steps are announced with y0 + height sub steps; one main step is counted
               // here and one sub step per row below.
               progressHandler.setSteps(2, y0 + inImage.getHeight());
               progressHandler.countMainStep();
               progressHandler.setIndeterminate(false);
            }

            // RawBild is sized (rows, columns), while setData below takes (column, row).
            bild = new RawBild(raster.getHeight(), raster.getWidth());
            bild.setBitsPerSamp(16);

            int[] pixel = new int[3];

            boolean orig = false;
            boolean addG = true;
            boolean addB = true;
            // i and j are the output row and column counted from zero, independent of the raster's
            // min coordinates x0 and y0.
            int i = 0;
            int j = 0;

            boolean even = true; // even-row

            for (int y = y0; y < y0 + inImage.getHeight(); y++) {
               j = 0;
               // orig flips once per row and addG once per column, which gives an alternating
               // default; a nonzero band in the pixel then overrides it.
               orig = !orig;
               addG = false; // toggled to true for the first pixel of each row
               for (int x = x0; x < x0 + inImage.getWidth(); x++) {
                  addG = !addG;

                  try{
                     pixel = raster.getPixel(x, y, pixel);
                     if (pixel[0] != 0) {
                        orig = true;
                     }
                     if (pixel[1] != 0) {
                        addG = true;
                     }
                     if (pixel[2] != 0) {
                        orig = false;
                     }

                     // The chosen band is read again with getSample into its own slot, so the
                     // array passed to setData still carries all three bands as getPixel returned
                     // them.
                     if (addG) {
                        pixel[1] = raster.getSample(x, y, 1);
                     } else if (orig) {
                        pixel[0] = raster.getSample(x, y, 0);
                     } else {
                        pixel[2] = raster.getSample(x, y, 2);
                     }
                  }catch (IndexOutOfBoundsException e) {
                  }
                  // If a read throws IndexOutOfBoundsException, the reused array keeps the
                  // previous pixel's values and those are stored at this position.
                  bild.setData(j, i, pixel);
                  j++;
               }
               i++;
               if (progressHandler != null) {
                  progressHandler.countSubStep();
               }
            }

            bild.calcStats();
         }
         break;

         case ColorSpace.TYPE_GRAY:{
            bild = new BWBild(inImage.getHeight(), inImage.getWidth());
            // Bit depth comes from the size of the color model's first component, for example 16
            // for a 16-bit gray image.
            bild.setBitsPerSamp(cm.getComponentSize(0));

            int[] pixelValue = new int[bild.getSampPerPix()];

            // getData returns a copy of the whole image; its buffer is read as one element per
            // pixel in row-major order, so the running index follows x inside y.
            DataBuffer db = inImage.getData().getDataBuffer();
            int dataBufferIndex = 0;
            for (int y = 0; y < inImage.getHeight(); y++) {
               for (int x = 0; x < inImage.getWidth(); x++) {
                  pixelValue[0] = db.getElem(dataBufferIndex++);
                  bild.setData(x, y, pixelValue);
               }
            }

            bild.calcStats();
         }
         break;
      }

      if (bild != null) {
         // A freshly loaded image counts as unchanged.
         bild.setChangedSinceSave(false);
      }

      if (progressHandler != null) {
         progressHandler.setIndeterminate(false);
         progressHandler.setDone();
      }
      return bild;
   }

   /**
    * With external conversion enabled, DCRaw takes precedence over LibRaw, and if neither is
    * flagged the result is null; otherwise the ImageIO route is used.
    */
   public Bild readBildAsBW() throws IOException {
      Bild bild = null;
      // The timestamp is read before conversion and written as DATE-OBS afterwards, replacing any
      // value the converter set.
      long fileTime = FileUtil.getFileTimestamp(fname);

      if (RegParams.instance().isExtRawConvUse()) {
         if (RegParams.instance().isDcrUseDCRaw()) {
            bild = readBildAsBWDCRaw();
         } else if (RegParams.instance().isLibRawUseLibRaw()) {
            bild = readBildAsBWLibRaw();
         }
      } else {
         bild = readBildAsBWjrawio();
      }

      if (bild != null) {
         FitsHeader header = bild.getFitsHeader();
         header.addOrReplaceKeyword(new FitsKeyword("DATE-OBS", new Date(fileTime), "converted from RAW file timestamp"));
      }

      return bild;
   }

   /**
    * Works like readBildWithoutDebeyer, but each RGB pixel is reduced to a single band value in a
    * FitsRawBild, and the file name from GuiHelper is attached.
    */
   private Bild readBildAsBWjrawio() throws IOException {
      Bild bild = null;

      if (progressHandler != null) {
         progressHandler.setIndeterminate(true);
      }

      BufferedImage inImage = readRawImage();
      ColorModel cm = inImage.getColorModel();

      switch (cm.getColorSpace().getType()) {

         case ColorSpace.TYPE_RGB:{
            WritableRaster raster = inImage.getRaster();
            int x0 = raster.getMinX();
            int y0 = raster.getMinY();

            SLogger.log("Number of bands: " + raster.getNumBands());

            if (progressHandler != null) {
               progressHandler.setSteps(2, y0 + inImage.getHeight());
               progressHandler.countMainStep();
               progressHandler.setIndeterminate(false);
            }

            bild = new FitsRawBild(raster.getHeight(), raster.getWidth());
            bild.setBitsPerSamp(16);

            int[] pixel = new int[3];
            int[] color = new int[1];
            boolean orig = false;
            boolean addG = true;
            boolean addB = true;
            int i = 0;
            int j = 0;

            boolean even = true; // even-row

            for (int y = y0; y < y0 + inImage.getHeight(); y++) {
               j = 0;
               orig = !orig;
               addG = false; // toggled to true for the first pixel of each row
               for (int x = x0; x < x0 + inImage.getWidth(); x++) {
                  addG = !addG;

                  try{
                     pixel = raster.getPixel(x, y, pixel);
                     // When exactly one band is nonzero, that band decides. For example, (0, 812,
                     // 0) sets addG and stores 812, and (530, 0, 0) clears addG and stores 530
                     // from band 0. When several bands are nonzero, the last of red, green and
                     // blue wins. An all-zero pixel keeps the alternating default and stores 0.
                     if (pixel[0] != 0) {
                        orig = true;
                        addG = false;
                     }
                     if (pixel[1] != 0) {
                        addG = true;
                     }
                     if (pixel[2] != 0) {
                        orig = false;
                        addG = false;
                     }

                     if (addG) {
                        color[0] = raster.getSample(x, y, 1);
                     } else if (orig) {
                        color[0] = raster.getSample(x, y, 0);
                     } else {
                        color[0] = raster.getSample(x, y, 2);
                     }
                  }catch (IndexOutOfBoundsException e) {
                  }
                  // On IndexOutOfBoundsException, color keeps the previous pixel's value, which is
                  // then stored here.
                  bild.setData(j, i, color);
                  j++;
               }
               i++;
               if (progressHandler != null) {
                  progressHandler.countSubStep();
               }
            }

            bild.calcStats();
         }
         break;

         case ColorSpace.TYPE_GRAY:{
            bild = new BWBild(inImage.getHeight(), inImage.getWidth());
            bild.setBitsPerSamp(cm.getComponentSize(0));

            int[] pixelValue = new int[bild.getSampPerPix()];

            DataBuffer db = inImage.getData().getDataBuffer();
            int dataBufferIndex = 0;
            for (int y = 0; y < inImage.getHeight(); y++) {
               for (int x = 0; x < inImage.getWidth(); x++) {
                  pixelValue[0] = db.getElem(dataBufferIndex++);
                  bild.setData(x, y, pixelValue);
               }
            }

            bild.calcStats();
         }
         break;
      }

      if (bild != null) {
         bild.setChangedSinceSave(false);
         // The Bild gets the file name as returned by GuiHelper.getFname for the full path.
         bild.setFname(GuiHelper.getFname(fname));
      }

      if (progressHandler != null) {
         progressHandler.setIndeterminate(false);
         progressHandler.setDone();
      }

      return bild;
   }

   /**
    * Runs the DCRaw based converter on this single file, loads the first FITS file it returns and
    * deletes every returned file afterwards; a null result list leaves the image null.
    */
   private Bild readBildAsBWDCRaw() throws IOException {
      Bild bild = null;

      if (progressHandler != null) {
         progressHandler.setIndeterminate(true);
      }

      List<String> inputList = new ArrayList<String>();
      inputList.add(this.fname);

      DCRawToRawFitsConverter converter = new DCRawToRawFitsConverter();

      List<String> resultList = converter.convertRaws(inputList);

      if (resultList != null) {
         bild = FileUtil.readImage(resultList.get(0), FileType.FITS);
         FileUtil.deleteFiles(resultList);
      }

      if (bild != null) {
         bild.setChangedSinceSave(false);
      }

      if (progressHandler != null) {
         progressHandler.setIndeterminate(false);
         progressHandler.setDone();
      }

      return bild;
   }

   /**
    * Follows the same flow as readBildAsBWDCRaw, using the LibRaw based converter.
    */
   private Bild readBildAsBWLibRaw() throws IOException {
      Bild bild = null;

      if (progressHandler != null) {
         progressHandler.setIndeterminate(true);
      }

      List<String> inputList = new ArrayList<String>();
      inputList.add(this.fname);

      LibRawToRawFitsconverter converter = new LibRawToRawFitsconverter();

      List<String> resultList = converter.convertRaws(inputList);

      if (resultList != null) {
         bild = FileUtil.readImage(resultList.get(0), FileType.FITS);
         FileUtil.deleteFiles(resultList);
      }

      if (bild != null) {
         bild.setChangedSinceSave(false);
      }

      if (progressHandler != null) {
         progressHandler.setIndeterminate(false);
         progressHandler.setDone();
      }

      return bild;
   }

   /** ImageIO.read returns null when no reader accepts the file; that is reported as an IOException. */
   private BufferedImage readRawImage() throws IOException {
      BufferedImage inImage = ImageIO.read(new File(fname));
      if (inImage == null) {
         throw new IOException("No image reader accepts file " + fname);
      }
      return inImage;
   }

   /**
    * Copies RGB pixels into a RawIntermediate grid indexed [row][column]. Each entry gets the last
    * nonzero band in red, green, blue order, and an all-zero pixel leaves the entry untouched;
    * non-RGB images return null.
    */
   @Deprecated
   public RawIntermediate readBildAsIntermediate() throws IOException {
      RawIntermediate rawIntermediate = null;

      BufferedImage inImage = readRawImage();
      ColorModel cm = inImage.getColorModel();

      switch (cm.getColorSpace().getType()) {

         case ColorSpace.TYPE_RGB:{

            WritableRaster raster = inImage.getRaster();
            int x0 = raster.getMinX();
            int y0 = raster.getMinY();

            SLogger.log("Number of bands: " + raster.getNumBands());

            rawIntermediate = new RawIntermediate(raster.getWidth(), raster.getHeight());

            int[] pixel = new int[3];

            int i = 0;
            int j = 0;

            for (int y = y0; y < y0 + inImage.getHeight(); y++) {
               j = 0;

               for (int x = x0; x < x0 + inImage.getWidth(); x++) {

                  try{
                     pixel = raster.getPixel(x, y, pixel);
                     int[][] data = rawIntermediate.getData();

                     if (pixel[0] != 0) {
                        data[i][j] = pixel[0];
                     }
                     if (pixel[1] != 0) {
                        data[i][j] = pixel[1];
                     }
                     if (pixel[2] != 0) {
                        data[i][j] = pixel[2];
                     }

                  }catch (IndexOutOfBoundsException e) {
                  }

                  j++;
               }
               i++;
            }
         }
         break;

      }

      return rawIntermediate;
   }

}
