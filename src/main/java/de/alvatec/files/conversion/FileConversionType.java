package de.alvatec.files.conversion;

/**
 * The conversions offered by the batch file conversion; toString is the text shown in the
 * dialog's combo box.
 */
public enum FileConversionType {

    FITS_TO_JPG("FITS to JPG"),
    FITS_TO_TIFF("FITS to TIFF"),
    TIFF_TO_FITS("TIFF to FITS"),
    TIFF_TO_JPG("TIFF to JPG"),
    JPG_TO_FITS("JPG to FITS"),
    RAW_TO_FITS("RAW to FITS");

    private String name;

    private FileConversionType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
