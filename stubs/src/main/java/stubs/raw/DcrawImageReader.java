// Stand-in for a camera RAW ImageIO reader, for this machine: hands the decoding to Debian's dcraw.
package stubs.raw;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * Returns the undemosaiced sensor data ("dcraw -D -4 -t 0"): a 16-bit RGB image in which each
 * pixel holds its value only in the band of its filter colour (from "dcraw -i -v"), the others 0;
 * a sensor without colour filters gives a 16-bit gray image.
 */
public class DcrawImageReader extends ImageReader {

	private BufferedImage image;

	public DcrawImageReader(DcrawImageReaderSpi spi) {
		super(spi);
	}

	@Override
	public int getNumImages(boolean allowSearch) {
		return 1;
	}

	@Override
	public int getWidth(int imageIndex) throws IOException {
		return read(imageIndex, null).getWidth();
	}

	@Override
	public int getHeight(int imageIndex) throws IOException {
		return read(imageIndex, null).getHeight();
	}

	@Override
	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
		return List.of(new ImageTypeSpecifier(read(imageIndex, null))).iterator();
	}

	@Override
	public IIOMetadata getStreamMetadata() {
		return null;
	}

	@Override
	public IIOMetadata getImageMetadata(int imageIndex) {
		return null;
	}

	@Override
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		if (image != null) {
			return image;
		}
		File raw = spool((ImageInputStream) getInput());
		try {
			String pattern = null;
			for (String line : new String(dcraw("-i", "-v", raw.getPath())).split("\n")) {
				if (line.startsWith("Filter pattern: ")) {
					pattern = line.substring("Filter pattern: ".length()).trim();
				}
			}
			byte[] pgm = dcraw("-D", "-4", "-t", "0", "-c", raw.getPath());
			// PGM header "P5 width height maxval" and one whitespace, then big-endian 16-bit samples
			int[] header = new int[3];
			int pos = 2;
			for (int i = 0; i < 3; i++) {
				while (Character.isWhitespace(pgm[pos])) {
					pos++;
				}
				while (!Character.isWhitespace(pgm[pos])) {
					header[i] = header[i] * 10 + pgm[pos++] - '0';
				}
			}
			pos++;
			int w = header[0];
			int h = header[1];
			String[] rows = pattern == null ? null : pattern.split("/");
			WritableRaster r = rows == null
					? Raster.createInterleavedRaster(DataBuffer.TYPE_USHORT, w, h, 1, null)
					: Raster.createInterleavedRaster(DataBuffer.TYPE_USHORT, w, h, 3, null);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++, pos += 2) {
					int band = rows == null ? 0 : "RGB".indexOf(rows[y % rows.length].charAt(x % rows[y % rows.length].length()));
					r.setSample(x, y, band, (pgm[pos] & 0xff) << 8 | (pgm[pos + 1] & 0xff));
				}
			}
			ColorSpace cs = ColorSpace.getInstance(rows == null ? ColorSpace.CS_GRAY : ColorSpace.CS_LINEAR_RGB);
			image = new BufferedImage(new ComponentColorModel(cs, false, false, Transparency.OPAQUE,
					DataBuffer.TYPE_USHORT), r, false, null);
			return image;
		} finally {
			raw.delete();
		}
	}

	/** Copies the stream to a temporary file for dcraw and puts the stream back where it was. */
	static File spool(ImageInputStream in) throws IOException {
		File f = File.createTempFile("dcraw-stand-in", ".raw");
		in.mark();
		try (OutputStream out = Files.newOutputStream(f.toPath())) {
			byte[] b = new byte[1 << 16];
			for (int n = in.read(b); n > 0; n = in.read(b)) {
				out.write(b, 0, n);
			}
		}
		in.reset();
		return f;
	}

	/** Runs dcraw with the arguments and returns its standard output; a non-zero exit throws. */
	static byte[] dcraw(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of("dcraw"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] out = p.getInputStream().readAllBytes();
		try {
			if (p.waitFor() != 0) {
				throw new IIOException("dcraw " + String.join(" ", args) + " failed");
			}
		} catch (InterruptedException e) {
			throw new IIOException("dcraw interrupted", e);
		}
		return out;
	}
}
