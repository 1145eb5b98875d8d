package de.alvatec.files.raw;

import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Mit der Klasse DCRawToRawTiffConvert wird eine Liste von Dateinnamen
 * uebergeben (crw, cr2 oder cr3). Wenn es sich um Rohdaten handelt, werden
 * diese mit DCRaw nach RawTiff gewandelt und als Liste zurueckgegeben..
 * 
 * Ueber isConverted() kann festgestellt werden, ob tatsaechlich eine
 * Konvertierung vorgenommen wurde.
 */
public class DCRawToRawTiffConverter extends RawConverterBase
{
	private String dcrawPath = null;

	protected List<String> dcrawStdout = null;

	private List<String> dcrawStderr = null;

	public DCRawToRawTiffConverter()
	{
		super();
		this.dcrawPath = RegParams.instance().getDcrPath();
		SLogger.log("DCRawTorawTiffConverter dcrawPath=" + dcrawPath);
	}

	/**
	 * Konvertiert eine RAW Datei nach TIFF
	 * 
	 * @param rawFileName der Name der RAW Datei
	 * @return Meta Data fuer das RAW file
	 * @throws IOException wenn DCRaw fehlschlaegt
	 */
	public RawMetaData convertRaw(String rawFileName) throws IOException
	{
		RawMetaData m = null;
		// Metadata is read before converting because every runDCRaw call replaces dcrawStdout with
		// the output of that command.
		m = readDCRawMetaData(rawFileName);

		// Raw as 16 bit TIFF
				
		SLogger.log("Converting " + rawFileName + " to RawTIFF");
		String sa[] =  new String[]
		{ dcrawPath, "-v", "-D", "-4", "-T", "-t", "0", rawFileName };
		int exitValue = runDCRaw(sa);
		
		
		if (exitValue == 0)
		{
			// OK
		}
		else
		{
			SLogger.error(SLogger.ERROR, "DCRaw returned: " + exitValue);
			throw new IOException("DCRaw returned: " + exitValue);
		}
		// m is never null here, since readDCRawMetaData always returns an object even when
		// identification failed.
		m.fName = GuiHelper.setExtension(rawFileName, ".tiff");
		
		return m;
	}

	/**
	 * Wandelt - falls noetig - alle Rohdateien der Liste nach RawTiff und gibt
	 * die Liste nach der Konvertierung zurueck.
	 * 
	 * 
	 * @param rawFileNames
	 * @return eine Liste der Dateinamen (die ggf. veraendert wurde)
	 * @throws IOException
	 */
	@Override
	public List<String> convertRaws(List<String> rawFileNames) throws IOException
	{
		// A null or empty input passes both checks and returns null.
		List<String> l = null;
		converted = false;
		if (haveAllFilesSameExtension(rawFileNames))
		{
			if (isConversionNeeded(rawFileNames))
			{
				if (rawFileNames != null)
				{
					for (String rawFileName : rawFileNames)
					{


						RawMetaData m = convertRaw(rawFileName);
						if (m != null)
						{
							if (m.fName != null)
							{
								if (l == null)
								{
									l = new ArrayList<String>();
								}
								l.add(m.fName);
								converted = true;
							}
						}
					}

				}
			}
			else
			{
				// No conversion needed, just hand-over
				l = rawFileNames;
			}

		}
		else
		{
			throw new IOException("Files have different types.");
		}

		return l;
	}

