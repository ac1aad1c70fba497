// Stand-in for MPAndroidChart 3.1.0's Highlight (the library is not served here): which entry of which data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int dataSetIndex;

    /** x is the entry's index within its pie data set. */
    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }

    public int getDataSetIndex() { return dataSetIndex; }
}
