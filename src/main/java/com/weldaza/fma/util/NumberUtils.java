/*
 * Helpers that parse integers and test strings for emptiness without throwing.
 */
package com.weldaza.fma.util;

public class NumberUtils {

    /**
     * @return the number in the text, or 0 when there is none
     */
    public static int parseInt(String text) {
        try {
            // Surrounding spaces are trimmed: " 42 " gives 42 and "-7" gives -7. Null, "4.5" and
            // "3000000000" (too large for an int) all give 0, so a 0 result can also mean bad
            // input. isEmpty does not trim, so " " counts as not empty.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
