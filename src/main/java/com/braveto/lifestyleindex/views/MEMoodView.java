/*
 * Shows a mood level by making one of three indicator images visible. The indicators are found in
 * a RelativeLayout passed to setParentLayout, not in the view_me_mood layout this view inflates
 * into itself. That call must come before setEmpty, setLevel or any setMood method.
 */
package com.braveto.lifestyleindex.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braveto.lifestyleindex.R;

public class MEMoodView extends LinearLayout {

    ImageView mood_low;
    ImageView mood_calm;
    ImageView mood_anxious;

    RelativeLayout parent_layout;

    public MEMoodView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_me_mood, this, true);
    }

    public void setParentLayout(RelativeLayout layout){
        parent_layout = layout;

        // Indicator ids map in order: 1 to low, 2 to calm, 3 to anxious.
        mood_low = (ImageView) parent_layout.findViewById(R.id.mood_indicator1);
        mood_calm = (ImageView) parent_layout.findViewById(R.id.mood_indicator2);
        mood_anxious = (ImageView) parent_layout.findViewById(R.id.mood_indicator3);
    }


    public void setEmpty(){
        mood_calm.setVisibility(View.INVISIBLE);
        mood_anxious.setVisibility(View.INVISIBLE);
        mood_low.setVisibility(View.INVISIBLE);
    }

    /**
     * Exactly 0 hides every indicator. 25 or less, negatives included, shows anxious, 26-50 shows
     * low, and anything above 50 shows calm, so 40 gives low and 80 gives calm.
     */
    public void setLevel(int level){

        if(level == 0){
            setEmpty();
        }
        else {
            if(level <= 25){
                setMoodAnxious();
            }
            else if(level >= 26 && level <= 50){
                setMoodLow();
            }
            else {
                setMoodCalm();
            }
        }
    }


    public void setMoodLow(){
        setMood(mood_low);
    }

    public void setMoodCalm(){
        setMood(mood_calm);
    }


    public void setMoodAnxious(){
        setMood(mood_anxious);
    }

    /**
     * Matches the indicator by reference, hides the other two and shows it. Any other view leaves
     * all three unchanged.
     */
    private void setMood(ImageView indicator){
        if(indicator == mood_low){
            mood_calm.setVisibility(View.INVISIBLE);
            mood_anxious.setVisibility(View.INVISIBLE);
            mood_low.setVisibility(View.VISIBLE);
        }
        else if(indicator == mood_calm){
            mood_low.setVisibility(View.INVISIBLE);
            mood_anxious.setVisibility(View.INVISIBLE);
            mood_calm.setVisibility(View.VISIBLE);
        }
        else if(indicator == mood_anxious){
            mood_low.setVisibility(View.INVISIBLE);
            mood_calm.setVisibility(View.INVISIBLE);
            mood_anxious.setVisibility(View.VISIBLE);
        }
    }
}
