/*
 * Holds a single-channel Bayer-mosaic image whose samples in data[0] belong to red, green or blue
 * sites according to two flags read from the debayer settings. normalizeChannels, calcStats and
 * calcBackGround all find each site's colour with the same walk. fpg flips at every pixel and
 * restarts from a per-row value, that per-row value flips every row, and non-green sites are red
 * when frr is set for the row and blue otherwise. With both flags true, row 0 reads G R G R and
 * row 1 reads B G B G. Every constructor reads the flags first and then computes the per-colour
 * statistics kept in the fields.
 */
package de.alvatec.bild;

import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

public class FitsRawBild extends BWBild
{
    /**
     * The average, maximum and minimum fields per colour are filled only by calcStats and reflect
     * the data at its last call.
     */
    protected double avgRedBrightness;

    protected double avgGreenBrightness;

    protected double avgBlueBrightness;

    protected double maxRedBrightness;

    protected double maxGreenBrightness;

    protected double maxBlueBrightness;

    protected double minRedBrightness;

    protected double minGreenBrightness;

    protected double minBlueBrightness;

    /**
     * Layout flags taken from the global settings at construction; they pick which colour the
     * top-left sites belong to.
     */
    private boolean firstRowRed;

    private boolean firstPixGreen;

    public FitsRawBild()
    {
        super();
        type = BildType.TYPE_FITS_RAW;
        initPixOrder();
        // initPixOrder must run before calcStats, because calcStats reads both layout flags.
        calcStats();
    }

    public FitsRawBild(int width, int length)
    {
        super(width, length);
        type = BildType.TYPE_FITS_RAW;
        initPixOrder();
        calcStats();
    }

    public FitsRawBild(BWBild theBild)
    {
        super(theBild);
        type = BildType.TYPE_FITS_RAW;
        initPixOrder();
        calcStats();
    }

    private void initPixOrder()
    {
        // Reads the global RegParams singleton, so each new image takes whatever layout is
        // configured at that moment.
        firstPixGreen = RegParams.instance().getDebayerSettings().isFirstPixGreen();
        firstRowRed = RegParams.instance().getDebayerSettings().isFirstRowRed();
    }

    /**
     * Multiplies each mosaic site by the factor of its colour and clamps the result to 0..maxVal.
     */
    public void normalizeChannels(double rf, double gf, double bf)
    {
        // The flags are copied into locals because the walk flips them per row, and the fields
        // must keep the starting layout.
        boolean frr = firstRowRed;
        boolean fpg = firstPixGreen;
        int scaled;
        int a, b;
        // Example of the clamp: an 8-bit sample of 200 with rf 1.5 gives 300 and is stored as 255.
        int maxVal = PIX_MAX_VAL_8_BIT;

        SLogger.log("normalizeChannels rf=" + rf + ", gf=" + gf + ", bf=" + bf + ", frr="
                + firstRowRed + ", fpg=" + firstPixGreen);
        if (bitsPerSamp == 16)
        {
            // The upper clamp is 255 for 8-bit data and 65535 for 16-bit data.
            maxVal = PIX_MAX_VAL_16_BIT;
        }

        for (a = 0; a < len; a++)
        {
            // Each row restarts the per-pixel green toggle from that row's starting value.
            boolean fpgc = fpg;
            SLogger.print("-");

            for (b = 0; b < width; b++)
            {
                if (fpgc)
                {
                    scaled = (int) Math.round(((double) data[0][a][b] * gf));
                    // A negative factor would give a negative result; it is raised to 0.
                    if (scaled < 0)
                    {
                        scaled = 0;
                    }
                    data[0][a][b] = scaled <= maxVal ? scaled : maxVal;
                }
                else if (frr)
                {
                    scaled = (int) Math.round(((double) data[0][a][b] * rf));
                    if (scaled < 0)
                    {
                        scaled = 0;
                    }
                    data[0][a][b] = scaled <= maxVal ? scaled : maxVal;
                }
                else
                {
                    scaled = (int) Math.round(((double) data[0][a][b] * bf));
                    if (scaled < 0)
                    {
                        scaled = 0;
                    }
                    data[0][a][b] = scaled <= maxVal ? scaled : maxVal;
                }
                fpgc = fpgc ? false : true;
            }
            // Both row flags flip, so the next row starts on the other colour pair of the mosaic.
            frr = frr ? false : true;
            fpg = fpg ? false : true;
        }
        SLogger.println("#");
        // Statistics are recomputed because every stored sample may have changed.
        calcStats();
        SLogger.log("normalizeChannels done");
    }

