/*
 * Repairs defective columns in a RAW colour-mosaic image by replacing each pixel of a listed
 * column with the rounded mean of nearby pixels of the same colour. The defect rectangles are read
 * once in the constructor. doRepair walks them, and repairColumn rewrites channel 0 of each pixel
 * in the given image and returns it.
 */
package de.alvatec.handler;

import de.alvatec.bild.Bild;
import de.alvatec.files.ColumnDefectReader;
import de.alvatec.util.SLogger;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class RawDefectColumnHandler {

    private Vector vDefects;
    private boolean firstRowRed;
    private boolean firstPixGreen;

    public RawDefectColumnHandler(final String fDefectFile,
            final boolean firstRowRed, boolean firstPixGreen)
            throws IOException {
        ColumnDefectReader cR = new ColumnDefectReader();
        vDefects = cR.read(fDefectFile);
        this.firstRowRed = firstRowRed;
        this.firstPixGreen = firstPixGreen;
    }

    private boolean isGreen(final int x, final int y) {
        // Green sites form a checkerboard: with firstPixGreen false, (3,4) has an odd sum and is
        // green; with firstPixGreen true, (0,0) is green.
        return (((x + y) & 1) == 1) ^ firstPixGreen;
    }

    public Bild doRepair(Bild b) {
        Iterator it;
        SLogger.log("Removing column defects for RAW");
        // Two passes are made, so a column next to another listed column is recomputed in the
        // second pass from neighbours that the first pass already repaired.
        for (int i = 0; i < 2; i++) {
            if (vDefects != null) {
                it = vDefects.iterator();
                while (it.hasNext()) {
                    b = repairColumn(b, (Rectangle) it.next());
                }
            }
        }
        SLogger.log("Removing column defects for RAW finished");
        return b;
    }

    private Bild repairColumn(Bild b, final Rectangle rDefect) {
        final int top = rDefect.y;
        // The row range is inclusive, so a rectangle at y=10 with height 5 repairs rows 10 to 15.
        final int bottom = rDefect.y + rDefect.height;
        int i, res;
        int[] data;
        int rPixs = 0;

        for (i = top; i <= bottom; i++) {
            try {
                data = b.getData(rDefect.x, i);
                // Green averages its four diagonal neighbours, which are green too; e.g.
                // 100+102+104+106 gives 103. Red and blue use the pixels two columns left and
                // right, the nearest ones of the same colour; 50+53 gives 51.5, rounded to 52.
                if (isGreen(rDefect.x, i)) {
                    // Green
                    rPixs = b.getData(rDefect.x - 1, i - 1)[0]
                            + b.getData(rDefect.x - 1, i + 1)[0]
                            + b.getData(rDefect.x + 1, i - 1)[0]
                            + b.getData(rDefect.x + 1, i + 1)[0];
                    res = (int) Math.round(rPixs / 4.0);
                } else {
                    // Red , blue
                    rPixs = b.getData(rDefect.x - 2, i)[0]
                            + b.getData(rDefect.x + 2, i)[0];
                    res = (int) Math.round(rPixs / 2.0);
                }
                // Written only after every neighbour was read, so a read that throws leaves the
                // pixel unchanged.
                data[0] = res;
                b.setData(rDefect.x, i, data);
            } catch (IndexOutOfBoundsException e) {
                // Pixels at the image border are skipped
            }
        }
        return b;
    }

}
