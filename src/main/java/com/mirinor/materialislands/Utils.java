package com.mirinor.materialislands;

public class Utils {

    static long minToMillis(int mins) {
        long MILLIS_IN_MINUTESMIN = 60 * 1000;
        // The multiply is done in long, so 5 gives 300000.
        return Long.valueOf(Long.parseLong(String.valueOf(mins))) * MILLIS_IN_MINUTESMIN;
    }

    static int millisToMin(long millis) {
        Long l;
        // Truncates: 119999 ms gives 1 minute.
        l = millis / 60;
        l = l / 1000;
        return l.intValue();
    }

}
