/*
 * Measures like a plain LinearLayout and also records the size from its measure specs in fields of
 * the App singleton, choosing the fields by its own view id. For the history id and the two
 * challenge-scale ids, it then reports the size to a registered listener, passing height before
 * width. The setdelegate methods store a listener and call it at once if a size is already
 * recorded, so a listener set after the first measure still gets the dimensions.
 */
package com.braveto.lifestyleindex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.interfaces.IChScaleDimListener;
import com.braveto.lifestyleindex.interfaces.IChallengeDimListener;
import com.braveto.lifestyleindex.interfaces.IHistoryDimListener;

public class LayoutMeasure extends LinearLayout {
	
	private IChallengeDimListener iChallengeDimListener;
	private IChScaleDimListener iChScaleDimListener;
	/**
	 * A second slot of the same listener type, used for the challenge_scale1 layout. It needs its
	 * own method, setdelegate1, because an overload of setdelegate with the same parameter type
	 * cannot exist.
	 */
	private IChScaleDimListener iChScaleDimListener1;
	private IHistoryDimListener iHistoryDimListener;

	public LayoutMeasure(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	public LayoutMeasure(Context context) {
		super(context);
	}

	/**
	 * Each call replaces the previous listener, and passing null clears it. The immediate callback
	 * reads the challenge page size, which this class's onMeasure does not write.
	 */
	public void setdelegate(final IChallengeDimListener iChallengeDimListener){
		this.iChallengeDimListener=iChallengeDimListener;
		if(App.getInstance().page_challenge_h>0 && this.iChallengeDimListener!=null)
		{
			this.iChallengeDimListener.onDim(App.getInstance().page_challenge_h,App.getInstance().page_challenge_w);
		}
	}

	public void setdelegate(final IHistoryDimListener iHistoryDimListener){
		this.iHistoryDimListener=iHistoryDimListener;
		if(App.getInstance().history_h>0 && this.iHistoryDimListener!=null)
		{
			this.iHistoryDimListener.onDim(App.getInstance().history_h,App.getInstance().history_w);
		}
	}
	
	public void setdelegate(final IChScaleDimListener iChScaleDimListener){
		this.iChScaleDimListener=iChScaleDimListener;
		// Scale listeners are called only when the width is above 0; the history listener is
		// called only when the height is above 0.
		if(App.getInstance().c_scale_w>0 && this.iChScaleDimListener!=null)
		{
			this.iChScaleDimListener.onDim(App.getInstance().c_scale_h, App.getInstance().c_scale_w);
		}
	}
	
	public void setdelegate1(final IChScaleDimListener iChScaleDimListener){
		this.iChScaleDimListener1=iChScaleDimListener;
		if(App.getInstance().c_scale_w1>0 && this.iChScaleDimListener1!=null)
		{
			this.iChScaleDimListener1.onDim(App.getInstance().c_scale_h1, App.getInstance().c_scale_w1);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// super.onMeasure has already run, so the layout is still measured without an App
		// instance; only the recording is skipped.
		if (App.getInstance() == null) return;

		// These are the parent's spec sizes, not getMeasuredWidth and getMeasuredHeight, so under
		// AT_MOST they are the space available rather than the content's size.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		if (getId() == R.id.h_layout)
		{
			App.getInstance().history_h= height;
			App.getInstance().history_w= width;
			
			// This runs on every measure pass, so a listener can be called several times with the
			// same size.
			if(App.getInstance().history_h>0 && iHistoryDimListener!=null)
			{
				iHistoryDimListener.onDim(App.getInstance().history_h,App.getInstance().history_w);
			}	
		} else if (getId() == R.id.main_layout_dashboard) {
			// The dashboard and index sizes are only stored; no listener is notified for them.
			App.getInstance().main_h = height;
			App.getInstance().main_w = width;
		} else if (getId() == R.id.index_layout) {
			App.getInstance().index_main_h = height;
			App.getInstance().index_main_w = width;
		}  else if (getId() == R.id.challenge_scale) {
			App.getInstance().c_scale_h= height;
			App.getInstance().c_scale_w=  width;
			if(App.getInstance().c_scale_w>0 && iChScaleDimListener!=null)
				{
					iChScaleDimListener.onDim(App.getInstance().c_scale_h, App.getInstance().c_scale_w);
				}
			}else if (getId() == R.id.challenge_scale1) {
					App.getInstance().c_scale_h1= height;
					App.getInstance().c_scale_w1=  width;
					if(App.getInstance().c_scale_w1>0 && iChScaleDimListener1!=null)
						{
							iChScaleDimListener1.onDim(App.getInstance().c_scale_h1, App.getInstance().c_scale_w1);
						}
					}
		

	}

}
