/*
 * Null-or-empty test for strings; a lone space counts as not empty.
 */
package com.braneza.BeeFramework.Utils;

public class Utils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
