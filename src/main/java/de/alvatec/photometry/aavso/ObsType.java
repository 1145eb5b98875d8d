/*
 * Observation kinds; getName supplies the text written as the OBSTYPE header value.
 */
package de.alvatec.photometry.aavso;

public enum ObsType {

    CCD("CCD"),
    DSLR("DSLR"),
    PEP("PEP");

    private String name;

    private ObsType(String name){
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
}
