/*
 * Builds 256-bin histograms of a Bild at construction, choosing the layout from its type and
 * dividing 16-bit samples by 256 so they land in the same 256 bins. Grey and raw FITS images get
 * one row. RGB types get sampPerPix + 1 rows, and the extra row is the average of the first three.
 * TYPE_RAW goes through calcRawHist, which sorts mosaic sites by colour. calcMax then records the
 * tallest bin of each row for getMax, and getCnt reads single bins.
 */
package de.alvatec.bild;

import de.alvatec.util.SLogger;

public class Histogramm
{
    private int hist[][];

    private int max[];

    private BildType bildType;

    private boolean typeRGB;

    private Bild theBild;

    public Histogramm(Bild theBild)
    {
        this.theBild = theBild;
        bildType = this.theBild.getType();
        switch (bildType)
        {
        case TYPE_FITS_GREY:
        case TYPE_FITS_RAW:
        case TYPE_TIFF_GREY:
            // One row only, so calcHist needs sampPerPix to be 1 here; any further sample index
            // would fall outside hist.
            hist = new int[1][256];
            max = new int[1];
            typeRGB = false;
            calcHist();
            break;
        case TYPE_FITS_RGB:
        case TYPE_TIFF_RGB:
            // The extra row at index sampPerPix receives the average histogram, which with three
            // samples is row 3.
            hist = new int[this.theBild.getSampPerPix() + 1][256];
            max = new int[this.theBild.getSampPerPix() + 1];
            typeRGB = true;
            calcHist();
            break;
        case TYPE_RAW:
            hist = new int[this.theBild.getSampPerPix() + 1][256];
            max = new int[this.theBild.getSampPerPix() + 1];
            typeRGB = true;
            calcRawHist();
            break;
        default:
            // An unknown type leaves hist and max null, so a later getCnt or getMax call fails
            // with a NullPointerException.
            SLogger.error(SLogger.ERROR, "Histogramm: unexpected BildType.");
            break;
        }
    }

    private void calcHist()
    {

        int data[][][] = theBild.getData();
        int width = theBild.getWidth();
        int length = theBild.getLen();
        int step = 1;
        if (theBild.getBitsPerSamp() == 16)
        {
            // Dividing by 256 folds 0..65535 into bins 0..255; for example 40000 goes to bin 156.
            step = 256;
        }
        for (int i = 0; i < length; i++)
        {
            for (int j = 0; j < width; j++)
            {
                for (int k = 0; k < theBild.getSampPerPix(); k++)
                {
                    int index = data[k][i][j] / step;
                    hist[k][index]++;
                }
            }
        }
        if (bildType == BildType.TYPE_TIFF_RGB || bildType == BildType.TYPE_FITS_RGB)
        {
            for (int i = 0; i < 256; i++)
            {
                // Integer average of the three colour counts; counts 10, 20 and 31 give 20.
                hist[3][i] = (hist[0][i] + hist[1][i] + hist[2][i]) / 3;
            }
        }
        calcMax();

    }

    public void calcRawHist()
    {
        int data[][][] = theBild.getData();
        int color[];
        int step = 1;
        boolean frr, fpg;
        // These starting values are overridden per row and per pixel below, so they only seed the
        // first row's red flag.
        frr = true;
        fpg = true;
        color = new int[3];
        if (theBild.getBitsPerSamp() == 16)
        {
            step = 256;
        }
        for (int i = 0; i < theBild.getLen(); i++)
        {
            // Green is assumed at the start of even rows, so green sites form a checkerboard.
            fpg = (i % 2 == 0);
            for (int j = 0; j < theBild.getWidth(); j++)
            {
                color = theBild.getData(j, i);
                // Whichever channel of the raw pixel is nonzero decides its colour: red sets frr,
                // green forces the green branch and blue clears frr, overriding the toggled
                // pattern.
                if (color[0] != 0)
                {
                    frr = true;
                }
                if (color[1] != 0)
                {
                    fpg = true;
                }
                if (color[2] != 0)
                {
                    frr = false;
                }
                // Only the sample of the chosen colour is counted, so each pixel adds to exactly
                // one of the three rows.
                if (fpg)
                {
                    int index = data[1][i][j] / step;
                    hist[1][index]++;
                }
                else if (frr)
                {
                    int index = data[0][i][j] / step;
                    hist[0][index]++;
                }
                else
                {
                    int index = data[2][i][j] / step;
                    hist[2][index]++;
                }
                fpg = fpg ? false : true;
            }
            // Only frr toggles per row; fpg is reset at the top of each row from the row's parity.
            frr = frr ? false : true;
        }
        for (int i = 0; i < 256; i++)
        {
            hist[3][i] = (hist[0][i] + hist[1][i] + hist[2][i]) / 3;
        }
        calcMax();
    }

    private void calcMax()
    {
        // Rows with no counts keep a maximum of 0.
        for (int i = 0; i < max.length; i++)
        {
            max[i] = 0;
            for (int j = 0; j < 256; j++)
            {
                if (hist[i][j] > max[i])
                {
                    max[i] = hist[i][j];
                }
            }
        }
    }

    public int getCnt(int i, int j)
    {
        return hist[i][j];
    }

    public int getMax(int i)
    {
        return max[i];
    }

    /**
     * @return Returns the typeRGB.
     */
    public boolean isTypeRGB()
    {
        return typeRGB;
    }

    /**
     * @param typeRGB The typeRGB to set.
     */
    public void setTypeRGB(boolean typeRGB)
    {
        this.typeRGB = typeRGB;
    }

}
