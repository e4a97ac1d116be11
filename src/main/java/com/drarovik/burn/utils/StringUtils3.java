/*
 * Null-tolerant String helpers: an emptiness test, and a mapping of null to "".
 */
package com.drarovik.burn.utils;

public class StringUtils3 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
