// Stands in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting.formatter): turns an
// axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
