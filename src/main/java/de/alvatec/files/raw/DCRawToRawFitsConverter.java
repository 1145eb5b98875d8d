package de.alvatec.files.raw;

import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.files.fits.FitsKeyword;
import de.alvatec.files.fits.FitsWriter;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FileUtil;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mit der Klasse DCRawToRawFitsConvert wird eine Liste von Dateinnamen
 * uebergeben (crw, cr2 oder cr3). Wenn es sich um Rohdaten handelt, werden
 * diese mit DCRaw nach RawFits gewandelt und als Liste zurueckguegeben.
 * 
 * Die Konvertierung erfolgt durch Konvertierung nach Raw TIFF (DCRawToRawTiff)
 * und einer anschliessenden Konvertierung zu RawFits.
 * 
 * Ueber isConverted() kann festgestellt werden, ob tatsaechlich eine
 * Konvertierung vorgenommen wurde.
 */
public class DCRawToRawFitsConverter extends RawConverterBase
{

	public DCRawToRawFitsConverter()
	{
		super();
	}

	@Override
	public List<String> convertRaws(List<String> rawFileNames) throws IOException
	{
		// Stays null when the extensions differ or no raw file is converted, so callers get null
		// rather than an empty list.
		List<String> l = null;
		// Reset on every call, so isConverted() describes only the most recent call.
		converted = false;
		
		if (haveAllFilesSameExtension(rawFileNames))
		{
			
			// Input that is no raw file needs no conversion and is returned as it is.
			if (!isConversionNeeded(rawFileNames))
			{
				return rawFileNames;
			}

			DCRawToRawTiffConverter dct = new DCRawToRawTiffConverter();

			for (String rawFileName : rawFileNames)
			{
				// Throws when the external converter fails, which ends the loop; FITS files
				// already written remain.
				RawMetaData m = dct.convertRaw(rawFileName);
				if (m != null)
				{
					if (m.fName != null)
					{
						SLogger.log("Converting " + m.fName + " to RawFits");
						Bild b = FileUtil.readImage(m.fName, FileType.TIFF);
						String fName = GuiHelper.setExtension(m.fName, ".fit");
						// The header must be filled before the write so the keywords end up in the
						// file.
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

	/**
	 * Kopiert die relevanten Informationen aus dem RawMetaData Objekt in den
	 * FITS Header.
	 * 
	 * @param b das Bild
	 * @param m die Raw Metadaten
	 */
	protected void updateFitsHeader(Bild b, RawMetaData m)
	{

		FitsHeader fh = b.getFitsHeader();
		fh.addOrReplaceKeyword(new FitsKeyword("ISOSPEED", m.iso, ""));
		// The exposure is written under both EXPTIME and EXPOSURE, with the same value.
		fh.addOrReplaceKeyword(
				new FitsKeyword("EXPTIME", m.exposure, "Exposure time in seconds"));
		fh.addOrReplaceKeyword(
				new FitsKeyword("EXPOSURE", m.exposure, "Exposure time in seconds"));
		fh.addOrReplaceKeyword(new FitsKeyword("BAYERPTN", m.filterPattern, ""));
		fh.addOrReplaceKeyword(new FitsKeyword("INSTRUME", m.camera, ""));
		fh.addOrReplaceKeyword(
				new FitsKeyword("FOCALLEN", m.focalLength, "Focal length of telescope in mm"));
		fh.addOrReplaceKeyword(
				new FitsKeyword("REGMULTR", m.daylightMultRed, "daylight multiplier red"));
		fh.addOrReplaceKeyword(
				new FitsKeyword("REGMULTG", m.daylightMultGreen, "daylight multiplier green"));
		fh.addOrReplaceKeyword(
				new FitsKeyword("REGMULTB", m.daylightMultBlue, "daylight multiplier blue"));
		fh.addOrReplaceKeyword(new FitsKeyword("REGOSLFT", m.marginLeft, "Overscan left"));
		fh.addOrReplaceKeyword(new FitsKeyword("REGOSTOP", m.marginTop, "Overscan top"));

		b.setFitsHeader(fh);

	}

}
