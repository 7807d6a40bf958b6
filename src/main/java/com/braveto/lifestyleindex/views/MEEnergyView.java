/*
 * Shows an energy value as a battery image plus one of five indicator images. The battery image
 * lives in this view's own inflated layout, while the five indicators are looked up in a separate
 * RelativeLayout handed to setParentLayout. That call must run before setEmpty or any level
 * method, since those use the indicator fields. setEnergyLevel maps a number to one of five
 * levels. Each level sets its battery drawable and calls setEnergy, which leaves only that level's
 * indicator visible.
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

public class MEEnergyView extends LinearLayout {

    ImageView battery_view;
    ImageView energy_indicator1;
    ImageView energy_indicator2;
    ImageView energy_indicator3;
    ImageView energy_indicator4;
    ImageView energy_indicator5;
    RelativeLayout parent_layout;

    /**
     * Battery drawables by level: indices 0 to 4 serve levels 1 to 5, and index 5 is used only by
     * setEmpty.
     */
    int[] ENERGY_LEVELS = {
            R.drawable.ic_battery_1,
            R.drawable.ic_battery_2,
            R.drawable.ic_battery_3,
            R.drawable.ic_battery_4,
            R.drawable.ic_battery,
            R.drawable.ic_battery_
    };


    public MEEnergyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout directly to this LinearLayout, so the returned root is this view and
        // battery_view is found inside it.
        View view = inflater.inflate(R.layout.view_me_energy, this, true);
        battery_view = (ImageView) view.findViewById(R.id.battery_view);
    }

    /**
     * Indicator ids are resolved in the given layout rather than in this view, so they may sit
     * anywhere in that layout.
     */
    public void setParentLayout(RelativeLayout layout){
        parent_layout = layout;
        energy_indicator1 = (ImageView) parent_layout.findViewById(R.id.energy_indicator1);
        energy_indicator2 = (ImageView) parent_layout.findViewById(R.id.energy_indicator2);
        energy_indicator3 = (ImageView) parent_layout.findViewById(R.id.energy_indicator3);
        energy_indicator4 = (ImageView) parent_layout.findViewById(R.id.energy_indicator4);
        energy_indicator5 = (ImageView) parent_layout.findViewById(R.id.energy_indicator5);
    }


    /**
     * Hides all five indicators and shows the last battery drawable.
     */
    public void setEmpty(){
        energy_indicator5.setVisibility(View.INVISIBLE);
        energy_indicator4.setVisibility(View.INVISIBLE);
        energy_indicator3.setVisibility(View.INVISIBLE);
        energy_indicator2.setVisibility(View.INVISIBLE);
        energy_indicator1.setVisibility(View.INVISIBLE);
        battery_view.setImageResource(ENERGY_LEVELS[5]);
    }

    /**
     * Only exactly 0 counts as empty. Above 60 is level 5, 46-60 is level 4, 31-45 is level 3 and
     * 16-30 is level 2. Anything else, negatives included, is level 1. For example, 50 gives level
     * 4 and battery drawable index 3.
     */
    public void setEnergyLevel(int energy){

        if(energy == 0){
           setEmpty();
        }
        else {
            if(energy > 60){
                setEnergyLevel5();
            }
            else if(energy > 45 && energy <= 60){
                setEnergyLevel4();
            }
            else if(energy > 30 && energy <= 45){
                setEnergyLevel3();
            }
            else if(energy > 15 && energy <= 30){
                setEnergyLevel2();
            }
            else {
                setEnergyLevel1();
            }
        }
    }


    /**
     * Each level method can also be called directly to bypass the thresholds, but it still needs
     * setParentLayout first.
     */
    public void setEnergyLevel5(){
        battery_view.setImageResource(ENERGY_LEVELS[4]);
        setEnergy(energy_indicator5);
    }

    public void setEnergyLevel4(){
        battery_view.setImageResource(ENERGY_LEVELS[3]);
        setEnergy(energy_indicator4);
    }

    public void setEnergyLevel3(){

        battery_view.setImageResource(ENERGY_LEVELS[2]);
        setEnergy(energy_indicator3);
    }

    public void setEnergyLevel2(){
        battery_view.setImageResource(ENERGY_LEVELS[1]);
        setEnergy(energy_indicator2);
    }

    public void setEnergyLevel1(){
        battery_view.setImageResource(ENERGY_LEVELS[0]);
        setEnergy(energy_indicator1);
    }

    /**
     * Compares by reference against the five indicator fields, hides the other four and makes the
     * matching one visible. A view matching none of them changes nothing.
     */
    private void setEnergy(ImageView indicator){
        if(indicator == energy_indicator1){
            energy_indicator2.setVisibility(View.INVISIBLE);
            energy_indicator3.setVisibility(View.INVISIBLE);
            energy_indicator4.setVisibility(View.INVISIBLE);
            energy_indicator5.setVisibility(View.INVISIBLE);

            energy_indicator1.setVisibility(View.VISIBLE);
        }
        else if(indicator == energy_indicator2){
            energy_indicator1.setVisibility(View.INVISIBLE);
            energy_indicator3.setVisibility(View.INVISIBLE);
            energy_indicator4.setVisibility(View.INVISIBLE);
            energy_indicator5.setVisibility(View.INVISIBLE);

            energy_indicator2.setVisibility(View.VISIBLE);
        }
        else if(indicator == energy_indicator3){
            energy_indicator1.setVisibility(View.INVISIBLE);
            energy_indicator2.setVisibility(View.INVISIBLE);
            energy_indicator4.setVisibility(View.INVISIBLE);
            energy_indicator5.setVisibility(View.INVISIBLE);

            energy_indicator3.setVisibility(View.VISIBLE);
        }
        else if(indicator == energy_indicator4){
            energy_indicator1.setVisibility(View.INVISIBLE);
            energy_indicator2.setVisibility(View.INVISIBLE);
            energy_indicator3.setVisibility(View.INVISIBLE);
            energy_indicator5.setVisibility(View.INVISIBLE);

            energy_indicator4.setVisibility(View.VISIBLE);
        }
        else if(indicator == energy_indicator5){
            energy_indicator1.setVisibility(View.INVISIBLE);
            energy_indicator2.setVisibility(View.INVISIBLE);
            energy_indicator3.setVisibility(View.INVISIBLE);
            energy_indicator4.setVisibility(View.INVISIBLE);

            energy_indicator5.setVisibility(View.VISIBLE);
        }
    }
}
