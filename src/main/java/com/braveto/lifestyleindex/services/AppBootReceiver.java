/*
 * On each broadcast it receives, and only when a user is logged in, this starts the notification
 * service if it is not running, reschedules periodic work, and one minute later reloads history
 * data on the UI handler.
 */
package com.braveto.lifestyleindex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.activities.LoginActivity;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;

public class AppBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This log entry is written on every broadcast, even when no user is logged in.
        LoggingManager.getInstance().logAsync("-------AppBootReceiver--------");
        if(LoginActivity.islogin()) {
            if(!NotificationService.isNotificationRunning()) {
                App.getInstance().startNotificationService();
            }
            ScheduleHelper.schedule(context);
            // The delay of 60*1000 ms is one minute. It relies on App's ui_handler already
            // existing at this point.
            App.getInstance().ui_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LifeStyleHelper.historyData();
                }
            }, 60*1000);
        }
    }
}
