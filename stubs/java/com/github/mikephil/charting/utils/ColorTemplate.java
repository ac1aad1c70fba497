// Stand-in for MPAndroidChart 3.1.0's ColorTemplate (the library is not served here): plain palettes of our own.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * Each palette here holds three colours, where the library's hold five.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(255, 205, 130), Color.rgb(150, 220, 150), Color.rgb(140, 180, 240)};
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(240, 110, 90), Color.rgb(250, 190, 60), Color.rgb(110, 200, 120)};
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 60), Color.rgb(40, 120, 200), Color.rgb(240, 160, 20)};
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(210, 235, 240), Color.rgb(120, 170, 190), Color.rgb(60, 100, 130)};
    public static final int[] PASTEL_COLORS = {
            Color.rgb(200, 170, 220), Color.rgb(170, 220, 200), Color.rgb(240, 200, 200)};

    /** Android's holo light blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(0x33, 0xB5, 0xE5);
    }
}
