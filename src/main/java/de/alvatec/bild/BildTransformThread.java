package de.alvatec.bild;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.match.Trans;

import java.lang.reflect.Array;

/**
 * Fills output rows yStart up to yEnd-1 by inverse mapping: for each target pixel, t gives the
 * source position.
 */
public class BildTransformThread extends RentebexThreadBase{

	int[][][] input, output;
	int yStart, yEnd;
	Trans t;
	
	boolean interpol = false;
	
	public BildTransformThread(Trans t, int[][][] input, int[][][] output, int yStart, int yEnd, boolean interpol) {

		this.t = t;
		this.input = input;
		this.output = output;
		this.yStart = yStart;
		this.yEnd = yEnd;
		this.interpol = interpol;
	}
	
	public void work() {
		if (interpol)
			workWithInterpol();
		else
			workWithoutInterpol();
	}
	
	private void workWithInterpol(){

		int outWidth, inWidth, inLen, samp;

		// Sizes are read from the arrays, so input and output need at least one plane and one row.
		outWidth = Array.getLength(output[0][0]);
		inWidth = Array.getLength(input[0][0]);
		inLen = Array.getLength(input[0]);
		samp = Array.getLength(input);
		
		double[] c = new double[samp];
		
		int cnt = 0;

		for (int y = yStart; y < yEnd; y++) {
			for (int x = 0; x < outWidth; x++) {
				double xs = t.calcX(x, y);
				double ys = t.calcY(x, y);

				int xi, yi;
				double xf, yf;
				double xh;

				// The cast truncates toward zero, so a source coordinate in (-1, 0) maps to index
				// 0.
				xi = (int) xs;
				yi = (int) ys;

				xf = xs - xi;
				yf = ys - yi;

				boolean invalid = false;
				
				// reset color values
				for(int s = 0; s < samp; s++)
					c[s] = 0.;
				
				// weighted sum over the 4x4 neighbourhood with a cubic B-spline kernel
				for(int i = -1; i<3; i++ ){
					
					xh = xi + i;
					
					// Taps run from xi-1 to xi+2. If any tap of the 4x4 neighbourhood leaves the
					// input, the pixel becomes 0.
					double h = fr(i - xf);
					
					
					for(int j = -1; j<3; j++ ){
						
						double l = fr(j - yf);
						
						// x or y < 0 and bigger then inWidth (inLen) should be catched as invalid
						if( xh < 0 || (yi + j) < 0 || xh >= inWidth || (yi + j) >= inLen){
							
							invalid = true;
							break;
						}			
						
						// add it to current color value
						for(int s = 0; s < samp; s++)
							c[s] += h * l * input[s][yi + j][(int)xh];
					}
					
					// from here it is out of range (invalid)
					if(invalid){
						
						// jump to next pixel
						// no color value
						for(int s = 0; s < samp; s++)
							c[s] = 0.;
						break;
					}
				}
				
				for(int s = 0; s < samp; s++)
					output[s][y][x] = (int)(c[s] > 0 ? Math.rint(c[s]) : -0);
			}
		}
	}
	
	private void workWithoutInterpol() {

		int outWidth, inWidth, inLen, samp;

		outWidth = Array.getLength(output[0][0]);
		inWidth = Array.getLength(input[0][0]);
		inLen = Array.getLength(input[0]);
		samp = Array.getLength(input);

		for (int y = yStart; y < yEnd; y++) {
			for (int x = 0; x < outWidth; x++) {
				double xs = t.calcX(x, y);
				double ys = t.calcY(x, y);

				int xi, yi;

				// nearest source pixel: positions are pixel centres
				xi = (int) Math.floor(xs + 0.5);
				yi = (int) Math.floor(ys + 0.5);

				if ((xi >= 0) && (yi >= 0) && (xi < inWidth)
						&& (yi < inLen)) {
					// Targets that map outside the input are not written and keep their previous
					// value.
					for (int s = 0; s < samp; s++)
						output[s][y][x] = input[s][yi][xi];
				}
			}
		}
	}
	
	/**
	 * cubic B-spline kernel
	 */
	protected double  fr(double x){
        // For x = 0, ±1 and ±2 this gives 4/6, 1/6 and 0. With xf=0 the weights are 1/6, 4/6, 1/6,
        // 0, which sum to 1.
        return (fp(x + 2.) * fp(x + 2.) * fp(x + 2.) 
                - fp(x + 1.) * fp(x + 1.) * fp(x + 1.) * 4. 
                + fp(x) * fp(x) * fp(x) * 6. 
                - fp(x-1) * fp(x-1) * fp(x-1) * 4.) / 6.; 
	}
	
	/**
	 * positive part of x
	 */
	protected double  fp(double x){
        
        return x > 0 ? x : 0;
    } 

	public Trans getT() {
		return t;
	}

	public void setT(Trans t) {
		this.t = t;
	}
}
