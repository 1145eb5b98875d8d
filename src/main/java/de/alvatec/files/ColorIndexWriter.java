/*
 * Writes each ColorIndex as one text line of four values, in the layout that ColorIndexReader
 * parses back.
 */
package de.alvatec.files;

import de.alvatec.base.ColorIndex;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class ColorIndexWriter {
    
    public void write(Vector<ColorIndex> indexes , String fileName) throws IOException {
        FileWriter fw = new FileWriter(fileName);
        BufferedWriter bw = new BufferedWriter(fw);
        for (int i = 0; i < indexes.size(); i++) {
            ColorIndex index = indexes.get(i);
            // The comma-plus-two-tabs separator is accepted by the reader's delimiter set, for
            // example "0.5,\t\t255,\t\t200,\t\t100".
            bw.write("" 
                + index.getColorIndex() + ",\t\t" 
                + index.getRed() + ",\t\t" 
                + index.getGreen() + ",\t\t" 
                + index.getBlue() 
                + "\n");
        }
        bw.close();
        fw.close();
    }
}
