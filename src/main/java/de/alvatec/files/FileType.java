/*
 * Plain constants naming the image file kinds, including INTERMEDIATE and UNKNOWN.
 */
package de.alvatec.files;

public enum FileType {
    // Bildtypen 

    TIFF, FITS, JPG, INTERMEDIATE, RAW, UNKNOWN;
}
