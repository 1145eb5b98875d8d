/*
 * Averages a stack of pixel values after repeated sigma clipping, with int and double versions of
 * the same algorithm. Each pass takes the mean and standard deviation of the array, keeps values
 * within sigma deviations of the mean and overwrites the rest with -99999, updating the inherited
 * good and rejected counters. clipData runs the double version and copies out the unmarked values.
 */
package de.alvatec.combination;

import java.util.Arrays;

public class SigmaClipper extends CombinationBase {

    private int numPasses;

    public SigmaClipper(double sigma, boolean ignoreZero) {
        // Without an explicit count, two clipping passes are run.
        this(sigma, ignoreZero, 2);
    }

    public SigmaClipper(double sigma, boolean ignoreZero, int numPasses) {
        super("SigmaClipper " + numPasses + " passes", sigma, ignoreZero);
        fnamePrefix = "SigmaCombinedFiles";
        this.numPasses = numPasses;
    }

    @Override
    public int calcClip(int param[]) {

        int aux = 0, ng = 0;
        double avg = 0.;
        double median;

        Arrays.sort(param);
        // The median is taken from the sorted array before any value is marked; it becomes the
        // result when the last pass keeps no value.
        median = calcMedian(param);
        // bis zu numPasses Mal clippen
        for (int i = 0; i < numPasses; i++) {
            avg = calcAvg(param);
            double std = calcStdDev(param, avg);
            double low = avg - std * sigma;
            // With ignoreZero, zero and negative values can never fall inside the band, e.g. avg
            // 3, std 2, sigma 2 gives low -1, which is raised to 0.0000001.
            if (ignoreZero && (low <= 0.)) {
                low = 0.0000001;
            }
            double high = avg + std * sigma;

            // ng and avg restart each pass, so the result and the good count reflect only the last
            // pass, while rejected grows on every pass.
            ng = 0;
            avg = 0.;
            aux = param.length;
            for (int k = 0; k < aux; k++) {
                if (param[k] >= low && param[k] <= high) {
                    avg += (double) param[k];
                    ng++;
                }
                else {
                    param[k] = -99999; // ?????? natuerlich sehr hack
                    rejected++;
                }
            }
        }
        if (ng > 0) {
            avg /= (double) ng;
            good += (long) ng;
        }
        else {
            avg = median;
        }

        // Math.rint rounds halves to the even integer, so 2.5 gives 2 and 3.5 gives 4.
        return (int) Math.rint(avg);

    }

    public double calcClip(double param[]) {

        int aux = 0, ng = 0;
        double avg = 0.;
        double median;

        Arrays.sort(param);
        median = calcMedian(param);
        // bis zu numPasses Mal clippen
        for (int i = 0; i < numPasses; i++) {
            avg = calcAvg(param);
            double std = calcStdDev(param, avg);
            double low = avg - std * sigma;
            if (ignoreZero && (low <= 0.)) {
                low = 0.0000001;
            }
            double high = avg + std * sigma;

            ng = 0;
            avg = 0.;
            aux = param.length;
            for (int k = 0; k < aux; k++) {
                if (param[k] >= low && param[k] <= high) {
                    avg += param[k];
                    ng++;
                }
                else {
                    param[k] = -99999; // ?????? natuerlich sehr hack
                    rejected++;
                }
            }
        }
        if (ng > 0) {
            avg /= (double) ng;
            good += (long) ng;
        }
        else {
            avg = median;
        }

        return avg;

    }

    /**
     * Liefert ein Array von doubles, das die gemaess Sigma-Clipping uebriggebliebenen
     * Pixelwerte enthaelt. Die Groesse des zurueckgelieferten Arrays ist entsprechend
     * kleiner.
     *
     * @param arr double[]
     * @return double[]
     */
    public double[] clipData(double[] arr) {

        // Sorts arr in place and marks clipped entries, so the caller's array is changed and the
        // returned values come out in ascending order.
        calcClip(arr); // bewirkt Sigma-Loeschung

        // Elemente zaehlen
        int counter = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != -99999) {
                counter++;
            }
        }
        // Array der richtigen Groesse bauen
        double auxarr[] = new double[counter];
        counter = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != -99999) {
                auxarr[counter] = arr[i];
                counter++;
            }
        }

        return auxarr;
    }

}
