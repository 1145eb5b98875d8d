/*
 * Checked exception that catalog queries throw when no star or coordinate data is available;
 * constructors only forward message and cause.
 */
package de.alvatec.catalog;

public class NoCatalogDataException extends Exception{

	private static final long serialVersionUID = -3246294165953047446L;

	public NoCatalogDataException() {
		super();
	}

	public NoCatalogDataException(String msg) {
		super(msg);
	}

	public NoCatalogDataException(Throwable cause) {
		super(cause);
	}

	public NoCatalogDataException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	

}
