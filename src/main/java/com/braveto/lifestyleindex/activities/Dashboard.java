/*
 * Shows the main screen once the user is logged in, and closes or redirects otherwise. On creation
 * it checks for a battery-optimization whitelist screen on a background thread and opens it if one
 * resolves. It then binds the views, starts the notification service, runs the update and
 * first-time history sync, and requires one of a list of companion apps at a high enough version.
 * Clicks open the index and profile screens, switch between three info panels or log out. The
 * field current records which panel is shown and is shared by onClick and display.
 */
package com.braveto.lifestyleindex.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.services.NotificationService;
import com.braveto.lifestyleindex.services.PowerSaverHelper;
import com.braveto.lifestyleindex.services.ScheduleHelper;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.utils.NotificationHelper;
import com.braveto.lifestyleindex.utils.UpdateHelper;
import com.braveto.lifestyleindex.views.AlertHelper;

public class Dashboard extends BaseActivity {

    /**
     * Panel ids passed to display and kept in current; 0 means no panel is open.
     */
    public static final int WELLNESS = 1;
    public static final int ACTIVITY = 2;
    public static final int MOOD_SWING = 3;
    private ScrollView scroll_view;
    /**
     * Id of the open panel. display returns early when asked for the panel already open, and the
     * close button resets this to 0 so any panel can be opened again.
     */
    private int current;
    private TextView tag_line_title, tag_line;
    private Button btn_close;
    private Handler handler;
    LinearLayout bottom_layout;
    private ImageView nav_wellness,nav_activity, nav_mood_swing;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the screen goes straight to the login activity; the return skips all
        // layout and service setup for this finishing instance.
        if (!LoginActivity.islogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        handler=new Handler();

        setContentView(R.layout.act_dashboard);
        title(getString(R.string.life_style_index));
        // Building and resolving the intent runs in doInBackground; onPostExecute runs on the main
        // thread, where starting an activity is done.
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                String packageName = getPackageName();
                Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(Dashboard.this, packageName, false);
                if (intent != null) {
                    PackageManager manager = getPackageManager();
                    // A null result from resolveActivity means no installed activity can handle
                    // the intent, so it is dropped instead of launched.
                    if (intent.resolveActivity(manager) == null) {
                        intent = null;
                    }
                }
                return intent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                if (intent != null) {
                    try {
                        // If the activity disappears between resolving and starting, the
                        // ActivityNotFoundException is caught and nothing is shown.
                        startActivity(intent);
                    }catch (ActivityNotFoundException e){

                    }
                } else {
                    LoggingManager.getInstance().log("Intent is null");
                }

            }
        });

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        TextView tag = (TextView) findViewById(R.id.dashboard_main_tag_line);
        // Html.fromHtml turns the tag line into styled text, and LinkMovementMethod makes any
        // links in it respond to taps.
        tag.setText(Html.fromHtml(getString(R.string.life_style_tag_line)));
        tag.setMovementMethod(LinkMovementMethod.getInstance());

        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        nav_wellness = (ImageView) findViewById(R.id.tooltip_nav_up_wellness);
        nav_activity = (ImageView) findViewById(R.id.tooltip_nav_up_activity);
        nav_mood_swing = (ImageView) findViewById(R.id.tooltip_nav_up_mood_swings);

        tag_line_title = (TextView) findViewById(R.id.tag_line_title);
        tag_line = (TextView) findViewById(R.id.tag_line);
        btn_close = (Button) findViewById(R.id.btnClose);


        bottom_layout.setVisibility(View.VISIBLE);

        // The service is started only when it is not already running, so reopening the dashboard
        // does not start it twice.
        if (!NotificationService.isNotificationRunning()) {
            App.getInstance().startNotificationService();
        }

        UpdateHelper.update();

        // History is fetched only while this flag is false; nothing in this file sets it.
        if (!AppPreferences.getInstance().getbool("sync_ls_index_first_time", false)) {
            LifeStyleHelper.historyData();
        }

        // Parallel to heloVersionList: entry i here pairs with entry i there, so both arrays must
        // keep the same length and order.
        String heloPackageList[] = {"com.braveto.helo", "com.heka.w22",
                "com.braveto.helo.th", "com.heka.w22.taiwan",
                "com.seedmornlx.w22", "com.heka.w22.thai", "com.braveto.hekaplus"};
        int heloVersionList[] = {2017032101, 2017010501, 2, 2017122301,
                2017020802, 2017122914, 2017122914};

        boolean isHeloInstalled = false;
        // Counts as installed if any one package is present; the loop checks every entry without
        // stopping early.
        for (int i = 0; i < heloPackageList.length; i++) {
            if (AppUtil.isAppInstalled(this, heloPackageList[i])) {
                isHeloInstalled = true;
            }
        }
        // Here OK closes the dashboard, and the return skips the version check.
        if (!isHeloInstalled) {
            AlertHelper.displayLinkMessage(this, "", getString(R.string.life_style_app_not_installed, "myHelo or Heka+"), "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }

        boolean isHeloVersionSupported = false;
        // Passes when any package's reported version reaches its own minimum. For example,
        // com.braveto.hekaplus needs 2017122914 or more.
        for (int j = 0; j < heloPackageList.length; j++) {
            int version = AppUtil.getAppInfo(heloPackageList[j]);
            Logs.v(String.valueOf(version));
            if (version >= heloVersionList[j]){
                isHeloVersionSupported = true;
            }
        }
        if (!isHeloVersionSupported) {
            // Here OK does not close the screen. It opens the store listing for
            // com.braveto.hekaplus.
            AlertHelper.displayLinkMessage(this, "", getString(R.string.life_style_helo_not_supported), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtil.openPlayStore(Dashboard.this, "com.braveto.hekaplus");
                }
            });
            return;
        }

    }

    /**
     * Dispatches on the id of the clicked view; ids not listed are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnCalculate) {
            startActivity(new Intent(this, IndexActivity.class));
        } else if (view.getId() == R.id.btn_wellness) {
            display(WELLNESS);
        } else if (view.getId() == R.id.btn_activity) {
            display(ACTIVITY);
        } else if (view.getId() == R.id.btn_mood) {
            display(MOOD_SWING);
        } else if (view.getId() == R.id.btnClose) {
            // Closing hides the panel texts and all three pointer arrows, shows the bottom bar
            // again and resets current to 0.
            hide(tag_line_title, scroll_view, tag_line, btn_close);
            invisible(nav_wellness,nav_activity,nav_mood_swing);

            visible(bottom_layout);
            current=0;
        }else if (view.getId()==R.id.logout) {
            // Logout clears the stored login, cancels schedules and notifications, opens the login
            // screen, then wipes the database and both preference stores before stopping push,
            // stopping the notification service and finishing.
            LoginActivity.setlogin(false,"","");
            ScheduleHelper.cancel(this);
            NotificationHelper.cancelAll(this);
            startActivity(new Intent(this, LoginActivity.class));
            DBHelper.getInstance().cleardb();
            //deletes the preferences
            AppPreferences.getInstance().clear();
            LifeStylePreferences.getInstance().clear();
            // Push is stopped only when it is still running.
            if (!JPushInterface.isPushStopped(App.getInstance())) {
                JPushInterface.stopPush(App.getInstance());
            }
            App.getInstance().stopNotificationService();
            finish();
            LoggingManager.getInstance().logAsync(">>>>>Logout<<<<<<<<<<<<<<<<<<<\n------------------------------------------------------------\n\n");

        }else if (view.getId()==R.id.profile) {
            startActivity(new Intent(this,ProfileActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens one panel: sets its title and text, hides the bottom bar, leaves only the matching
     * arrow visible and shows the panel views. For example, from current 0 a wellness tap sets
     * current to 1, a second wellness tap returns at once, and close sets it back to 0.
     */
    private void display(int panel) {
        if (current == panel){
            return;
        }
        // current is updated before the branches, so a value other than the three constants is
        // recorded but changes no view.
        current = panel;
        if (panel == WELLNESS) {
            tag_line_title.setText(R.string.tag_wellness);
            tag_line.setText(R.string.tag_line_wellness);
            hide(bottom_layout);
            invisible(nav_activity,nav_mood_swing);
            visible(nav_wellness, tag_line_title, scroll_view, tag_line, btn_close);
        } else if (panel == ACTIVITY) {
            tag_line_title.setText(R.string.tag_activity);
            tag_line.setText(R.string.tag_line_activity);
            hide(bottom_layout);
            invisible(nav_wellness,nav_mood_swing);
            visible(nav_activity, tag_line_title, scroll_view, tag_line, btn_close);

        } else if (panel == MOOD_SWING) {
            tag_line_title.setText(R.string.tag_mood_swings);
            tag_line.setText(R.string.tag_line_mood_swing);
            hide(bottom_layout);
            invisible(nav_wellness,nav_activity);
            visible(nav_mood_swing, tag_line_title, scroll_view, tag_line, btn_close);
        }
    }
}
