/*
 * Looks up weekday names by Calendar's day constants in the default locale.
 */
package com.weldaza.fma.util;

import java.text.DateFormatSymbols;

/**
 * Day names for Calendar's day constants.
 */
public class DayNameFormatter {
    /** The full name in the default locale, e.g. "Monday" for Calendar.MONDAY. */
    public static String getDayName(int calendarDay) {
        // The weekday array is indexed directly by the Calendar constants, from SUNDAY (1) to
        // SATURDAY (7). A value above 7 or below 0 throws ArrayIndexOutOfBoundsException.
        return DateFormatSymbols.getInstance().getWeekdays()[calendarDay];
    }
}
