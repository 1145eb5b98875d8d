package de.alvatec.bvcalibration;

/**
 * Which of the three channel factors of the B-V calibration is made 1.
 */
public enum BVNormalizationOption {
    ON_HIGHEST("Normalize on highest factor"),
    ON_MIDDLE("Normalize on middle factor"),
    ON_LOWEST("Normalize on lowest factor");

    /**
     * Text shown in the normalization combo box.
     */
    private String displayName;

    private BVNormalizationOption(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
