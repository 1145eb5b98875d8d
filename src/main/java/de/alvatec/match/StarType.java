package de.alvatec.match;

/**
 * Role of a star in photometry: variable, reference (comparison) or check star.
 */
public enum StarType {
    TYPE_NONE("-"),
    TYPE_VARIABLE("V"),
    TYPE_REFERENCE("R"),
    TYPE_CHECK("C");

    /**
     * Short letter shown in the star table and written in the CSV header.
     */
    private String mnemonic;

    private StarType(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getMnemonic() {
        return mnemonic;
    }
}
