// Stand-in for MPAndroidChart 3.1.0's PieDataSet (the library is not served here): entries, colours, settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private boolean drawIcons = true;
    /**
     * sliceSpace, drawIcons and iconsOffset are only stored. This stub's PieChart draws no gaps
     * between slices and no icons, both of which the library's renderer draws.
     */
    private float sliceSpace, selectionShift = 18f;
    private MPPointF iconsOffset = new MPPointF(0f, 0f);

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public List<PieEntry> getValues() { return values; }
    public int getEntryCount() { return values.size(); }
    public PieEntry getEntryForIndex(int index) { return values.get(index); }
    public String getLabel() { return label; }

    public void setColors(List<Integer> colors) { this.colors = colors; }
    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) { return colors.get(index % colors.size()); }

    public void setDrawIcons(boolean b) { drawIcons = b; }
    public void setSliceSpace(float v) { sliceSpace = v; }
    public void setIconsOffset(MPPointF p) { iconsOffset = p; }
    public void setSelectionShift(float v) { selectionShift = v; }
    public float getSelectionShift() { return selectionShift; }
}
