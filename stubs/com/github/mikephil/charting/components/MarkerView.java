// Stands in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components): a layout
// that a subclass fills in for a selected entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Subclasses fill in their views first; this then sizes the marker to its content. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the marker's top left corner goes, relative to the selected point. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }
}
