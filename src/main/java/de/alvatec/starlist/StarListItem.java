/*
 * Pairs a found star with its sky coordinate, which stays null when the image header cannot supply
 * one.
 */
package de.alvatec.starlist;

import de.alvatec.catalog.Coordinate;
import de.alvatec.match.Star;

public class StarListItem {
	
	public Star star;
	public Coordinate equCoord;
	
	public StarListItem() {
		super();
	}
	
	public  StarListItem(Star star, Coordinate equCoord) {
		super();
		this.star = star;
		this.equCoord = equCoord;
	}

}
