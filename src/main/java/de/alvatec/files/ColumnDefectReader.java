/*
 * Parses a text file of column defects, one per line as x, start y and end y, into
 * single-pixel-wide rectangles. Lines that are comments, too short or not numeric are dropped.
 */
package de.alvatec.files;

import de.alvatec.util.SLogger;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ColumnDefectReader {

    /**
     * Einlesen von Spaltendefekten aus einer Datei
     * @param fileName
     * @throws IOException
     */
    public Vector<Rectangle> read(String fileName) throws IOException {
        Vector<Rectangle> ret = new Vector<Rectangle>();
        String line = null;
        FileReader fr = new FileReader(fileName);
        BufferedReader rd = new BufferedReader(fr);
        do {
            line = rd.readLine();
            if (line != null) {
                Rectangle rect = parseLine(line);
                if (rect != null) {
                    ret.add(rect);
                }
            }
        } while (line != null);

        rd.close();
        fr.close();

        return ret;
    }

    private Rectangle parseLine(String line) {

        Rectangle rect = null;
        // Commas and whitespace both separate tokens, so "12,100,250" and "12 100 250" parse the
        // same way.
        StringTokenizer tokenizer = new StringTokenizer(line, ", \t\n\r\f");
        // A line with fewer than three tokens gives null without logging, and any extra tokens are
        // ignored.
        if (tokenizer.countTokens() >= 3) {
            try {
                String x_str = tokenizer.nextToken();
                if (!x_str.startsWith("#")) {
                    int x = Integer.parseInt(x_str);
                    int y = Integer.parseInt(tokenizer.nextToken());
                    int y2 = Integer.parseInt(tokenizer.nextToken());
                    // Example: "12, 100, 250" becomes x=12, y=100, width 1, height 150; an end y
                    // below the start gives a negative height, which is not checked.
                    rect = new Rectangle(x, y, 1, y2 - y);
                }

            } catch (NumberFormatException e) {
                // The line is logged and null is returned, so the caller skips it.
                SLogger.log("Could not parse line: " + line);
            }
        }
        return rect;
    }
}
