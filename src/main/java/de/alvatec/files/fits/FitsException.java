package de.alvatec.files.fits;

/**
 * Signals a FITS file or structure that cannot be read or written.
 */
public class FitsException extends Exception {

	private static final long serialVersionUID = 1L;

	public FitsException(String message) {
		super(message);
	}
}
