/*
 * Draws three static grey dots, each centred in its third of the width, sized from whatever width
 * and height the layout settles on.
 */
package com.lanrelix.myeasydiary.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of three grey dots shown while a backup or restore runs.
 */
public class ToolDotedProgress extends View {
    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToolDotedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    // Wraps to a dot row 12dp high unless the layout gives a size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 12dp tall by 72dp wide (two dot sizes per dot); resolveSize keeps an
        // exact size from the layout and caps the size at an AT_MOST limit.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * DOTS * 2, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOTS;
        // A quarter of the cell keeps each dot at half its cell: a 72dp by 12dp view gives step
        // 24dp and radius 3dp.
        float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
