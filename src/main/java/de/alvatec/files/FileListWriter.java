/*
 * Writes a list of strings to a text file, one entry per line.
 */
package de.alvatec.files;

import de.alvatec.util.SLogger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class FileListWriter {

    public void write( List<String> files, String fileName) throws IOException {
 
        // A null list creates no file, while an empty list creates an empty one.
        if (files != null) {
            SLogger.log("Writing file list: " + fileName);
            FileWriter fw = new FileWriter(fileName);
            BufferedWriter bw = new BufferedWriter(fw);
            for (String entry : files) {

                bw.write(entry + "\n");

            }
            bw.close();
            fw.close();
        }
    }
}
