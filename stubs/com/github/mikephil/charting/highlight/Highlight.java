// Stands in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight): the selected
// bar's position, handed to OnChartValueSelectedListener with its Entry.
package com.github.mikephil.charting.highlight;

public class Highlight {
    final float x;
    final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
