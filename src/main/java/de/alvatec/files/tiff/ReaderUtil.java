/*
 * Turns bytes held one per int (0 to 255) into 16- and 32-bit unsigned values in either byte
 * order, and splits a value into two bytes, low byte first.
 */
package de.alvatec.files.tiff;

public class ReaderUtil {
		public static int calcInt16 (int[] a, boolean bigEndian) {
			if (bigEndian) {
				return a[0]*256 + a[1];
			} else {
				return a[1]*256 + a[0];
			}
	        
	    }

	    public static long calcInt32 (int[] a, boolean bigEndian) {
	    	if (bigEndian) {
	    		// The 256L factor makes the top byte's term a long, so results above 2^31 stay
	    		// positive.
	    		return a[0]*256L*256*256 + a[1]*256*256 + a[2]*256 + a[3];
	    	} else {
	    	    return a[3]*256L*256*256 + a[2]*256*256 + a[1]*256 + a[0];
	    	}
	    }

	    public static int[] getByteArray (int a) {
	       int[] bytes=new int[2];
	       // For a = 300, bytes[1] = 1 and bytes[0] = 44.
	       bytes[1] = a / 256;
	       bytes[0] = a - bytes[1]*256;
	       return bytes;
	    }


}
