/*
 * Pairs a probe index with a distance; the natural ordering sorts by ascending distance, so the
 * nearest probe comes first.
 */
package de.alvatec.bild;

public class ProbeContainer
	implements Comparable<ProbeContainer> {
	
	public int probeIndex;
	public double distance;

	public ProbeContainer() {
		probeIndex = 0;
		distance = -1;
	}
	
	public ProbeContainer(int pi, double dist) {
		this.probeIndex = pi;
		this.distance   = dist;
	}
	
	/**
	 * compares distance ascending
	 */
	@Override
	public int compareTo(ProbeContainer pc) {
		int result = 0;
	    // Equal distances compare as 0.
	    if (pc.distance > distance)
	        result = -1;
	    else if (pc.distance < distance)
	        result = 1;
	
	    return result;
	}
}
