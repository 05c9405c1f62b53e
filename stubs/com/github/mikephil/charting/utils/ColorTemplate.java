// Stands in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting.utils): a bar palette
// (Material Design 500 shades: blue, green, amber, red).
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFF44336};
}
