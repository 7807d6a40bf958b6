/*
 * Presents a two-page pager: the first page counts up the latest stored lifestyle index, animates
 * yesterday's average on a semicircle gauge and places a value badge along a scale, and the second
 * swaps in a daily, weekly or monthly ChartFragment. Every figure comes from the history JSON in
 * LifeStylePreferences. update() loads the first "info" entry into fields, updateProgress() and
 * updateAverage() animate through ui_handler, and setupscale() draws the badge once LayoutMeasure
 * reports a width. A local broadcast receiver, reached via reload(), reruns that chain or finishes
 * the screen, and popupWindow lets back presses and teardown dismiss the share popup.
 */
package com.braveto.lifestyleindex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.interfaces.IChScaleDimListener;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.services.NotificationService;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.FontHelper;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.views.AlertHelper;
import com.braveto.lifestyleindex.views.PopupUtil;
import com.braveto.lifestyleindex.views.SemiCircleProgressBarView;
import com.braveto.lifestyleindex.widgets.LayoutMeasure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick routes every click it receives by view id.
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {


    TextView textWellness, textActivity, textMood;
    TextView titleWellness, titleActivity, titleMood;
    TextView index_value_date;
    private LinearLayout l1, l2, l3;
    RelativeLayout layout, layout1;
    TextView index_value, txt_current_index, text_challenge, text_share, text_history, text_reset;
    SemiCircleProgressBarView semiCircleProgressBarView;
    /**
     * Lifestyle index of the first "info" history entry, set by update(). A value of zero stops
     * setupscale() from drawing a badge and skips the count-up animation.
     */
    int currentIndex;
    /**
     * ui_handler queues the count-up runnables and the average refresh, so clearing it cancels
     * animations in flight. share_handler is handed to PopupUtil.share and cleared in onDestroy.
     */
    Handler ui_handler, share_handler;
    /**
     * The popup returned by the share button, or null. Back handling, onActivityResult and
     * onDestroy dismiss it and drop the reference.
     */
    PopupWindow popupWindow;
    /**
     * True once setupscale() has added a badge. Only the reload receiver clears it, so repeated
     * onDim callbacks do not stack badges.
     */
    private boolean drawn;
    int indexValue = 0;
    /**
     * Static, so one value is shared by every instance of the activity; avgUpdate1() resets it to
     * zero.
     */
    private static int TRY_HISTORY_DATA = 0;

    TextView text_daily, text_weekly, text_monthly;
    LinearLayout tablayout1, tablayout2, tablayout3;
    private static int TEN_MINUTES;
    /**
     * Broadcast actions handled by receiver; reload() can send either one.
     */
    public static String RELOAD_DATA = "reload_index_data";
    public static String FINISH_ACTIVITY = "finish_activity";
    /**
     * Running sum and row count for avgUpdate1(). Both are static, so one set of totals is shared
     * across instances, and each call zeroes them before summing.
     */
    private static int AverageIndex = 0;
    private static int AverageCount = 0;

    CustomViewAdapter viewAdapter;
    /**
     * Component index scores and their raw readings. update() fills them from the first history
     * entry, and onClick() passes them to the wellness, activity and mood popups.
     */
    private int sleeps_index, sleeps;
    private int beats_index, beats;
    private int dia_index, dia;
    private int breath_index, breath;
    private int sys_index, sys;
    int mood_value_index, mood_value;
    int energy_index, energy;
    int steps_index, steps;
    /**
     * Percentages of the three groups. update() fills them, and updateUi() shows them and stores
     * them as tags on l1..l3.
     */
    int wellness, activity, mood;

    /**
     * Registered in onCreate for three actions and unregistered in onDestroy, so it only reacts
     * while the activity is alive.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(RELOAD_DATA)) {

                // Drops pending count-up runnables and any queued average refresh, so the old
                // animation cannot overwrite the values about to be redrawn.
                ui_handler.removeCallbacksAndMessages(null);

                if (semiCircleProgressBarView != null)
                    semiCircleProgressBarView.clear();

                TextView tview = (TextView) layout1.findViewWithTag("scale_text_view");
                if (tview != null)
                    layout1.removeView(tview);


                // Rereads the history into the fields, then restarts the count-up and queues a
                // fresh average from the new currentIndex.
                update();
                updateProgress();

                // Reset so that setupscale() will draw again. The old "scale_view" badge is
                // removed before the new one is added, which keeps findViewWithTag from matching
                // the replacement.
                drawn = false;

                /* Clear View */
                TextView textView = (TextView) layout1.findViewWithTag("scale_view");
                if (textView != null)
                    layout1.removeView(textView);

                // Uses scale_width from the last onDim callback, so the new badge reflects the
                // reloaded currentIndex.
                setupscale();

            } else if (action.equals(FINISH_ACTIVITY)) {

                finish();

            } else if (action.equals("action_new_notification")) {

                // Refreshes the pending notification indicator with the current count from
                // NotificationActivity.
                showpendingNotifications(NotificationActivity.get_notification_count());
            }

        }
    };

    /**
     * Width in pixels reported by LayoutMeasure for the scale; setupscale() divides it into bands.
     */
    int scale_width;
    /**
     * One indicator image per pager page, indexed by page position.
     */
    ImageView[] dots;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_index);

        // The title bar's click listener finishes the activity.
        title(getString(R.string.life_style_index), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Both handlers are created on the main thread in onCreate, so they post to its looper and
        // their runnables can update views.
        ui_handler = new Handler();
        share_handler = new Handler();

        // Actions listened for on the local broadcast bus. The third one only refreshes the
        // notification indicator.
        IntentFilter intentFilter = new IntentFilter(RELOAD_DATA);
        intentFilter.addAction(FINISH_ACTIVITY);
        intentFilter.addAction("action_new_notification");

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // Builds the pager and its dots. The adapter inflates the pages and calls
        // initializeFirstView and initializeSecondView for them.
        setupviewPage();

        // Ten minutes in milliseconds: 10 × 60,000 = 600,000.
        TEN_MINUTES = 10 * 60000;

        LifeStyleHelper.historyData(true);

        NotificationService.sendNotificationUpdate(this);

        // Account line made of the user name followed by the app version in smaller type, rendered
        // from HTML by Html.fromHtml.
        String accountName = LoginActivity.getusername() + "  (<small>v_" + AppUtil.getAppVersion() + "</small>)";
        ((TextView) findViewById(R.id.account_info)).setText(Html.fromHtml(accountName));

        // These views and l1..l3 are written by updateUi() and read back in onClick(), so they
        // must be assigned before update() runs.
        textWellness = (TextView) findViewById(R.id.text_wellness);
        textActivity = (TextView) findViewById(R.id.text_activity);
        textMood = (TextView) findViewById(R.id.text_mood);
        index_value_date = (TextView) findViewById(R.id.index_value_date);

        titleWellness = (TextView) findViewById(R.id.wellness_text);
        titleActivity = (TextView) findViewById(R.id.activity_text);
        titleMood = (TextView) findViewById(R.id.mood_text);

        l1 = (LinearLayout) findViewById(R.id.l1);
        l2 = (LinearLayout) findViewById(R.id.l2);
        l3 = (LinearLayout) findViewById(R.id.l3);

        // Makes the three group panels clickable and routes their clicks to onClick(), which opens
        // the matching detail popup.
        add(l1);
        add(l2);
        add(l3);

    }

    /**
     * Initialize Layout 1
     *
     * @param view
     */
    private void initializeFirstView(View view) {

        // LayoutMeasure reports the scale's size only after layout, so the badge cannot be placed
        // before that.
        LayoutMeasure measure = (LayoutMeasure) view.findViewById(R.id.challenge_scale);

        // Set up the scale once the layout dimensions are known
        measure.setdelegate(new IChScaleDimListener() {
            @Override
            public void onDim(int height, int width) {

                // Progress bar width, is used to setup scale. LayoutMeasure passes the height
                // first, then the width.
                scale_width = width;
                // setupscale() ignores this call while layout1 is unset, while a badge is already
                // drawn or while currentIndex is zero.
                setupscale();

            }
        });

        // layout1 holds the scale badge. setupscale() and the reload receiver both depend on it
        // being set here.
        layout1 = (RelativeLayout) view.findViewById(R.id.scale_layout1);
        LinearLayout progressCircle = (LinearLayout) view.findViewById(R.id.progress_circle_l);

        index_value = (TextView) view.findViewById(R.id.index_value);
        txt_current_index = (TextView) view.findViewById(R.id.txt_current_index);

        text_challenge = (TextView) view.findViewById(R.id.text_challenge);
        text_share = (TextView) view.findViewById(R.id.text_share);
        text_history = (TextView) view.findViewById(R.id.text_history);
        text_reset = (TextView) view.findViewById(R.id.text_reset);

        // Chart view parent
        semiCircleProgressBarView = new SemiCircleProgressBarView(IndexActivity.this);

        // Image to draw default background color
        semiCircleProgressBarView.setDefault_resource(R.drawable.lifestyle_progress_translucent1);

        semiCircleProgressBarView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        semiCircleProgressBarView.setImageResource(R.drawable.lifestyle_progress_translucent1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        semiCircleProgressBarView.setLayoutParams(params);


        // The gauge is created in code and added into the progress_circle_l container.
        progressCircle.addView(semiCircleProgressBarView);


        // Set up the data from the stored history

        update();

        // update() must come first because it sets currentIndex, which updateProgress() counts up
        // to.
        updateProgress();

        FontHelper.apply(txt_current_index,
                index_value,
                textWellness, textActivity, textMood, titleWellness, titleActivity, titleMood);
        FontHelper.applyBold(text_challenge, text_share, text_history, text_reset);
    }

    /**
     * Sets up the view page for Index in the Dash Board Swipe Gestures.
     */
    private void setupviewPage() {

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        //Viewpager Adapter
        viewAdapter = new CustomViewAdapter();
        viewPager.setAdapter(viewAdapter);

        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.tab_dots);

        // One dot per page, which makes two dots. The dots must exist before any page change
        // reaches the listener below.
        setUiPageViewController(viewAdapter.ITEM_COUNT, tabLayout);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets every dot, then highlights the one at position. The adapter has exactly
                // ITEM_COUNT pages, so position stays within the array.
                for (int i = 0; i < viewAdapter.ITEM_COUNT; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_default));
                }

                /*Highlight the current selected dot*/
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Set the dots for the view pager.
     *
     * @param count
     * @param tabLayout
     */
    private void setUiPageViewController(int count, LinearLayout tabLayout) {

        /*Dots*/

        dots = new ImageView[count];

        // Requires count ≥ 1, since dots[0] is highlighted after the loop.
        for (int i = 0; i <= (count - 1); i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource(R.drawable.dot_default);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels: 4 on the left and 20 on the right of each dot.
            params.setMargins(4, 0, 20, 0);
            tabLayout.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));
    }


    /**
     * Initialize Layout 2.
     *
     * @param view
     */
    private void initializeSecondView(View view) {

        text_daily = (TextView) view.findViewById(R.id.text_daily);
        text_weekly = (TextView) view.findViewById(R.id.text_weekly);
        text_monthly = (TextView) view.findViewById(R.id.text_monthly);

        tablayout1 = (LinearLayout) view.findViewById(R.id.tab1);
        tablayout2 = (LinearLayout) view.findViewById(R.id.tab2);
        tablayout3 = (LinearLayout) view.findViewById(R.id.tab3);

        FontHelper.apply(text_daily, text_weekly, text_monthly);

        // Selecting the daily tab here also loads the daily ChartFragment.
        setTabSelected(tablayout1);
    }

    /**
     * Highlight the Selected Tab
     *
     * @param tab LinearLayout
     */
    private void setTabSelected(LinearLayout tab) {

        // Carries chart_type to the new ChartFragment. It stays empty if tab matches none of the
        // three layouts.
        Bundle bundle = new Bundle();

        if (tab == tablayout1) {

            // Reselecting the active tab returns here without replacing the fragment, so the chart
            // is not rebuilt.
            if (tablayout1.isSelected()) return;

            setTab(tablayout1, true);
            setTab(tablayout2, false);
            setTab(tablayout3, false);

            bundle.putInt("chart_type", ChartFragment.CHART_DAILY);

        } else if (tab == tablayout2) {

            if (tablayout2.isSelected()) return;

            setTab(tablayout2, true);
            setTab(tablayout1, false);
            setTab(tablayout3, false);

            bundle.putInt("chart_type", ChartFragment.CHART_WEEKLY);

        } else if (tab == tablayout3) {

            if (tablayout3.isSelected()) return;

            setTab(tablayout3, true);
            setTab(tablayout1, false);
            setTab(tablayout2, false);
            bundle.putInt("chart_type", ChartFragment.CHART_MONTHLY);
        }

        // A fresh ChartFragment replaces whatever occupies chartFragment. commit() schedules the
        // swap rather than running it at once.
        ChartFragment fragment = new ChartFragment();
        fragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.chartFragment, fragment);
        transaction.commit();

    }

    private void setTab(LinearLayout layout, boolean selected) {
        layout.setSelected(selected);
    }


    /**
     * Maps the three tab ids to setTabSelected(); any other view is ignored.
     */
    public void onClick2(View view) {

        if (view.getId() == R.id.tab1) {
            setTabSelected(tablayout1);
        } else if (view.getId() == R.id.tab2) {
            setTabSelected(tablayout2);
        } else if (view.getId() == R.id.tab3) {
            setTabSelected(tablayout3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the pending notification indicator each time the screen returns to the
        // foreground.
        showpendingNotifications(NotificationActivity.get_notification_count());
    }

    @Override
    protected void onDestroy() {

        // Cancels the app-level index task and stops receiving broadcasts. It then drops queued
        // runnables on both handlers, so none touch views after destruction, and dismisses any
        // open popup.
        App.getInstance().cancelIndexTask();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        ui_handler.removeCallbacksAndMessages(null);
        share_handler.removeCallbacksAndMessages(null);
        if (popupWindow != null) popupWindow.dismiss();

        super.onDestroy();
    }


    private void add(LinearLayout l) {
        l.setClickable(true);
        l.setOnClickListener(this);
    }

    /**
     * Places the value badge along the scale. The scale spans 10 units of scale_init = scale_width
     * / 10, and that division is done in int before widening to float. Each whole band adds one
     * unit. Below 100, the position inside a 14.285-wide band adds scale_width / 11.5 / 14.5
     * pixels per point.
     */
    private void setupscale() {

        // In each of these three cases the layout is left untouched.
        if (layout1 == null)
            return;

        if (drawn)
            return;

        if (currentIndex == 0)
            return;


        drawn = true;


        //In starts 0,14,28,42,57,71,85,100,105,110. So divide by 10 and draw those points.

        float scale_init = scale_width / 10;
        int finalwidth;

        // Example: with scale_width 1000, scale_init is 100.0 and a single point is 1000 / 11.5 /
        // 14.5 ≈ 5.997 pixels.
        float scale_width_single_point = scale_width / 11.5f / 14.5f;

        int remaining_width = 0;
        int index = 0;

        // At 100 and above, the position snaps to a whole band (7, 8 or 9 units) with no in-band
        // offset.
        if (currentIndex >= 110) {

            index = 9;

        } else if (AppUtil.islowerbound(currentIndex, 105, 110)) {

            index = 8;

        } else if (AppUtil.islowerbound(currentIndex, 100, 105)) {

            index = 7;

        } else {

            // Offset inside the band. For currentIndex 50, 50 % 14.285 = 7.145, and 7.145 × 5.997
            // ≈ 42.85, which truncates to 42 pixels.
            remaining_width = (int) (scale_width_single_point * (currentIndex % 14.285f));


            // Which band owns a boundary value depends on AppUtil.islowerbound. If no branch
            // matches, index stays 0.
            if (AppUtil.islowerbound(currentIndex, 85, 100)) {

                index = 6;

            } else if (AppUtil.islowerbound(currentIndex, 71, 85)) {

                index = 5;

            } else if (AppUtil.islowerbound(currentIndex, 57, 71)) {

                index = 4;

            } else if (AppUtil.islowerbound(currentIndex, 42, 57)) {

                index = 3;

            } else if (AppUtil.islowerbound(currentIndex, 28, 42)) {

                index = 2;

            } else if (AppUtil.islowerbound(currentIndex, 14, 28)) {

                index = 1;

            } else if (AppUtil.islowerbound(currentIndex, 0, 14)) {

                index = 0;
            }
        }


        // Continuing the example: if 50 falls in the 42–57 band, index is 3, so finalwidth = 100 ×
        // 3 + 42 = 342 pixels from the layout's left edge.
        finalwidth = (int) (scale_init * index) + remaining_width;

        //convert dp to pixels.

        int marginPx = AppUtil.dptopxl(10);

        TextView view = new TextView(this);

        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // The badge width is finalwidth minus the left margin, so its right edge lands at
        // finalwidth. The badge is 18dp tall and sits 20dp above the bottom of layout1.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(finalwidth - marginPx, AppUtil.dptopxl(18));
        params.leftMargin = marginPx;
        params.topMargin = 0;

        params.bottomMargin = AppUtil.dptopxl(20);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.round_button);

        // Text is right-aligned with 10 pixels of right padding, which puts the number next to the
        // badge's right edge at the index position.
        view.setPadding(0, 0, 10, 0);
        view.setTextColor(AppUtil.getColor(R.color.life_style_color_green));

        FontHelper.apply(view);
        view.setText("" + currentIndex);
        // The tag lets the reload receiver find and remove this badge before a new one is drawn.
        view.setTag("scale_view");
        layout1.addView(view);

    }

    /**
     * Counts txt_current_index up from 1 to currentIndex, one step every 50 ms, then queues the
     * average refresh.
     */
    private void updateProgress() {


        if (currentIndex > 0) {
            for (int i = 0; i < currentIndex; i++) {

                final int finalI = i;

                // Step i fires at 50·i ms and shows i + 1. For currentIndex 60, the last step
                // shows 60 at 2950 ms. All steps sit on ui_handler, so the reload receiver and
                // onDestroy can cancel them.
                ui_handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        txt_current_index.setText("" + (finalI + 1));
                    }
                }, 50 * i);
            }
        } else {
            // Zero or negative values are shown at once without animation.
            txt_current_index.setText("" + currentIndex);
        }


        //average calculation
        avgUpdate();

    }

    /**
     * Converts JSON Obj to Model
     *
     * @param row
     * @return
     */
    private LifeStyleModel data(JSONObject row) {

        // Every row becomes a type 1 model. A missing key yields whatever JSONHelper returns for
        // it.
        int type = 1;
        String name = JSONHelper.getString(row, "nickName");
        int index = JSONHelper.getInt(row, "lifestyleIndexValue");
        int wellness = JSONHelper.getInt(row, "wellNessValue");
        int activity = JSONHelper.getInt(row, "activityValue");
        int moodswing = JSONHelper.getInt(row, "moodSwingsValue");
        long ts = JSONHelper.getLong(row, "measureTimestamp");

        return getItem(type, name, index, wellness, activity, moodswing, ts);
    }

    /**
     *  @param type
     * @param name
     * @param index
     * @param wellness
     * @param activity
     * @param moodswing
     * @param ts
     * @return
     */
    private LifeStyleModel getItem(int type, String name, int index, int wellness, int activity, int moodswing, long ts) {

        LifeStyleModel model = new LifeStyleModel();

        model.name = name;
        model.value = index;

        model.measureTimestamp = ts;

        // measureTimestamp is passed on unchanged; updateAverage() treats it as seconds and
        // multiplies it by 1000 before comparing it with Calendar millis.
        model.date = AppUtil.getDateCurrentTimeZone(ts, false);

        model.type = type;
        model.lfIndex.wellness = wellness;
        model.lfIndex.activity = activity;
        model.lfIndex.mood_swing = moodswing;
        // A new bitmap is decoded from ic_face_image for every model built, which means one per
        // parsed row.
        model.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_image);

        return model;

    }

    /**
     * Posts updateAverage() instead of calling it, so it runs after the current message on
     * ui_handler. It is dropped if the reload receiver clears that handler first.
     */
    private void avgUpdate() {
        ui_handler.post(new Runnable() {
            @Override
            public void run() {
                updateAverage();
            }
        });
    }

    /**
     * Averages the lifestyle index of history rows measured yesterday in local time, then animates
     * index_value and the gauge clipping up to that average. With no stored history at all, it
     * returns without touching index_value.
     */
    private void updateAverage() {


        String historydata = LifeStylePreferences.getInstance().getHistorydata();


        if (!TextUtils.isEmpty(historydata)) {

            JSONObject obj = JSONHelper.json(historydata);

            // History is present but "info" is empty: it shows 0 and stops before the gauge is
            // touched.
            if (JSONHelper.isEmpty(obj, "info")) {
                index_value.setText("0");
                return;
            }


            ArrayList<Integer> indexList = new ArrayList<>();
            JSONArray array = JSONHelper.json(obj, "info");

            int count = 0;
            long ts = -1;
            // The window runs from yesterday 00:00:00 to 23:59:59 in the device's time zone. Only
            // hour, minute and second are set, so the millisecond field keeps its current value.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            yesterday.set(Calendar.HOUR_OF_DAY, 0);
            yesterday.set(Calendar.MINUTE, 0);
            yesterday.set(Calendar.SECOND, 0);

            long windowStart = yesterday.getTimeInMillis();
            String windowStartText = yesterday.getTime().toString();

            yesterday.set(Calendar.HOUR_OF_DAY, 23);
            yesterday.set(Calendar.MINUTE, 59);
            yesterday.set(Calendar.SECOND, 59);


            long windowEnd = yesterday.getTimeInMillis();
            String windowEndText = yesterday.getTime().toString();


            Log.d("daily_avg", "limit = " + windowEnd + " limit1  = " + windowStart);
            Log.d("daily_avg", "Date = " + windowEndText + " Date1 =" + windowStartText);


            for (int i = 0; i < array.length(); i++) {

                JSONObject row = JSONHelper.json(array, i);

                LifeStyleModel model = data(row);

                // A row is skipped only when its timestamp equals the one just before it; equal
                // timestamps that are not adjacent are both counted. Example: 100, 100, 200, 100
                // counts three rows.
                if (ts == model.measureTimestamp) {
                    continue;
                }


                ts = model.measureTimestamp;

                // Stored timestamps are seconds, and × 1000 gives epoch millis comparable with the
                // window bounds. Wrapping in Date leaves the value unchanged.
                long timestamp = new Date(model.measureTimestamp * 1000L).getTime();

                // Both bounds are inclusive, so a row exactly at windowStart or windowEnd is kept.
                if (timestamp > windowEnd) {
                    continue;
                }

                if (timestamp < windowStart) {
                    continue;
                }


                count += 1;

                Log.d("daily_avg", row.toString());

                indexList.add(JSONHelper.getInt(row, "lifestyleIndexValue"));
            }


            Log.d("daily_avg", "List " + Arrays.toString(indexList.toArray()));
            Log.d("daily_avg", "Array count " + count);

            // Integer average, truncated: 70, 75 and 80 give 225 / 3 = 75, while 70 and 71 give
            // 141 / 2 = 70. An empty list leaves 0.
            int avg = 0, size = indexList.size();


            for (int i = 0; i < indexList.size(); i++) {
                avg = avg + indexList.get(i);
            }

            if (size > 0) {
                avg = avg / size;
            } else {
                avg = 0;
            }

            Log.d("daily_avg", "Daily avg index " + avg);

            // Resets the gauge image before the clipping steps below redraw it from 0.
            semiCircleProgressBarView.setImageResource(R.drawable.lifestyle_progress_translucent1);


            if (avg > 0) {

                for (int i = 0; i < avg; i++) {

                    final int finali = i;

                    // Step i at 50·i ms shows i + 1 and sets clipping to i, so the gauge ends at
                    // avg − 1 while the text reads avg. An avg of 75 finishes after 3700 ms.
                    ui_handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            index_value.setText("" + (finali + 1));
                            semiCircleProgressBarView.setClipping(finali);
                        }
                    }, 50 * i);
                }
            } else {
                index_value.setText("0");
            }
        }

    }

    /**
     * Averages yesterday's rows, keeping totals in the static AverageIndex and AverageCount and
     * storing the result in indexValue. Unlike updateAverage(), it uses strict after/before
     * comparisons, so rows exactly on a bound are excluded. It sets index_value to 0 for each row
     * outside the window, and it logs exceptions instead of propagating them.
     */
    private void avgUpdate1() {

        // Starts empty, so a failed read leaves historydata empty and the parsing below is
        // skipped.
        String historydata = "";
        try {
            historydata = LifeStylePreferences.getInstance().getHistorydata();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }


        // windowStart and windowEnd are fixed before the loop; rowTime is reused for every row.
        Calendar rowTime = Calendar.getInstance();
        Calendar windowStart = Calendar.getInstance();
        Calendar windowEnd = Calendar.getInstance();
        Date date1, date2, date3;

        // Subtracting 24 hours and then setting the clock fields gives yesterday at 00:00:00.
        // windowEnd below gives yesterday at 23:59:00.
        windowStart.add(Calendar.HOUR_OF_DAY, -24);
        windowStart.set(Calendar.HOUR_OF_DAY, 0);
        windowStart.set(Calendar.MINUTE, 0);
        windowStart.set(Calendar.SECOND, 0);
        date1 = windowStart.getTime();


        windowEnd.add(Calendar.HOUR_OF_DAY, -24);
        windowEnd.set(Calendar.HOUR_OF_DAY, 23);
        windowEnd.set(Calendar.MINUTE, 59);
        windowEnd.set(Calendar.SECOND, 0);
        date2 = windowEnd.getTime();

        Log.e("Dates--->", date1.toString() + "------" + date2.toString());


        if (!TextUtils.isEmpty(historydata) && !historydata.equalsIgnoreCase("")) {

            JSONObject obj = JSONHelper.json(historydata);

            if (JSONHelper.isEmpty(obj, "info")) {
                return;
            }

            JSONArray array = JSONHelper.json(obj, "info");


            long ts = -1;

            int len = array.length();
            // Zeroed on each call because the totals are static and would otherwise carry over
            // from an earlier call or another instance.
            AverageIndex = 0;
            AverageCount = 0;
            for (int i = 0; i < len; i++) {
                JSONObject row = JSONHelper.json(array, i);
                Log.e("LifeStyle", row.toString());

                LifeStyleModel model = data(row);

                if (ts == model.measureTimestamp) {
                    continue;
                }

                ts = model.measureTimestamp;
                try {

                    // Seconds × 1000 gives epoch millis for the row's Calendar.
                    rowTime.setTimeInMillis(model.measureTimestamp * 1000L);
                    date1 = rowTime.getTime();

                    date3 = windowStart.getTime();
                    date2 = windowEnd.getTime();

                    Log.e("Dates--->", date3.toString() + "===" + date1.toString() + "==" + date2.toString());
                    // Strict comparisons exclude a row lying exactly on either bound.
                    if (date1.after(date3) && date1.before(date2)) {

                        AverageIndex += JSONHelper.getInt(row, "lifestyleIndexValue");
                        ++AverageCount;

                    } else {
                        index_value.setText("0");
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            }

            try {

                // Both totals must be positive; an all-zero sum or an empty window shows 0.
                // Example: 60 and 90 give 150 / 2 = 75.
                if (AverageIndex > 0 && AverageCount > 0) {
                    indexValue = AverageIndex / AverageCount;
                    semiCircleProgressBarView.setImageResource(R.drawable.lifestyle_progress_translucent1);
                    if (indexValue > 0) {

                        for (int i = 0; i < indexValue; i++) {

                            final int finali = i;

                            ui_handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    index_value.setText("" + (finali + 1));
                                    semiCircleProgressBarView.setClipping(finali);
                                }
                            }, 50 * i);
                        }
                    } else {
                        index_value.setText("0");
                    }
                } else {
                    index_value.setText("0");
                }

                TRY_HISTORY_DATA = 0;

            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }


        }

    }

    /**
     * Update the data
     */
    private void update() {

        // Reads the first "info" entry into the fields, then always refreshes the three percentage
        // views through updateUi().
        String historydata = LifeStylePreferences.getInstance().getHistorydata();

        if (!TextUtils.isEmpty(historydata)) {
            try {

                // new JSONObject throws on malformed text. The empty catch below swallows that,
                // leaving every field as it was, and updateUi() still runs with those values.
                JSONObject obj = new JSONObject(historydata);

                // A non-empty history whose "info" is empty also keeps the previous field values;
                // only a fully empty history zeroes them.
                if (!JSONHelper.isEmpty(obj, "info")) {

                    // The first array entry is taken as the current reading; the averaging methods
                    // walk the whole array.
                    obj = JSONHelper.json(JSONHelper.json(obj, "info"), 0);

                    wellness = JSONHelper.getInt(obj, "wellNessValue");
                    activity = JSONHelper.getInt(obj, "activityValue");
                    mood = JSONHelper.getInt(obj, "moodSwingsValue");

                    index_value_date.setText(AppUtil.getDateCurrentTimeZone(JSONHelper.getLong(obj, "measureTimestamp"), false));

                    // currentIndex drives the count-up in updateProgress() and the badge position
                    // in setupscale().
                    currentIndex = JSONHelper.getInt(obj, "lifestyleIndexValue");

                    Log.e("IndexValue---->", "" + currentIndex);

                    //life style values.

                    sys_index = JSONHelper.getInt(obj, "sysBPIndexValue");
                    dia_index = JSONHelper.getInt(obj, "diaBPIndexValue");
                    beats_index = JSONHelper.getInt(obj, "heartRateIndexValue");
                    breath_index = JSONHelper.getInt(obj, "breathRateIndexValue");
                    sleeps_index = JSONHelper.getInt(obj, "sleepIndexValue");


                    // Raw readings come from the nested lifeStyleDefaultData object, while the
                    // matching IndexValue scores come from the entry itself.
                    JSONObject defaultData = JSONHelper.jsonObject(obj, "lifeStyleDefaultData");

                    sys = JSONHelper.getInt(defaultData, "sysValue");
                    dia = JSONHelper.getInt(defaultData, "diaValue");
                    beats = JSONHelper.getInt(defaultData, "hrValue");
                    breath = JSONHelper.getInt(defaultData, "brValue");
                    sleeps = JSONHelper.getInt(defaultData, "sleepValue");

                    //Activity
                    steps_index = JSONHelper.getInt(obj, "stepIndexValue");
                    steps = JSONHelper.getInt(defaultData, "stepValue");

                    //MOOD SWINGS
                    mood_value_index = JSONHelper.getInt(obj, "moodIndexValue");
                    energy_index = JSONHelper.getInt(obj, "energyIndexValue");
                    mood_value = JSONHelper.getInt(defaultData, "moodValue");
                    energy = JSONHelper.getInt(defaultData, "energyValue");
                }


            } catch (Exception e) {
            }


        } else {
            // No history: every figure falls back to 0, so no badge is drawn and the counters show
            // 0.
            sys_index = 0;
            dia_index = 0;
            beats_index = 0;
            breath_index = 0;
            sleeps_index = 0;
            steps_index = 0;
            mood_value_index = 0;
            energy_index = 0;
            steps_index = 0;
            currentIndex = 0;
            wellness = 0;
            activity = 0;
            mood = 0;
            sys = 0;
            dia = 0;
            beats = 0;
            breath = 0;
            sleeps = 0;
            steps = 0;
            mood_value = 0;
            energy = 0;
        }

        updateUi();

    }

    /**
     * update User Interface
     */
    private void updateUi() {

        // Each group's percentage is shown and stored as its panel's tag. onClick() reads the tag
        // back as an Integer for the popup.
        update(textWellness, wellness);
        l1.setTag(wellness);

        update(textActivity, activity);
        l2.setTag(activity);

        update(textMood, mood);
        l3.setTag(mood);

    }


    private void update(TextView textView, int value) {

        // Pads the label with one trailing space per 4 percent: 60 gives "60%" plus 15 spaces, and
        // values below 4 or negative get none.
        int spaceCount = value / 4;
        StringBuilder builder = new StringBuilder();

        builder.append(value + "%");

        for (int i = 0; i < spaceCount; i++) {
            builder.append(" ");
        }

        textView.setText(builder.toString());

    }

    /**
     * Routes clicks by view id. Navigation buttons start activities, share keeps its popup in
     * popupWindow, reset asks for confirmation, and the three group panels open their detail
     * popups.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnChallenge) {
            startActivity(new Intent(this, ChallengeActivity.class));

        } else if (v.getId() == R.id.ic_pending_notifications) {

            Intent intent = new Intent(this, NotificationActivity.class);
            intent.putExtra("from_index", true);
            startActivity(intent);

        } else if (v.getId() == R.id.btnShare) {

            // Keeping the returned popup lets back presses, onActivityResult and onDestroy dismiss
            // it.
            popupWindow = PopupUtil.share(this, share_handler, wellness, activity, mood, currentIndex, v);

        } else if (v.getId() == R.id.btnHistory) {

            startActivity(new Intent(this, HistoryActivity.class));

        } else if (v.getId() == R.id.btnReset) {
            // Only the positive button clears data: it resets the index through LifeStyleHelper
            // and clears LifeStylePreferences. The negative button's listener does nothing.
            AlertHelper.displayMessage(
                    this,
                    "",
                    getString(R.string.life_style_reset_data),
                    getString(R.string.label_yes),
                    getString(R.string.label_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LifeStyleHelper.resetIndex();
                            LifeStylePreferences.getInstance().clearData();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
            );


        } else if (v.getId() == R.id.l1) {
            // The tags were set by updateUi(). Each popup also gets the component scores and raw
            // readings loaded by update().
            PopupUtil.showPopupWellness(this, v, (Integer) v.getTag(), sys_index, dia_index, beats_index, breath_index, sleeps_index, sys, dia, beats, breath, sleeps);
        } else if (v.getId() == R.id.l2) {
            PopupUtil.showPopupActivity(this, v, (Integer) v.getTag(), steps_index, steps);
        } else if (v.getId() == R.id.l3) {
            PopupUtil.showPopupMoodSwings(this, v, (Integer) v.getTag(), mood_value_index, energy_index, mood_value, energy);
        }

    }

    /**
     * Any returning activity result dismisses and forgets the share popup, whatever the request or
     * result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * The first back press closes an open popup; only a press with no popup leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so onBackPressed() does not also run for this press.
        // Nulling popupWindow lets the next back press go through normally.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends action on the application's local broadcast bus, so the receiver of any live
     * IndexActivity handles RELOAD_DATA or FINISH_ACTIVITY. Nothing happens if no instance is
     * registered.
     */
    public static void reload(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);

    }

    /**
     * Pager adapter with two fixed pages. Each page is inflated on demand and then wired up by the
     * matching initializer.
     */
    class CustomViewAdapter extends PagerAdapter {

        public final int LAYOUT_ITEM_1 = 0;
        public final int LAYOUT_ITEM_2 = 1;
        public final int ITEM_COUNT = 2;
        LayoutInflater inflater;


        public CustomViewAdapter() {

            inflater = LayoutInflater.from(IndexActivity.this);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            int res_id = -1;
            View view;

            // Position 1 uses the second layout; every other position, which here can only be 0,
            // uses the first.
            if (position == 1) {
                res_id = R.layout.index_layout_2;
            } else {
                res_id = R.layout.index_layout_1;
            }
            //Create the view and add it to the container.
            view = inflater.inflate(res_id, null);
            // The view is added to the container before its initializer runs, and the same view is
            // returned as the page key.
            container.addView(view);
            // The initializer runs every time a page is instantiated, so re-creating page 0 builds
            // a new gauge and rereads the history.
            if (position == LAYOUT_ITEM_1) {
                initializeFirstView(view);
            } else if (position == LAYOUT_ITEM_2) {
                initializeSecondView(view);
            }
            //Return the view.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own view, so identity comparison matches a page to its key.
            return view == (View) o;
        }

        @Override
        public int getCount() {
            return ITEM_COUNT;
        }


    }
}
