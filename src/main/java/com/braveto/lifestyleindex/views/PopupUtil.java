/*
 * Builds and shows the app's popup windows: info popups for the lifestyle index parts (wellness,
 * activity, mood swings), a notification list, a challenge popup, and a share card that is
 * rendered to an image and handed to the system share sheet. Most show methods inflate a layout,
 * size the window from App screen dimensions less dp padding, fill TextViews through update(), and
 * place the window with showAsDropDown. Sharing runs in order: share(...) shows the card, an 80 ms
 * post draws the progress arc and scale marker, and a 150 ms post runs getBitmapFromView, then
 * getImageUri, then an ACTION_SEND chooser. The notification popup loads rows from DBHelper on a
 * background AsyncTask and fills its adapter on the main thread. Every method is static, and no
 * state is kept between calls.
 */
package com.braveto.lifestyleindex.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.adapter.NotificationAdapter;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.model.LifeStyleNotificationModel;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.utils.ShareHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupUtil {

    /**
     * Builds a focusable window with a fixed size of 1000 by 700 px that holds the challenge
     * layout, and returns it without showing it, so the caller must display it.
     */
    public static PopupWindow showChallengePopup(final Activity activity, View mypointerView) {
        PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(1000);
        popupWindow.setHeight(700);
        View general = activity.getLayoutInflater().inflate(R.layout.challenge_popup, null);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(general);

        return popupWindow;
    }


    /**
     * Shows the share card and then opens the share sheet for a snapshot of it. The window width
     * is index_main_w and its height is index_main_h divided by 1.8, so 1800 px gives 1000 px. The
     * same width and height later size the bitmap, so the snapshot matches the window. The window
     * is returned while still showing.
     */
    public static PopupWindow share(final Activity activity, final Handler handler, final int level_wellness, final int level_activity, final int level_mood_swing, final int index_value, final View mypointerView) {
        final PopupWindow popupWindow = new PopupWindow(activity);
        final int width = App.getInstance().index_main_w;
        final int height = (int) ((double) App.getInstance().index_main_h / 1.8);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        final View v = activity.getLayoutInflater().inflate(R.layout.act_share, null);

        final SemiCircleProgressBarView semiCircleProgressBarView = new SemiCircleProgressBarView(activity);
        semiCircleProgressBarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        semiCircleProgressBarView.setImageResource(R.drawable.lifestyle_progress_translucent1);

        LinearLayout progress_level = (LinearLayout) v.findViewById(R.id.progress_circle_l);

        progress_level.addView(semiCircleProgressBarView);


        TextView wellness_text = (TextView) v.findViewById(R.id.level_wellness);
        TextView activity_text = (TextView) v.findViewById(R.id.level_activity);
        TextView mood_text = (TextView) v.findViewById(R.id.level_mood_swing);
        TextView index_text = (TextView) v.findViewById(R.id.index_value);
        final ImageView scaleimage = (ImageView) v.findViewById(R.id.scale);

        final RelativeLayout scalelayout = (RelativeLayout) v.findViewById(R.id.scale_layout2);


        // Each level text gets its "%" suffix and trailing spaces from update(); the index value
        // is written as a plain number.
        update(wellness_text, level_wellness);
        update(activity_text, level_activity);
        update(mood_text, level_mood_swing);
        index_text.setText(String.valueOf(index_value));

        // An index of 0 skips the delayed setup, which leaves the arc unclipped and adds no
        // marker; setupscale would also return early for 0.
        if (index_value > 0) {

            // Delaying lets the popup finish layout first. Run earlier, scaleimage.getWidth()
            // would still be 0, and setupscale would return without adding a marker. At 80 ms this
            // runs before the 150 ms capture below, so the marker is part of the shared image.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    semiCircleProgressBarView.setClipping(index_value);
                    setupscale(activity, index_value, scaleimage.getWidth(), scalelayout);

                }
            }, 80);

        }


        popupWindow.setFocusable(true);
        popupWindow.setContentView(v);
        // Placed at the top and pushed down by the status bar height, so the card starts just
        // below the status bar.
        popupWindow.showAtLocation(mypointerView, Gravity.TOP, 0, PopupUtil.getStatusBarHeight(activity));
        // The capture runs at 150 ms, after the 80 ms setup above. If this delay were shorter than
        // that one, the snapshot would lack the arc clipping and the marker.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                share(activity, v, width, height);
            }
        }, 150);
        return popupWindow;
    }


    /**
     * Adds a text marker to scalelayout whose width reaches the level's position on the scale.
     * scaleWidth is the scale image width in px.
     */
    private static void setupscale(Activity activity, int level, float scaleWidth, RelativeLayout scalelayout) {

        // Level 0 draws nothing. A width of 0 means the scale image has no size yet, and a marker
        // sized from it would be built from a zero block width.
        if (level == 0 || scaleWidth == 0) {

            return;

        }

        // the scale is drawn as 10 blocks; partial offset is only added below 100
        float blockwidth = scaleWidth / 10f;

        // With a 1000 px scale, blockwidth is 100 and unit is 1000 / 11.5 / 14.5, about 6.0 px.
        float unit = scaleWidth / 11.5f / 14.5f;

        int left = 0;


        int blocks = 0;
        int dp = 20;

        // Levels that reach these upper branches get whole blocks only (7, 8 or 9), and left stays
        // 0, so 110 or more gives 9 × 100 = 900 px on a 1000 px scale.
        if (level >= 110) {

            blocks = 9;


        } else if (AppUtil.islowerbound(level, 105f, 110f)) {

            blocks = 8;

        } else if (AppUtil.islowerbound(level, 100f, 105f)) {


            blocks = 7;


        } else {

            // In this branch the remainder of level modulo 14.285 adds a partial offset: level 60
            // leaves about 2.86, and times a unit of 6.0 that gives left 17.
            left = (int) (unit * (level % 14.285f));

            // The first range check that matches picks blocks; if none matches, blocks stays 0. If
            // the 57–71 check is the one that matches 60, blocks is 4 and the width below is 4 ×
            // 100 + 17 = 417 px.
            if (AppUtil.islowerbound(level, 85f, 100f)) {


                blocks = 6;


            } else if (AppUtil.islowerbound(level, 71f, 85f)) {


                blocks = 5;

            } else if (AppUtil.islowerbound(level, 57f, 71f)) {


                blocks = 4;


            } else if (AppUtil.islowerbound(level, 42f, 57f)) {

                blocks = 3;


            } else if (AppUtil.islowerbound(level, 28f, 42f)) {


                blocks = 2;

            } else if (AppUtil.islowerbound(level, 14f, 28f)) {


                blocks = 1;

            } else if (AppUtil.islowerbound(level, 0f, 14f)) {


                blocks = 0;

            }
        }
        // The marker's width runs from its left margin to the level's point, and its text is
        // right-aligned, so the number sits at the end of the bar.
        int index_width = (int) (blocks * blockwidth + left);


        int index_left = AppUtil.dptopxl(dp);
        int index_h = AppUtil.dptopxl(18);
        // The top margin is 2.6 times the 20 dp left margin after that margin is converted to
        // pixels.
        int index_top = (int) (index_left * 2.6f);
        int index_bottom = 0;
        TextView index = new TextView(activity);

        index.setGravity(Gravity.CENTER | Gravity.RIGHT);
        index.setBackgroundResource(R.drawable.round_button);

        RelativeLayout.LayoutParams viewparam = new
                RelativeLayout.LayoutParams(index_width, index_h);
        viewparam.leftMargin = index_left;
        viewparam.topMargin = index_top;
        viewparam.bottomMargin = index_bottom;
        index.setLayoutParams(viewparam);

        int top = 0;
        int right = 10;
        int bottom = 0;
        // Only right padding is set, which keeps the right-aligned number 10 px in from the bar's
        // end.
        index.setPadding(0, top, right, bottom);


        index.setTextColor(AppUtil.getColor(R.color.life_style_color_green));


        FontHelper.apply(index);
        index.setText(String.valueOf(level));
        // Each call adds one new TextView. The layout is inflated fresh for each share(), so each
        // popup gets one marker.
        scalelayout.addView(index);
        scalelayout.invalidate();


    }

    /**
     * Renders v at width × height, stores it in the media store, and sends it through a chooser
     * built by ShareHelper with request code 111, which reaches the activity's onActivityResult. A
     * null URI, or no activity that can take the intent, leads to the same error toast and no
     * share.
     */
    public static void share(final Activity activity, final View v, final int width, final int height) {

        Uri imageUri = PopupUtil.getImageUri(activity, PopupUtil.getBitmapFromView(v, width, height));
        if (imageUri == null) {
            App.getInstance().toast(R.string.life_style_share_error);
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        try {
            activity.startActivityForResult(ShareHelper.generateCustomChooserIntent(shareIntent), 111);
            return;
        } catch (ActivityNotFoundException activitynotfoundexception) {
            App.getInstance().toast(R.string.life_style_share_error);
        }
    }

    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Each call inserts a new image into the device's shared media store, so repeated shares
        // leave one entry per share. A failed insert gives no path and null.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * layout() forces the view to exactly width × height at the origin, replacing any bounds it
     * had, so the drawing fills the bitmap. ARGB_8888 takes 4 bytes per pixel: 1080 × 1000 is
     * about 4.3 MB per capture. The transparent fill leaves any area the view does not paint with
     * no color.
     */
    public static Bitmap getBitmapFromView(View v, int width, int height) {
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.layout(0, 0, width, height);


        Canvas canvas = new Canvas(returnedBitmap);


        canvas.drawColor(Color.TRANSPARENT);

        int top = 0;
        int left = 0;

        canvas.save();
        canvas.translate(left, top);
        v.draw(canvas);

        canvas.restore();

        return returnedBitmap;
    }

    /**
     * Writes the level, then "%", then one trailing space per whole 4 units: 37 gives "37%"
     * followed by 9 spaces, and 3 gives just "3%". Negative levels give a count below 1, so no
     * spaces are added.
     */
    private static void update(TextView text, int level) {
        int margin_count = level / 4;
        StringBuilder builder = new StringBuilder();
        builder.append(level).
                append("%");

        for (int i = 0; i < margin_count; i++) {
            builder.append(" ");
        }
        text.setText(builder.toString());
    }

    /**
     * Reads the platform dimension status_bar_height in pixels. getIdentifier returns 0 when that
     * name is not found, and 40 px is used instead.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = 40;
        }
        return result;
    }

    /**
     * The width is main_w less 20 dp on each side: 1080 px at density 3 gives a padding of 60 and
     * a width of 960. The height is main_h / 3.5. getLfIndex() is read three times and must return
     * a non-null index.
     */
    public static void showInfoPopup(final Activity activity, View mypointerView, LifeStyleModel lifeStyle) {
        PopupWindow popupWindow = new PopupWindow(activity);
        int width = App.getInstance().main_w;
        int height = (int) ((double) App.getInstance().main_h / 3.5);
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        int popwidth = width - (int) (padding * 2.0f);
        popupWindow.setWidth(popwidth);
        popupWindow.setHeight(height);
        View general = activity.getLayoutInflater().inflate(R.layout.info_popup, null);

        TextView text_wellness = (TextView) general.findViewById(R.id.text_wellness);
        TextView text_activity = (TextView) general.findViewById(R.id.text_activity);
        TextView text_mood = (TextView) general.findViewById(R.id.text_mood);

        update(text_wellness, lifeStyle.getLfIndex().wellness);
        update(text_activity, lifeStyle.getLfIndex().activity);
        update(text_mood, lifeStyle.getLfIndex().mood_swing);


        // These flags let the window take touches and focus, and they allow touches outside it.
        // The empty BitmapDrawable gives the window a background.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(general);
        int margin = (int) padding;
        // Drops below the anchor, shifted right and up by one padding.
        popupWindow.showAsDropDown(mypointerView, margin, -margin);
    }

    public static void showPopupActivity(final Activity activity, View mypointerView, int steps_v, int steps, int steps_opt_value) {
        PopupWindow popupWindow = new PopupWindow(activity);
        int width = App.getInstance().main_w;
        int height = (int) ((double) App.getInstance().main_h / 3.8);
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        // The cast applies before "* 2", so four paddings are removed: (int)(60 × 2) × 2 = 240,
        // and 1080 px gives 840 px, which is narrower than the info popup.
        int popwidth = width - (int) (padding * 2.0f) * 2;
        popupWindow.setWidth(popwidth);
        popupWindow.setHeight(height);
        View general = activity.getLayoutInflater().inflate(R.layout.info_popup_activity, null);


        TextView setps_text = (TextView) general.findViewById(R.id.setps_text);
        TextView text_steps = (TextView) general.findViewById(R.id.text_steps);
        TextView note = (TextView) general.findViewById(R.id.note);


        // The label is the steps string, then "(≥", the optimal value and ")" with a superscript
        // asterisk, all parsed as HTML. The note line repeats the asterisk to explain it.
        setps_text.setText(Html.fromHtml(AppUtil.concat(App.getInstance().getString(R.string.history_details_label_steps), "(\u2265",
                String.valueOf(steps_opt_value), ")<sup>*</sup>")));
        note.setText(Html.fromHtml(AppUtil.concat("<sup>*</sup> ", App.getInstance().getString(R.string.life_style_text_your_optimal_value))));

        update(text_steps, steps);


        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(general);
        int margin = (int) padding;
        // The vertical offset moves the window up by half a padding, where showInfoPopup moves it
        // up by a full padding.
        popupWindow.showAsDropDown(mypointerView, margin, -margin / 2);
    }


    public static void showPopupMoodSwingsNew(final Activity activity, View mypointerView, int exercise, int moodvalue, int energyvalue, int moodvaluesel, int energyvaluesel) {
        PopupWindow popupWindow = new PopupWindow(activity);
        int width = App.getInstance().main_w;
        // This popup is half of main_h tall, the tallest of the info popups.
        int height = (int) ((double) App.getInstance().main_h / 2);
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        int popwidth = width - (int) (padding * 2.0f) * 2;
        popupWindow.setWidth(popwidth);
        popupWindow.setHeight(height);
        View general = activity.getLayoutInflater().inflate(R.layout.info_popup_me_swins, null);



        final List<Integer> energyAr = new ArrayList<>();
        final List<Integer> moodAr = new ArrayList<>();
        final List<Integer> energyArOpt = new ArrayList<>();
        final List<Integer> moodArOpt = new ArrayList<>();
        final List<Integer> energyArReal = new ArrayList<>();
        final List<Integer> moodArReal = new ArrayList<>();
        final Map<List<Integer>, Integer> report_values = new HashMap<>();

        final Map<Integer, String> moodMap = new HashMap<>();
        RelativeLayout energy_report = (RelativeLayout) general.findViewById(R.id.layout_energy_report);
        RelativeLayout mood_report = (RelativeLayout) general.findViewById(R.id.layout_mood_report);

        final MEMoodView meMoodView = (MEMoodView) general.findViewById(R.id.me_report_moodview);
        meMoodView.setParentLayout(mood_report);

        final MEEnergyView meEnergyView = (MEEnergyView) general.findViewById(R.id.me_report_energyview);
        meEnergyView.setParentLayout(energy_report);

        energyArOpt.clear();
        energyArReal.clear();

        moodArOpt.clear();
        moodArReal.clear();

        energyAr.clear();
        moodAr.clear();


        meMoodView.setVisibility(View.VISIBLE);
        meEnergyView.setVisibility(View.VISIBLE);


        // A -1 in either value marks missing data. Both views then show their empty state, so a
        // single valid value is not drawn on its own.
        if (moodvalue == -1 || energyvalue == -1) {

            meEnergyView.setEmpty();
            meMoodView.setEmpty();

        } else {

            meEnergyView.setEnergyLevel(energyvalue);
            meMoodView.setLevel(moodvalue);
        }


        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(general);
        int margin = (int) padding;
        popupWindow.showAsDropDown(mypointerView, margin, -margin / 2);
    }

    public static void showPopupMoodSwings(final Activity activity, View mypointerView, int exercise, int mood_swings, int energy, int mood_swings_level, int energy_level) {
        PopupWindow popupWindow = new PopupWindow(activity);
        int width = App.getInstance().main_w;
        // At a quarter of main_h, this is the shortest info popup.
        int height = (int) ((double) App.getInstance().main_h / 4);
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        int popwidth = width - (int) (padding * 2.0f) * 2;
        popupWindow.setWidth(popwidth);
        popupWindow.setHeight(height);
        View general = activity.getLayoutInflater().inflate(R.layout.info_popup_mood_swings, null);


        TextView tag_text = (TextView) general.findViewById(R.id.mood_text);
        TextView text_mood = (TextView) general.findViewById(R.id.text_mood);

        TextView energy_text = (TextView) general.findViewById(R.id.energy_text);
        TextView text_energy = (TextView) general.findViewById(R.id.text_energy);

        TextView note = (TextView) general.findViewById(R.id.note);
        // The labels show the optimal mood and energy names, which AppUtil looks up from the level
        // arguments. text_mood and text_energy show the measured values.
        tag_text.setText(Html.fromHtml(AppUtil.concat(App.string(R.string.tag_mood_swings), "(", AppUtil.getMoodByLevel(mood_swings_level), ")<sup>*</sup>")));
        energy_text.setText(Html.fromHtml(AppUtil.concat(App.string(R.string.history_details_label_energy), "(", AppUtil.getEnergyByLevel(energy_level), ")<sup>*</sup>")));
        note.setText(Html.fromHtml(AppUtil.concat("<sup>*</sup> ", App.string(R.string.life_style_text_your_optimal_value))));


        update(text_mood, mood_swings);
        update(text_energy, energy);


        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(general);
        int margin = (int) padding;
        popupWindow.showAsDropDown(mypointerView, margin, -margin / 2);
    }

    public static void showPopupWellness(final Activity activity, View mypointerView, int exercise, int sys, int dia, int beats, int breath, int sleep, int sys_level, int dia_level, int beats_level, int breath_level, int sleep_level) {
        PopupWindow popupWindow = new PopupWindow(activity);
        int width = App.getInstance().main_w;
        // The height is main_h / 2.5. Each of the five rows pairs a label that shows its optimal
        // level, with an asterisk, and a measured value written through update().
        int height = (int) ((double) App.getInstance().main_h / 2.5);
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        int popwidth = width - (int) (padding * 2.0f) * 2;
        popupWindow.setWidth(popwidth);
        popupWindow.setHeight(height);
        View general = activity.getLayoutInflater().inflate(R.layout.info_popup_wellness, null);


        TextView sys_text = (TextView) general.findViewById(R.id.sys_text);
        TextView text_sys = (TextView) general.findViewById(R.id.text_sys);

        TextView dia_text = (TextView) general.findViewById(R.id.dia_text);
        TextView text_dia = (TextView) general.findViewById(R.id.text_dia);

        TextView beats_text = (TextView) general.findViewById(R.id.beats_text);
        TextView text_beats = (TextView) general.findViewById(R.id.text_beats);

        TextView breath_text = (TextView) general.findViewById(R.id.breath_text);
        TextView text_breath = (TextView) general.findViewById(R.id.text_breath);

        TextView sleep_text = (TextView) general.findViewById(R.id.sleep_text);
        TextView text_sleep = (TextView) general.findViewById(R.id.text_sleep);

        TextView note = (TextView) general.findViewById(R.id.note);

        sys_text.setText(Html.fromHtml(AppUtil.concat(App.string(R.string.life_style_text_sys), "(", String.valueOf(sys_level), ")<sup>*</sup>")));

        dia_text.setText(Html.fromHtml(AppUtil.concat(App.string(R.string.life_style_text_dia), "(", String.valueOf(dia_level), ")<sup>*</sup>")));

        beats_text.setText(Html.fromHtml(AppUtil.concat(App.string(R.string.life_style_text_beats), "(", String.valueOf(beats_level), ")<sup>*</sup>")));

        breath_text.setText(Html.fromHtml(AppUtil.concat(App.string(R.string.life_style_text_breaths), "(", String.valueOf(breath_level), ")<sup>*</sup>")));

        // The optimal part of the sleep label is the sleep_good string, not a number, so
        // sleep_level does not appear in the text.
        sleep_text.setText(Html.fromHtml(AppUtil.concat(App.string(R.string.life_style_text_sleep), "(", App.getInstance().getString(R.string.sleep_good), ")<sup>*</sup>")));

        note.setText(Html.fromHtml(AppUtil.concat("<sup>*</sup> ", App.string(R.string.life_style_text_your_optimal_value))));
        update(text_sys, sys);
        update(text_dia, dia);
        update(text_beats, beats);
        update(text_breath, breath);
        update(text_sleep, sleep);


        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(general);
        int margin = (int) padding;
        popupWindow.showAsDropDown(mypointerView, margin, -margin / 2);
    }


    public static void showNotificationPopup(final Activity activity, View mypointerView) {

        // The base is index_main_w. The window is that width divided by 1.3 (1300 px gives 1000),
        // the content's minimum width is half of it, and both use index_main_h / 1.5 as height.
        int width = App.getInstance().index_main_w;
        int height = (int) ((double) App.getInstance().index_main_h / 1.5);
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4,
                activity.getResources().getDisplayMetrics());
        View general = activity.getLayoutInflater().inflate(R.layout.notification_popup, null);
        general.setMinimumWidth(width / 2);
        general.setMinimumHeight(height);
        ListView listview = (ListView) general.findViewById(R.id.listview);
        final NotificationAdapter adapter = new NotificationAdapter(activity);
        listview.setAdapter(adapter);
        adapter.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold its Integer row position; a view without such a
                // tag fails the cast. This listener changes only the adapter and does not call
                // DBHelper.
                int position = (Integer) v.getTag();
                adapter.remove(position);
                adapter.notifyDataSetChanged();
            }
        };
        // loadNotifications runs on a background thread. onPostExecute runs on the main thread,
        // where changing the adapter is allowed. The popup may show empty first and fill in once
        // the task ends.
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, ArrayList<LifeStyleNotificationModel>>() {

            @Override
            protected ArrayList<LifeStyleNotificationModel> doInBackground(Void... params) {
                final ArrayList<LifeStyleNotificationModel> result = new ArrayList<>();
                result.addAll(DBHelper.getInstance().loadNotifications());
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<LifeStyleNotificationModel> result) {
                super.onPostExecute(result);
                adapter.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });

        int popwidth = (int) (width / 1.3);
        // The constructor already sets the content, the size and focus. The setters below apply
        // the same values again, together with the touch settings and background.
        PopupWindow popupWindow = new PopupWindow(general, popwidth, height, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(general);

        int margin = (int) padding;
        // Drops below the anchor with a 4 dp gap and is aligned by Gravity.LEFT.
        popupWindow.showAsDropDown(mypointerView, 0, margin, Gravity.LEFT);
    }

    /**
     * Returns the view's bounds in screen coordinates. It returns null for a null view, or when
     * getLocationOnScreen throws a NullPointerException. A view at (100, 300) sized 200 × 50 gives
     * Rect(100, 300, 300, 350).
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }


}
