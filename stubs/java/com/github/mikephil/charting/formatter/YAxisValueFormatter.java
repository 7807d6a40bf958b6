package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** STAND-IN for the chart library (not served here): turns a y value into its axis label. */
public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
