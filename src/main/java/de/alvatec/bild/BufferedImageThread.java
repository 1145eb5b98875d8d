/*
 * Renders the rows yStart up to yEnd of a Bild into a shared BufferedImage as packed RGB pixels,
 * resampling by zoom and stretching brightness between the black and white levels. The constructor
 * copies all settings from the parameter container, and work() walks every destination pixel of
 * its rows. For each one it picks a source pixel at zoom times the destination coordinates,
 * stretches and clamps each sample to 0..255, and packs the result with setRGB. Data with 8 and 16
 * bits per sample take separate branches, and each thread writes only its own rows.
 */
package de.alvatec.bild;

import de.alvatec.base.RentebexThreadBase;

import java.awt.image.BufferedImage;

public class BufferedImageThread extends RentebexThreadBase
{
    private int yStart;
    private int yEnd;
    private double zoom;
    private Bild theBild;
    private BufferedImage bi;
    private int white;
    private int black;

    public BufferedImageThread(BufferedImageThreadParamContainer paramCont)
    {
        yStart = paramCont.getStartLine();
        yEnd = paramCont.getEndLine();
        theBild = paramCont.getBild();
        zoom = paramCont.getZoom();
        bi = paramCont.getBufferedImage();
        white = paramCont.getWhite();
        black = paramCont.getBlack();
    }

    @Override
    public void work()
    {
        int i, j;
        int ys, xs;
        int rgb;
        int[] r = new int[theBild.getSampPerPix()];
        // Place values of the red, green and blue bytes in a TYPE_INT_RGB pixel: red goes to bits
        // 16-23, green to bits 8-15 and blue to bits 0-7.
        int[] mult = {0x10000, 0x100, 0x01};
        int data[][][] = theBild.getData();
        // Output width is the source width divided by zoom; for example width 1000 at zoom 2 gives
        // 500 columns, and column 10 then reads source column 20.
        int xEnd = (int) (theBild.getWidth() / zoom);
        double multi = BildHelper.calcMultiplicatorForScreenStretch(black, white);
        int spp = theBild.getSampPerPix();
        if (theBild.getBitsPerSamp() == 8)
        {
            for (ys = yStart; ys < yEnd; ys++)
            {
                // With zoom below 1 the index is truncated rather than rounded. With zoom 0.5 and
                // len 100 the last row is 199, and 199 * 0.5 = 99.5 would round to 100, past the
                // data; truncation gives 99.
                if (zoom < 1)
                {
                    i = (int) (ys * zoom);
                }
                else
                {
                    i = (int) Math.round(ys * zoom);
                }
                for (xs = 0; xs < xEnd; xs++)
                {
                    rgb = 0;
                    if (zoom < 1)
                    {
                        j = (int) (xs * zoom);
                    }
                    else

                    {
                        j = (int) Math.round(xs * zoom);
                    }
                    for (int k = 0; k < spp; k++)
                    {
                        // black is integer-divided by 256 before it is subtracted here, so black
                        // 2560 removes 10; the factor from BildHelper then stretches the
                        // remainder, and the next two lines clamp it into one byte.
                        r[k] = (int) ((data[k][i][j] - black / 256) * multi);
                        r[k] = r[k] > 0 ? r[k] : 0;
                        r[k] = r[k] < 256 ? r[k] : 255;
                    }
                    if (spp == 1)
                    {
                        // A single-sample image is drawn as grey by putting the same byte into all
                        // three channels.
                        rgb = r[0] * mult[0] + r[0] * mult[1] + r[0] * mult[2];

                    }
                    else
                    {
                        rgb = r[0] * mult[0] + r[1] * mult[1] + r[2] * mult[2];

                    }

                    bi.setRGB(xs, ys, rgb);
                }
            }
        }
        // This is a separate if, not else-if, so an image whose depth is neither 8 nor 16 leaves
        // its rows untouched.
        if (theBild.getBitsPerSamp() == 16)
        {
            for (ys = yStart; ys < yEnd; ys++)
            {
                i = (int) Math.round(ys * zoom);
                for (xs = 0; xs < xEnd; xs++)
                {
                    rgb = 0;
                    j = (int) Math.round(xs * zoom);
                    try
                    {
                        for (int k = 0; k < spp; k++)
                        {
                            // Here black is subtracted at full 16-bit scale, and the stretched
                            // value is divided by 256 afterwards to reach the 0..255 range.
                            r[k] = (int) ((data[k][i][j] - black) * multi) / 256;
                            r[k] = r[k] > 0 ? r[k] : 0;
                            r[k] = r[k] < 256 ? r[k] : 255;
                        }
                        if (spp == 1)
                        {
                            rgb = r[0] * mult[0] + r[0] * mult[1] + r[0] * mult[2];
                            // A single-channel sample equal to -1 overrides the grey value and is
                            // drawn as pure green (0x00FF00).
                            if (data[0][i][j] == -1)
                            {
                                rgb = 255 * mult[1];
                            }

                        }
                        else
                        {
                            rgb = r[0] * mult[0] + r[1] * mult[1] + r[2] * mult[2];

                        }
                        bi.setRGB(xs, ys, rgb);
                    }
                    catch (ArrayIndexOutOfBoundsException e)
                    {
                        // rounded source coordinates may fall outside the image; such pixels are skipped
                    }
                }
            }
        }
    }

}
