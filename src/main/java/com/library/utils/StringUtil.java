/*
 * Null-safe alternative to String.isEmpty, for callers whose string may be absent.
 */
package com.library.utils;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
