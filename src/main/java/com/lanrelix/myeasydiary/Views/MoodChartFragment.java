/*
 * Shows a pie chart with one slice each for happy, neutral and sad diary entries, sized as a share
 * of their total. onCreateView inflates the layout and calls initChart, which stores and styles
 * the chart and registers this fragment as its selection listener. It then calls loadMoods, which
 * counts entries with ratings 1, 2 and 3 on a background executor and posts the counts to
 * setChartData on the chart's UI thread. The selection callbacks only write to the log.
 */
package com.lanrelix.myeasydiary.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrelix.myeasydiary.R;
import com.lanrelix.myeasydiary.Room.CalendarDatabaseHolder;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

/**
 * Pie chart of how many diary entries carry each mood rating. The fragment is also the chart's
 * selection listener, which is why the two selection callbacks below exist.
 */
public class MoodChartFragment extends Fragment implements OnChartValueSelectedListener {

    protected final String[] parties = new String[]{
            "Party A", "Party B", "Party C", "Party D", "Party E", "Party F", "Party G", "Party H",
            "Party I", "Party J", "Party K", "Party L", "Party M", "Party N", "Party O", "Party P",
            "Party Q", "Party R", "Party S", "Party T", "Party U", "Party V", "Party W", "Party X",
            "Party Y", "Party Z"
    };

    /**
     * Stays 1 unless onCreate finds arguments, in which case the "column-count" argument replaces
     * it.
     */
    private int columnCount = 1;

    /**
     * Set in onAttach and passed to the database holder by loadMoods, so loading can only start
     * after the fragment is attached.
     */
    private Context context;
    /**
     * Assigned by initChart; loadMoods posts to it and setChartData fills it, so initChart has to
     * run before either.
     */
    private PieChart chart;

    public MoodChartFragment() {
    }

    /**
     * Looks up the chart in the inflated view and sets its appearance, touch behaviour and legend;
     * no data is set here, so the chart stays empty until setChartData runs.
     */
    private void initChart(View v){
        chart = v.findViewById(R.id.chart1);

        // Slice labels show each count as a share of the sum, e.g. counts 2, 1, 1 are drawn as
        // 50%, 25% and 25%.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterText(buildCenterText());

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // The 58 hole radius inside the 61 translucent circle leaves a thin 3-unit translucent
        // ring around the centre text.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        chart.setOnChartValueSelectedListener(this);
        // The one-time vertical reveal lasts 1400 ms.
        chart.animateY(1400, Easing.EaseInOutQuad);

        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        // Draws the legend outside the pie area, stacked vertically in the top-right corner.
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
        // entry label styling
        chart.setEntryLabelColor(Color.BLACK);
        chart.setEntryLabelTextSize(12f);
    }

    /**
     * Builds the three slices in the fixed order happy, neutral, sad and replaces any data already
     * on the chart. The Integer counts are unboxed into PieEntry floats, so a null count throws
     * NullPointerException.
     */
    private void setChartData(Integer happyCount, Integer neutralCount, Integer sadCount) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(happyCount, "Happy",  getResources().getDrawable(R.drawable.ic_launcher_background)));
        entries.add(new PieEntry(neutralCount, "Neutral",  getResources().getDrawable(R.drawable.ic_launcher_background)));
        entries.add(new PieEntry(sadCount, "Sad",  getResources().getDrawable(R.drawable.ic_launcher_background)));

        PieDataSet dataSet = new PieDataSet(entries, "Mood tracking");
        // Icons are switched off, so the drawable passed to each PieEntry and the icon offset
        // below have no visible effect.
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);

        dataSet.setIconsOffset(new MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);

        // slice colors
        ArrayList<Integer> colors = new ArrayList<>();
        // Several palettes are chained into one list; the three slices take the first three
        // colours.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Given the chart so the formatter can follow its percent mode and print values such as
        // 50.0 %.
        data.setValueFormatter(new PercentFormatter(chart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        chart.setData(data);


        // undo all highlights
        chart.highlightValues(null);
        // Forces a redraw so the new data shows at once rather than on the next layout pass.
        chart.invalidate();

    }

    /**
     * The three counts are queried on a background executor so the database is never read on the
     * main thread, then handed to the chart on the main thread while the fragment is still added.
     * context must already be set by onAttach.
     */
    private void loadMoods(){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Ratings 1, 2 and 3 are the same codes MoodDiaryFragment saves for happy, neutral
                // and sad; each count is a separate query on this background thread.
                Integer happyCount = CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().countByRating(1);
                Integer neutralCount = CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().countByRating(2);
                Integer sadCount = CalendarDatabaseHolder.getInstance(context).getDatabase().calendarEntryDao().countByRating(3);

                chart.post(() -> { if (isAdded()) setChartData(happyCount, neutralCount, sadCount); });
            }
        });

    }

    /**
     * The text is "Easy Diary", a newline, "..." and "Track your mood", 29 characters in all. The
     * 1.7x size covers the first 14 characters up to the dots, and the blue colour covers the last
     * 15 characters, which are "Track your mood".
     */
    private SpannableString buildCenterText() {

        SpannableString s = new SpannableString("Easy Diary\n...Track your mood");
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 10, s.length() - 15, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 15, s.length(), 0);

        return s;
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // Guards against a missing entry before the log line dereferences it.
        if (e == null)
            return;
        // getY is the raw count given to the slice, not the percentage shown on the chart.
        Log.i("VAL SELECTED",
                "Value: " + e.getY() + ", index: " + h.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments columnCount keeps its default of 1.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chart_activity, container, false);
        // initChart must come first, because loadMoods later posts to the chart field that it
        // assigns.
        initChart(view);
        loadMoods();
        Log.e("Chart Activity", "entries");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

}
