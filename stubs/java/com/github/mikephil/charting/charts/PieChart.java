// Stand-in for MPAndroidChart 3.1.0's PieChart (the library is not served here): a View that keeps the
// PieData and settings it is given and draws plain slices (with hole and labels) from them.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final float[] extraOffsets = new float[4]; // left, top, right, bottom, in dp
    private boolean usePercentValues, drawHole = true, drawCenterText = true;
    /**
     * rotationEnabled, highlightPerTap, the friction value and the listener are only stored. This
     * stub handles no touch, so unlike the library's PieChart nothing rotates on drag, gets
     * highlighted on tap or reaches the listener.
     */
    private boolean rotationEnabled = true, highlightPerTap = true;
    /**
     * centerText and drawCenterText are kept but never drawn, whereas the library writes the
     * centre text inside the hole; the description and legend are not drawn either.
     */
    private CharSequence centerText;
    private int holeColor = Color.WHITE, transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;
    private float holeRadius = 50f, transparentCircleRadius = 55f; // percent of the pie radius
    private float rotationAngle = 270f, dragDecelerationFrictionCoef = 0.9f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f; // dp
    private OnChartValueSelectedListener listener;
    private int highlighted = -1;
    private float phase = 1f; // animation progress, 0..1

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) { this.data = data; }
    public PieData getData() { return data; }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }

    public void setUsePercentValues(boolean b) { usePercentValues = b; }
    public boolean isUsePercentValuesEnabled() { return usePercentValues; }
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left; extraOffsets[1] = top; extraOffsets[2] = right; extraOffsets[3] = bottom;
    }
    public void setDragDecelerationFrictionCoef(float f) { dragDecelerationFrictionCoef = f; }
    public void setCenterText(CharSequence text) { centerText = text; }
    public void setDrawCenterText(boolean b) { drawCenterText = b; }
    public void setDrawHoleEnabled(boolean b) { drawHole = b; }
    public void setHoleColor(int c) { holeColor = c; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleColor(int c) { transparentCircleColor = c; }
    public void setTransparentCircleAlpha(int a) { transparentCircleAlpha = a; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setRotationAngle(float degrees) { rotationAngle = degrees; }
    public void setRotationEnabled(boolean b) { rotationEnabled = b; }
    public void setHighlightPerTapEnabled(boolean b) { highlightPerTap = b; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public void setEntryLabelColor(int c) { entryLabelColor = c; }
    public void setEntryLabelTextSize(float dp) { entryLabelTextSize = dp; }

    /** Null or empty clears the highlight; otherwise the first highlight's entry is marked. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    /** Grows the slices from nothing over the given time. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> { phase = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    private RectF pieBounds() {
        float d = getResources().getDisplayMetrics().density;
        float l = getPaddingLeft() + extraOffsets[0] * d, t = getPaddingTop() + extraOffsets[1] * d;
        float r = getWidth() - getPaddingRight() - extraOffsets[2] * d;
        float b = getHeight() - getPaddingBottom() - extraOffsets[3] * d;
        float radius = Math.max(0f, Math.min(r - l, b - t) / 2f);
        float cx = (l + r) / 2f, cy = (t + b) / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieData d = data;
        RectF oval = pieBounds();
        float radius = oval.width() / 2f, cx = oval.centerX(), cy = oval.centerY();
        // With no data this stub draws nothing, while the library's chart shows its no-data text.
        if (d == null || radius <= 0f) return;
        PieDataSet set = d.getDataSet();
        float total = d.getYValueSum(), density = getResources().getDisplayMetrics().density;
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = total > 0f ? value / total * 360f * phase : 0f;
            if (sweep > 0f) {
                RectF o = new RectF(oval);
                if (i == highlighted) o.inset(-set.getSelectionShift() * density, -set.getSelectionShift() * density);
                paint.setColor(set.getColor(i));
                canvas.drawArc(o, angle, sweep, true, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        // entry labels and values at the middle of each slice's ring
        float labelRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.6f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            float value = set.getEntryForIndex(i).getValue();
            float sweep = value / total * 360f * phase;
            if (sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(mid) * labelRadius, y = cy + (float) Math.sin(mid) * labelRadius;
                float shown = usePercentValues ? value / total * 100f : value;
                String text = d.getValueFormatter() != null ? d.getValueFormatter().getFormattedValue(shown) : String.valueOf(shown);
                textPaint.setColor(d.getValueTextColor());
                textPaint.setTextSize(d.getValueTextSize() * density);
                canvas.drawText(text, x, y, textPaint);
                String label = set.getEntryForIndex(i).getLabel();
                if (label != null) {
                    textPaint.setColor(entryLabelColor);
                    textPaint.setTextSize(entryLabelTextSize * density);
                    canvas.drawText(label, x, y + textPaint.getTextSize(), textPaint);
                }
            }
            angle += sweep;
        }
    }
}
