/*
 * Picks the stored star-search settings a runner uses; getValue supplies the logged number.
 */
package de.alvatec.starfinder;

public enum StarFinderParamType {
	
    REGISTER(0),
    BV_CAL(1),
    STAR_LIST(2);
 
    private int value;
    
    StarFinderParamType(int value) {
    	this.value = value;
    }
    
    public int getValue() {
    	return value;
    }
}
