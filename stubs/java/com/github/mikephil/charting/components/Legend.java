// Stand-in for MPAndroidChart 3.1.0's Legend (the library is not served here): keeps its settings.
package com.github.mikephil.charting.components;

/**
 * The settings are only stored: nothing reads them, and this stub's PieChart draws no legend,
 * unlike the library's chart.
 */
public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private float xEntrySpace, yEntrySpace, yOffset;

    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontalAlignment = a; }
    public void setOrientation(LegendOrientation o) { orientation = o; }
    public void setDrawInside(boolean b) { drawInside = b; }
    public void setXEntrySpace(float v) { xEntrySpace = v; }
    public void setYEntrySpace(float v) { yEntrySpace = v; }
    public void setYOffset(float v) { yOffset = v; }
}
