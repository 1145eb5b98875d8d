/*
 * Writes a file through a buffered stream and counts every byte in fp, so getFilePointer reports
 * the position without asking the file. Only forward moves are possible: seek pads the gap with
 * zeros. All output must go through write or writeByte to keep the count right, and close closes
 * the buffer before the file.
 */
package de.alvatec.tiff;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TiffOutputStream
{
  private FileOutputStream fos;
  private BufferedOutputStream bos;
  private long fp;

  public TiffOutputStream(String fname) throws FileNotFoundException
  {
    fos = new FileOutputStream(fname);
    bos = new BufferedOutputStream(fos);
    this.fp = 0;
  }

  public void write(int b) throws IOException
  {
    bos.write(b);
    fp++;
  }

  public void writeByte(int b) throws IOException
  {
    this.bos.write(b);
    fp++;
  }

  public long getFilePointer()
  {
    return(fp);
  }

  /**
   * Forward seek only: the gap is filled with zero bytes.
   */
  public void seek(long pos) throws IOException
  {
    if( pos>=fp )
    {
      // For example, fp=10 and pos=16 writes six zero bytes, while pos equal to fp writes nothing.
      long anz = pos-fp;
      for( long i=0; i<anz; i++ )
        this.write(0);
      return;
    }
    else
    {
      throw new IOException("Backward seek not allowed. fp="+fp+", pos="+pos);
    }
  }

  public void close() throws IOException
  {
    bos.close();
    fos.close();
  }

}
