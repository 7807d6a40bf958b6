package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** STAND-IN for the chart library (not served here): a y axis from 0 to its maximum. */
public class YAxis extends AxisBase {
    public float axisMaxValue = Float.NaN;
    YAxisValueFormatter valueFormatter;

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public String label(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf((int) value);
    }
}
