package de.alvatec.photometry.aavso;

/**
 * Value of the DATE header line, written through getName().
 */
public enum DateType {

    JD("JD"),
    HJD("HJD"),
    EXCEL("EXCEL");

    private String name;

    private DateType(String name){
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }
}
