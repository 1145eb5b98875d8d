/*
 * Writes a RawIntermediate as two big-endian ints, width then height, followed by every sample as
 * an int, row by row, the layout RawIntermediateReader reads back.
 */
package de.alvatec.files.raw;

import de.alvatec.bild.RawIntermediate;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.util.SLogger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Schreibt einen Zwischendatei einer Raw, die nicht vorverarbeitet wurde
 */
public class RawIntermediateWriter
{
	
	private ProgressHandler ph;

	public RawIntermediateWriter(ProgressHandler ph)
	{
		this.ph = ph;
	}
	
	
	public void write(RawIntermediate ri, String fname) throws IOException
	{
		int data[][] = ri.getData();
		SLogger.log("Writing intermediate file " +fname);
		FileOutputStream fos = new FileOutputStream(fname);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		DataOutputStream dos = new DataOutputStream(bos);
		
		dos.writeInt(ri.getSize().width);
		dos.writeInt(ri.getSize().height);
		
		// Each value takes four bytes, so a 100 by 50 image gives 4 * (2 + 5000) = 20008 bytes.
		for (int y=0; y < ri.getSize().height; y++)
		{
			for (int x=0; x < ri.getSize().width; x++)
			{
				dos.writeInt(data[y][x]);
			}
		}
		// Closing the DataOutputStream flushes the buffered bytes to the file.
		dos.close();
		bos.close();
		fos.close();
		SLogger.log("Writing intermediate file " +fname + " done!");
	
	}
	
}
