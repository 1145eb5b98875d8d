package de.alvatec.bild;

import de.alvatec.base.ProbeBase;

public class Probe
	extends ProbeBase {
	
	public static final int DEFAULT_RADIUS = 5;
	
	private int data[];
	int radius = DEFAULT_RADIUS;

	public Probe() {
		super();
	}

	public Probe(int x, int y) {
		super(x,y);
	}

	
	/**
	 * Presets the arrays for a probe
	 * @param srcData an array with this sample data (RGB = 3, I = 1)
	 */
	public void calcProbe(int srcData[][][]) {
		long sum[]   = new long[srcData.length];
		int count[] = new int[srcData.length];
		data = new int[srcData.length];
		
		for (int row=y-radius; row<y+radius; row++) {
			for (int col=x-radius; col<x+radius; col++) {
				for (int i=0; i<data.length; i++) {
					// Pixels outside the image are skipped through the caught exception, so probes
					// near the edge average fewer pixels.
					try {
						sum[i] += srcData[i][row][col];
						count[i]++;
					}
					catch (IndexOutOfBoundsException e) {
					}
				}
			}
		}
		
		for (int i=0; i<data.length; i++) {
			data[i] = (int)Math.round(sum[i]/count[i]);
			brightness += data[i];
		}
		// Brightness is the mean of the channel averages.
		brightness /= data.length;
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}

	/**
	 * @return the radius
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * @param radius the radius to set
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

}
