/*
 * Renders a Bild to a BufferedImage, reduces non-RGB images to 8-bit gray, and encodes the result
 * as JPEG into the file named at construction, using a quality given in percent.
 */
package de.alvatec.files.jpg;

import de.alvatec.bild.Bild;
import de.alvatec.bild.BufferedImageThreadRunner;
import de.alvatec.util.SLogger;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

public class JpgWriter
{
	/** Das Bild */
	private Bild theBild;

	/** File name */
	private String fname;
	
	public JpgWriter(Bild bild, String fname)
	{
		this.theBild = bild;
		this.fname = fname;
	}
	
	public void write(int quality) throws IOException
	{
		BufferedImageThreadRunner br = new BufferedImageThreadRunner(theBild,
				65535, 0, 1.0);
		BufferedImage bi = br.getBufferedImage();
		if (!theBild.isRGB())
		{
			// is grayscale
			bi = toGrayScale(bi);
		}
		SLogger.log("writing "+ fname+", Quality="+quality);
		// Encode and save output image via writer
		// Obtain image writer
		float qual = (float) (0.01 * quality);
		// next() throws NoSuchElementException if no JPEG writer is registered.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		// Explicit mode must be set before a quality can be set; quality 85 becomes 0.85, and
		// setCompressionQuality rejects values beyond 0 to 100.
		writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		writeParam.setCompressionQuality(qual);
		File f = new File(fname);
		ImageOutputStream ios = new FileImageOutputStream(f);
		try
		{
			writer.setOutput(ios);
			IIOImage ii = new IIOImage(bi, null, null);
			writer.write(null, ii, writeParam);
		}
		finally
		{
			// Runs even when encoding fails, releasing the writer and closing the file.
			writer.dispose();
			ios.close();
		}
		SLogger.log("writing done.");
	}

	private BufferedImage toGrayScale(BufferedImage bi)
	{
		SLogger.log("Converting to greyscale");
		// Drawing onto a TYPE_BYTE_GRAY image makes Java2D convert each pixel to one 8-bit gray
		// value.
		BufferedImage bbi = new BufferedImage(bi.getWidth(), bi.getHeight(),
				BufferedImage.TYPE_BYTE_GRAY);
		Graphics g = bbi.getGraphics();
		g.drawImage(bi, 0, 0, null);
		g.dispose();
		return bbi;
	}
	

}
