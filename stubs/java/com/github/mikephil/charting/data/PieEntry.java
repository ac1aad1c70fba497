// Stand-in for MPAndroidChart 3.1.0's PieEntry (the library is not served here): a slice's value and label.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class PieEntry extends Entry {
    private final String label;
    private final Drawable icon;

    public PieEntry(float value, String label, Drawable icon) {
        super(value);
        this.label = label;
        this.icon = icon;
    }

    public float getValue() { return getY(); }

    public String getLabel() { return label; }

    /**
     * The icon is kept, but this stub's PieChart never draws it.
     */
    public Drawable getIcon() { return icon; }
}
