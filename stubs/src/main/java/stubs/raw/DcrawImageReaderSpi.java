// Stand-in for a camera RAW ImageIO plug-in, for this machine: accepts the files that Debian's dcraw identifies.
package stubs.raw;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ServiceRegistry;
import javax.imageio.stream.ImageInputStream;

public class DcrawImageReaderSpi extends ImageReaderSpi {

	public DcrawImageReaderSpi() {
		super("stand-in", "1.0", new String[] { "raw" },
				new String[] { "crw", "cr2", "raf", "dng", "mrw", "nef", "orf", "arw", "rw2", "pef" }, null,
				DcrawImageReader.class.getName(), new Class<?>[] { ImageInputStream.class }, null, false, null, null,
				null, null, false, null, null, null, null);
	}

	/**
	 * TIFF-like (II/MM), Fuji and Minolta headers are handed to "dcraw -i"; other files are left
	 * to the other readers.
	 */
	@Override
	public boolean canDecodeInput(Object source) throws IOException {
		if (!(source instanceof ImageInputStream)) {
			return false;
		}
		ImageInputStream in = (ImageInputStream) source;
		byte[] head = new byte[8];
		in.mark();
		in.readFully(head);
		in.reset();
		String h = new String(head, StandardCharsets.ISO_8859_1);
		if (!(h.startsWith("II") || h.startsWith("MM") || h.startsWith("FUJIFILM") || h.startsWith("\0MRM"))) {
			return false;
		}
		File raw = DcrawImageReader.spool(in);
		try {
			DcrawImageReader.dcraw("-i", raw.getPath());
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			raw.delete();
		}
	}

	@Override
	public ImageReader createReaderInstance(Object extension) {
		return new DcrawImageReader(this);
	}

	@Override
	public String getDescription(Locale locale) {
		return "Camera RAW reader via dcraw (stand-in)";
	}

	/** DNG and most RAW files are TIFF files too, so this reader goes before the TIFF readers. */
	@Override
	public void onRegistration(ServiceRegistry registry, Class<?> category) {
		registry.getServiceProviders(ImageReaderSpi.class, false).forEachRemaining(p -> {
			if (p != this && Arrays.asList(p.getFormatNames()).contains("tiff")) {
				registry.setOrdering(ImageReaderSpi.class, this, p);
			}
		});
	}
}
