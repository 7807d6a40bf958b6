package com.github.mikephil.charting.components;

import android.graphics.Color;

/** STAND-IN for the chart library (not served here): what both axes share. */
public abstract class AxisBase {
    public int textColor = Color.BLACK, axisLineColor = Color.GRAY, gridColor = Color.LTGRAY;
    public boolean drawGridLines = true, drawAxisLine = true, drawLabels = true;
    /**
     * Stored only: the stub chart never reads it, while the library draws the axis line this wide.
     */
    public float axisLineWidth = 1f;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setDrawGridLines(boolean draw) {
        this.drawGridLines = draw;
    }

    public void setDrawAxisLine(boolean draw) {
        this.drawAxisLine = draw;
    }

    public void setDrawLabels(boolean draw) {
        this.drawLabels = draw;
    }

    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }
}
