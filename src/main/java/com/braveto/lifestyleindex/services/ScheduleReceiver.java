/*
 * Relays each alarm broadcast to ScheduleService, passing the alarm's action as an extra and
 * taking a wake lock first so the work can finish.
 */
package com.braveto.lifestyleindex.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, ScheduleService.class);
        startIntent.putExtra(ScheduleService.ACTION_SCHEDULE, intent.getAction());
        ScheduleService.sendWakefulWork(context, startIntent);
    }
}
