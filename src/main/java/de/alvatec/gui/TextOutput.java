/*
 * Text sink for status messages: clear, print as given, or print with newline.
 */
package de.alvatec.gui;

public interface TextOutput {
	public void clear();
	public void println(String msg);
	public void print(String msg);
}
