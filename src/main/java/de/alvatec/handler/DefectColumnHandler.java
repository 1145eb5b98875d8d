/*
 * Repairs defective pixel columns listed in a file by overwriting each affected pixel with the
 * rounded average of its left and right neighbours. The constructor reads the defect rectangles
 * once, and doRepair applies all of them to the image it is given.
 */
package de.alvatec.handler;

import de.alvatec.bild.Bild;
import de.alvatec.files.ColumnDefectReader;
import de.alvatec.util.SLogger;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

public class DefectColumnHandler {

    private Vector<Rectangle> vDefects;

    public DefectColumnHandler(String fname) throws IOException {
        vDefects = (new ColumnDefectReader()).read(fname);
    }
    
    public Bild doRepair(Bild bild) {
        SLogger.log("Removing column defects");
        // The whole list is applied twice, and each pass reads values written by earlier repairs.
        for (int i = 0; i < 2; i++) {
            if (vDefects!=null) {
                for (Rectangle r: vDefects) {
                    bild=repairColumn(bild, r);
                }
            }   
        }
        SLogger.log("Removing column defects finished");
        return bild;
    }

    private Bild repairColumn(Bild bild, Rectangle r) {
        // Only column r.x is changed and r.width is not read. Rows run from r.y up to and
        // including r.y+r.height, so y=10 with height=3 repairs rows 10 to 13.
        int top=r.y;
        int bottom=r.y+r.height;
        for (int y=top; y<=bottom; y++) {
            try {
                int[] left = bild.getData(r.x-1, y);
                int[] right = bild.getData(r.x+1, y);
                int[] avg = calcAverage(left,right);
                bild.setData(r.x, y, avg);
            } catch (IndexOutOfBoundsException ex) {
                // Can happen if defect is at the border of the image
            }
        }
        return bild;
    }

    private int[] calcAverage(int[] left, int[] right) {
        int[] erg = new int[left.length];
        for (int i=0; i<left.length; i++) {
            // Rounds per channel, for example 101 and 104 give 102.5, which rounds to 103.
            erg[i] = (int) Math.round((left[i]+right[i])/2.0);
        }
        return erg;
    }
        
}
