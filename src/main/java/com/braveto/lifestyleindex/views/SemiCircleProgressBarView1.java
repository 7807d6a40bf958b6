/*
 * Draws a ring-shaped progress arc by clipping a bitmap to a ring sector that starts at the top
 * and sweeps clockwise. initializeImage decodes the drawable and scales it to the last laid-out
 * size, setClipping converts a percentage into the sector path, and onDraw paints the bitmap
 * through it on top of ImageView's own drawing. When the width changes, onLayout rescales the
 * bitmap and reapplies the stored angle. The bitmap is drawn with its top at the outer circle's
 * top edge rather than at the pivot.
 */
package com.braveto.lifestyleindex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.utils.Logs;

public class SemiCircleProgressBarView1 extends ImageView {
	/**
	 * Sweep in degrees, the percent times 3.6; onLayout converts it back to a percent.
	 */
	float angle;
	Paint fill;
	int v_h;

	float rInn;
	float rOut;

	RectF outerRect;
	float cx;
	float cy;
	RectF innerRect;

	private Bitmap mBitmap;
	private Path mClippingPath;
	private float mPivotX;
	private float mPivotY;
	/**
	 * Width from the last onLayout; while it is 0, initializeImage uses the drawable's own width.
	 */
	private int old_w;
	private int screen_width;

	private RectF oval;
	Rect oval1;
	private Context mContext;

	public SemiCircleProgressBarView1(Context context) {
		super(context);
		this.mContext = context;
		initializeImage();
	}

	public SemiCircleProgressBarView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext must be set before initializeImage, because the decode reads resources through
		// it. Both sizes are still 0 here, so the bitmap keeps its natural size.
		this.mContext = context;
		initializeImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int w = getWidth();
		int h = getHeight();
		// The bitmap is rescaled only when the width changes. initializeImage also replaces the
		// clipping path with an empty one, so an arc that was already set is built again.
		if (w != old_w) {
			old_w = w;
			v_h = h;
			Logs.v("LifeStyle", "w " + w + " h " + h);

             int off = (screen_width - w) / 2;
			initializeImage();
			// Rebuilds the arc on the rescaled bitmap from the stored angle; for example, 90
			// degrees gives 25 percent.
			if (outerRect != null) setClipping(angle * 100 / 360);
		}
	}
	
	/**
	 * Stores the screen width that onLayout and initializeImage read.
	 */
	public void setScreen_width(int screen_width) {
		this.screen_width = screen_width;
	}

	private void initializeImage() {
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);
		fill = new Paint();
		fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		fill.setColor(Color.WHITE);
		fill.setAntiAlias(true);
		mClippingPath = new Path();
		mPivotX = 0;
		mPivotY = 0;

		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.lifestyle_progress1);
		int iw = bitmap.getWidth();
		int ih = bitmap.getHeight();
		Logs.v("LifeStyle", "iw " + iw + " ih " + ih);
		mBitmap = Bitmap.createScaledBitmap(bitmap, old_w == 0 ? iw : old_w,
				v_h != 0 ? v_h : ih, false);

		int w = getWidth();
		if (w == 0) {
			w = iw;
		}
		int offset = (screen_width - w) / 2;
	}

	public void setClipping(float percent) {
		// Only values above 100 are capped, so anything larger draws a full ring; smaller values
		// pass through as they are.
		if(percent > 100)percent=100;
		angle =percent* 360 / 100;
		mClippingPath.reset();
		float angle=this.angle;
		oval = new RectF(mPivotX, mPivotY, mPivotX
				+ mBitmap.getWidth(), mPivotY + mBitmap.getHeight());
		 oval1 = new Rect((int) oval.left, (int) oval.top, (int) oval.right, (int) oval.bottom);

		 cx = oval.centerX();
		 cy = oval.centerY();
		 // Both radii come from the bitmap's width, and the centre is the middle of the bitmap.
		 rOut = oval.width() / 2;
		 // The ring is 35% of the outer radius thick: a 300 px wide bitmap gives rOut 150 and rInn
		 // 97.5.
		 rInn = rOut - (rOut * 0.35f);
		outerRect = new RectF(cx - rOut, cy - rOut, cx + rOut, cy + rOut);
		innerRect = new RectF(cx - rInn, cy - rInn, cx + rInn, cy + rInn);
		 // With y pointing down, -90 degrees is the top of the circle, and positive sweeps go
		 // clockwise.
		 float startAngle= -90f;
		 double radians = Math.toRadians(startAngle);		
		// At 25% on a 200x200 bitmap: (100,35) out to (100,0), outer arc to (200,100), in to
		// (165,100), then inner arc back, which encloses the top-right quarter of the ring.
		mClippingPath.moveTo((float) (cx + rInn * Math.cos(radians)), (float) (cy + rInn * Math.sin(radians)));
		mClippingPath.lineTo((float) (cx + rOut * Math.cos(radians)),(float) (cy + rOut * Math.sin(radians)));
		mClippingPath.arcTo(outerRect, startAngle, angle);
		startAngle = startAngle+angle;
		radians = Math.toRadians(startAngle);
		mClippingPath.lineTo((float) (cx + rInn * Math.cos(radians)),(float) (cy + rInn * Math.sin(radians)));
	    mClippingPath.arcTo(innerRect, startAngle, -angle);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(outerRect !=null) {
			canvas.clipPath(mClippingPath);
			// outerRect.top is cy - rOut, which is 0 for a square bitmap. A 200x120 bitmap gives
			// 60 - 100 = -40, so the bitmap shifts up 40 px while the clip path stays where
			// setClipping built it.
			canvas.drawBitmap(mBitmap, mPivotX, outerRect.top, null);
		}
	}

	/**
	 * Builds the same ring-sector path from explicit arguments and draws it directly on the given
	 * canvas with the fill paint and then the stroke paint, skipping any that is null; its local
	 * rectangles shadow the fields.
	 */
	public void drawArcSegment(Canvas canvas, float cx, float cy, float rInn,
			float rOut, float startAngle, float sweepAngle, Paint fillPaint,
			Paint strokePaint) {

		RectF outerRect = new RectF(cx - rOut, cy - rOut, cx + rOut, cy + rOut);
		RectF innerRect = new RectF(cx - rInn, cy - rInn, cx + rInn, cy + rInn);
		Path p = new Path();

		double radians = Math.toRadians(startAngle);

		p.moveTo((float) (cx + rInn * Math.cos(radians)),
				(float) (cy + rInn * Math.sin(radians)));
		p.lineTo((float) (cx + rOut * Math.cos(radians)),
				(float) (cy + rOut * Math.sin(radians)));
		p.arcTo(outerRect, startAngle, sweepAngle);
		startAngle = startAngle + sweepAngle;
		radians = Math.toRadians(startAngle);

		p.lineTo((float) (cx + rInn * Math.cos(radians)),
				(float) (cy + rInn * Math.sin(radians)));
		p.arcTo(innerRect, startAngle, -sweepAngle);

		if (fillPaint != null) {
			canvas.drawPath(p, fillPaint);
		}
		if (strokePaint != null) {
			canvas.drawPath(p, strokePaint);
		}
	}
}
