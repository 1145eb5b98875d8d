/*
 * Converts a batch of RAW files into .rtif TIFF files next to the inputs, keeping all three bands
 * per pixel via RawReader.readBildWithoutDebeyer, and returns the written names in input order.
 */
package de.alvatec.files.raw;

import de.alvatec.bild.Bild;
import de.alvatec.files.tiff.TiffWriter;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RawToRawTiffConverter extends RawConverterBase {

   @Override
   public List<String> convertRaws(List<String> inputFileList) throws IOException {
      List<String> result = null;
      converted = false;

      if (haveAllFilesSameExtension(inputFileList)) {
         if (isConversionNeeded(inputFileList)) {
            if (inputFileList != null) {
               for (String fname : inputFileList) {
                  SLogger.log("Converting " + fname + " to RTIF");
                  Bild bild = new RawReader(fname).readBildWithoutDebeyer();
                  String outFileName = GuiHelper.setExtension(fname, ".rtif");
                  TiffWriter tiffWriter = new TiffWriter(bild, null);
                  tiffWriter.write(outFileName);

                  if (result == null) {
                     result = new ArrayList<String>();
                  }
                  result.add(outFileName);
                  converted = true;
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

}
