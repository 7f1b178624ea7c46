/*
 * Changes the given Calendar in place and returns nothing.
 */
package com.weldaza.fma.util;

import java.util.Calendar;

public class CalendarUtils {
    /**
     * Sets the time of day to midnight, keeping the date.
     */
    public static void clearTime(Calendar calendar) {
        // Using HOUR_OF_DAY clears the time whether it was AM or PM. 14:35:10.250 on some date
        // becomes 00:00:00.000 on that same date.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
