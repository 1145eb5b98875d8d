package de.alvatec.files.raw;

import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FileUtil;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mit der Klasse LibRawToRawFitsConvert wird eine Liste von Dateinnamen
 * uebergeben (crw, cr2 oder cr3). Wenn es sich um Rohdaten handelt, werden
 * diese mit LibRaw nach RawFits gewandelt und als Liste zurueckgegeben.
 * 
 * Die Konvertierung erfolgt durch Konvertierung nach Raw TIFF (LibRawToRawTiff)
 * und einer anschliessenden Konvertierung zu RawFits.
 * 
 * Ueber isConverted() kann festgestellt werden, ob tatsaechlich eine
 * Konvertierung vorgenommen wurde.
 */
public class LibRawToRawFitsconverter extends DCRawToRawFitsConverter
{

	@Override
	public List<String> convertRaws(List<String> rawFileNames)
			throws IOException
	{
		List<String> l = null;
		converted = false;

		if (haveAllFilesSameExtension(rawFileNames))
		{

			// Input that is no raw file needs no conversion and is returned as it is.
			if (!isConversionNeeded(rawFileNames))
			{
				return rawFileNames;
			}

			LibRawToRawTiffConverter dct = new LibRawToRawTiffConverter();

			for (String rawFileName : rawFileNames)
			{
				RawMetaData m = dct.convertRaw(rawFileName);
				if (m != null)
				{
					if (m.fName != null)
					{
						SLogger.log("Converting " + m.fName + " to RawFits");
						// m.fName is the raw name with ".tiff" appended, e.g. img.cr2.tiff, so the
						// extension is removed before ".fit" is set.
						Bild b = FileUtil.readImage(m.fName, FileType.TIFF);
						String fNameNoExt = GuiHelper.removeExtension(m.fName);
						String fName = GuiHelper.setExtension(fNameNoExt,
								".fit");
						updateFitsHeader(b, m);
						new FitsWriter(b, null).write(fName);
						if (l == null)
						{
							l = new ArrayList<String>();
						}
						l.add(fName);
						converted = true;
						// Remove TIFF-Intermediate
						FileUtil.deleteFile(m.fName);
					}
				}
			}

		}
		return l;
	}

}
