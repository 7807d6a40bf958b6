/*
 * On each broadcast it receives, if a user is logged in, this writes to the schedule log and asks
 * LifeStyleHelper to check the time of the last index. When no user is logged in, it does nothing.
 */
package com.braveto.lifestyleindex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braveto.lifestyleindex.activities.LoginActivity;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LoginActivity.islogin()) {
            LoggingManager.getScheduleInstance().log("ConnectivityReceiver onReceive");
            LifeStyleHelper.checkLastIndexTime();
        }
    }

}
