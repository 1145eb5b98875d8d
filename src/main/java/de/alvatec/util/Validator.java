/*
 * Accepts a string only if the whole string matches the regex and its parsed double lies within
 * min and max, both ends inclusive.
 */
package de.alvatec.util;

public class Validator {

    public static boolean validate(String input, String pattern, double min, double max) {
        boolean result = true;
        if (!input.matches(pattern)) {
            result = false;
        } else {
            Double inputDouble = Double.parseDouble(input);
            if (!(min <= inputDouble && inputDouble <= max)) {
                result = false;
            }
        }
        return result;
    }

}
