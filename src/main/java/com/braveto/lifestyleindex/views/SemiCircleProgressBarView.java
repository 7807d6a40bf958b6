/*
 * Draws a ring-shaped progress arc by clipping a bitmap to a ring sector that starts at the top
 * and sweeps clockwise. initializeImage decodes the drawable and scales it to the last laid-out
 * size, setClipping turns a percentage into the sector path, and onDraw paints the bitmap through
 * that path on top of what ImageView itself draws. When the width changes, onLayout rebuilds the
 * bitmap and reapplies the stored angle, so setClipping works before or after layout. clear swaps
 * in a fallback image and stops the arc from drawing.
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

public class SemiCircleProgressBarView extends ImageView {
	/**
	 * Sweep in degrees, the percent times 3.6; onLayout turns it back into a percent to rebuild
	 * the path.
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
	/**
	 * Origin of the clip oval and of the drawn bitmap; initializeImage sets both to 0 and nothing
	 * in this class changes them.
	 */
	private float mPivotX;
	private float mPivotY;
	/**
	 * Width from the last onLayout; it stays 0 until then, which makes initializeImage keep the
	 * drawable's own size.
	 */
	private int old_w;
	/**
	 * -1 means no fallback image, and clear then does nothing.
	 */
	int default_resource=-1;

	private RectF oval;
	Rect oval1;
	private Context mContext;

	
	public SemiCircleProgressBarView(Context context) {
		super(context);
		// mContext must be set before initializeImage, because the bitmap is decoded through it. At
		// this point old_w and v_h are 0, so the bitmap keeps the drawable's own size.
		this.mContext = context;
		initializeImage();
	}
	
	public SemiCircleProgressBarView(Context context,int default_resource) {
		super(context);
		this.default_resource=default_resource;
		this.mContext = context;
		initializeImage();
	}

	public SemiCircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initializeImage();
	}
	
	public void setDefault_resource(int default_resource) {
		this.default_resource = default_resource;
	}
	
	public void clear()
	{
		if(default_resource!=-1)
		{
			setImageResource(default_resource);
			// onDraw checks for a null outerRect, so the arc stops drawing until setClipping runs
			// again, while ImageView's own onDraw shows the fallback image.
			outerRect=null;
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int w = getWidth();
		int h = getHeight();
		// The bitmap is rebuilt only when the width changes, and is then scaled to the view's
		// width and height. This also installs a new empty clipping path, so an arc that was
		// already set is built again for the new size.
		if (w != old_w) {
			old_w = w;
			v_h = h;
			Logs.v("LifeStyle", "w " + w + " h " + h);

			initializeImage();
			// Recovers the percent from the stored angle (180 degrees gives 50), because the new
			// empty path must be rebuilt against the rescaled bitmap.
			if (outerRect != null) setClipping(angle * 100 / 360);
		}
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
		mBitmap = Bitmap.createScaledBitmap(bitmap,
				old_w != 0 ? old_w : iw,
				v_h != 0 ? v_h : ih, false);

		getWidth();
	}

	public void setClipping(float percent) {
		// Only values above 100 are capped, so 150 gives a full 360-degree ring; smaller values
		// pass through unchanged.
		if(percent > 100)percent=100;
		angle =percent* 360 / 100;
		mClippingPath.reset();
		float angle=this.angle;
		oval = new RectF(mPivotX, mPivotY, mPivotX
				+ mBitmap.getWidth(), mPivotY + mBitmap.getHeight());
		 oval1 = new Rect((int) oval.left, (int) oval.top, (int) oval.right, (int) oval.bottom);

		 cx = oval.centerX();
		 cy = oval.centerY();
		 // The oval is the whole bitmap, so the ring is centred on the bitmap and its outer radius
		 // is half the bitmap's width.
		 rOut = oval.width() / 2;
		 // The inner radius is 65% of the outer radius: for a 200 px wide bitmap, rOut is 100 and
		 // rInn is 65.
		 rInn = rOut - (rOut * 0.35f);
		outerRect = new RectF(cx - rOut, cy - rOut, cx + rOut, cy + rOut);
		innerRect = new RectF(cx - rInn, cy - rInn, cx + rInn, cy + rInn);
		 // -90 degrees points straight up because Android's y axis points down, and positive
		 // sweeps run clockwise.
		 float startAngle= -90f;
		 double radians = Math.toRadians(startAngle);
		// For a 200x200 bitmap at 50%: start at (100,35), line out to (100,0), outer arc clockwise
		// to (100,200), line in to (100,165), then inner arc back to the start, which the clip
		// fills as the right half of the ring.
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
		// Only the plain ImageView content is drawn until setClipping has set outerRect.
		if(outerRect !=null) {
			canvas.clipPath(mClippingPath);
			// The bitmap sits at the pivot the clipping path was built from.
			canvas.drawBitmap(mBitmap, mPivotX, mPivotY, null);
		}
	}

	/**
	 * Builds the same ring-sector path as setClipping from its arguments and draws it on the given
	 * canvas, filling first and then stroking, and skips either paint when it is null. It reads no
	 * fields, and its local rectangles shadow the fields of the same name.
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
