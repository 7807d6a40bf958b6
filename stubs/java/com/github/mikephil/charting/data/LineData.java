package com.github.mikephil.charting.data;

import java.util.List;

/** STAND-IN for the chart library (not served here): the x labels and the line to draw. */
public class LineData {
    public final List<String> xVals;
    public final LineDataSet dataSet;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }
}
