package de.alvatec.files.raw;

import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.util.Arrays;

/**
 * Mit der Klasse LibRawToRawTiffConvert wird eine Liste von Dateinnamen
 * uebergeben (crw, cr2 oder cr3). Wenn es sich um Rohdaten handelt, werden
 * diese mit LibRaw nach RawTiff gewandelt und als Liste zurueckgegeben..
 * 
 * Ueber isConverted() kann festgestellt werden, ob tatsaechlich eine
 * Konvertierung vorgenommen wurde.
 */
public class LibRawToRawTiffConverter extends DCRawToRawTiffConverter
{
	private String rawIdentifyCommandPath = null;

	private String unprocessedRawCommandPath = null;

	public LibRawToRawTiffConverter()
	{
		super();
		rawIdentifyCommandPath = RegParams.instance()
				.getLibRawRawIndentifyCommandPath();
		SLogger.log("LibRawToRawTiffConverter rawIdentifyCommandPath="
				+ rawIdentifyCommandPath);
		unprocessedRawCommandPath = RegParams.instance()
				.getLibRawUnprocessedRawCommandPath();
		SLogger.log("LibRawToRawTiffConverter runprocessedRawCommandPath="
				+ unprocessedRawCommandPath);
	}

	/**
	 * Konvertiert eine RAW Datei nach TIFF
	 * 
	 * @param rawFileName der Name der RAW Datei
	 * @return Meta Data fuer das RAW file
	 * @throws IOException wenn LibRaw fehlschlaegt
	 */
	public RawMetaData convertRaw(String rawFileName) throws IOException
	{
		RawMetaData m = null;
		// This resolves to the private identify method of this class, which calls the LibRaw
		// identify command.
		m = readDCRawMetaData(rawFileName);

		// Raw as 16 bit TIFF
				
		SLogger.log("Converting " + rawFileName + " to RawTIFF");
		String sa[] =  new String[] {unprocessedRawCommandPath, "-T", rawFileName };
		SLogger.log("Command=" + Arrays.toString(sa));
		int exitValue = runDCRaw(sa);
		
		
		if (exitValue == 0)
		{
			// OK
		}
		else
		{
			SLogger.error(SLogger.ERROR, "LibRaw returned: " + exitValue);
			throw new IOException("LibRaw returned: " + exitValue);
		}
		// LibRaw output keeps the raw extension and adds .tiff, e.g. img.cr2 becomes img.cr2.tiff.
		m.fName = rawFileName + ".tiff";
		// Parses the conversion command's output a second time; a field changes only where that
		// output contains its tag.
		m = parseNumbers(m);
		
		
		return m;
	}

	
	/**
	 * Retreives EXIF meta Data from LibRaw
	 * [command] -v [filename]
	 * 
	 * @return Meta data
	 */
	private RawMetaData readDCRawMetaData(String fileName) throws IOException
	{
		RawMetaData m = new RawMetaData();
		SLogger.log("Reading Exif for " + fileName);
		int exitValue = runDCRaw(new String[]
			{ rawIdentifyCommandPath, "-v", fileName });

		if (exitValue == 0)
		{

			m.camera = getTag("Camera: ", dcrawStdout);
			m.iso = getTag("ISO speed: ", dcrawStdout);
			m.focalRatio = getTag("Aperture: ", dcrawStdout);
			m.filterPattern = getTag("Filter pattern: ", dcrawStdout);
			if (m.filterPattern == null)
			{
				// Maybe read with German locale
				m.filterPattern = getTag("Filter Muster: ", dcrawStdout);
			}
			m.rawColors = getTag("Raw colors: ", dcrawStdout);
			if (m.rawColors == null)
			{
				// Maybe read with German locale
				m.rawColors = getTag("Raw Farben: ", dcrawStdout);
			}
			m = parseNumbers(m);
		}
		else
		{
			// No EXIF data
		}
		return m;
	}


}
