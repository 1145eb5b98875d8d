/*
 * Reads the intermediate raw format that RawIntermediateWriter produces: two big-endian ints for
 * width and height, then height rows of width ints each. The constructor opens the file and reads
 * the header. readRawIntermediate, or getData on its first call, then pulls every row through
 * getRow, and the stream is closed after the last row.
 */
package de.alvatec.files.raw;

import de.alvatec.bild.RawIntermediate;
import de.alvatec.files.AbstractImageReader;
import de.alvatec.util.SLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class RawIntermediateReader extends AbstractImageReader
{
	private DataInputStream dis = null;
	private int rowCounter;
	private int [][] data = null;
	/**
	 * Opens the file and reads width and height.
	 * 
	 * @throws IOException 
	 */
	public RawIntermediateReader(String fname) throws IOException
	{
		this.fname = fname;
		
		FileInputStream fis = new FileInputStream(fname);
		BufferedInputStream bis = new BufferedInputStream(fis);
		dis = new DataInputStream(bis);
		// A failed header read closes the stream before rethrowing.
		try
		{
			width = dis.readInt();
			len = dis.readInt();
		}
		catch (IOException e)
		{
			dis.close();
			throw e;
		}
		rowCounter = 0;
	}
	
	public RawIntermediate readRawIntermediate() throws Exception
	{
		SLogger.log("Reading intermediate file " +this.fname);
		RawIntermediate ri = new RawIntermediate(width, len);
		data = ri.getData();
		// Loops on rowCounter rather than a fixed count, so it relies on each getRow call to
		// advance it.
		while (rowCounter < len)
		{
			data[rowCounter] = getRow(rowCounter);
		}
		SLogger.log("Reading intermediate file " +this.fname + " done!");
		return ri;
	}
	

	@Override
	public void init() throws Exception
	{
		
	}

	@Override
	public int getBitsPerSamp()
	{
		return 16;
	}

	@Override
	public int[] getRow(int rowIndex) throws Exception
	{
		// Rows are read sequentially; the index is not used for seeking
		int[] row = null;
		// Once all rows are read, further calls return null.
		if (rowCounter < len)
		{
			row = new int[width];
			for (int x=0; x < width; x++)
			{
				row[x] = dis.readInt();
			}
			rowCounter++;
			if (rowCounter == len)
			{
				dis.close();
			}
		}
		return row;
	}

	@Override
	public int[][] getData() throws Exception
	{
		if (data == null)
		{
			readRawIntermediate();
		}
		return data;
	}

	

}