	/**
	 * Retreives EXIF meta Data from DCRaw
	 * [command] -v -i [filename]
	 * 
	 * @return Meta data
	 */
	private RawMetaData readDCRawMetaData(String fileName) throws IOException
	{
		RawMetaData m = new RawMetaData();
		SLogger.log("Reading Exif for " + fileName);
		int exitValue = runDCRaw(new String[]
			{ dcrawPath, "-v", "-i", fileName });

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

	/**
	 * Parses numbers from tags
	 * 
	 * @param m
	 * @return
	 */
	protected RawMetaData parseNumbers(RawMetaData m)
	{
		try
		{
			// Focal length
			String tag = getTag("Focal length: ", dcrawStdout);
			if (tag == null)
			{
				// Maybe German
				tag = getTag("Brennweite: ", dcrawStdout);
			}
			if (tag != null)
			{
				// Only the first space-separated token is used, so the line must begin with a
				// plain decimal number.
				StringTokenizer st = new StringTokenizer(tag, " ");
				m.focalLength = Double.parseDouble(st.nextToken());
			}

			// Exposure
			tag = getTag("Shutter: ", dcrawStdout);
			if (tag != null)
			{
				StringTokenizer st = new StringTokenizer(tag, " ");
				String shutter = st.nextToken();
				int slash = shutter.indexOf('/');
				m.exposure = slash < 0 ? Double.parseDouble(shutter)
						: Double.parseDouble(shutter.substring(0, slash))
								/ Double.parseDouble(shutter.substring(slash + 1));
			}

			// Daylight multipliers
			tag = getTag("Daylight multipliers: ", dcrawStdout);
			if (tag == null)
			{
				tag = getTag("Tageslicht Multiplikatoren: ", dcrawStdout);
			}
			if (tag != null)
			{
				StringTokenizer st = new StringTokenizer(tag, " ");
				m.daylightMultRed = Double.parseDouble(st.nextToken());
				m.daylightMultGreen = Double.parseDouble(st.nextToken());
				m.daylightMultBlue = Double.parseDouble(st.nextToken());
			}

			// Overscan margins
			tag = getTag("Margins: top", dcrawStdout);
			if (tag != null)
			{
				StringTokenizer st = new StringTokenizer(tag, "=, ");
				m.marginTop = Integer.parseInt(st.nextToken());
				st.nextToken(); // skip the label of the left margin
				m.marginLeft = Integer.parseInt(st.nextToken());
			}
			
		

		}
		catch (NumberFormatException nfe)
		{
			SLogger.error(SLogger.ERROR, nfe.getMessage());
		}
		catch (NoSuchElementException nsee)
		{
			SLogger.error(SLogger.ERROR, nsee.getMessage());
		}

		return m;

	}

	/**
	 * Retrieves a tag from the DCRaw meta data
	 * 
	 * @param tagName
	 *            the prefix of the output line holding the tag
	 * @return the tag, or <code>null</code> if not found
	 */
	protected String getTag(String tagName, List<String> ioutput)
	{
		String retVal = null;
		// The last matching line wins, and the prefix is cut off, e.g. "Camera: X" with prefix
		// "Camera: " gives "X".
		for (String s : ioutput)
		{
			if (s.startsWith(tagName))
			{
				retVal = s.substring(tagName.length());
			}
		}

		return retVal;
	}

	/**
	 * Runs DCRaw
	 * 
	 * @param sa
	 * @return exit value of the execution
	 * @throws IOException
	 */
	protected int runDCRaw(String[] sa) throws IOException
	{
		int exitValue = -1;
		try
		{
			Runtime rt = Runtime.getRuntime();
			Process p = rt.exec(sa);

			// Both streams are read to their end before waitFor, so dcrawStdout holds the full
			// output when the exit value is checked.
			readDCRawOutput(p);
			
			exitValue = p.waitFor();
		}
		catch (InterruptedException e)
		{
			SLogger.error(e);
			throw new IOException(e);
		}
		return exitValue;
	}

	/**
	 * Reads the output from input Stream and Error Stream
	 * 
	 * @param p
	 *            the process
	 */
	private void readDCRawOutput(Process p) throws IOException
	{
		InputStream in = p.getInputStream();
		// stderr is read to its end before stdout is read.
		dcrawStderr = readDCRawOutput(p.getErrorStream());
		dcrawStdout = readDCRawOutput(in);
	}

	/**
	 * Reads all output
	 * 
	 * @return the read lines of output
	 * @throws IOException
	 *             in case of read errors
	 */
	private List<String> readDCRawOutput(InputStream in) throws IOException
	{
		String s = null;
		List<String> ioutput = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		do
		{
			s = br.readLine();
			if (s != null)
			{
				SLogger.log("RawConverter:" + s);
				ioutput.add(s);
			}
		}

		while (s != null);

		return ioutput;

	}

}
