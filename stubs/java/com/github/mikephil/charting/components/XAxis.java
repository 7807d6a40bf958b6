package com.github.mikephil.charting.components;

/** STAND-IN for the chart library (not served here): the x axis, its labels below or above. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
