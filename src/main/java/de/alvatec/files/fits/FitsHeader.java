package de.alvatec.files.fits;

import de.alvatec.bild.Bild;
import de.alvatec.bild.RGBBild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The keywords of one FITS header, in card order and without the END card.
 */
public class FitsHeader {

	/** With NAXIS and NAXISn, the keywords describing the data layout; only the data sets them. */
	private static final List<String> STRUCTURE = Arrays.asList("SIMPLE", "XTENSION", "BITPIX",
			"EXTEND", "PCOUNT", "GCOUNT", "BZERO", "BSCALE");
	/** Keywords mapping pixels to sky coordinates, as PlateSolver writes them and others may */
	private static final List<String> WCS = Arrays.asList("WCSAXES", "CTYPE1", "CTYPE2",
			"CRPIX1", "CRPIX2", "CRVAL1", "CRVAL2", "CUNIT1", "CUNIT2", "CD1_1", "CD1_2", "CD2_1",
			"CD2_2", "CDELT1", "CDELT2", "CROTA1", "CROTA2", "PC1_1", "PC1_2", "PC2_1", "PC2_2");

	public FitsHeader() {
	}

	/**
	 * Copy of all keywords of the given header; changing one header leaves the other alone.
	 */
	public FitsHeader(FitsHeader header) {
		if (header != null) {
			for (FitsKeyword k : header.keywords) {
				keywords.add(new FitsKeyword(k));
			}
		}
	}

	/**
	 * Header describing the image as the program writes it: 16 bit, NAXIS3 = 3 for RGB.
	 */
	public FitsHeader(Bild bild) {
		boolean rgb = bild instanceof RGBBild;
		addKeyword(new FitsKeyword("SIMPLE", true, "Standard FITS"));
		addKeyword(new FitsKeyword("BITPIX", 16, "Bits per data value"));
		addKeyword(new FitsKeyword("NAXIS", rgb ? 3 : 2, "Number of axes"));
		addKeyword(new FitsKeyword("NAXIS1", bild.getWidth(), "Width"));
		addKeyword(new FitsKeyword("NAXIS2", bild.getLen(), "Height"));
		if (rgb) {
			addKeyword(new FitsKeyword("NAXIS3", 3, "Colour planes"));
		}
	}

	/**
	 * 1 for an image with data (primary array or IMAGE extension), 0 for any other unit.
	 */
	public int getType() {
		FitsKeyword x = getKeyword("XTENSION");
		boolean image = x == null ? getKeyword("SIMPLE") != null : x.getString().equals("IMAGE");
		return image && getNoValues() > 0 ? 1 : 0;
	}

	public Enumeration<FitsKeyword> getKeywords() {
		return Collections.enumeration(keywords);
	}

	/**
	 * The first keyword of that name, or null.
	 */
	public FitsKeyword getKeyword(String name) {
		for (FitsKeyword k : keywords) {
			if (k.getName().equals(name)) {
				return k;
			}
		}
		return null;
	}

	public void addKeyword(FitsKeyword keyword) {
		keywords.add(keyword);
	}

	/**
	 * Replaces the keyword of the same name in place or adds it at the end. Comment keywords
	 * (HISTORY, COMMENT) are always added; null is ignored.
	 */
	public void addOrReplaceKeyword(FitsKeyword keyword) {
		if (keyword == null) {
			return;
		}
		FitsKeyword old = getKeyword(keyword.getName());
		if (old == null || keyword.getType() == FitsKeyword.COMMENT) {
			keywords.add(keyword);
		} else {
			keywords.set(keywords.indexOf(old), keyword);
		}
	}

	/**
	 * Removes all keywords of that name.
	 */
	public void removeKeyword(String name) {
		keywords.removeIf(k -> k.getName().equals(name));
	}

	/**
	 * Adds copies of the keywords of the other header, except those describing the data layout.
	 */
	public void cpyHeader(FitsHeader header) {
		if (header != null) {
			for (FitsKeyword k : header.keywords) {
				if (!isStructure(k.getName())) {
					addKeyword(new FitsKeyword(k));
				}
			}
		}
	}

	/**
	 * Like cpyHeader, but a keyword this header already has is replaced.
	 */
	public void cpyReplaceHeader(FitsHeader header) {
		for (FitsKeyword k : header.keywords) {
			if (!isStructure(k.getName())) {
				addOrReplaceKeyword(new FitsKeyword(k));
			}
		}
	}

	/**
	 * True if the keywords CoordinateTransformer.convPixToWCS needs are all there.
	 */
	public boolean hasWCS() {
		return hasAll("CTYPE1", "CTYPE2", "CRPIX1", "CRPIX2", "CRVAL1", "CRVAL2", "CD1_1", "CD1_2",
				"CD2_1", "CD2_2");
	}

	/**
	 * Removes the pixel to sky mapping, e.g. after pixels were moved; OBJCTRA and OBJCTDEC stay.
	 */
	public void clearWCS() {
		keywords.removeIf(k -> WCS.contains(k.getName()));
	}

	public boolean hasObjCoordinates() {
		return hasAll("OBJCTRA", "OBJCTDEC");
	}

	/**
	 * True if the keywords CoordinateTransformer.getFOVFromFitsHeader needs are all there.
	 */
	public boolean hasFOVInformation() {
		return hasAll("XPIXSZ", "YPIXSZ", "FOCALLEN", "NAXIS1", "NAXIS2");
	}

	/**
	 * The cards, one a line.
	 */
	public String toStringWithLF() {
		StringBuilder sb = new StringBuilder();
		for (FitsKeyword k : keywords) {
			sb.append(k.toCard().stripTrailing()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Axis lengths from NAXIS and NAXISn; a missing length counts as 0.
	 */
	int[] getNaxis() {
		FitsKeyword k = getKeyword("NAXIS");
		int[] naxis = new int[k == null ? 0 : k.getInt()];
		for (int i = 0; i < naxis.length; i++) {
			k = getKeyword("NAXIS" + (i + 1));
			naxis[i] = k == null ? 0 : k.getInt();
		}
		return naxis;
	}

	/**
	 * Number of data values, 0 without axes.
	 */
	long getNoValues() {
		int[] naxis = getNaxis();
		long n = naxis.length == 0 ? 0 : 1;
		for (int a : naxis) {
			n *= a;
		}
		return n;
	}

	/**
	 * Size of the data in bytes, without padding: |BITPIX|/8 * GCOUNT * (PCOUNT + values).
	 */
	long getDataSize() {
		FitsKeyword p = getKeyword("PCOUNT");
		FitsKeyword g = getKeyword("GCOUNT");
		return Math.abs(getKeyword("BITPIX").getInt()) / 8 * (g == null ? 1 : g.getInt())
				* ((p == null ? 0 : p.getInt()) + getNoValues());
	}

	private static boolean isStructure(String name) {
		return STRUCTURE.contains(name) || name.startsWith("NAXIS");
	}

	private boolean hasAll(String... names) {
		for (String name : names) {
			if (getKeyword(name) == null) {
				return false;
			}
		}
		return true;
	}

	private List<FitsKeyword> keywords = new ArrayList<FitsKeyword>();
}
