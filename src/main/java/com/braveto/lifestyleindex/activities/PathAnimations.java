package com.braveto.lifestyleindex.activities;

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
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;

/**
 * Animates the ring progress view with 60 steps posted 20 ms apart, covering index 0 to 59 over
 * about 1.2 s. Index 59 maps to 59 * 360 / 100 = 212.4 degrees of arc.
 */
public class PathAnimations extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_act);
        LinearLayout root = (LinearLayout) findViewById(R.id.test_layout);
        final SemiCircleProgressBarView lifeview = new SemiCircleProgressBarView(this);
        // Canvas.clipPath with a path is not supported under hardware acceleration on older API
        // levels, so this view draws in software.
        lifeview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        lifeview.setImageResource(R.drawable.lifestyle_progress_translucent);
        JSONHelper.getInt(JSONHelper.json(JSONHelper.json(JSONHelper.json(
                LifeStylePreferences.getInstance().getHistorydata()), "info"), 0), "lifestyleIndexValue");
        for (int i = 0; i < 60; i++) {
            final int finalI = i;
            App.getInstance().ui_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lifeview.setClipping(finalI);
                }
            }, i * 20);
        }
        root.addView(lifeview);
    }

    /**
     * Draws a progress bitmap clipped to a ring sector that starts at 12 o'clock and runs
     * clockwise in proportion to a 0–100 value.
     */
    class SemiCircleProgressBarView extends ImageView {
        RectF outerRect;
        RectF innerRect;
        Paint fill;
        float angle;
        float cx;
        float cy;
        float rInn;
        float rOut;
        private Path mClippingPath;
        private float mPivotX;
        private float mPivotY;
        Rect oval1;
        private RectF oval;
        private int old_w;
        private Bitmap mBitmap;
        private int screen_width;
        private Context mContext;

        public SemiCircleProgressBarView(Context context) {
            super(context);
            mContext = context;
            initializeImage();
        }

        public SemiCircleProgressBarView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            initializeImage();
        }
        /**
         * Re-centres horizontally when the width changes: pivot = (screen_width - w) / 2. For
         * example, a screen of 1080 and w of 600 give a pivot of 240. A result of zero or less
         * keeps the previous pivot.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int w = getWidth();
            int h = getHeight();
            if(w!=old_w){
                old_w = w;
                Logs.v("LifeStyle", "w " + w  + " h " + h);
                int newPivot = ( screen_width- w ) / 2;
                if(newPivot>0)
                    mPivotX = newPivot;
            }
        }

        public void setScreen_width(int screen_width) {
            this.screen_width = screen_width;
        }

        /**
         * getWidth() is still 0 before layout, so the first centring uses the bitmap width.
         * getWindowManager() comes from the enclosing activity.
         */
        private void initializeImage(){
            Display display = getWindowManager().getDefaultDisplay();
            screen_width = display.getWidth();
            fill = new Paint();
            fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            fill.setColor(Color.WHITE);
            fill.setAntiAlias(true);

            mClippingPath = new Path();
            mPivotX = 0;
            mPivotY = 0;
            Bitmap progress = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.lifestyle_progress2);
            int iw = progress.getWidth();
            int ih = progress.getHeight();
            mBitmap = Bitmap.createScaledBitmap(progress,iw,ih,false);
            Logs.v("LifeStyle", "iw " + iw  + " ih " + ih);
            int w = getWidth();
            w = w==0?iw:w;
            int newPivot = (screen_width  - w) / 2;
            if(newPivot>0)
                mPivotX = newPivot;
        }

        /**
         * Converts a percentage into a clockwise sweep, so 25 gives 90 degrees. Values above 100
         * are capped at 100; values below 0 are not clamped.
         */
        public void setClipping(float index){
            angle = index>100?100:index;
            angle =  angle *360 /100;
            mClippingPath.reset();
            float ang= angle;
            // The ring's bounds are the bitmap's size placed at the pivot, and mPivotY is always
            // 0.
            oval = new RectF(mPivotX,
                    mPivotY,
                    mPivotX + mBitmap.getWidth(),
                    mPivotY + mBitmap.getHeight());
            oval1 = new Rect((int)oval.left,(int)oval.top,
                    (int)oval.right,(int)oval.bottom);
            cx = oval.centerX();
            cy = oval.centerY();
            rOut = oval.width() / 2;
            // The inner radius is 68% of the outer one; for example, an rOut of 200 gives an rInn
            // of 136.
            rInn = rOut - 0.32f * rOut;
            outerRect = new RectF(cx - rOut, cy - rOut, cx + rOut, cy + rOut);
            // This arc contracts itself to create the secondary arc
            innerRect = new RectF(cx - rInn, cy - rInn, cx + rInn, cy + rInn);
            // Android angles run clockwise from 3 o'clock, so -90 degrees is the top.
            float angleStart = -90f;
            double angleStartInRadians = Math.toRadians(angleStart);
            // The path goes inner to outer at the start, along the outer arc, back in to the inner
            // radius, then backwards along the inner arc, closing an annular sector.
            mClippingPath.moveTo((float)(cx + rInn * Math.cos(angleStartInRadians)),
                    (float)(cy + rInn * Math.sin(angleStartInRadians)));
            mClippingPath.lineTo((float)(cx + rOut * Math.cos(angleStartInRadians)),
                    (float)(cy + rOut * Math.sin(angleStartInRadians)));
            mClippingPath.arcTo(outerRect, -90f, ang);
            float angleEnd = -90f+ang;
            double angleEndInRadians = Math.toRadians(angleEnd);
            mClippingPath.lineTo((float)(cx + rInn * Math.cos(angleEndInRadians)),
                    (float)(cy + rInn * Math.sin(angleEndInRadians)));
            mClippingPath.arcTo(innerRect, angleEnd, -ang);


            invalidate();

        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);


            // Until setClipping runs, only the ImageView's own drawable is drawn, with no clip.
            if(outerRect == null)
            {
                return;

            }
            // The clip must be set before the bitmap is drawn. outerRect.top equals mPivotY only
            // when the bitmap is square.
            canvas.clipPath(mClippingPath);

            canvas.drawBitmap(mBitmap,
                    mPivotX,
                    outerRect.top,
                    null);
        }
        /**
         * Builds the same ring-sector path for any start angle and draws it with the fill paint,
         * then the stroke paint. A null paint skips that pass.
         */
        public void drawArcSegment(Canvas canvas, float cx, float cy, float rInn, float rOut, float angleStart, float ang, Paint fillPaint, Paint strokePaint) {
            RectF outerRect = new RectF(cx - rOut, cy - rOut, cx + rOut, cy + rOut);
            // This arc contracts itself to create the secondary arc
            RectF innerRect = new RectF(cx - rInn, cy - rInn, cx + rInn, cy + rInn);


            Path path = new Path();

            double angleStartInRadians = Math.toRadians(angleStart);
            path.moveTo((float)(cx + rInn * Math.cos(angleStartInRadians)),
                    (float)(cy + rInn * Math.sin(angleStartInRadians)));


            path.lineTo((float)(cx + rOut * Math.cos(angleStartInRadians)),
                    (float)(cy + rOut * Math.sin(angleStartInRadians)));


            path.arcTo(outerRect, angleStart, ang);


            float angleEnd = angleStart+ang;

            double angleEndInRadians = Math.toRadians(angleEnd);

            path.lineTo((float)(cx + rInn * Math.cos(angleEndInRadians)),
                    (float)(cy + rInn * Math.sin(angleEndInRadians)));


            path.arcTo(innerRect, angleEnd, -ang);

            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }

            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }
    class TestView extends ImageView {

        public TestView(Context context) {
            super(context);

        }

        public TestView(Context context, AttributeSet attr) {
            super(context, attr);

        }


    }

    /**
     * Draws a white arc of three quarters of a circle with a 30 px stroke, starting at the top of
     * a fixed 400 x 400 square.
     */
    class MyView extends View {

        private Path mPath = new Path();
        private Paint mPaint = new Paint();
        private RectF mOval;

        public MyView(Context context) {
            super(context);
            mPaint.setColor(Color.RED);
            mOval = new RectF();
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Paint fill = new Paint();
            fill.setColor(Color.WHITE);
            fill.setAntiAlias(true);
            fill.setStyle(Paint.Style.STROKE);
            fill.setStrokeWidth(30);
            Paint paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);

            RectF rect = new RectF(0, 0, 400, 400);

            Path path = new Path();
            path.addArc(rect, -90, 270);
            canvas.drawPath(path, fill);



        }
    }
}
