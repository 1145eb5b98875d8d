/*
 * Holds background sample levels per color and derives from them per-channel scale factors and
 * equalizing offsets. The factors start at 1.0 and change only through calcFactors.
 */
package de.alvatec.bild;

public class RGBBackground
	extends Background {

	private double fr;
	private double fg;
	private double fb;

	public RGBBackground(int samples[]) {
		super(samples);
		fr = 1.0;
		fg = 1.0;
		fb = 1.0;
	}

	public RGBBackground(Background bg) {
		super(bg.getSamples());
		fr = 1.0;
		fg = 1.0;
		fb = 1.0;
	}

	public void calcFactors() {
		// With any sample count other than three, the factors keep their current values.
		if (this.getSamples().length == 3) {
			double r = this.getSamples()[0];
			double g = this.getSamples()[1];
			double b = this.getSamples()[2];
			
			// The strictly largest channel gets factor 1 and the others are scaled up to it:
			// r=200, g=100, b=50 gives fg=2 and fb=4. If no channel is strictly largest, no branch
			// runs.
			if (r > g && r > b) {
				fr = 1;
				fg = r / g;
				fb = r / b;
			}
			
			if (g > r && g > b) {
				fr = g/r;
				fg = 1;
				fb = g/b;
			}
			
			if (b > r && b > g) {
				fr = b/r;
				fg = b/g;
				fb = 1;
			}
		}
	}

	/**
	 * calculates the matching offset in each color to get a gray background with
	 * the level of the lowest value.
	 * 
	 * @return offset
	 */
	public RGBBackground calcEqulizeOffset() {
		RGBBackground offset = null;
		// Returns null unless there are exactly three samples.
		if (this.getSamples().length == 3) {
			int offsets[] = new int[3];
			int r = this.getSamples()[0];
			int g = this.getSamples()[1];
			int b = this.getSamples()[2];
			
			// The strictly smallest channel keeps 0: r=50, g=100, b=80 gives offsets 0, -50, -30.
			// If no channel is strictly smallest, all offsets stay 0.
			if (r < g && r < b) {
				offsets[0] = 0;
				offsets[1] = r-g;
				offsets[2] = r-b;
			}
			
			if (g < r && g < b) {
				offsets[0] = g-r;
				offsets[1] = 0;
				offsets[2] = g-b;
			}
			
			if (b < r && b < g) {
				offsets[0] = b-r;
				offsets[1] = b-g;
				offsets[2] = 0;
			}
			offset = new RGBBackground(offsets);
		}
		return offset;
	}

	public double getFr() {
		return fr;
	}

	public double getFg() {
		return fg;
	}

	public double getFb() {
		return fb;
	}

}
