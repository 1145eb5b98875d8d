/*
 * Writes a file front to back through a buffer, counting every byte written so callers can read
 * the current offset and pad forward to a target offset with zero bytes. Backward moves are
 * refused. Call close when writing is done so the buffered bytes reach the file.
 */
package de.alvatec.files.tiff;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TiffOutputStream {


	private FileOutputStream fos;
    private BufferedOutputStream bos;
	/**
	 * Counts the bytes handed to the buffer, whether or not they have been flushed yet.
	 */
	private long fp; // file pointer

	
	public TiffOutputStream (String fileName) throws FileNotFoundException{
		fos = new FileOutputStream(fileName);
		bos=new BufferedOutputStream(fos);
		fp=0;
	}
	
	
	public void write(int a) throws IOException {
		bos.write(a);
		fp+=1;
		
		
		
	}
	public void write(int[] b) throws IOException {
	   for (int i=0; i <b.length; i++) {
	      bos.write(b[i]);
	      fp+=1;
	   }
						
	}
	
	public void writeByte (int a) throws IOException {
	   bos.write(a);
	   fp+=1;
						
	}
	
	public long getFilePointer() {
		return fp;
	}
	
	// Only forward seeks are possible; the gap is filled with zero bytes
	public void seek (long pos) throws IOException {
	   // When pos equals fp, nothing is written; for example, fp = 8 and pos = 12 writes four
	   // zeros.
	   if (pos >= fp) {
	   long dif = pos - fp;
	   for (long ab=0; ab< dif; ab++) {
	     write (0);	 
	   }
	   
	 } else {
	   throw new IOException ("Backward seek not allowed. fp=" + fp +", pos="+ pos );	
	 }
	}

	/**
	 * Closes the buffered stream and the underlying FileOutputStream
	 * @throws IOException
	 */
	public void close() throws IOException {
		bos.close();
		fos.close();	
	}
	
}
