package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** STAND-IN for the chart library (not served here): the points of one line and how they look. */
public class LineDataSet {
    public final List<Entry> entries;
    /**
     * Never shown, since the stub chart has no legend; the library's chart shows this label in its
     * legend by default.
     */
    public final String label;
    public boolean drawFilled;
    public int color = Color.BLACK, circleColor = Color.BLACK, circleColorHole = Color.WHITE;
    public int valueTextColor = Color.BLACK, fillColor = Color.BLACK;
    public float circleSize = 4f, valueTextSize = 8f;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleColorHole(int color) {
        this.circleColorHole = color;
    }

    public void setCircleSize(float size) {
        this.circleSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }
}
