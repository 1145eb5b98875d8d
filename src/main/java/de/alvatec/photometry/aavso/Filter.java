/*
 * Maps short filter codes to descriptive names. getNames returns the descriptions in declaration
 * order, and getByName looks one up again by exact text. The description from getName differs from
 * the constant's own name(), e.g. V versus Johnson V.
 */
package de.alvatec.photometry.aavso;

public enum Filter {

    U("Johnson U"),
    B("Johnson B"),
    V("Johnson V"),
    R("Cousins R"),
    I("Cousins I"),
    J("NIR 1.2 micron"),
    H("NIR 1.6 micron"),
    K("NIR 2.2 micron"),
    TG("Green Filter"),
    CV("Clear (unfiltered), V-band comp star magnitudes"),
    CR("Clear (unfiltered), R-band comp star magnitudes"),
    SZ("Sloan z (formerly in database as Z)"),
    SU("Sloan u"),
    SG("Sloan g"),
    SR("Sloan r"),
    SI("Sloan i"),
    STU("Stromgren u"),
    STV("Stromgren v"),
    STB("Stromgren b"),
    STY("Stromgren y"),
    STHBW("Stromgren Hbw"),
    STHBN("Stromgren Hbn"),
    MA("Optec Wing A"),
    MB("Optec Wing B"),
    MI("Optec Wing C");

    private String name;

    private Filter(String name){
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * The returned array has the same length and order as values(), so index i matches
     * values()[i].
     */
    public static String[] getNames(){
        Filter[] names = values();
        int num = names.length;
        String[] displayNames = new String[num];
        for (int i = 0; i < names.length; ++ i){
            displayNames[i] = names[i].getName();
        }
        return displayNames;
    }

    /**
     * Case-sensitive exact match returning the first hit, or null when no description matches.
     */
    public static Filter getByName(String name){
        Filter filter = null;
        for (Filter f : values()){
            if (f.getName().equals(name)){
                filter = f;
                break;
            }
        }
        return filter;
    }


}
