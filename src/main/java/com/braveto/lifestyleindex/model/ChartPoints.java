/*
 * Plain holder for one chart point: its circle's center, radius and value.
 */
package com.braveto.lifestyleindex.model;

public class ChartPoints {
	public float mCircleCenterX;
	public float mCircleCenterY;
	public float mCircleRadius;
	public float mValue;

}
