/*
 * Lists the available combination strategies, each with a display name.
 */
package de.alvatec.combination;

public enum CombinationType {

    BLEND("Blend"),
    MEDIAN("Median"),
    SIGMA("Sigma"),
    SDMASK("SDMask"),
    MAXIMUM("Maximum");

    private String combName;

    private CombinationType(final String combName) {
        this.combName = combName;
    }

    public String getName() {
        return combName;
    }

    /**
     * Finds the type whose display name equals the argument exactly and case-sensitively, e.g.
     * "SDMask" gives SDMASK; an unmatched or null name gives null.
     */
    public static CombinationType getByName(final String name) {
        CombinationType ret = null;

        CombinationType[] types = CombinationType.values();
        
        for (CombinationType t : types) {
            if (t.getName().equals(name)) {
                ret = t;
                break;
            }
        }
        
        return ret;
    }
}
