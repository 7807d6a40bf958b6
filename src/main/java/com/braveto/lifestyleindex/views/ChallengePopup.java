/*
 * Shows a popup with three percentage values from a LifeStyleModel next to an anchor view. The
 * content layout is inflated once in the constructor and reused by every showToolTip call. That
 * call refreshes the texts, sizes the window from the constructor's height and width, and places
 * it over the anchor. dismissTooltip and isTooltipShown act on the same PopupWindow.
 */
package com.braveto.lifestyleindex.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.model.LifeStyleModel;

public class ChallengePopup {

    private Context ctx;
    private int height;
    private int width;
    private PopupWindow tipWindow;
    private View contentView;
    private LayoutInflater inflater;

    private static final int MSG_DISMISS_TOOLTIP = 100;
    private TextView textWellness, textActivity, textMood;

    public ChallengePopup(Context context, int height, int width) {
        this.ctx = context;
        tipWindow = new PopupWindow(context);
        this.height = height;
        this.width = width;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.challenge_popup, null);
        textWellness = (TextView) contentView.findViewById(R.id.text_wellness);
        textActivity = (TextView) contentView.findViewById(R.id.text_activity);
        textMood = (TextView) contentView.findViewById(R.id.text_mood);
    }

    public void showToolTip(View view, LifeStyleModel model) {

        update(textWellness, model.getLfIndex().wellness);
        update(textActivity, model.getLfIndex().activity);
        update(textMood, model.getLfIndex().mood_swing);

        float padding_20dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, ctx.getResources().getDisplayMetrics());
        // Window height is 3.5 times the base height, truncated: a base of 100 gives 350.
        tipWindow.setHeight((int) (height * 3.5f));

        // Leaves 20dp on each side: at density 2.0 and a width of 1080 this gives 1080 - 80 = 1000
        // pixels.
        tipWindow.setWidth(width - (int) (padding_20dp*2));
        tipWindow.setOutsideTouchable(true);
        tipWindow.setTouchable(true);
        tipWindow.setFocusable(true);

        // A non-null background lets the outside-touchable window close on taps outside it.
        tipWindow.setBackgroundDrawable(new BitmapDrawable());
        tipWindow.setContentView(contentView);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view
                .getHeight());

        // Shifting both edges by 20dp moves the anchor's centre 20dp left without changing its
        // width, and the popup moves by the same amount.
        anchorRect.left = anchorRect.left - (int)padding_20dp;
        anchorRect.right = anchorRect.right - (int)padding_20dp;

        // Measuring at exactly the window width with unbounded height makes the measured width
        // equal that width, so positionX centres the whole window.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(tipWindow.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int contentViewHeight = contentView.getMeasuredHeight();
        int contentViewWidth = contentView.getMeasuredWidth();
        // Centre the popup horizontally on the anchor, starting at its vertical middle
        int positionX = anchorRect.centerX() - (contentViewWidth / 2);
        int positionY = anchorRect.bottom - anchorRect.height()/2;

        tipWindow.showAtLocation(view, Gravity.NO_GRAVITY, positionX, positionY);

    }

    public boolean isTooltipShown() {
        return tipWindow != null && tipWindow.isShowing();
    }


    /**
     * Writes the value with a percent sign followed by value / 4 spaces, so 50 becomes "50%" plus
     * 12 spaces. A value below 4, or a negative one, adds no spaces.
     */
    private void update(TextView textView, int value) {
        int spaceCount = value / 4;
        StringBuilder sb = new StringBuilder();
        sb.append(value).append("%");
        for (int i = 0; i < spaceCount; i++)
            sb.append(" ");
        textView.setText(sb.toString());
    }

    public void dismissTooltip() {
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
    }
}
