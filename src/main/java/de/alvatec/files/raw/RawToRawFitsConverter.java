/*
 * Converts a batch of RAW files into FITS files placed next to each input, with the same base name
 * and a .fits extension, and returns the written names. Each file is loaded through
 * RawReader.readBildAsBW, given a FITS header if it has none, and written by FitsWriter. The
 * inherited converted flag is reset on each call and set once a file is written.
 */
package de.alvatec.files.raw;

import de.alvatec.bild.Bild;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RawToRawFitsConverter extends RawConverterBase {

   @Override
   public List<String> convertRaws(List<String> inputFileList) throws IOException {
      List<String> result = null;
      converted = false;

      if (haveAllFilesSameExtension(inputFileList)) {
         if (isConversionNeeded(inputFileList)) {
            if (inputFileList != null) {
               for (String fname : inputFileList) {
                  SLogger.log("Converting " + fname + " to RawFits");
                  Bild bild = null;
                  RawReader rawReader = new RawReader(fname);
                  bild = rawReader.readBildAsBW();

                  if (bild != null) {
                     String outFileName = GuiHelper.setExtension(fname, ".fits");
                     updateFitsHeader(bild);
                     FitsWriter fitsWriter = new FitsWriter(bild, null);
                     fitsWriter.write(outFileName);
                     if (result == null) {
                        result = new ArrayList<String>();
                     }
                     result.add(outFileName);
                     converted = true;
                  }
               }
            }
         } else // if no conversion is needed, we return the input list
         {
            result = inputFileList;
         }
      } else {
         throw new IOException("Files have different types.");
      }

      return result;
   }

   /**
    * An existing header is kept as it is; RENTEBEX_RAW is added only when a new header has to be
    * built.
    */
   private void updateFitsHeader(Bild bild) {
      FitsHeader epoHeader = bild.getFitsHeader();

      if (epoHeader == null) {
         epoHeader = new FitsHeader(bild);
         epoHeader.addOrReplaceKeyword(new FitsKeyword("RENTEBEX_RAW", true, "File is RAW"));
      }

      bild.setFitsHeader(epoHeader);
   }
}
