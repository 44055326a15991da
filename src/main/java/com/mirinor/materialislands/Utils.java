/*
 * Converts whole minutes to milliseconds and back.
 */
package com.mirinor.materialislands;

public class Utils {

    static long minToMillis(int mins) {
        long MILLIS_IN_MINUTE = 60 * 1000;
        return mins * MILLIS_IN_MINUTE;
    }

    static int millisToMin(long millis) {
        // Integer division truncates, so 119999 milliseconds gives 1 minute.
        return (int) (millis / 60 / 1000);
    }

}