    @Override
    public void calcStats()
    {
        // The inherited statistics are computed first; this override then adds the per-colour
        // figures.
        super.calcStats();

        int x, y, color[] = new int[1];
        maxRedBrightness = 0;
        // Minima start at 65536, above any 16-bit sample, so the first site of each colour
        // replaces them.
        minRedBrightness = 65536;
        maxGreenBrightness = 0;
        minGreenBrightness = 65536;
        maxBlueBrightness = 0;
        minBlueBrightness = 65536;
        double sumRedBrightness = 0;
        double sumGreenBrightness = 0;
        double sumBlueBrightness = 0;
        boolean frr, fpg;
        frr = firstRowRed;
        fpg = firstPixGreen;

        SLogger.log("calcStats, frr=" + firstRowRed + ", fpg=" + firstPixGreen);
        // The inherited per-channel minimum array is reset to three entries seeded with 99999.
        minValPerChannel = new int[3];
        for (x = 0; x < 3; x++)
        {
            minValPerChannel[x] = 99999;
        }
        long numRed = 0;
        long numGreen = 0;
        long numBlue = 0;

        for (y = 0; y < len; y++)
        {
            boolean fpgc = fpg;
            for (x = 0; x < width; x++)
            {
                // Only the first sample of the returned array is used, since the mosaic has one
                // value per site.
                color = getData(x, y);
                if (fpgc)
                {
                    if (color[0] > maxGreenBrightness)
                    {
                        maxGreenBrightness = color[0];
                    }
                    if (color[0] < minGreenBrightness)
                    {
                        minGreenBrightness = color[0];
                    }
                    sumGreenBrightness += color[0];
                    numGreen++;
                }
                else if (frr)
                {
                    if (color[0] > maxRedBrightness)
                    {
                        maxRedBrightness = color[0];
                    }
                    if (color[0] < minRedBrightness)
                    {
                        minRedBrightness = color[0];
                    }
                    sumRedBrightness += color[0];
                    numRed++;
                }

                else
                {
                    if (color[0] > maxBlueBrightness)
                    {
                        maxBlueBrightness = color[0];
                    }
                    if (color[0] < minBlueBrightness)
                    {
                        minBlueBrightness = color[0];
                    }
                    sumBlueBrightness += color[0];
                    numBlue++;
                }
                fpgc = fpgc ? false : true;
            }
            frr = frr ? false : true;
            fpg = fpg ? false : true;
        }
        // A colour with no sites gives 0.0 / 0, so its average becomes NaN; with both flags true,
        // a 1x1 image has only a green site, so the red and blue averages are NaN.
        avgRedBrightness = sumRedBrightness / (numRed);
        avgGreenBrightness = sumGreenBrightness / (numGreen);
        avgBlueBrightness = sumBlueBrightness / (numBlue);

        SLogger.log("sumRedBrightness = " + sumRedBrightness);
        SLogger.log("sumGreenBrightness = " + sumGreenBrightness);
        SLogger.log("sumBlueBrightness = " + sumBlueBrightness);

        SLogger.log("avgRedBrightness = " + avgRedBrightness);
        SLogger.log("avgGreenBrightness = " + avgGreenBrightness);
        SLogger.log("avgBlueBrightness = " + avgBlueBrightness);
    }

    @Override
    public Background calcBackGround()
    {

        // Builds one histogram per mosaic colour over the full 16-bit range and takes, for each
        // colour, the most frequent value between 1 and 1.5 times the inherited avgBrightness as
        // the background level.
        Background bg;
        int x, y, color[], bgColor[] = new int[3];
        int maxChan[] = new int[3];
        boolean fpg, frr;
        color = new int[1];
        // 65536 bins let any value from 0 to 65535 index a bin directly, with no scaling.
        int hist[][] = new int[3][256 * 256];
        int noColors = 3;
        frr = firstRowRed;
        fpg = firstPixGreen;
        for (y = 0; y < len; y++)
        {
            boolean fpgc = fpg;
            for (x = 0; x < width; x++)
            {
                color = getData(x, y);
                if (fpgc)
                {
                    // Zero samples are not counted, so empty or masked sites cannot become the
                    // background peak.
                    if (color[0] > 0)
                    {
                        hist[1][color[0]]++;
                    }
                }
                else if (frr)
                {
                    if (color[0] > 0)
                    {
                        hist[0][color[0]]++;
                    }
                }
                else
                {
                    if (color[0] > 0)
                    {
                        hist[2][color[0]]++;
                    }
                }
                fpgc = fpgc ? false : true;
            }
            frr = frr ? false : true;
            fpg = fpg ? false : true;
        }
        // the background level is searched only below 1.5 times the average brightness
        int maxX = (int) (avgBrightness * 1.5);
        // The cap keeps the search inside the 65536 bins; for example, avgBrightness 1000 gives
        // maxX 1500, so values 1 to 1499 are searched.
        maxX = maxX < 65535 ? maxX : 65535;
        for (x = 1; x < maxX; x++)
        {
            for (y = 0; y < noColors; y++)
            {
                // The strict comparison keeps the lowest value on ties, and a colour with no
                // counts in range keeps background 0.
                if (hist[y][x] > maxChan[y])
                {
                    maxChan[y] = hist[y][x];
                    bgColor[y] = x;
                }
            }
        }
        // Index 0 holds red, 1 green and 2 blue, in the order the histogram rows were filled.
        bg = new Background(bgColor);
        return bg;
    }

