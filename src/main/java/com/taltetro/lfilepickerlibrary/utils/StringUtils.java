/*
 * Treats both null and zero-length text as empty.
 */
package com.taltetro.lfilepickerlibrary.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        return false;
    }
}
