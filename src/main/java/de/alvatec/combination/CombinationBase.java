package de.alvatec.combination;

import de.alvatec.util.SLogger;

/**
 * Base for per-pixel combination strategies: subclasses reduce one value per input image to a
 * single value and update the good/rejected counters that the statistics below are derived from.
 */
public abstract class CombinationBase {

    /** Value to mark rejected values. */
    protected final static int REJECTED_VALUE = -99999;
    
    /** Total rejected. */
    protected long rejected = 0;

    /** Total not rejected. */
    protected long good = 0;

    /** Total percentage rejected/not rejected. */
    protected double rejectedPct, goodPct;

    /** Total number of values. */
    protected long total;

    /** Sigma, 0 means ignore condition. */
    protected double sigma = 0;
    
    /** IgnoreZero means ignore zero values. */
    protected boolean ignoreZero = false;

    
    /** Filename prefix for resulting image. */
    protected String fnamePrefix;
    
    /** Name of the combination. */
    protected String combinationName;

    
    
    /**
     * Receives one value per input image for a single pixel sample. Maximum and Median sort this
     * array in place, so callers must not rely on its order afterwards.
     */
    public abstract int calcClip(final int[] values);
    
    /**
     * Delegates first and then sets sigma and ignoreZero, so these arguments override the defaults
     * of the name-only constructor.
     */
    public CombinationBase(final String combinationName, final double sigma, final boolean ignoreZero) {
        this(combinationName);
        this.sigma = sigma;
        this.ignoreZero = ignoreZero;
    }
    
    public CombinationBase(final String combinationName, final boolean ignoreZero) {
        this(combinationName);

        this.ignoreZero = ignoreZero;
    }
 
    /**
     * Leaves sigma at 0, ignoreZero false and fnamePrefix null; subclasses set fnamePrefix
     * themselves.
     */
    protected CombinationBase(final String combinationName) {
        this.combinationName = combinationName;
    }

    /**
     * calculate the average of the given value list for integer values.
     * 
     * @param values
     * @return average of the given values
     */
    public double calcAvg(final int[] values) {
        double avg = 0;
        int numValues = 0;
        for (int i = 0; i < values.length; i++) {
            // Skips REJECTED_VALUE markers and, with ignoreZero, every value <= 0, so negatives
            // are dropped too. Example: {2, 0, 4} gives 3 with ignoreZero and 2 without.
            if (values[i] != REJECTED_VALUE && (!ignoreZero || values[i] > 0)) {
                avg += values[i];
                numValues++;
            }
        }
        // With no counted values the result is 0 instead of a division by zero.
        if (numValues > 0)
            avg /= numValues;
        return avg;
    }

    /**
     * calculate the average of the given value list for double values.
     * 
     * @param values
     * @return average of the given values
     */
    public double calcAvg(final double[] values) {
        double avg = 0;
        int numValues = 0;
        for (int i = 0; i < values.length; i++) {
            // Same filter as the int version; REJECTED_VALUE is compared as -99999.0.
            if (values[i] != REJECTED_VALUE && (!ignoreZero || values[i] > 0)) {
                avg += values[i];
                numValues++;
            }
        }
        if (numValues > 0)
            avg /= numValues;
        return avg;
    }

    /**
     * calculate the median of the given value list for integer values.
     * 
     * @param values
     * @return median of the given values
     */
    @SuppressWarnings("unused")
    public double calcMedian(final int[] values) {
        // Expects values sorted ascending; this method does not sort. Values excluded by
        // ignoreZero then sit at the front, so the median is taken from the top numToMix entries.
        double median = 0;
        int numToMix = 0;
        for (int i = 0; i < values.length; i++) {
            if (!ignoreZero || values[i] > 0)
                numToMix++;
        }
        // If every value is excluded, the median is taken over the whole array. An empty array
        // still fails, so at least one value is required.
        if (numToMix == 0) {
            numToMix = values.length;
        }
        boolean even = (numToMix / 2 * 2 == numToMix);
        int posOfMedian = (numToMix / 2);
        // Example: sorted {0, 0, 3, 5, 9} with ignoreZero gives numToMix 3, arrayPos 3, median 5.
        // With {0, 2, 4, 6, 8}, numToMix is 4 and indices 2 and 3 give 5.
        int arrayPos = values.length - posOfMedian - 1;
        if (numToMix == 2) {
            arrayPos = values.length - 2;
        }
        if (numToMix == 1) {
            arrayPos = values.length - 1;
        }
        if (!even) {
            median = (values[arrayPos]);
        } else {
            // Division happens in double, so 4 and 5 give 4.5.
            median = ((values[arrayPos] + values[arrayPos + 1]) / 2.0);
        }
        return median;
    }

