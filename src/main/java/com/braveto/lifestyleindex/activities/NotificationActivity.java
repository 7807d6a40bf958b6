package com.braveto.lifestyleindex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.adapter.NotificationAdapter;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.model.LifeStyleNotificationModel;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.utils.NotificationHelper;

import java.util.ArrayList;

/**
 * Lists stored notifications and reloads them whenever ACTION_NEW_NOTIFICATION is broadcast
 * locally. The unread count kept in preferences is reset both when the screen opens and when it is
 * destroyed.
 */
public class NotificationActivity extends BaseActivity {
    public static final String KEY_NOTIFICATION_COUNT = "notification_count";
    private NotificationAdapter adapter;
    public static final String ACTION_NEW_NOTIFICATION = "action_new_notification";
    public final static String KEY_FROM_INDEX = "from_index";
    private boolean from_index;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Opening the screen counts as reading everything, so isnotification_read() is true from
        // here on.
        setnotification_read();
        // Tray notifications are cleared because their content is now shown in this list.
        NotificationHelper.cancelAll(this);
        if (getIntent() != null)
            from_index = getIntent().getBooleanExtra(KEY_FROM_INDEX, false);
        // The slide-in plays only when KEY_FROM_INDEX was passed. Back and up then use the
        // matching right-slide animations.
        if (from_index)
            overridePendingTransition(R.anim.anim_slide_in_left,
                    R.anim.anim_slide_out_left);
        setContentView(R.layout.act_notification);
        title(R.string.life_style_text_title_notifications,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With nothing beneath this activity, finishing alone would leave the app,
                        // so the Dashboard is started first.
                        if (isTaskRoot()) {
                            Intent dashIntent = new Intent(App.getInstance(), Dashboard.class);
                            startActivity(dashIntent);
                            NotificationActivity.this.finish();
                        } else {
                            NotificationActivity.this.finish();

                            if (from_index)
                                overridePendingTransition(R.anim.anim_slide_in_right,
                                        R.anim.anim_slide_out_right);
                        }
                    }
                });
        // The receiver stays registered until onDestroy, so broadcasts reload the list even while
        // the screen is stopped.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, new IntentFilter(ACTION_NEW_NOTIFICATION));
        ListView lv = (ListView) findViewById(R.id.listview);
        adapter = new NotificationAdapter(this);
        lv.setAdapter(adapter);
        adapter.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the adapter tagging each clickable row view with its position as an
                // Integer.
                int position = (Integer) v.getTag();
                LifeStyleNotificationModel model = adapter.getItem(position);
                // The row leaves the list immediately. The database row is deleted only for a
                // positive id, and that delete runs on the UI thread.
                adapter.remove(position);
                adapter.notifyDataSetChanged();
                if (model.id > 0)
                    DBHelper.getInstance().deleteNotification(model.id);
            }
        };
        loadNotifications();
    }

    /**
     * Reads on a background thread and swaps the adapter contents on the UI thread. If several
     * loads overlap, the last one to finish decides what is shown.
     */
    private void loadNotifications() {
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, ArrayList<LifeStyleNotificationModel>>() {
            @Override
            protected ArrayList<LifeStyleNotificationModel> doInBackground(Void... params) {
                ArrayList<LifeStyleNotificationModel> models = new ArrayList<>();
                models.addAll(DBHelper.getInstance().loadNotifications());
                int size = models.size();
                return models;
            }

            @Override
            protected void onPostExecute(ArrayList<LifeStyleNotificationModel> models) {
                super.onPostExecute(models);
                adapter.clear();
                adapter.addAll(models);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {

            Intent dashIntent = new Intent(NotificationActivity.this, Dashboard.class);
            startActivity(dashIntent);
            super.onBackPressed();
        } else {
            super.onBackPressed();
            if (from_index)
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
        }
    }

    public static LifeStyleNotificationModel item(long id, int type, long timestamp, String message) {
        return new LifeStyleNotificationModel(id, type, timestamp, message);
    }


    /**
     * Read means the stored count is exactly zero. A missing key also reads as zero.
     */
    public static boolean isnotification_read() {
        return get_notification_count() == 0;
    }

    public static int get_notification_count() {
        return AppPreferences.
                getInstance().
                getIntvalue(KEY_NOTIFICATION_COUNT, 0);
    }

    public static void setnotification_read() {
        AppPreferences.getInstance().setIntvalue(KEY_NOTIFICATION_COUNT, 0);
    }

    /**
     * The read and the write are separate preference calls, incrementing by one from the stored
     * value or from 0.
     */
    public static void increase_notification_count() {
        int count = AppPreferences.
                getInstance().
                getIntvalue(KEY_NOTIFICATION_COUNT, 0);
        AppPreferences.getInstance().setIntvalue(KEY_NOTIFICATION_COUNT, count + 1);
    }

    @Override
    protected void onDestroy() {
        // Cleared again so that notifications counted while the screen was open do not remain as
        // unread.
        setnotification_read();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Only receivers registered in this process get it. With this screen not alive, nothing
     * reloads.
     */
    public static void sendNotification_update() {
        Intent intent = new Intent(NotificationActivity.ACTION_NEW_NOTIFICATION);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
    }
}
