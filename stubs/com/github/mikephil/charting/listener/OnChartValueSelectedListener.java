// Stands in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener).
// Java, so that Kotlin may override it with nullable or non-null parameters.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
