/*
 * Loads an image with ImageIO and copies its pixels into a 16-bit Bild: an RGBBild for RGB color
 * spaces, a BWBild for gray. Only readBild loads pixels, and the inherited reader methods here
 * return 0 or null. Each loaded image gets its statistics computed and is marked unchanged since
 * save.
 */
package de.alvatec.files.jpg;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;
import de.alvatec.files.AbstractImageReader;
import de.alvatec.util.SLogger;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JpgReader extends AbstractImageReader
{

	public JpgReader(String fname)
	{
		this.fname = fname;
	}
	
	@Override
	public void init() throws Exception
	{
	}

	@Override
	public int getBitsPerSamp()
	{
		return 0;
	}

	@Override
	public int[] getRow(int len) throws Exception
	{
		return null;
	}

	@Override
	public int[][] getData() throws Exception
	{
		return null;
	}

	public Bild readBild() throws IOException
	{
		Bild bild = null;
		// ImageIO returns null when no reader accepts the file, and that case becomes an
		// IOException below.
		BufferedImage img = ImageIO.read(new File(fname));
		if (img != null)
		{
			ColorModel cm = img.getColorModel();
			ColorSpace cs = cm.getColorSpace();
			// Samples with less than 16 bits are scaled up to 16 bit
			boolean overshoot = cm.getComponentSize(0) < 16;
			// Other color space types match no case, so bild stays null and null is returned.
			switch (cs.getType())
			{
			case ColorSpace.TYPE_RGB:
				bild = new RGBBild(img.getHeight(), img.getWidth());
				bild.setBitsPerSamp(16);
				int rgba[] = new int[bild.getSampPerPix()];
				for (int y = 0; y < img.getHeight(); y++)
				{
					for (int x = 0; x < img.getWidth(); x++)
					{
						// getRGB yields 8-bit sRGB samples whatever the stored model, so this
						// branch always scales.
						int rgb = img.getRGB(x, y);
						Color c = new Color(rgb);
						rgba[0] = c.getRed() ;
						rgba[1] = c.getGreen() ;
						rgba[2] = c.getBlue() ;
						{
							// For example 200 becomes 51000 and the maximum 255 becomes 65025,
							// inside 16 bits.
							rgba[0] = rgba[0] *255;
							rgba[1] = rgba[1] *255;
							rgba[2] = rgba[2] *255;
						}
						bild.setData(x, y, rgba);
					}
				}
				bild.calcStats();
				break;
			case ColorSpace.TYPE_GRAY:
				bild = new BWBild(img.getHeight(), img.getWidth());
				bild.setBitsPerSamp(16);
				int rgb[] = new int[bild.getSampPerPix()];
				DataBuffer db = img.getData().getDataBuffer();
				int ix =0;
				for (int y = 0; y < img.getHeight(); y++)
				{
					for (int x = 0; x < img.getWidth(); x++)
					{
						// One running index across all rows assumes one buffer element per pixel,
						// with rows stored back to back.
						rgb[0]= db.getElem(ix++);
						if (overshoot)
						{
							rgb[0] = rgb[0] *255;
						}
						bild.setData(x, y, rgb);
					}
				}
				
				bild.calcStats();
				break;
			}
			if (bild != null)
			{
				bild.setChangedSinceSave(false);
			}
		}
		else
		{
			SLogger.error(SLogger.ERROR, "JpgReader.readBild(): BufferedImage is null");
			throw new IOException("Could not read image "+fname);
		}
		
		return bild;
	}

}
