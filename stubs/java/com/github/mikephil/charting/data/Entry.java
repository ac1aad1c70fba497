// Stand-in for MPAndroidChart 3.1.0's Entry (the library is not served here).
package com.github.mikephil.charting.data;

/**
 * Holds only y, while the library's Entry also has x.
 */
public class Entry {
    private final float y;

    public Entry(float y) { this.y = y; }

    public float getY() { return y; }
}
