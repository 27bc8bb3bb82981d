package com.dorronex.util;

public class HexUtil {
    public static String toHex(int value) {
        String intToHexString = Integer.toHexString(value);
        return intToHexString.toString();
    }
}
