package de.alvatec.bild;

import de.alvatec.base.ThreadRunnerBase;
import de.alvatec.match.Trans;
import de.alvatec.util.SLogger;

/**
 * The transform thread runner splits the image rows among a number of <br>
 * {@link BildTransformThread} and waits until all of them are finished.
 *
 */
public class TransformThreadRunner extends ThreadRunnerBase {
  /**
   * Instantiates a new transform thread runner.
   *
   * @param trafo    the trafo
   * @param src      the src
   * @param dst      the dst
   * @param srcWidth the src width
   * @param srcLen   the src len
   * @param isGray   true, if mono
   */
  public TransformThreadRunner(Trans trafo, int src[][][], int[][][] dst, int srcWidth, int srcLen, boolean isGray) {
    super();

    // Each thread gets srcLen / numCPUs rows, and the last one also takes the remainder. For
    // example, 10 rows on 4 CPUs give 0-2, 2-4, 4-6 and 6-10. With fewer rows than CPUs, ysize is
    // 0 and all but the last thread get empty ranges.
    int ysize = srcLen / numCPUs;
    int ystartpos = 0;
    int yendpos = 0;

    for (int i = 0; i < numCPUs; i++) {
      if (ystartpos < srcLen) {
        yendpos = ystartpos + ysize;
        // The last thread also takes the remaining rows
        if (yendpos > srcLen || i == numCPUs - 1) {
          yendpos = srcLen;
        }
        threadArray[i] = new BildTransformThread(trafo, src, dst, ystartpos, yendpos, isGray);
        SLogger.log("Ystart=" + ystartpos + ", Yend=" + yendpos);
        ystartpos = yendpos;
        threadCount++;
        // Finally start it
        threadArray[i].start();
      }
    }

    // Blocks until every started thread ends, so dst is complete when the constructor returns.
    waitTilFinished();
  }
}
