/*
 * Builds the system settings intent that exempts an app from battery optimization, but does not
 * start it; the caller decides whether to launch it.
 */
package com.braveto.lifestyleindex.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.braveto.lifestyleindex.utils.Compatibility;

public class PowerSaverHelper {

    /**
     * The intent that asks the user to exempt packageName from battery optimization, so the
     * alarms and the notification service keep running. Null before Android M, where there is no
     * such optimization, and when the package is already exempt unless alsoWhenWhiteListed is set.
     */
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean alsoWhenWhiteListed) {
        // isIgnoringBatteryOptimizations and ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS exist
        // only from API 23, so this check must run before either is touched.
        if (!Compatibility.isCompatible(Build.VERSION_CODES.M))
            return null;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(packageName) && !alsoWhenWhiteListed)
            return null;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The settings action expects its target as a package URI, e.g.
        // "package:com.braveto.lifestyleindex".
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }
}
