/*
 * Static file helpers for listing a folder's file names by extension, reading one image
 * synchronously according to its FileType, deleting files and reading modification times. Listing
 * goes through ExtensionFilenameFilter, so the extension must include its leading dot, and
 * matching ignores case. Deleting a list first turns the names into File objects with listToFile,
 * and each file that cannot be deleted is logged.
 */
package de.alvatec.util;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.files.FileType;
import de.alvatec.files.fits.FitsBildReader;
import de.alvatec.files.fits.FitsException;
import de.alvatec.files.jpg.JpgReader;
import de.alvatec.files.raw.RawReader;
import de.alvatec.files.tiff.TiffReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * 
	 * @param exp file Extension
	 */
	public static String[] arrayFilesForFolder (String folder, String exp) {
		String[] files = null;
		ExtensionFilenameFilter fileNameFilter = new ExtensionFilenameFilter(exp);
		File file = new File (folder);
		// File.list returns bare names, not full paths, and returns null when the folder does not
		// exist or cannot be read.
		files = file.list(fileNameFilter);
		return files;
	}


	public static List<String> listFilesForFolder(String folder, String exp) {		
		List<String> results = null;
		String[] files = arrayFilesForFolder (folder, exp);
		// A null listing becomes a null list rather than an empty one; an existing empty folder
		// gives an empty list.
		if (files != null) {
			results = new ArrayList<>();
			for (int j=0; j<files.length; j++) {
				results.add(files[j]);
			}
		}
		return results;
	}


	/**
	 * reads a file synchronously
	 * 
	 * @throws IOException
	 */
	public static Bild readImage (String fileName, FileType imageType) throws IOException {
		Bild bild = null;

		switch (imageType) {
		case FITS:
			try {
				bild = new FitsBildReader(fileName, null).readBild();
			} catch (FitsException e) {
				// FitsException is wrapped so that callers handle a single IOException type for
				// every format.
				throw new IOException (e);
			}
			break;
		case INTERMEDIATE:
			// INTERMEDIATE and any type without a case return null, so callers must check the
			// result.
			SLogger.warn("Unexpected FileType: INTERMEDIATE");
			break;
		case RAW:
			bild = new BWBild();
			bild = new RawReader(fileName).readBildAsBW();
			break;
		case TIFF:
			bild = new TiffReader(fileName).readBildFromTiff();
			break;
		case JPG:
			bild = new JpgReader(fileName).readBild();
			break;
		default:
			break;
		}
		return bild;
	}

	/**
	 * one single file
	 * 
	 * @param fileName
	 */
	public static void deleteFile(String fileName) {
		File file = new File(fileName);
		// The boolean result of delete is ignored here, whereas deleteFiles logs each failure.
		file.delete();
	}

	/**
	 * list of file names
	 * 
	 * @param files
	 */
	public static void deleteFiles(List<String> files) {
		File[] toDel = listToFile(files);
		deleteFiles(toDel);
	}


	public static void deleteFiles(File[] toDel) {
		if (toDel != null) {
			for (int i=0; i<toDel.length; i++) {
				if (!toDel[i].delete()) SLogger.log("Could not delete " + toDel[i].getAbsolutePath());
			}
		}
	}


	public static long getFileTimestamp (String filePath) {
		// lastModified gives 0 when the file does not exist or an I/O error occurs.
		return new File(filePath).lastModified();
	}


	public static File[] listToFile(List<String> fileNames) {
		// Null or empty input gives null, which deleteFiles(File[]) accepts without doing
		// anything.
		if (fileNames == null || fileNames.size() <= 0)
			return null;
		File[] toDel = new File[fileNames.size()];
		for (int i = 0; i<fileNames.size(); i++) {
			toDel[i] = new File(fileNames.get(i));
		}
		return toDel;
	}

}