    /**
     * calculate the median of the given value list for double values.
     * 
     * @param values
     * @return median of the given values
     */
    @SuppressWarnings("unused")
    public double calcMedian(final double[] values) {
        double median = 0;
        int numToMix = 0;
        for (int i = 0; i < values.length; i++) {
            if (!ignoreZero || values[i] > 0)
                numToMix++;
        }
        if (numToMix == 0) {
            numToMix = values.length;
        }
        boolean even = (numToMix / 2 * 2 == numToMix);
        int posOfMedian = (numToMix / 2);
        // Same index rule as the int version; the array must already be sorted ascending.
        int arrayPos = values.length - posOfMedian - 1;
        if (numToMix == 2) {
            arrayPos = values.length - 2;
        }
        if (numToMix == 1) {
            arrayPos = values.length - 1;
        }
        if (!even) {
            median = (values[arrayPos]);
        } else {
            median = ((values[arrayPos] + values[arrayPos + 1]) / 2);
        }
        return median;
    }

    /**
     * calculate the standard deviation given values and average for integer values.
     * 
     * @param values
     * @param avg
     * @return sd
     */
    public double calcStdDev(final int[] values, final double avg) {
        // Sample standard deviation dividing by n-1, with {2, 4} and avg 3 giving sqrt(2) ≈ 1.414.
        // Unlike calcAvg, REJECTED_VALUE entries are not skipped.
        double sd = 0;
        int numValues = 0;
        for (int i = 0; i < values.length; i++) {
            if (!ignoreZero || values[i] > 0) {
                sd += Math.pow(values[i] - avg, 2);
                numValues++;
            }
        }
        // With a single counted value the squared deviation is not divided.
        if (numValues > 1)
            sd /= numValues - 1;
        sd = Math.sqrt(sd);
        return sd;
    }

    /**
     * calculate the standard deviation given values and average for double values.
     * 
     * @param values
     * @param avg
     * @return sd
     */
    public double calcStdDev(final double[] values, final double avg) {
        double sd = 0;
        int numValues = 0;
        for (int i = 0; i < values.length; i++) {
            if (!ignoreZero || values[i] > 0) {
                sd += Math.pow(values[i] - avg, 2);
                numValues++;
            }
        }
        if (numValues > 1)
            sd /= numValues - 1;
        sd = Math.sqrt(sd);
        return sd;
    }
    
    /**
     * print the final statistics.
     */
    public void printStats() {
        // Recomputes the percentages first so the log reflects the current counters.
        calcStats();
        SLogger.log("Combination stats:");
        SLogger.log("Sigma                  = " + this.sigma);
        SLogger.log("Ignore zero            = " + this.ignoreZero);
        SLogger.log("Good %                 = " + goodPct + " %");
        SLogger.log("Rejected %             = " + rejectedPct + " %");
    }

    /**
     * Percentages lie in 0..100, e.g. good 90 and rejected 10 give 90.0 and 10.0. With both
     * counters 0 the double division yields NaN.
     */
    public void calcStats() {
        total = good + rejected;
        goodPct = good / (total / 100.0);
        rejectedPct = rejected / (total / 100.0);
    }

    /**
     * return the final statistics as a '|' separated string.
     * 
     * @return statistics
     */
    public String getStats() {
        // Does not call calcStats, so it reports the percentages from the last calcStats or
        // printStats call.
        StringBuffer ret = new StringBuffer("Sigma/SD stats:|");
        ret.append("|Sigma                  = " + this.sigma);
        ret.append("|Ignore zero            = " + this.ignoreZero);
        ret.append("|Good %                 = " + goodPct + " %");
        ret.append("|Rejected %             = " + rejectedPct + " %");
        return ret.toString();
    }

    public long getRejected() {
        return rejected;
    }

    public String getFnamePrefix() {
        return fnamePrefix;
    }

    public void setFnamePrefix(String fnamePrefix) {
        this.fnamePrefix = fnamePrefix;
    }

    public long getTotal() {
        return total;
    }

    /**
     * The next calcStats overwrites this value with good + rejected.
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public double getSigma() {
        return sigma;
    }

    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    public long getGood() {
        return good;
    }

    public void setGood(long good) {
        this.good = good;
    }

    public double getGoodPct() {
        return goodPct;
    }

    public double getRejectedPct() {
        return rejectedPct;
    }

    public String getCombinationName() {
        return combinationName;
    }

    public void setCombinationName(String combinationName) {
        this.combinationName = combinationName;
    }

}
