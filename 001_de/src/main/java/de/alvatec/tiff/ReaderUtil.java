/*
 * Builds unsigned 16- and 32-bit integers from byte values in either byte order; for example,
 * bytes {1,2} give 258 big-endian and 513 little-endian.
 */
package de.alvatec.tiff;

public class ReaderUtil
{

  public ReaderUtil()
  {
    super();
  }

  public static int calcInt16(int bytes[], boolean bigEnd)
  {
    if( bigEnd )
      return(bytes[0]*256+bytes[1]);
    return(bytes[1]*256+bytes[0]);
  }

  public static long calcInt32(int bytes[], boolean bigEnd)
  {
    if( bigEnd )
      return(bytes[0]*256L*256*256+bytes[1]*256*256+bytes[2]*256+bytes[3]);
    return(bytes[3]*256L*256*256+bytes[2]*256*256+bytes[1]*256+bytes[0]);
  }

}
