/*
 * Stores and removes per-frame column defect lists as text files in the defects directory
 * configured in RegParams. The file is named by the frame ID, and each line holds x, start y and
 * end y, the format ColumnDefectReader reads back.
 */
package de.alvatec.files;

import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class ColumnDefectWriter {

    /**
     * Schreibt die Defectliste in eine Datei
     *
     * @param defects
     * @param defectFrameID
     * @throws IOException
     */
    public void write(Vector<Rectangle> defects, String defectFrameID) throws IOException {
        // A null list writes nothing and creates no file, while an empty list produces an empty
        // file.
        if (defects != null) {
            String fileName = RegParams.instance().getCalDefectsDefFilesDir() + "/" + defectFrameID;
            SLogger.log("Writing defect list file: " + fileName);
            // the defects directory (default ./cdf) is made on the first save
            new File(fileName).getParentFile().mkdirs();
            FileWriter fw = new FileWriter(fileName);
            BufferedWriter bw = new BufferedWriter(fw);
            for (Rectangle re : defects) {
                // Stores the end row rather than the height; the rectangle (12, 100, 1, 150)
                // becomes "12,100,250". The width is not saved, and the reader restores it as 1.
                bw.write("" + re.x + "," + re.y + "," + (re.y + re.height) + "\n");
            }
            bw.close();
            fw.close();
        }
    }

    /**
     * Loescht eine Defectliste
     *
     * @param defectFrameID
     */
    public void delete(String defectFrameID) {
        String fileName = RegParams.instance().getCalDefectsDefFilesDir() + "/" + defectFrameID;
        File locationFile = new File(fileName);
        // A frame without a list file is a no-op.
        if (locationFile.exists()) {
            SLogger.log("Deleting defect list file: " + fileName);
            locationFile.delete();
        }
    }
}
