/*
 * Combines each pixel stack by taking its largest value and counts every pixel as good.
 */
package de.alvatec.combination;

import java.util.Arrays;

/**
 * use maximum value available.
 */
public class MaximumCombination extends CombinationBase {

    /**
     * CTOR.
     */
    public MaximumCombination() {
        super("Maximum");
        fnamePrefix = "MaxCombinedFiles";
    }

    /**
     *  see CombinationBase.
     */
    @Override
    public int calcClip(final int[] values) {
        // Sorts the caller's array in place; an empty array throws.
        Arrays.sort(values);

        good++;
        return values[values.length - 1];
    }

}
