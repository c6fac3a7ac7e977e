/*
 * True for null or a zero-length string; a string of spaces counts as not empty.
 */
package com.ssd.utils;

public final class Strings {

    private Strings() {
    }

    public static boolean isStringEmptyOrNull(String string) {
        return string == null || string.isEmpty();
    }
}
