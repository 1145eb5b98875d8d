package de.alvatec.match;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

/**
 * Calculates the vote matrix with several threads
 * the result is the vote matrix of the <br>
 * sameScale or different scale match step
 *
 */
public class VoteMatrixThreadRunner extends ThreadRunnerBase {
	
	private int vm[][];

	/**
	 * Constructor, Calculates the vote matrix
	 * @param numi Number Of StarTriangles in Image1
	 * @param numr Number of StarTriangles in Reference
	 * @param mst The Matched ST's (Image1)
	 * @param rst The ReferenceStarTriangles
	 * @param sameScale Tells that both images are of the same scale (except rotation)
	 * @param maxStars The Max Number of stars which are to be considered for the Vote Matrix
	 */
	public VoteMatrixThreadRunner(int numi, int numr, StarTriangle[] mst, StarTriangle[] rst, boolean sameScale, int maxStars) {
		
		// The matrix side is the smallest of numi, numr and maxStars; e.g. 30, 50 and 20 give a 20
		// x 20 matrix.
		int siz = (numi < numr) ? numi : numr;
		siz =(siz < maxStars)?siz : maxStars;
		vm = new int[siz][siz];
		
		for (int i = 0; i < vm.length; i++) {
			for (int j = 0; j < vm[i].length; j++) {
				vm[i][j] = 0;
			}
		}

		// Reference triangles are split into index ranges, one per thread; e.g. 100 triangles on 4
		// CPUs give 0-25, 25-50, 50-75 and 75-100.
		int step = rst.length / numCPUs;
		int begin = 0;

		for (int i = 0; i < numCPUs; i++) {
			if (begin >= rst.length) {
				continue;
			}

			int end = begin + step;
			// The last thread also takes the remaining triangles
			if (end > rst.length || i == numCPUs - 1) {
				end = rst.length;
			}
			
			VoteMatrixThreadParamContainer p = new VoteMatrixThreadParamContainer();
			p.setStart(begin);
			p.setEnd(end);
			// Every thread gets the same vm array, so all votes land in one matrix.
			p.setVm(vm);
			p.setSt1(mst);
			p.setSt2(rst);
			p.setAngleTolerance(RegParams.instance().getMatchSettings().getAngleTolerance());
			p.setMaxRadius(RegParams.instance().getMatchSettings()
					.getTriangleRadius());
			p.setSameScale(sameScale);

			threadArray[i] = new VoteMatrixThread(p);
			SLogger.log("Start=" + begin + ", End=" + end);
			begin = end;
			threadCount++;

			threadArray[i].start();
		}
		// Blocks until all threads are done, so getVm returns the finished matrix once the
		// constructor returns.
		waitTilFinished();
	}
	
	/**
	 * Returns the Vote Matrix
	 * @return The Vote Matrix as a 2D int array
	 */
	public int[][] getVm() {
		return vm;
	}
	/**
	 * Sets the Vote Matrix.<br>
	 * Only needed to initialized the Matrix with zeros
	 * @param vm The Vote Matrix to set 
	 */
	public void setVm(int[][] vm) {
		this.vm = vm;
	}

}
