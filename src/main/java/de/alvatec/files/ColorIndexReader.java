/*
 * Reads a text file of colour index entries into a Vector of ColorIndex objects, line by line.
 * Each line is split on commas and whitespace. A line is skipped if it is a comment, too short or
 * not numeric.
 */
package de.alvatec.files;

import de.alvatec.base.ColorIndex;
import de.alvatec.util.SLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class ColorIndexReader {

    /**
     * Einlesen von Farbindizes aus der Datei colorIndex.dat
     * @throws IOException
     */
    public Vector<ColorIndex> read() throws IOException {
        // The bare file name resolves against the process working directory.
        return read("colorIndex.dat");

    }

    /**
     * Einlesen von Farbindizes aus einer Datei
     * @param fileName
     * @throws IOException
     */
    public Vector<ColorIndex> read(String fileName) throws IOException {
        Vector<ColorIndex> ret = new Vector<ColorIndex>();
        String line = null;
        FileReader fr = new FileReader(fileName);
        BufferedReader rd = new BufferedReader(fr);
        do {
            line = rd.readLine();
            if (line != null) {
                ColorIndex index = parseLine(line);
                if (index != null) {
                    ret.add(index);
                }
            }
        } while (line != null);

        rd.close();
        fr.close();

        return ret;
    }

    private ColorIndex parseLine(String line) {
        ColorIndex index = null;
        // For example, the line "0.5, 255, 200, 100" yields ColorIndex(0.5, 255, 200, 100).
        StringTokenizer tokenizer = new StringTokenizer(line, ", \t\n\r\f");
        // A line with fewer than four tokens, including a blank line, gives null without logging;
        // tokens after the fourth are ignored.
        if (tokenizer.countTokens() >= 4) {
            try {
                String token = tokenizer.nextToken();
                // Only the first token is checked, so a line starting with "#" counts as a
                // comment.
                if (!token.startsWith("#")) {
                    double colorIndex = Double.parseDouble(token);
                    int red = Integer.parseInt(tokenizer.nextToken());
                    int green = Integer.parseInt(tokenizer.nextToken());
                    int blue = Integer.parseInt(tokenizer.nextToken());
                    index = new ColorIndex(colorIndex,red,green,blue);
                }

            } catch (NumberFormatException e) {
                // A bad number logs the line and returns null, so the caller skips it and keeps
                // reading.
                SLogger.log("Could not parse line: " + line);
            }
        }
        return index;
    }
}
