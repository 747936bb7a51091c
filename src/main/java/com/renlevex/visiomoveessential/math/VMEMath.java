/*
 * Static numeric helpers: comparing two doubles within a tolerance, rounding a double to a number
 * of decimal places, and rounding an int up to a multiple.
 */
package com.renlevex.visiomoveessential.math;

public class VMEMath {

    public static boolean compare(double a, double b, double epsilon) {
        return Math.abs(a - b) <= epsilon;
    }

    public static double round(double value, int places) {
        double factor = Math.pow(10, places);
        return ((double) Math.round(value * factor)) / (double) factor;
    }

    public static int roundUp(int num, int multiple) {
        if (multiple == 0) {
            return num;
        }

        int remainder = num % multiple;
        if (remainder == 0) {
            return num;
        }

        // Example: num 13 and multiple 5 give remainder 3, so the result is 13 + 5 - 3 = 15.
        return num + multiple - remainder;
    }
}
