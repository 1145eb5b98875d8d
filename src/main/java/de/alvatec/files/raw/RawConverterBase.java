package de.alvatec.files.raw;

import de.alvatec.files.FileType;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.ExtensionFilenameFilter;

import java.io.IOException;
import java.util.List;

/**
 * Base class for all raw converter implementations
 */
abstract public class RawConverterBase
{

	protected boolean converted = false;

	protected RawConverterBase()
	{
		super();
	}

	/**
	 * Returns the names to continue with, or null; implementations set converted when at least one
	 * file was converted.
	 */
	abstract public List<String> convertRaws(List<String> rawFileNames)
			throws IOException;

	/**
	 * Checks if all files have the same extension.
	 * 
	 * @param rawFileNames the file names
	 * @return <code>true</code> if all files have the same extension,
	 *         <code>false</code> otherwise. <code>true</code> is also returned
	 *         if the List is empty.
	 */
	public boolean haveAllFilesSameExtension(List<String> rawFileNames)
	{
		boolean ret = true;
		if (rawFileNames != null)
		{
			if (rawFileNames.size() > 0)
			{
				String extension0 = ExtensionFilenameFilter
						.getExtension(rawFileNames.get(0));
				for (String fName : rawFileNames)
				{
					String extension = ExtensionFilenameFilter
							.getExtension(fName);
					// The comparison ignores case, so "a.CR2" and "b.cr2" count as equal.
					if (!extension0.equalsIgnoreCase(extension))
					{
						ret = false;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Checks if the file need to be converted from raw at all
	 * 
	 * @param rawFileNames the List of file names
	 * @return <code>true</code> if the types is FileType.RAW, false otherwise
	 */
	protected boolean isConversionNeeded(List<String> rawFileNames)
	{
		boolean ret = true;
		if (rawFileNames != null)
		{
			if (rawFileNames.size() > 0)
			{
				// Only the first file is checked, which is enough when haveAllFilesSameExtension
				// passed beforehand.
				FileType ft = GuiHelper
						.getFileTypeFromExtension(rawFileNames.get(0));
				if (ft != FileType.RAW)
				{
					// TIFF seems already to have been processed
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * @return the converted
	 */
	public boolean isConverted()
	{
		return converted;
	}

}
