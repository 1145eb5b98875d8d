/*
 * Blurs one channel of an image with an approximate Gaussian. doBlur copies channel index of the
 * Bild row by row into a flat array. It then runs three box blurs whose widths boxesForGauss
 * derives from the radius. Each box blur is a horizontal running-sum pass followed by a vertical
 * one, and the buffers swap roles between passes so the result lands in res while data ends up as
 * scratch. The result is written into the same channel of the shared resdata array.
 */
package de.alvatec.bild;

import de.alvatec.base.RentebexThreadBase;
import de.alvatec.util.SLogger;

/**
 * this class makes a Gaussian blur on the given data
 * 
 * first some pretty complicated math stuff
 * after this the box blur will do the trick
 *
 */
public class BildBlurThread extends RentebexThreadBase {
	
	private Bild theBild;
	private int radius, index;
	/**
	 * Output array shared between threads; this thread writes only resdata[index], so threads with
	 * different indices never touch the same cells.
	 */
	private int[][][] resdata;
	
	public BildBlurThread(BildBlurThreadParamContainer pMeta){
		this.index = pMeta.getIndex();		
		this.radius = pMeta.getRadius();
		this.resdata = pMeta.getResdata();
		this.theBild = pMeta.getBild();
	}
	
	@Override
	public void work() {
		doBlur();
	}
	
	public void doBlur(){
		try{
			int [] data = new int[theBild.getLen() * theBild.getWidth()];
			int [] res = new int[theBild.getLen() * theBild.getWidth()];
			
			int idx = 0;
			for(int y = 0; y < theBild.getLen(); y++){
				for(int x = 0; x < theBild.getWidth(); x++){
					data[idx] = this.theBild.getData()[this.index][y][x];
					idx++;
				}
			}
			
			this.gaussBlur_4(data, res, this.theBild.getWidth(), this.theBild.getLen(), this.radius);
			
			idx = 0;
			for(int y = 0; y < theBild.getLen(); y++){
				for(int x = 0; x < theBild.getWidth(); x++){
					this.resdata[this.index][y][x] = res[idx];
					idx++;
				}
			}
			
		} catch (ArrayIndexOutOfBoundsException ae){
			// The exception is logged and not rethrown, so the caller sees no failure and the
			// channel keeps whatever was written before it occurred.
			SLogger.error(SLogger.ERROR, "ArrayIndexOutOfBoundsException: "+ae.getMessage());
			SLogger.error(ae);
		}
	}
	
	/**
	 * Computes the sizes of n box filters which together approximate
	 * a Gaussian with the given sigma
	 */
	private int[] boxesForGauss(int sigma, int n){
		// All arithmetic here is on ints. For sigma 2 and n 3, 12*4/3+1 is 17, whose root floors
		// to 4, and making it odd gives 3, so wu is 5. m is (48-27-36-9)/(-16), which is 1 after
		// integer division, so sizes are {3,5,5} and the box radii become 1, 2 and 2.
		int wIdeal = (int) Math.floor(Math.sqrt((12*sigma*sigma/n)+1));
		if((wIdeal % 2) == 0)
			wIdeal--;
		int wu=wIdeal+2;
		int mIdeal = (int) Math.round((double) ((12*sigma*sigma - n*wIdeal*wIdeal - 4*n*wIdeal - 3*n)/(-4*wIdeal - 4)));
		int m = mIdeal;
		
		int[] sizes = new int[n];
		for(int i=0; i < n; i++)
			sizes[i] = i < m ? wIdeal : wu;
		
		return sizes;
	}
	
	/**
	 * Gaussian blur approximated by three successive box blurs
	 */
	private void gaussBlur_4 (int[] src, int[] tgt, int w, int h, int r) {
	   int[] bxs = boxesForGauss(r, 3);
	   boxBlur_4(src, tgt, w, h, (bxs[0]-1)/2);
	   boxBlur_4(tgt, src, w, h, (bxs[1]-1)/2);
	   boxBlur_4(src, tgt, w, h, (bxs[2]-1)/2);
	}
	
	/**
	 * Copying src into tgt first lets the horizontal pass read tgt and write src, so the vertical
	 * pass ends in tgt and src holds only the intermediate.
	 */
	private void boxBlur_4 (int[] src, int[] tgt, int w, int h, int r) {
	    for(int i=0; i<src.length; i++)
	    	tgt[i] = src[i];
	    boxBlurH_4(tgt, src, w, h, r);
	    boxBlurT_4(src, tgt, w, h, r);
	}
	
	private void boxBlurH_4 (int[] src, int[] tgt, int w, int h, int r) {
		// Edges are clamped: the window starts as r+1 copies of the first value plus the first r
		// values. For r 1 over a row 3,6,9, the first two outputs are round(12/3)=4 and
		// round(18/3)=6.
		double iarr = 1.0 / (r+r+1);
		
	    for (int i = 0; i < h; i++) {
	    	int ti=i*w;
	    	int li=ti;
	    	int fvi=ti;
	    	int lvi=ti+w-1;
	    	int ri=ti+r;
	    	int val=((int)src[fvi])*(r+1);
	    	
	    	for(int j=0; j<r; j++){
	    		val+=src[ti+j];
	    	}
	    	
	    	for(int j=0; j <= r; j++){
	    		val += src[ri++] - src[fvi];
	    		tgt[ti++] = (int) (Math.round(val*iarr));
	    	}
	    	
	    	for(int j = r+1; j<w-r; j++){
	    		val += src[ri++] - src[li++];
	    		tgt[ti++] = (int) (Math.round(val*iarr));
	    	}
	    	
	    	for(int j = w-r; j<w; j++){
	    		val += src[lvi] - src[li++];
	    		tgt[ti++] = (int) (Math.round(val*iarr));
	    	}
	    }
	}
	
	private void boxBlurT_4 (int[] src, int[] tgt, int w, int h, int r) {
		double iarr = 1.0 / (r+r+1);
		
		for(int i = 0; i < w; i++){
			int ti = i;
			int li = ti;
			int fvi=ti;
			int ri=ti+r*w;
			int lvi=ti+w*(h-1);
			int val=(src[fvi]*(r+1));
			for(int j=0; j<r; j++){
				val+=src[ti+j*w];
			}
			
			for(int j=0; j<=r; j++){ 
				val+=src[ri]-src[fvi]; tgt[ti]=(int) Math.round(val*iarr);  
				ri+=w; ti+=w; 
			}
			
			for(int j=r+1; j<h-r; j++){ 
				val+=src[ri]-src[li]; tgt[ti]=(int) Math.round(val*iarr);  
				li+=w; ri+=w; ti+=w; 
			}
			for(int j=h-r; j<h; j++){ 
				val+=src[lvi]-src[li]; tgt[ti]=(int) Math.round(val*iarr);  
				li+=w; ti+=w; 
			}
		}
	}
}
