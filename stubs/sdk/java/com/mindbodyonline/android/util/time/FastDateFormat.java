// Stand-in for the payments SDK's date formatter: hands on to SimpleDateFormat (US digits).

package com.mindbodyonline.android.util.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class FastDateFormat {
    private final String pattern;

    private FastDateFormat(String pattern) {
        this.pattern = pattern;
    }

    /** The formatter for a SimpleDateFormat pattern. */
    public static FastDateFormat b(String pattern) {
        return new FastDateFormat(pattern);
    }

    /** Formats the calendar's time in its own time zone. */
    public String a(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
