package de.alvatec.combination;

import java.util.Arrays;

/**
 * Features a standard deviation buffer and uses the median instead of the average
 * whenever the standard deviation exceeds the buffer's trigger.
 *
 */
public class SDMaskClipper extends CombinationBase {

    private SDBuffer sdBuf;

    public SDMaskClipper(double sigma, boolean ignoreZero) {
        super("SDMask", sigma, ignoreZero);
        // fuer die gesamte Belichtung ein SDBuffer-Objekt anlegen
        sdBuf = new SDBuffer(sigma);
        fnamePrefix = "SDCombinedFiles";
    }

    @Override
    public int calcClip(int param[]) {
        int aux = 0;
        double avg;
        double stddev;

        // This sorts the caller's array in place.
        Arrays.sort(param);
        avg = calcAvg(param);
        stddev = calcStdDev(param, avg);
        // While the buffer holds no positive values the trigger is 0, so any positive stddev takes
        // the median.
        if (stddev > sdBuf.getTrigger()) {
            avg = calcMedian(param);
            rejected++;
        }
        else {
            good++;
        }

        // The value is stored after the test, so it never affects its own trigger.
        sdBuf.putSD(stddev);

        return (int) Math.rint(avg);
    }


}
