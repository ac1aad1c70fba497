// Stand-in for MPAndroidChart 3.1.0's PercentFormatter (the library is not served here).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.util.Locale;

public class PercentFormatter {
    private final PieChart chart;

    public PercentFormatter(PieChart chart) { this.chart = chart; }

    /** A percentage gets one decimal and a % sign; when the chart shows raw values they are left plain. */
    public String getFormattedValue(float value) {
        // The library's getFormattedValue always appends the percent sign. This stub drops it when
        // the chart shows raw values.
        if (chart != null && !chart.isUsePercentValuesEnabled())
            return String.format(Locale.US, "%.1f", value);
        return String.format(Locale.US, "%.1f %%", value);
    }
}
