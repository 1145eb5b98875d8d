/*
 * Accepts file names whose extension, including the dot, matches the configured one, ignoring
 * case.
 */
package de.alvatec.util;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilenameFilter implements FilenameFilter {
	
	private String extension;

	public ExtensionFilenameFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File dir, String name) {
		return extension.equalsIgnoreCase(getExtension(name));
	}

	public static String getExtension(String s) {
		String ext = null;
		// Uses the last dot, so archive.tar.gz gives .gz. A name without a dot gives null, which
		// accept treats as no match.
		int i = s.lastIndexOf(".");
		if ( i>=0 ) {
			ext = s.substring(i);
		}
		return ext;
	}
	
}
