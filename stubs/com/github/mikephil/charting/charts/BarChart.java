// Stands in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts): a View that draws
// one solid bar per entry of its BarData, x units side by side, heights from 0 up to the largest
// value, with the value above each bar, the x-axis label below it and the data set's label as
// legend. A tap in a bar's column hands that bar's entry to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {
    private static final DecimalFormat NUMBER = new DecimalFormat("0.#");

    private final XAxis xAxis = new XAxis();
    private final ComponentBase axisRight = new ComponentBase();
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private BarData data;
    private OnChartValueSelectedListener listener;
    private float phaseY = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Kept for the caller; this chart draws no y axis. */
    public ComponentBase getAxisRight() {
        return axisRight;
    }

    /** Kept for the caller; this chart draws no description text. */
    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Bars grow from 0 to their height over durationMillis. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The smallest x value and the width in px of one x unit. */
    private float[] columns() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (BarEntry e : data.getDataSet().getEntries()) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
        }
        return new float[] {minX, (getWidth() - getPaddingLeft() - getPaddingRight()) / (maxX - minX + 1)};
    }

    private float centerX(BarEntry e, float[] columns) {
        return getPaddingLeft() + (e.getX() - columns[0] + 0.5f) * columns[1];
    }

    private String label(BarEntry e) {
        return xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(e.getX()) : NUMBER.format(e.getX());
    }

    private boolean labelled(BarEntry e) {
        float steps = e.getX() / xAxis.getGranularity();
        return Math.abs(steps - Math.round(steps)) < 1e-3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float[] columns = columns();
        float text = 10f * density;
        float valueText = set.getValueTextSize() * density;
        paint.setTextSize(text);

        float bottom = getHeight() - getPaddingBottom();
        if (legend.isEnabled()) {
            bottom -= 2 * text;
            // The legend swatch here uses only the first colour, while MPAndroidChart's legend
            // shows one swatch for each colour of a data set with several colours.
            paint.setColor(set.getColors().get(0));
            canvas.drawRect(getPaddingLeft(), bottom + text / 2, getPaddingLeft() + text, bottom + 1.5f * text, paint);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), getPaddingLeft() + 1.5f * text, bottom + 1.4f * text, paint);
        }
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        if (xAxis.isEnabled()) {
            float longest = 0;
            for (BarEntry e : entries) {
                longest = Math.max(longest, paint.measureText(label(e)));
            }
            bottom -= (float) (Math.abs(Math.sin(angle)) * longest + Math.abs(Math.cos(angle)) * text) + text / 2;
        }
        float top = getPaddingTop() + (set.isDrawValuesEnabled() ? 1.5f * valueText : 0);

        float minY = 0, maxY = 0;
        for (BarEntry e : entries) {
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        // The largest value here reaches the top edge, while MPAndroidChart's y axis adds 10%
        // headroom above it by default.
        float pxPerY = (bottom - top) / (maxY > minY ? maxY - minY : 1);
        float zero = bottom + minY * pxPerY;
        float half = data.getBarWidth() * columns[1] / 2;

        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float cx = centerX(e, columns);
            float end = zero - e.getY() * phaseY * pxPerY;
            if (xAxis.isDrawGridLinesEnabled() && labelled(e)) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(cx, top, cx, bottom, paint);
            }
            paint.setColor(set.getColors().get(i % set.getColors().size()));
            canvas.drawRect(cx - half, Math.min(zero, end), cx + half, Math.max(zero, end), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(valueText);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(NUMBER.format(e.getY()), cx, Math.min(zero, end) - valueText / 3, paint);
                paint.setTextSize(text);
            }
            if (xAxis.isEnabled() && labelled(e)) {
                paint.setColor(Color.BLACK);
                paint.setTextAlign(angle == 0 ? Paint.Align.CENTER : angle < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), cx, bottom + text);
                canvas.drawText(label(e), cx, bottom + text, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap here only reports the entry to the listener. MPAndroidChart also draws a highlight
        // over the chosen bar.
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && listener != null) {
            float[] columns = columns();
            for (BarEntry e : data.getDataSet().getEntries()) {
                if (Math.abs(event.getX() - centerX(e, columns)) <= columns[1] / 2) {
                    listener.onValueSelected(e, new Highlight(e.getX(), e.getY()));
                    return true;
                }
            }
            listener.onNothingSelected();
        }
        return data != null;
    }
}
