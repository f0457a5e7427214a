/*
 * Parses colour strings such as "#RRGGBB" with Color.parseColor, which throws
 * IllegalArgumentException on an unknown format.
 */
package com.sylarel.snappy.utils;

import android.graphics.Color;

public class Utils {

    public static int getIntColor(String color) {
        return Color.parseColor(color);
    }
}
