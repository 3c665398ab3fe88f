/*
 * Trims text for display and maps null, or the literal "null" after trimming, to ""; for example,
 * " null " gives "".
 */
package com.calvemex.betterleasing.utility;

/**
 * String helpers for model getters.
 */
public class StringUtil {
    // Trimmed text; "" for null or for "null" (String.valueOf of a missing value).
    public static String trimOrEmpty(String value) {
        if (value == null || value.trim().equals("null")) {
            return "";
        }
        return value.trim();
    }
}
