/*
 * Reads one 10-byte directory record from the current file position: a 16-bit tag, then a 32-bit
 * value size and a 32-bit value offset, each decoded in the given byte order.
 */
package de.alvatec.tiff;

import de.alvatec.files.tiff.ReaderUtil;
import de.alvatec.util.SLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CrwDirEntry
{
  private int tag;
  private long valueSize;
  private long valueOffset;

  public CrwDirEntry(RandomAccessFile ras, boolean bigEnd) throws IOException
  {
    int theBytes[] = new int[5];
    int i;
    // Each read takes one byte, so the file pointer ends ten bytes further on; the array is
    // reused, and the 16-bit decode only looks at its first two slots.
    for( i=0; i<2; i++ ) theBytes[i] = (int)ras.read();
    tag = ReaderUtil.calcInt16(theBytes, bigEnd);
    SLogger.debug("tag="+tag);
    for( i=0; i<4; i++ ) theBytes[i] = (int)ras.read();
    valueSize = ReaderUtil.calcInt32(theBytes, bigEnd);
    SLogger.debug("valueSize="+valueSize);
    for( i=0; i<4; i++ ) theBytes[i] = (int)ras.read();
    valueOffset = ReaderUtil.calcInt32(theBytes, bigEnd);
    SLogger.debug("valueOffset="+valueOffset);
  }

  public int     getTag() { return(tag); }
  public void    setTag(int tag) { this.tag = tag; }
  public long    getValueOffset() { return(valueOffset); }
  public void    setValueOffset(long valueOffset) { this.valueOffset = valueOffset; }
  public long    getValueSize() { return(valueSize); }
  public void    setValueSize(long valueSize) { this.valueSize = valueSize; }
}
