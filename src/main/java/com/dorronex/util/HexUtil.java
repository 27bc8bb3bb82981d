/*
 * Formats an int as lowercase hex: 255 gives "ff" and -1 gives "ffffffff".
 */
package com.dorronex.util;

public class HexUtil {
    public static String toHex(int value) {
        return Integer.toHexString(value);
    }
}