    /**
     * @return Returns the avgBlueBrightness.
     */
    public double getAvgBlueBrightness()
    {
        return avgBlueBrightness;
    }

    /**
     * @param avgBlueBrightness The avgBlueBrightness to set.
     */
    public void setAvgBlueBrightness(double avgBlueBrightness)
    {
        // Like every statistic setter, this value is overwritten at the next calcStats call.
        this.avgBlueBrightness = avgBlueBrightness;
    }

    /**
     * @return Returns the avgGreenBrightness.
     */
    public double getAvgGreenBrightness()
    {
        return avgGreenBrightness;
    }

    /**
     * @param avgGreenBrightness The avgGreenBrightness to set.
     */
    public void setAvgGreenBrightness(double avgGreenBrightness)
    {
        this.avgGreenBrightness = avgGreenBrightness;
    }

    /**
     * @return Returns the avgRedBrightness.
     */
    public double getAvgRedBrightness()
    {
        return avgRedBrightness;
    }

    /**
     * @param avgRedBrightness The avgRedBrightness to set.
     */
    public void setAvgRedBrightness(double avgRedBrightness)
    {
        this.avgRedBrightness = avgRedBrightness;
    }

    /**
     * @return Returns the maxBlueBrightness.
     */
    public double getMaxBlueBrightness()
    {
        return maxBlueBrightness;
    }

    /**
     * @param maxBlueBrightness The maxBlueBrightness to set.
     */
    public void setMaxBlueBrightness(double maxBlueBrightness)
    {
        this.maxBlueBrightness = maxBlueBrightness;
    }

    /**
     * @return Returns the maxGreenBrightness.
     */
    public double getMaxGreenBrightness()
    {
        return maxGreenBrightness;
    }

    /**
     * @param maxGreenBrightness The maxGreenBrightness to set.
     */
    public void setMaxGreenBrightness(double maxGreenBrightness)
    {
        this.maxGreenBrightness = maxGreenBrightness;
    }

    /**
     * @return Returns the maxRedBrightness.
     */
    public double getMaxRedBrightness()
    {
        return maxRedBrightness;
    }

    /**
     * @param maxRedBrightness The maxRedBrightness to set.
     */
    public void setMaxRedBrightness(double maxRedBrightness)
    {
        this.maxRedBrightness = maxRedBrightness;
    }

    /**
     * @return Returns the minBlueBrightness.
     */
    public double getMinBlueBrightness()
    {
        return minBlueBrightness;
    }

    /**
     * @param minBlueBrightness The minBlueBrightness to set.
     */
    public void setMinBlueBrightness(double minBlueBrightness)
    {
        this.minBlueBrightness = minBlueBrightness;
    }

    /**
     * @return Returns the minGreenBrightness.
     */
    public double getMinGreenBrightness()
    {
        return minGreenBrightness;
    }

    /**
     * @param minGreenBrightness The minGreenBrightness to set.
     */
    public void setMinGreenBrightness(double minGreenBrightness)
    {
        this.minGreenBrightness = minGreenBrightness;
    }

    /**
     * @return Returns the minRedBrightness.
     */
    public double getMinRedBrightness()
    {
        return minRedBrightness;
    }

    /**
     * @param minRedBrightness The minRedBrightness to set.
     */
    public void setMinRedBrightness(double minRedBrightness)
    {
        this.minRedBrightness = minRedBrightness;
    }

    /**
     * @return Returns the firstPixGreen.
     */
    public boolean isFirstPixGreen()
    {
        return firstPixGreen;
    }

    /**
     * @param firstPixGreen The firstPixGreen to set.
     */
    public void setFirstPixGreen(boolean firstPixGreen)
    {
        // Statistics are not recomputed here; calcStats must run again for them to follow the new
        // layout.
        this.firstPixGreen = firstPixGreen;
    }

    /**
     * @return Returns the firstRowRed.
     */
    public boolean isFirstRowRed()
    {
        return firstRowRed;
    }

    /**
     * @param firstRowRed The firstRowRed to set.
     */
    public void setFirstRowRed(boolean firstRowRed)
    {
        // As with the green flag, the stored statistics keep the old layout until calcStats runs
        // again.
        this.firstRowRed = firstRowRed;
    }
}
