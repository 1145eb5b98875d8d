/*
 * Computes a per-pixel median over the values of all frames, optionally leaving out non-positive
 * values, and counts every pixel as good since nothing is rejected.
 */
package de.alvatec.combination;

import java.util.Arrays;

public class MedianCombination extends CombinationBase {

    public MedianCombination(final boolean ignoreZero) {
        super("Median", ignoreZero);
        fnamePrefix = "MedianCombined";
    }

    public MedianCombination() {
        super("Median");
        fnamePrefix = "MedianCombined";
    }

    /**
     * calculate the median: mixes two values if the number of values to mix is even.
     * rejectedvalues are NOT weeded out, as we cannot just remove those values.
     * <p>
     * 
     *  see CombinationBase.
     */
    @Override
    public int calcClip(final int[] values) {
        int median = 0;
        int numToMix = 0;
        int numValues = values.length;

        for (int i = 0; i < numValues; i++) {
            if (!ignoreZero || values[i] > 0) {
                numToMix++;
            }
        }
        // If every value is zero or negative under ignoreZero, the median falls back to all
        // values.
        if (numToMix == 0) {
            numToMix = numValues;
        }

        // Sorting the caller's array in place puts non-positive values first, so the counted
        // values fill the tail of the array.
        Arrays.sort(values);

        boolean even = (numToMix / 2 * 2 == numToMix);
        int posOfMedian = (numToMix / 2);
        // Indexes the median from the end: with ignoreZero and sorted [0,0,3,7,9], numToMix 3
        // gives arrayPos 5-1-1=3, value 7; for [0,2,4,6,8] with 4 counted, arrayPos 2 averages 4
        // and 6 to 5.
        int arrayPos = numValues - posOfMedian - 1;
        if (numToMix == 2) {
            arrayPos = numValues - 2;
        }
        if (numToMix == 1) {
            arrayPos = numValues - 1;
        }
        if (!even) {
            median = values[arrayPos];
        } else {
            // Rounds half up, so 4 and 5 give 5.
            median = (int) Math.round((values[arrayPos] + values[arrayPos + 1]) / 2.0); 
        }

        good++;
        return median;
    }

    public double calcClip(final double[] values) {
        double median = 0;
        int numToMix = 0;
        int numValues = values.length;

        for (int i = 0; i < numValues; i++) {
            if (!ignoreZero || values[i] > 0) {
                numToMix++;
            }
        }
        if (numToMix == 0) {
            numToMix = numValues;
        }

        Arrays.sort(values);

        boolean even = (numToMix / 2 * 2 == numToMix);
        int posOfMedian = (numToMix / 2);
        int arrayPos = numValues - posOfMedian - 1;
        if (numToMix == 2) {
            arrayPos = numValues - 2;
        }
        if (numToMix == 1) {
            arrayPos = numValues - 1;
        }
        if (!even) {
            median = values[arrayPos];
        } else {
            // Averages in double without rounding, so 4 and 5 give 4.5.
            median = (values[arrayPos] + values[arrayPos + 1]) / 2;
        }

        good++;
        return median;
    }

}
